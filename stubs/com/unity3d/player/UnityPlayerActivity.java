// Stand-in for Unity's UnityPlayerActivity: the activity Unity launches, which
// makes itself UnityPlayer.currentActivity. Unity brings the real class.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
