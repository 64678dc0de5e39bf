/*
 * Robolectric tests that read the tracking calls back out of ShadowLog by tag and message prefix.
 * They check the actions sent for the newsstand, an issue, its search and a subscription, and the
 * app-open and resume page views. For the second test, a lifecycle callback captures the app-open
 * count at the moment each activity is created.
 */
package it.milato.caldalin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import host.Host;
import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.MainActivity;
import it.milato.repubblica.sfoglio.andr.Splash;
import it.taldalor.flipper.Flipper;
import it.taldalor.flipper.Starter;
import it.taldalor.flipper.search.Search;
import it.taldalor.models.Timone;
import it.taldalor.utility.network.NetworkUtility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaldalinHandlerTest {

	/**
	 * Common prefix of every tracked action, and actions(path) appends the path and a trailing
	 * space to it.
	 */
	private static final String APP = "trackAction it.milato.android.sfoglio.smartphone it_milato_android_sfoglio_smartphone/1_0/";

	@BeforeClass
	public static void network() throws Exception {
		Host.startStandIn();
	}

	/** What the tracking SDK's stand-in and Krux's stand-in were given. */
	private static List<String> sent(String tag, String start) {
		// Keeps only the logged messages of the tag that start with the prefix, in log order.
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).filter(m -> m.startsWith(start)).collect(Collectors.toList());
	}

	/** Krux's app-open page views, of one type or (with "") of all. */
	private static long appOpen(String type) {
		// The regex needs app_open=<type> followed by a comma or a closing brace. For example,
		// "…app_open=resume_app}" counts for "resume_app", and with "" any run of word characters
		// matches.
		return sent("KruxEventAggregator", "trackPageView repubblicaplus ").stream().filter(m -> m.matches(".*app_open=" + (type.isEmpty() ? "\\w+" : type) + "[,}].*")).count();
	}

	private static List<String> actions(String path) {
		return sent("Caldalin", APP + path + " ");
	}

	@Test
	public void theNewsstandAnIssueAndItsSearchReachTheTrackerFilledFromTheConfig() {
		Host.launch(Splash.class);
		// The server URL and track id logged at start-up come from the configuration.
		assertTrue(sent("Caldalin", "serverUrl https://track.example.invalid/").size() > 0);
		assertTrue(sent("Caldalin", "trackId 100000000000001").size() > 0);
		assertEquals(1, actions("edicola/apertura/robolectric/15").size());
		assertTrue(actions("edicola/apertura/robolectric/15").get(0).contains("ck10=nonloggato_nonabbonato"));

		// an issue opened from the newsstand, right after a push was opened
		Timone timone = Timone.parse(NetworkUtility.post("https://newspaper-host.example/edition/scripts/hydra/api.php?act=timone&newspaper=REP&edition=nazionale&issue=20240312"));
		// Both static flags are set before the reader starts, which is why its open action is
		// expected to carry ck7=push.
		Starter.fromEdicola = true;
		CaldalinHandler.startFromPush = true;
		Activity flipper = Host.start(Flipper.class, new Intent(RuntimeEnvironment.getApplication(), Flipper.class).putExtra("timone", timone));
		List<String> open = actions("edicola/nazionale/lettura/rep/nazionale/20240312/1");
		assertEquals(1, open.size());
		assertTrue(open.get(0).contains("ck7=push"));
		List<String> page = sent("KruxEventAggregator", "trackPageView repubblicaplus ");
		// get() throws if no page view has pagetype=homepage, so a missing home view fails the
		// test here.
		String home = page.stream().filter(m -> m.contains("pagetype=homepage")).findFirst().get();
		for (String attribute : new String[] { "app_newspaper=REP", "app_edition=nazionale", "app_section-cluster=Prima pagina", "pubyear=2024",
				"pubmonth=03", "pubday=12", "app_pagenumber=1", "loggedin=no" })
			assertTrue(attribute, home.contains(attribute));

		flipper.findViewById(R.id.btn_search).performClick();
		// Runs the work the click posted on the main looper, so the next started activity exists
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Host.start(Search.class, shadowOf(flipper).getNextStartedActivity());
		List<String> search = actions("sfoglio/cerca/apertura/rep/nazionale/20240312");
		assertEquals(1, search.size());
		// The search's own action must not carry the ck7 value.
		assertFalse(search.get(0).contains("ck7"));

		// back to the newsstand: the reader drops its downloader
		flipper.findViewById(R.id.btn_home).performClick();
		// The static flag is reset here because static fields outlive this test method.
		Starter.fromEdicola = false;

		// a subscription product: its duration, from the product's path
		CaldalinHandler.sfoglio_subscription_product("/store/abbonamento_1M");
		// The product path's "1M" ends up as the duration "month" in the action.
		assertEquals(1, actions("abbonamento/nuovo/month").size());
	}

	@Test
	public void theLifecycleSendsTheAppOpenOnceAndTheResumeOnce() throws Exception {
		Activity main = Host.launch(Splash.class);
		// An array is used so the anonymous callback can write into it.
		final long[] atCreation = new long[1];
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				atCreation[0] = appOpen("");
			}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});

		// back to the app a while after the main screen was made
		long opens = appOpen(""), resumeApp = appOpen("resume_app"), resumes = actions("edicola/ripresa/robolectric/15").size();
		// A pause followed by a resume counts as a return to the app, giving one more app open,
		// one of type resume_app, and one ripresa action.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		assertEquals(opens + 1, appOpen(""));
		assertEquals(resumeApp + 1, appOpen("resume_app"));
		assertEquals(resumes + 1, actions("edicola/ripresa/robolectric/15").size());

		// a second main screen is no new app open; one made after the last was destroyed is
		opens = appOpen("");
		Host.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// The count seen when the second main screen was created equals the count before its
		// start, so no app open was sent.
		assertEquals(opens, atCreation[0]);
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
		// The second main screen is reached through the static field.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(MainActivity.activity_main);
		opens = appOpen("");
		Host.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// Once every main screen is destroyed, the next one created brings exactly one new app
		// open.
		assertEquals(opens + 1, atCreation[0]);
	}
}
