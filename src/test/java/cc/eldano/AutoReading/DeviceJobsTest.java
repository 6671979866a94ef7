package cc.eldano.AutoReading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.eldano.unityutils.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

public class DeviceJobsTest extends JobTest {
	@Test
	public void permissionAnswersGoToUnity() {
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		activity.getPermiss("Perm", "onPermission");
		// refused before: Unity hears of it at once, and everything is asked again
		assertEquals(Arrays.asList("Perm.onPermission: android.permission.CAMERA|false"), unity());
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(5, request.requestedPermissions.length);

		activity.onRequestPermissionsResult(request.requestCode,
				new String[] { Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE },
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
		assertEquals(Arrays.asList("Perm.onPermission: android.permission.CAMERA|false",
				"Perm.onPermission: android.permission.CAMERA|true",
				"Perm.onPermission: android.permission.READ_PHONE_STATE|false"), unity());
	}

	@Test
	public void commandLineSendsItsFirstLine() {
		activity.getBrandName("Brand", "seq 7 9", "onBrand");
		activity.getBrandName("Brand", "no-such-command", "onBrand");
		assertEquals(Arrays.asList("Brand.onBrand: 7", "Brand.onBrand: null"), unity());
	}

	@Test
	public void deviceModel() {
		ShadowBuild.setModel("Reader X1");
		activity.getDeviceModel("Device", "onModel");
		assertEquals(Arrays.asList("Device.onModel: Reader X1"), unity());
		assertEquals("Reader X1", Util.getDeviceModel());
	}

	@Test
	public void deviceIdFromTelephony() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
		activity.getDeviceId("Device", "onId");
		assertEquals(Arrays.asList("Device.onId: 358240051111110"), unity());
	}

	@Test
	public void androidId() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		activity.getAndroidId("Device", "onAndroidId");
		new Util().getAndroidId("Device", "onUtilAndroidId");
		assertEquals(Arrays.asList("Device.onAndroidId: 9774d56d682e549c",
				"Device.onUtilAndroidId: 9774d56d682e549c"), unity());
	}

	@Test
	public void wlan0MacAddress() throws Exception {
		// what this machine's wlan0 holds: null where it has none
		Path address = Paths.get("/sys/class/net/wlan0/address");
		String mac = Files.exists(address) ? Files.readAllLines(address).get(0).trim() : null;
		activity.getMac("Device", "onMac");
		new Util().getMac("Device", "onUtilMac");
		assertEquals(Arrays.asList("Device.onMac: " + mac, "Device.onUtilMac: " + mac), unity());
		String upper = mac == null ? null : mac.toUpperCase();
		assertEquals(upper, Util.macAddress());
		assertEquals(upper, Util.getUniqueId());
	}

	@Test
	public void photoFolderIsMadeWhenMissing() {
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		assertFalse(camera.exists());
		activity.getPhotoPath("Photo", "onPath");
		assertTrue(camera.isDirectory());
		assertEquals(Arrays.asList("Photo.onPath: " + camera + "/"), unity());

		camera.delete();
		assertEquals(camera + "/", Util.getPhotoPath());
		assertTrue(camera.isDirectory());
	}

	@Test
	public void installedPackages() {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(wechat);
		activity.isAvilible("App", "onInstalled", "com.tencent.mm");
		activity.isAvilible("App", "onInstalled", "com.example.absent");
		Util.isAvilible("App", "onUtilInstalled", "com.tencent.mm");
		Util.isAvilible("App", "onUtilInstalled", "com.example.absent");
		assertEquals(Arrays.asList("App.onInstalled: true", "App.onInstalled: false",
				"App.onUtilInstalled: true", "App.onUtilInstalled: false"), unity());
	}

	@Test
	public void navigationBarIsHiddenOnTheMainLooper() {
		Util.hideBottomButton();
		assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4102, activity.getWindow().getDecorView().getSystemUiVisibility());
	}

	@Test
	public void systemProperty() {
		ShadowSystemProperties.override("ro.autoreading.channel", "store7");
		assertEquals("store7", Util.getCustomValue("ro.autoreading.channel"));
	}

	@Test
	public void wifiSettingsOpen() {
		Util.openSetting();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}
}
