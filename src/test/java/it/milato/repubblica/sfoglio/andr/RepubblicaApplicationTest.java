/*
 * Checks, under Robolectric with lazy application loading, what the application does at start-up
 * and how its daily restart thread behaves. Before each test the Parse process is ended and the
 * private static installation in Services is cleared, so start-up state from one test does not
 * reach the next. The first test compares the Parse settings with the services list, then launches
 * Splash with a push token and polls JSON records under target/standin* until the installation and
 * push registration appear. The second measures the destroyer thread's CPU time and drives
 * restarts by swapping the app_restart_time entry in Splash.items_services, restoring the original
 * map in a finally block.
 */
package it.milato.repubblica.sfoglio.andr;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.facebook.FacebookSdk;
import com.parse.ParseInstallation;
import com.parse.ParseProcess;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;

import host.Host;
import it.milato.repubblica.sfoglio.andr.SSO.Services;
import it.milato.repubblica.sfoglio.andr.SSO.ServicesItem;
import it.milato.repubblica.sfoglio.andr.Utility.PrefUtil;
import it.taldalor.utility.UUIDHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RepubblicaApplicationTest {

	@BeforeClass
	public static void network() throws Exception {
		// Started once for the class, before any test, because every test here depends on it.
		Host.startStandIn();
	}

	/** Each test is a new process of the app: Parse and the cached installation start empty. */
	@Before
	public void freshProcess() throws Exception {
		ParseProcess.end();
		// The field is private and static, so it is reached by reflection with setAccessible, and
		// set(null, null) passes no instance as a static field requires.
		Field installation = Services.class.getDeclaredField("installation");
		installation.setAccessible(true);
		installation.set(null, null);
	}

	/** A record that the stand-in keeps in its state folder (target/standin...), once it holds the keys needed. */
	private static JSONObject standIn(String path, String field, String value, String... needed) throws Exception {
		// Polls for up to 100 rounds of about 100 ms, roughly ten seconds, because the records are
		// written from the app's own threads. Each round first runs the tasks pending on the main
		// looper so that work posted there can finish.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Every folder under target whose name starts with standin is searched, and each file
			// in the given subpath is read as a UTF-8 JSON object. listFiles gives null for a
			// missing subpath, and the loop guard turns that into no iterations.
			for (File state : new File("target").listFiles((d, n) -> n.startsWith("standin"))) {
				File[] files = new File(state, path).listFiles();
				for (int f = 0; files != null && f < files.length; f++) {
					JSONObject o = new JSONObject(new String(Files.readAllBytes(files[f].toPath()), "UTF-8"));
					// A record matches only when the field equals the value as a string and every
					// needed key is present; with no needed keys the value alone decides. For
					// example, an installation with the right installationId but no UUID yet is
					// skipped and looked for again in the next round.
					boolean complete = value.equals(o.optString(field));
					for (String key : needed)
						complete &= o.has(key);
					if (complete)
						return o;
				}
			}
			Thread.sleep(100);
		}
		// Null means no record matched within the wait.
		return null;
	}

	@Test
	public void startUpSetsUpParseFromTheServicesAndRegistersTheInstallationAndThePushToken() throws Exception {
		RepubblicaApplication app = (RepubblicaApplication) RuntimeEnvironment.getApplication();
		HashMap<String, ServicesItem> services = Services.parseServices(app);
		// The application was created by getApplication just above, and the Parse ids in use must
		// equal the values of the services entries, which are read with getUrl.
		assertEquals(services.get("parse_applicationid").getUrl(), ParseProcess.applicationId());
		assertEquals(services.get("parse_client_key").getUrl(), ParseProcess.clientKey());
		assertEquals(services.get("parse_server_key").getUrl(), PrefUtil.getInstance().getParseServer());
		assertTrue(FacebookSdk.isInitialized());
		// The first log line under this tag must show the event aggregator was initialised during
		// start-up.
		assertTrue(ShadowLog.getLogsForTag("KruxEventAggregator").get(0).msg.startsWith("initialize "));

		// the push service has given this device a token
		String token = "token-" + System.nanoTime();
		// The nanoTime suffix makes the token unique, so the equality check on the push record
		// proves the registration came from this run.
		ParseProcess.pushToken(token);
		Host.launch(Splash.class);

		// The installation record is matched on the current installation's id and accepted only
		// once UUID and advertising_identifier are both present, so a partly written record is not
		// taken.
		JSONObject saved = standIn("parse/_Installation", "installationId", ParseInstallation.getCurrentInstallation().getInstallationId(),
				"UUID", "advertising_identifier");
		assertNotNull(saved);
		assertEquals(UUIDHandler.getIdentifier(app), saved.getString("UUID"));
		assertEquals("phone_android", saved.getString("device_detail"));
		assertEquals("", saved.getString("advertising_identifier"));
		assertEquals(false, saved.getBoolean("subscribed"));
		assertEquals("", saved.getString("hash_id"));

		JSONObject registered = standIn("push", "dev_id", UUIDHandler.getIdentifier(app));
		// The push record keeps the token Base64-encoded; decoding it with DEFAULT flags as UTF-8
		// must give back exactly the token handed over above.
		assertEquals(token, new String(Base64.decode(registered.getString("token"), Base64.DEFAULT), "UTF-8"));
		assertEquals("it.milato.android.sfoglio.smartphone", registered.getString("app_id"));

		assertNull(RepubblicaApplication.mCaldaLin);
	}

	/**
	 * The map is copied before it is changed, so the original map saved by the test for restoring
	 * is never altered; setRestartTime then works from the new app_restart_time entry.
	 */
	private static void restartTime(String value) {
		Splash.items_services = new HashMap<>(Splash.items_services);
		Splash.items_services.put("app_restart_time", new ServicesItem("app_restart_time", value, "prod", "app"));
		RepubblicaApplication.setRestartTime();
	}

	private static Intent restarted(int seconds) throws InterruptedException {
		// Polls seconds * 10 rounds of 100 ms each; for example restarted(3) checks 30 times over
		// about three seconds.
		for (int i = 0; i < seconds * 10; i++) {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void theDailyRestartTakesTheServicesTimeAndWaitsWithoutSpinning() throws Exception {
		RepubblicaApplication app = (RepubblicaApplication) RuntimeEnvironment.getApplication();
		ThreadMXBean threads = ManagementFactory.getThreadMXBean();
		// getThreadCpuTime is in nanoseconds, so the check allows the destroyer less than 0.1 s of
		// CPU over 2 s of wall time, which a thread that loops while waiting would exceed.
		long cpu = threads.getThreadCpuTime(app.destroyer.getId());
		Thread.sleep(2000);
		assertTrue(threads.getThreadCpuTime(app.destroyer.getId()) - cpu < 100_000_000L);

		HashMap<String, ServicesItem> services = Splash.items_services;
		try {
			// An empty restart time must not start any activity within two seconds.
			restartTime("");
			assertNull(restarted(2));

			// "H:M" is set on tomorrow's date, and the Calendar is lenient: counted back from
			// tomorrow's midnight, this is the minute just gone.
			Calendar now = Calendar.getInstance();
			// For example at 14:30 this sets "-10:29": tomorrow at midnight, minus ten hours, plus
			// 29 minutes, is 14:29 today.
			restartTime((now.get(Calendar.HOUR_OF_DAY) - 24) + ":" + (now.get(Calendar.MINUTE) - 1));
			Intent splash = restarted(3);
			assertEquals(Splash.class.getName(), splash.getComponent().getClassName());
			// FLAG_ACTIVITY_CLEAR_TASK makes Splash start in a cleared task instead of on top of
			// the screens already open.
			assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
			// Once the restart has fired the destroyer thread must end; join waits at most two
			// seconds for it.
			app.destroyer.join(2000);
			assertTrue(!app.destroyer.isAlive());
		} finally {
			// Runs even when an assertion fails, so later tests in the same JVM get back the
			// original static Splash.items_services.
			restartTime("0:5");
			Splash.items_services = services;
		}
	}
}
