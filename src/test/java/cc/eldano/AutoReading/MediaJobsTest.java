package cc.eldano.AutoReading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cn.eldano.unityutils.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaJobsTest extends JobTest {
	@Test
	public void transfromRecordsGoToTheirOwnFiles() throws Exception {
		activity.saveTransfromData("Name:tree,px:1,py:2.5,pz:-3,ry:90,scale:2", "True");
		activity.saveTransfromData("Name:rock,px:0,py:0,pz:4,ry:45,scale:1.5", "false");
		activity.WriteResetTransfromFile("true");
		activity.WriteResetTransfromFile("false");
		File folder = new File(Environment.getExternalStorageDirectory(), "YCHD/transfromData");
		assertEquals("case \"tree\":\noffPostion = new Vector3(1.0f,2.5f,-3.0f);\n"
				+ "offRotation = new Vector3(0,90.0f,0);\noffScale = Vector3.one*2.0f;\nbreak;\n",
				read(new File(folder, "transfromStaticData.txt")));
		assertEquals("case \"rock\":\noffPostion = new Vector3(0.0f,0.0f,4.0f);\n"
				+ "offRotation = new Vector3(0,45.0f,0);\noffScale = Vector3.one*1.5f;\nbreak;\n",
				read(new File(folder, "transfromData.txt")));
	}

	@Test
	public void jpegBytesBecomeAPhoto() throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap(30, 20).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		activity.saveImage("shot.jpg", jpeg.toByteArray());
		Bitmap saved = BitmapFactory.decodeFile(
				new File(Environment.getExternalStorageDirectory(), "MagicZoo/shot.jpg").getPath());
		assertEquals(30, saved.getWidth());
		activity.saveImage("none.jpg", new byte[0]);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "MagicZoo/none.jpg").exists());
		assertEquals(Arrays.asList("shot"), albumTitles());
	}

	@Test
	public void existingImageGoesIntoTheAlbum() throws Exception {
		activity.saveImage(picture("cover.png", 16, Bitmap.CompressFormat.PNG).getPath());
		assertEquals(Arrays.asList("cover.png"), albumTitles());
	}

	@Test
	public void shareStartsTheChooserUnlessTheFileIsMissing() throws Exception {
		File image = picture("page.png", 8, Bitmap.CompressFormat.PNG);
		activity.shareMessage(image.getPath());
		Util.shareMessage(image.getPath());
		for (int i = 0; i < 2; i++) {
			Intent chooser = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("image/*", send.getType());
			assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));
		}
		activity.shareMessage(image.getPath() + ".missing");
		Util.shareMessage(image.getPath() + ".missing");
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void cameraPortraitIsCroppedRoundedAndSent() throws Exception {
		activity.getPortrait(MainActivity.TYPE_CAMERA, "Face", "onPortrait", 40);
		Intent camera = UnityHost.answer(shadowOf(activity), picture("photo.jpg", 90, Bitmap.CompressFormat.JPEG));
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Intent crop = UnityHost.answer(shadowOf(activity), picture("crop.png", 40, Bitmap.CompressFormat.PNG));
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
		assertEquals(40, crop.getIntExtra("outputX", 0));
		assertPortraitSent(40);
	}

	@Test
	public void albumPortraitIsCroppedToo() throws Exception {
		File chosen = picture("chosen.jpg", 60, Bitmap.CompressFormat.JPEG);
		activity.getPortrait(MainActivity.TYPE_ALBUM, "Face", "onPortrait", 24);
		Intent pick = UnityHost.answer(shadowOf(activity), chosen);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Intent crop = UnityHost.answer(shadowOf(activity), picture("crop.png", 24, Bitmap.CompressFormat.PNG));
		assertEquals(Uri.fromFile(chosen), crop.getData());
		// a crop that gives back no picture sends nothing
		activity.getPortrait(MainActivity.TYPE_ALBUM, "Face", "onPortrait", 24);
		UnityHost.answer(shadowOf(activity), chosen);
		UnityHost.answer(shadowOf(activity), File.createTempFile("empty", ".png", app.getCacheDir()));
		assertPortraitSent(24);
	}

	@Test
	public void portraitStartsNothingForABadTypeOrWithoutSdCard() {
		activity.getPortrait("video", "Face", "onPortrait", 40);
		assertEquals("无效的挑选相册类型", ShadowLog.getLogsForTag("TAG").get(0).msg);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		activity.getPortrait(MainActivity.TYPE_CAMERA, "Face", "onPortrait", 40);
		assertEquals("SD卡不可用", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void roundCornerBitmap() {
		Bitmap round = MainActivity.toRoundCornerBitmap(bitmap(50, 50), 50);
		assertEquals(50, round.getWidth());
		assertEquals(50, round.getHeight());
		assertEquals(Color.TRANSPARENT, round.getPixel(0, 0));
		assertEquals(Color.TRANSPARENT, round.getPixel(49, 49));
		assertEquals(Color.RED, round.getPixel(25, 25));
	}

	private void assertPortraitSent(int size) {
		List<String> messages = unity();
		assertEquals(1, messages.size());
		String path = messages.get(0).substring("Face.onPortrait: ".length());
		assertTrue(path.startsWith(new File(Environment.getExternalStorageDirectory(), "YCHD/portrait/") + "/"));
		assertTrue(path.endsWith(".png"));
		Bitmap portrait = BitmapFactory.decodeFile(path);
		assertEquals(size, portrait.getWidth());
		assertEquals(Color.TRANSPARENT, portrait.getPixel(0, 0));
		assertEquals(Color.RED, portrait.getPixel(size / 2, size / 2));
	}

	private List<String> albumTitles() {
		Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.TITLE }, null, null, null);
		List<String> titles = new ArrayList<String>();
		while (cursor.moveToNext()) {
			titles.add(cursor.getString(0));
		}
		cursor.close();
		return titles;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
