// Stand-in for Unity's UnityPlayer: only what the plug-in calls. Unity, the host
// that loads the plug-in, brings the real class; this one logs each message under
// the tag "Unity" so that what Unity would receive can be read.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
