/*
 * Robolectric tests of the app's main screen. Each test starts from Splash through Host.launch,
 * then drives clicks, back presses and lifecycle calls, and asserts on the shown fragment, the
 * drawer menu, alert dialogs and the next started activity. Host.startStandIn is called once for
 * the class, and the screens load their lists through it. Two tests cut the network by pointing
 * the HTTP and HTTPS proxy port at a local port that was just closed, and restore the saved port
 * in a finally block. The Sso shadow's posted list and paid flag are static and shared by all
 * tests, so they are cleared before each test and reset after it.
 */
package it.milato.repubblica.sfoglio.andr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import host.Host;
import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.Archivio.Archivio;
import it.milato.repubblica.sfoglio.andr.Arretrati.Arretrati;
import it.milato.repubblica.sfoglio.andr.Edicola.Edicola;
import it.milato.repubblica.sfoglio.andr.Edicola.EdicolaItem;
import it.milato.repubblica.sfoglio.andr.FeedReader.FeedReader;
import it.milato.repubblica.sfoglio.andr.Profilo.Profilo;
import it.milato.repubblica.sfoglio.andr.Utility.FileUtility;
import it.taldalor.flipper.Starter;
import it.taldalor.utility.UUIDHandler;
import it.taldalor.utility.db.ConfigurationDB;
import it.taldalor.utility.db.models.DownloadedIssue;

import static it.milato.repubblica.sfoglio.andr.TestDevice.menu;
import static it.milato.repubblica.sfoglio.andr.TestDevice.nextStarted;
import static it.milato.repubblica.sfoglio.andr.TestDevice.shown;
import static it.milato.repubblica.sfoglio.andr.TestDevice.tapEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installs the TestDevice ad and single-sign-on shadows. instrumentedPackages has Robolectric
 * instrument those two packages as well, so shadows can apply to their classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TestDevice.Ads.class, TestDevice.Sso.class },
		instrumentedPackages = { "com.google.android.gms.ads.doubleclick", "it.taldalor.utility.network" })
public class MainActivityTest {

	// Runs once, before any test launches an activity, so every test finds the server already
	// started.
	@BeforeClass
	public static void network() throws Exception {
		Host.startStandIn();
	}

	@Before
	public void device() {
		// The posted list is static and would otherwise carry requests over from earlier tests;
		// the tests read authorisations().get(0) as the first request of the current test.
		TestDevice.Sso.posted.clear();
	}

	@After
	public void unpaid() {
		// A test that sets paid to true would otherwise make issues look authorised in every later
		// test.
		TestDevice.Sso.paid = false;
	}

	private static String newsstand(Activity main) {
		// Reads the name of the EdicolaItem stored under "items" in the arguments of the fragment
		// that TestDevice.shown returns, which tells which newsstand is on screen; the cast fails
		// if that argument is not an EdicolaItem.
		return ((EdicolaItem) shown(main).getArguments().getSerializable("items")).getName();
	}

	private static void proxyPort(String port) {
		// Both properties are set together so requests fail whichever scheme they use; the tests
		// pass the port of a socket already closed, so nothing accepts connections through the
		// proxy.
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyPort", port);
	}

