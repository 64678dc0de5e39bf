/*
 * Robolectric tests of the Parse push receiver declared in the manifest. A RECEIVE intent shows a
 * notification, and OPEN intents start WebActivity, the paywall or Splash according to the
 * payload's "o" field. deliver finds the receiver through the package manager, creates it, calls
 * onReceive and then idles the main looper. The last test follows an issue push through Splash,
 * MainActivity and Starter until the reader opens at the article. Static fields of MainActivity,
 * Edicola and Splash are set by hand, and Starter.art_id_push and the paid flag are reset in a
 * finally block.
 */
package it.milato.repubblica.sfoglio.andr.Push;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

import host.Host;
import it.milato.repubblica.sfoglio.andr.Edicola.Edicola;
import it.milato.repubblica.sfoglio.andr.MainActivity;
import it.milato.repubblica.sfoglio.andr.Splash;
import it.milato.repubblica.sfoglio.andr.TestDevice;
import it.milato.repubblica.sfoglio.andr.WebActivity;
import it.taldalor.flipper.Edizione;
import it.taldalor.flipper.Flipper;
import it.taldalor.flipper.Starter;
import it.taldalor.flipper.article.Article;
import it.taldalor.models.geometry.Geometry;
import it.taldalor.utility.UUIDHandler;
import it.taldalor.utility.db.ConfigurationDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Only the single-sign-on shadow is installed here, with its network package instrumented.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDevice.Sso.class, instrumentedPackages = "it.taldalor.utility.network")
public class PushAndroidReceiverTest {

