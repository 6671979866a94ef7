package cc.eldano.AutoReading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cn.eldano.unityutils.Util;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;

/**
 * Robolectric's FakeMediaProvider refuses the _data column that Util.saveAlbum inserts, as old
 * Android's media provider takes it; without that provider, Robolectric's content resolver records the insert.
 */
public class AlbumTest extends JobTest {
	@BeforeClass
	public static void withoutFakeMediaProvider() {
		System.setProperty("robolectric.installFakeMediaProvider", "false");
	}

	@AfterClass
	public static void withFakeMediaProvider() {
		System.clearProperty("robolectric.installFakeMediaProvider");
	}

	@Test
	public void saveAlbumCopiesAsJpegIntoTheCameraFolder() throws Exception {
		final File png = picture("page.png", 12, Bitmap.CompressFormat.PNG);
		UnityHost.andWait(() -> Util.saveAlbum(png.getPath()));

		File[] copies = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
		assertEquals(1, copies.length);
		assertTrue(copies[0].getName().endsWith(".jpg"));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(copies[0].getPath(), options);
		assertEquals("image/jpeg", options.outMimeType);
		assertEquals(12, options.outWidth);

		ShadowContentResolver.InsertStatement insert = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
		ContentValues values = insert.getContentValues();
		assertEquals(copies[0].getAbsolutePath(), values.getAsString(MediaStore.Images.Media.DATA));
		assertEquals("image/jpeg", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
		Intent scan = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(copies[0]), scan.getData());
	}
}
