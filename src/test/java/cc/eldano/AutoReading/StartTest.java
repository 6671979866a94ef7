package cc.eldano.AutoReading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.pm.PackageInfo;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;

public class StartTest extends JobTest {
	@Test
	public void launchesFromManifestAndReachesUnity() throws Exception {
		assertEquals(MainActivity.class.getName(),
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
		assertSame(activity, UnityPlayer.currentActivity);
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		assertEquals("cc.eldano.AutoReading", info.packageName);
		assertEquals(1, info.versionCode);
		((MainActivity) UnityPlayer.currentActivity).getDeviceModel("Obj", "onModel");
		assertEquals("Obj.onModel: robolectric", unity().get(0));
	}
}