	@BeforeClass
	public static void network() throws Exception {
		Host.startStandIn();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Delivers a Parse push intent as Android does: to each receiver that the manifest declares for it. */
	private static void deliver(Intent intent) throws Exception {
		// queryBroadcastReceivers matches the intent against the manifest's filters, and exactly
		// one receiver must match.
		List<ResolveInfo> receivers = app().getPackageManager().queryBroadcastReceivers(intent, 0);
		assertEquals(1, receivers.size());
		// The receiver is created by reflection from its class name, which needs a public
		// no-argument constructor.
		BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance();
		receiver.onReceive(app(), intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void push(String action, String data) throws Exception {
		// The payload goes in the com.parse.Data extra, and setPackage limits the match to this
		// app's receivers.
		deliver(new Intent(action).setPackage(app().getPackageName()).putExtra("com.parse.Data", data));
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void receiveShowsTheInnermostDataAndAnAlertOnlyPushRestartsSplash() throws Exception {
		// Malformed JSON must be dropped without a notification and without an exception.
		push("com.parse.push.intent.RECEIVE", "{oops");
		assertTrue(notifications().isEmpty());

		// The outer alert is ignored; the text comes from the innermost data object, two levels
		// down.
		push("com.parse.push.intent.RECEIVE", "{\"alert\":\"esterno\",\"data\":{\"data\":{\"alert\":\"Nuova edizione\",\"title\":\"Sfoglio\"}}}");
		assertEquals(1, notifications().size());
		Notification shown = notifications().get(0);
		assertEquals("Nuova edizione", shadowOf(shown).getContentText().toString());
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		// The tap intent carries only the inner object, compared through JSONObject.toString so
		// key order and spacing are the same.
		assertEquals(new JSONObject("{\"alert\":\"Nuova edizione\",\"title\":\"Sfoglio\"}").toString(), open.getStringExtra("com.parse.Data"));

		// tapping the notification
		deliver(open);
		Intent splash = shadowOf(app()).getNextStartedActivity();
		assertEquals(Splash.class.getName(), splash.getComponent().getClassName());
		// Only these two flags are masked in, so other flags on the intent do not matter.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
	}

	@Test
	public void webViewAndPaywallPushesOpenTheirPagesWithTheSource() throws Exception {
		Host.launch(Splash.class);
		// The static reference is read only after the launch, so the receiver and the test see the
		// same activity.
		Activity main = MainActivity.activity_main;

		push("com.parse.push.intent.OPEN", "{\"o\":\"wv\",\"uri\":\"https://link.example/a1B2c3\",\"s\":\"push_wv\"}");
		Intent web = TestDevice.nextStarted(main);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The push's "s" value is appended as the source query parameter.
		assertEquals("https://link.example/a1B2c3?source=push_wv", web.getStringExtra("url"));

		push("com.parse.push.intent.OPEN", "{\"o\":\"p\",\"s\":\"push_p\"}");
		Intent paywall = TestDevice.nextStarted(main);
		assertEquals(WebActivity.class.getName(), paywall.getComponent().getClassName());
		String url = paywall.getStringExtra("url");
		assertTrue(url.contains("/sso/paywall.html?uuid=" + UUIDHandler.getIdentifier(app()) + "&"));
		// With no issue in the payload, publicationId and issueId are empty, and source comes
		// last.
		assertTrue(url.matches(".*&publicationId=&issueId=&timestamp=\\d+&source=push_p"));
	}

	@Test
	public void webViewAndPaywallPushesOpenTheirPagesWhenTheAppIsNotRunning() throws Exception {
		// Clearing the static reference makes the receiver behave as if the app were not running,
		// so starts go through the application context.
		MainActivity.activity_main = null;
		push("com.parse.push.intent.OPEN", "{\"o\":\"wv\",\"uri\":\"https://link.example/a1B2c3\",\"s\":\"push_wv\"}");
		assertEquals("https://link.example/a1B2c3?source=push_wv", TestDevice.nextStarted(app()).getStringExtra("url"));
		push("com.parse.push.intent.OPEN", "{\"o\":\"p\",\"s\":\"push_p\"}");
		assertEquals(WebActivity.class.getName(), TestDevice.nextStarted(app()).getComponent().getClassName());
	}

	@Test
	public void issuePushOnAStoppedAppGoesThroughSplashDownloadsTheIssueAndOpensItAtTheArticle() throws Exception {
		// paid makes the issue authorised, so it can be downloaded and opened.
		TestDevice.Sso.paid = true;
		// Cleared so that the newsstand checked below is the one this test starts.
		Edicola.activity_edicola = null;

		// The "da" push names issue 20240312 and carries article 301 in uri.
		push("com.parse.push.intent.OPEN", "{\"o\":\"da\",\"issue_id\":\"20240312\",\"uri\":\"301\",\"alert\":\"Da leggere\"}");
		Intent splash = shadowOf(app()).getNextStartedActivity();
		assertEquals(Splash.class.getName(), splash.getComponent().getClassName());

		// The issue opens 15 s after the push: the clock runs only once Splash has loaded its lists.
		Splash.isOffline = true;
		Activity splashActivity = Host.start(Splash.class, splash);
		for (int i = 0; i < 400 && Splash.isOffline; i++)
			Thread.sleep(50);
		// 5 s here plus 10 s after MainActivity starts make up the 15 s before the issue opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent main = shadowOf(splashActivity).getNextStartedActivity();
		Host.start(MainActivity.class, main);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Intent issue = TestDevice.nextStarted(Edicola.activity_edicola);
		assertEquals(Starter.class.getName(), issue.getComponent().getClassName());
		assertEquals(List.of("REP", "nazionale", "20240312", "301"), List.of(issue.getStringExtra("newspaper"),
				issue.getStringExtra("edition"), issue.getStringExtra("issue"), issue.getStringExtra("art_id_push")));
		// The open must be logged as app_open=push_open_app under that tag.
		assertTrue(ShadowLog.getLogsForTag("KruxEventAggregator").stream().anyMatch(l -> l.msg.contains("app_open=push_open_app")));

		// Starter downloads the issue from the stand-in, then the reader opens at the article's page with the article
		try {
			Host.start(Starter.class, issue);
			Activity article = Edizione.attendi();
			assertTrue(article instanceof Article);
			assertEquals(301, ((Geometry) article.getIntent().getSerializableExtra("geometry")).getId());
			assertNotNull(new ConfigurationDB(app()).getDownloadedIssue("REP", "20240312", "nazionale"));
			// The last Flipper in Host.started that is not finishing is the reader now open.
			Activity flipper = Host.started.stream().filter(a -> a instanceof Flipper && !a.isFinishing()).reduce((a, b) -> b).get();
			// The reader's pager stands on item 2, the page of article 301.
			assertEquals(2, Edizione.pager(flipper).getCurrentItem());
			article.finish();
			Edizione.chiudi();
		} finally {
			// art_id_push is static and would otherwise carry article 301 into later tests.
			Starter.art_id_push = "";
			TestDevice.Sso.paid = false;
		}
	}
}
