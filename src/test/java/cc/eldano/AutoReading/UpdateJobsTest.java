package cc.eldano.AutoReading;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import cn.eldano.unityutils.Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import updateserver.UpdateServer;

public class UpdateJobsTest extends JobTest {
	@Rule
	public TemporaryFolder releases = new TemporaryFolder();
	private UpdateServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	private String start(String token) throws Exception {
		server = new UpdateServer(releases.getRoot(), 0, token);
		return "http://127.0.0.1:" + server.getPort() + "/";
	}

	@Test
	public void newerReleaseNeedsUpdate() throws Exception {
		release("reader-1.apk", new byte[10]);
		release("reader-2.apk", new byte[10]);
		release("reader-2.txt", "新的阅读模式".getBytes("UTF-8"));
		String url = start(null);
		JSONObject result = check(url, "reader", null);
		assertTrue(result.getBoolean("needUpdate"));
		assertEquals("reader", result.getString("name"));
		assertEquals(2, result.getInt("version"));
		assertEquals(url + "reader-2.apk", result.getString("fileUrl"));
		assertEquals("新的阅读模式", result.getString("desc"));
	}

	@Test
	public void sameOrMissingReleaseNeedsNoUpdate() throws Exception {
		release("reader-1.apk", new byte[10]);
		String url = start(null);
		assertFalse(check(url, "reader", null).getBoolean("needUpdate"));
		JSONObject none = check(url, "other", null);
		assertFalse(none.getBoolean("needUpdate"));
		assertFalse(none.has("fileUrl"));
	}

	@Test
	public void tokenIsChecked() throws Exception {
		release("reader-3.apk", new byte[10]);
		String url = start("s3cret");
		assertEquals(3, check(url, "reader", "s3cret").getInt("version"));
		assertNull(check(url, "reader", "wrong"));
	}

	@Test
	public void downloadReportsProgressThenOpensInstaller() throws Exception {
		byte[] apk = new byte[20000];
		Arrays.fill(apk, (byte) 7);
		release("reader-2.apk", apk);
		String url = start(null) + "reader-2.apk";
		UnityHost.andWait(() -> Util.downApkInstall(url, "Updater", "onProgress"));
		List<String> progress = unity();
		assertEquals("Updater.onProgress: 100", progress.get(progress.size() - 1));
		assertTrue(progress.size() > 1);
		File saved = new File(app.getCacheDir(), "cc.eldano.AutoReading.apk");
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		Uri uri = install.getData();
		assertEquals("content", uri.getScheme());
		assertEquals("cc.eldano.AutoReading", uri.getAuthority());
		assertEquals(saved.getPath(), uri.getPath());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void missingDownloadStartsNothing() throws Exception {
		String url = start(null) + "reader-9.apk";
		UnityHost.andWait(() -> Util.downApkInstall(url, "Updater", "onProgress"));
		assertTrue(unity().isEmpty());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private void release(String name, byte[] content) throws Exception {
		Files.write(releases.getRoot().toPath().resolve(name), content);
	}

	/** The JSON that Unity gets for the update check, or null when it gets nothing. */
	private JSONObject check(String url, final String name, final String token) throws Exception {
		final String api = url + "api/update";
		int before = unity().size();
		UnityHost.andWait(() -> {
			if (token == null) {
				Util.checkUpdate(api, name, "Updater", "onCheck");
			} else {
				Util.checkUpdate(api, name, token, "Updater", "onCheck");
			}
		});
		List<String> messages = unity();
		return messages.size() == before ? null
				: new JSONObject(messages.get(before).substring("Updater.onCheck: ".length()));
	}
}
