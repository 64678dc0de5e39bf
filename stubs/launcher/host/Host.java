package host;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part (stand-in for the device): boots the app under Robolectric the way Android does,
 * starts the activities that the app asks for, lets threads and the main looper run until the app
 * rests, and reports what each screen shows. It clicks nothing.
 */
public class Host {

	public static final List<Activity> started = new ArrayList<>();

	/** Starts the stand-in server (stubs/) in its own process, once per JVM. */
	public static synchronized void startStandIn() throws Exception {
		int port = Integer.getInteger("standin.port", 18443);
		if (listening(port))
			return;
		File state = new File("target/standin");
		state.mkdirs();
		String java = System.getProperty("java.home") + "/bin/java";
		ProcessBuilder pb = new ProcessBuilder(java, "-cp", "target/classes", "standin.StandInServer",
				String.valueOf(port), "stubs/data", state.getPath());
		pb.redirectErrorStream(true).redirectOutput(new File(state, "server.log"));
		final Process server = pb.start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 300 && !listening(port); i++)
			Thread.sleep(100);
	}

	private static boolean listening(int port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", port), 200);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** A phone without network. */
	public static void setOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		c.setup();
		started.add(c.get());
		return c.get();
	}

	/**
	 * Lays out the data partition as a phone does: Environment.getDataDirectory() is a folder in
	 * which data/<package> is the app's own data folder (a link to the one Robolectric gives it).
	 */
	private static void dataPartition() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		File partition = new File(app.getDataDir().getParentFile(), "partition");
		Path link = partition.toPath().resolve("data").resolve(app.getPackageName());
		Files.createDirectories(link.getParent());
		if (!Files.exists(link, LinkOption.NOFOLLOW_LINKS))
			Files.createSymbolicLink(link, app.getDataDir().toPath().toAbsolutePath());
		ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", partition);
	}

	/** Starts the launcher activity, then each activity the app starts, until it rests. */
	public static Activity launch(Class<? extends Activity> launcher) {
		try {
			dataPartition();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// This device has no Google Play services: binding to them fails, as on a phone without.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		start(launcher, new Intent(RuntimeEnvironment.getApplication(), launcher));
		return settle();
	}

	/** Runs the looper and the app's threads, starting each requested activity, until quiet. */
	@SuppressWarnings("unchecked")
	public static Activity settle() {
		Application app = RuntimeEnvironment.getApplication();
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 2500) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Intent next = shadowOf(app).getNextStartedActivity();
			for (Activity a : started)
				if (next == null)
					next = shadowOf(a).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				try {
					Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
					Activity a = start(cls, next);
					System.out.println("Host: activity " + cls.getName());
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
				quietSince = System.currentTimeMillis();
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		return current();
	}

	/** The newest activity that is not finishing. */
	public static Activity current() {
		for (int i = started.size() - 1; i >= 0; i--)
			if (!started.get(i).isFinishing())
				return started.get(i);
		return null;
	}

	/** The visible texts of an activity's screen, in layout order. */
	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity a, File png) throws IOException {
		View root = a.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
