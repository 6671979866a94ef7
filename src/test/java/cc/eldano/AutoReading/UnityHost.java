package cc.eldano.AutoReading;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import cn.eldano.unityutils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Does Unity's part, and no more: launches the manifest's launcher activity under Robolectric,
 * then makes the calls of the file named by -Dcalls, a line each: method|arg|arg...
 * The method is the activity's, or else Util's; Util.method calls Util's alone.
 * A line result|PICTURE plays the app last started for a result (camera, gallery or crop):
 * it writes PICTURE to the intent's EXTRA_OUTPUT and answers RESULT_OK with PICTURE's uri.
 * Run as: mvn -q test -Dtest=UnityHost -Dcalls=FILE [-Dstorage=FOLDER, the external storage, kept after the run]
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	interface Call {
		void run() throws Exception;
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (System.getProperty("storage") != null) {
			ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("storage")).toAbsolutePath());
		}
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("launched " + activity.getClass().getName());
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			String[] words = line.split("\\|", -1);
			String[] args = Arrays.copyOfRange(words, 1, words.length);
			andWait(() -> {
				if (words[0].equals("result")) {
					answer(shadowOf(activity), new File(args[0]));
				} else {
					call(activity, words[0], args);
				}
			});
			Intent started;
			while ((started = shadowOf(app).getNextStartedActivity()) != null) {
				System.out.println("started " + started + " " + started.getExtras());
			}
		}
	}

	/** Makes a call, then waits for the threads that it started and runs the main looper. */
	static void andWait(Call call) throws Exception {
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		call.run();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && !thread.isDaemon()) {
				thread.join(60000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays the app last started for a result: PICTURE goes to its EXTRA_OUTPUT, and it answers RESULT_OK. */
	static Intent answer(ShadowActivity activity, File picture) throws Exception {
		Intent request = activity.getNextStartedActivityForResult().intent;
		Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (output != null) {
			Files.copy(picture.toPath(), Paths.get(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
		}
		activity.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		return request;
	}

	private static void call(Activity activity, String name, String[] args) throws Exception {
		Object target = activity;
		Method method = name.startsWith("Util.") ? null : find(activity.getClass(), name, args.length);
		if (method == null) {
			method = find(Util.class, name.replaceFirst("^Util\\.", ""), args.length);
			target = Modifier.isStatic(method.getModifiers()) ? null : new Util();
		}
		Class<?>[] types = method.getParameterTypes();
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			values[i] = convert(types[i], args[i]);
		}
		try {
			Object result = method.invoke(target, values);
			if (method.getReturnType() != void.class) {
				System.out.println("returned " + result);
			}
		} catch (InvocationTargetException e) {
			System.out.println("threw " + e.getCause());
		}
	}

	private static Method find(Class<?> type, String name, int arity) {
		for (Method method : type.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == arity) {
				return method;
			}
		}
		return null;
	}

	private static Object convert(Class<?> type, String arg) throws Exception {
		if (type == int.class) {
			return Integer.parseInt(arg);
		} else if (type == byte[].class) {
			return Files.readAllBytes(Paths.get(arg));
		} else if (type == String[].class) {
			return arg.split(",");
		} else if (type == int[].class) {
			return Arrays.stream(arg.split(",")).mapToInt(Integer::parseInt).toArray();
		}
		return arg;
	}
}