	@Test
	public void theDrawerEntriesActByTheirActionAndBackReturnsToTheNewsstand() {
		// Opens the drawer with the menu button and closes it with back, then taps each drawer
		// entry and checks what it shows. The first back press returns to the national newsstand,
		// and only the second moves the task to the background.
		Activity main = Host.launch(Splash.class);
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		main.findViewById(R.id.btn_menu).performClick();
		TestDevice.frames(main);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		main.onBackPressed();
		TestDevice.frames(main);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));

		// "Prodotti" switches the newsstand to that product, so both the item name and the cover
		// date label change.
		tapEntry(main, "Prodotti");
		assertEquals("Prodotti", newsstand(main));
		assertEquals("08 marzo 2024", ((TextView) main.findViewById(R.id.txt_cover_edicola)).getText().toString());
		tapEntry(main, "Arretrati");
		assertTrue(shown(main) instanceof Arretrati);
		tapEntry(main, "Le tue copie");
		assertTrue(shown(main) instanceof Archivio);
		tapEntry(main, "Ultime notizie");
		assertTrue(shown(main) instanceof FeedReader);

		// From a screen that is not the newsstand, back returns to the default newsstand instead
		// of leaving; Host.settle lets the switch complete before it is read.
		main.onBackPressed();
		Host.settle();
		assertEquals("Edizione Nazionale", newsstand(main));
		assertFalse(shadowOf(main).isTaskMovedToBack());
		// On the newsstand itself, back moves the task to the background rather than leaving it in
		// front.
		main.onBackPressed();
		assertTrue(shadowOf(main).isTaskMovedToBack());

		// The profile button's id comes from the it.taldalor.sfogliatore R class, not from the
		// app's own R.
		main.findViewById(it.taldalor.sfogliatore.R.id.btn_profilo).performClick();
		assertEquals(Profilo.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineBackOnAnotherScreenWarnsOnceThenLeaves() {
		Activity main = Host.launch(Splash.class);
		tapEntry(main, "Le tue copie");
		// Offline on the archive screen, the first back keeps the task in front and only the
		// second moves it back.
		Host.setOffline();
		main.onBackPressed();
		assertFalse(shadowOf(main).isTaskMovedToBack());
		main.onBackPressed();
		assertTrue(shadowOf(main).isTaskMovedToBack());
	}

	@Test
	public void afterAFailedStartAnEntryOfflineRestartsSplashAndRefreshReadsTheListsAgain() throws Exception {
		// The current port is saved so the finally block can restore it, whatever the launch does.
		String port = System.getProperty("https.proxyPort");
		// Binding to port 0 gets a free port from the system; closing the socket at once leaves
		// nothing listening there, so the start through the proxy fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			proxyPort(String.valueOf(closed.getLocalPort()));
		}
		Activity main;
		try {
			main = Host.launch(Splash.class);
		} finally {
			proxyPort(port);
		}
		// no newsstand list: two entries, and the archive is shown instead
		assertEquals(List.of("Arretrati", "Le tue copie"), menu());
		assertTrue(shown(main) instanceof Archivio);

		// After the failed start and offline, tapping an entry starts a new activity rather than
		// updating this one, and that activity's menu offers a way back online.
		Host.setOffline();
		tapEntry(main, "Le tue copie");
		Activity offline = Host.current();
		assertNotSame(main, offline);
		assertEquals(List.of("Modalità online", "Le tue copie"), menu());

		// The shadow ConnectivityManager now reports a connected Wi-Fi network, so "Modalità
		// online" starts a new MainActivity that shows the national newsstand again.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		tapEntry(offline, "Modalità online");
		Activity online = Host.current();
		assertTrue(online instanceof MainActivity);
		assertNotSame(offline, online);
		assertEquals("Edizione Nazionale", newsstand(online));
	}

	@Test
	public void crossingEach500MbStepWarnsOnce() throws Exception {
		// a new install: its data folder is far below 500 MB
		Activity main = Host.launch(Splash.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Setting a file's length in the application folder adds to the folder size without
		// writing any data.
		File folder = new File(FileUtility.getApplicationFolder(main));
		try (RandomAccessFile issue = new RandomAccessFile(new File(folder, "issue"), "rw")) {
			// 600L << 20 is 600 × 1,048,576 = 629,145,600 bytes. That is over the 500 MB step and
			// under 1 GB.
			issue.setLength(600L << 20);
		}
		// The assertions below expect the size check to run on pause and resume, so the test
		// drives both through the instrumentation.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		Host.settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("superato 500 MB"));
		// Accepting the warning switches the main screen to the archive.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertTrue(shown(main) instanceof Archivio);

		try (RandomAccessFile issue = new RandomAccessFile(new File(folder, "issue"), "rw")) {
			// 1100L << 20 is 1,153,433,600 bytes, past the 1 GB step.
			issue.setLength(1100L << 20);
		}
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		Host.settle();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(dialog, second);
		assertTrue(shadowOf(second).getMessage().toString().contains("superato 1 GB"));
		assertEquals("Annulla", second.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs any work queued by the click before isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(second.isShowing());

		// the same size again: no new warning
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		Host.settle();
		// The latest dialog is still the second one, so no warning was created for a step already
		// reported.
		assertEquals(second, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anIssueNotOnDiskAsksItsAuthorisationAndOpensThePaywall() throws Exception {
		Activity main = Host.launch(Splash.class);
		main.findViewById(R.id.img_cover_edicola).performClick();
		Activity web = Host.settle();
		assertTrue(web instanceof WebActivity);

		JSONObject asked = TestDevice.Sso.authorisations().get(0);
		assertEquals("2024-03-12", asked.getString("issue_id"));
		assertEquals("nazionale", asked.getString("publication_id"));
		Uri url = Uri.parse(web.getIntent().getStringExtra("url"));
		assertTrue(url.getPath().endsWith("/sso/paywall.html"));
		// A left brace left in the address would mean one of its fields was not filled in.
		assertFalse(url.toString().contains("{"));
		assertEquals(UUIDHandler.getIdentifier(main), url.getQueryParameter("uuid"));
		assertEquals(UUIDHandler.getHash(main, "YOUR_HASH_KEY"), url.getQueryParameter("uuidHash"));
		assertEquals("it.milato.android.sfoglio.smartphone", url.getQueryParameter("bundleId"));
		assertEquals("nazionale", url.getQueryParameter("publicationId"));
		assertEquals("2024-03-12", url.getQueryParameter("issueId"));
		// Thirteen digits fits a millisecond count since the epoch, the form
		// System.currentTimeMillis returns.
		assertTrue(url.getQueryParameter("timestamp").matches("\\d{13}"));
	}

	@Test
	public void anIssueOnDiskOrAuthorisedGoesToStarterAndTheArchiveOpensOnlyWhatIsOnDisk() throws Exception {
		Activity main = Host.launch(Splash.class);
		// Recording the issue in ConfigurationDB is what the app treats as on disk here; no issue
		// files are written.
		new ConfigurationDB(main).insertDownloadedIssue(new DownloadedIssue("", "", "REP", "Il Quotidiano", "20240312",
				"Martedì 12 marzo 2024", "nazionale", "Nazionale", "2"));

		// on disk: Starter at once, without asking
		main.findViewById(R.id.img_cover_edicola).performClick();
		// getNextStartedActivity also takes the intent off the shadow's queue, so later reads see
		// only newer starts.
		Intent starter = shadowOf(main).getNextStartedActivity();
		assertEquals(Starter.class.getName(), starter.getComponent().getClassName());
		assertEquals("REP", starter.getStringExtra("newspaper"));
		assertEquals("nazionale", starter.getStringExtra("edition"));
		assertEquals("20240312", starter.getStringExtra("issue"));
		assertTrue(starter.getBooleanExtra("fromEdicola", false));
		// The Starter intent carries the login JSON, the interstitial URL and the sync value, all
		// held in Splash's static fields.
		assertEquals(Splash.jsonLogin.toString(), starter.getStringExtra("jsonlogin"));
		assertEquals(Splash.items_services.get("adv_interstitial_flipper").getUrl(), starter.getStringExtra("adv_interstitial_flipper"));
		assertEquals(Splash.oas_cliente_sync, starter.getStringExtra("oas_cliente_sync"));
		// No authorisation is requested for an issue already on disk.
		assertTrue(TestDevice.Sso.authorisations().isEmpty());

		// archive: only what ConfigurationDB holds
		MainActivity.apriIssue("LOC", "MI", "20240312", false, true);
		assertNull(nextStartedNow(main));
		MainActivity.apriIssue("REP", "nazionale", "20240312", false, true);
		assertTrue(nextStartedNow(main).getBooleanExtra("fromArchivio", false));

		// not on disk but authorised (the test turns the stand-in's answer into paid)
		TestDevice.Sso.paid = true;
		// Switching to Prodotti puts its 08 March issue on the cover, and ConfigurationDB has no
		// record of that issue.
		tapEntry(main, "Prodotti");
		main.findViewById(R.id.img_cover_edicola).performClick();
		Intent paid = nextStarted(main);
		assertEquals(Starter.class.getName(), paid.getComponent().getClassName());
		assertEquals("SET", paid.getStringExtra("edition"));
		assertEquals("20240308", paid.getStringExtra("issue"));
		assertTrue(paid.getBooleanExtra("fromEdicola", false));
		// The request names the issue in dashed form, 2024-03-08, while Starter gets 20240308.
		assertEquals("2024-03-08", TestDevice.Sso.authorisations().get(0).getString("issue_id"));
	}

	@Test
	public void withoutTheServicesAnUnauthorisedIssueOpensNothingAndNothingCrashes() throws Exception {
		Activity main = Host.launch(Splash.class);
		List<Throwable> crashes = new ArrayList<>();
		// The default handler is swapped so that an exception on another thread is collected
		// instead of ending the run; the finally block puts the old handler back.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		String port = System.getProperty("https.proxyPort");
		try (ServerSocket closed = new ServerSocket(0)) {
			proxyPort(String.valueOf(closed.getLocalPort()));
		}
		try {
			// the services list was not read and cannot be read now
			Splash.items_services = null;
			MainActivity.apriIssue("REP", "nazionale", "20240311", true, false);
			assertNull(nextStarted(main));
		} finally {
			proxyPort(port);
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		// The list's text becomes the failure message, so any exception caught on another thread
		// is shown.
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	private static Intent nextStartedNow(Activity main) {
		// Reads the shadow's queue as it is at this moment; null means no activity was started
		// since the last read.
		return shadowOf(main).getNextStartedActivity();
	}
}
