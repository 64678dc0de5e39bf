/*
 * Opens WebActivity with a url extra and drives its WebViewClient by hand, because Robolectric's
 * web view loads no pages. The TestDevice.Ads and TestDevice.Sso shadows are active, the second
 * recording every POST in a static list that is cleared before each test. Each test rebuilds
 * Splash.items_services from Services and derives the paywall url from the sso_paywall entry with
 * a fixed issueId query.
 */
package it.milato.repubblica.sfoglio.andr;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.Host;
import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.SSO.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TestDevice.Ads.class, TestDevice.Sso.class },
		instrumentedPackages = { "com.google.android.gms.ads.doubleclick", "it.taldalor.utility.network" })
public class WebActivityTest {

	private String paywall;

	@BeforeClass
	public static void network() throws Exception {
		Host.startStandIn();
	}

	@Before
	public void services() throws Exception {
		Splash.items_services = Services.parseServices(RuntimeEnvironment.getApplication());
		// Everything after the first question mark is replaced; for example a value ending in
		// paywall.html?x=1 becomes paywall.html?issueId=2024-03-12.
		paywall = Splash.items_services.get("sso_paywall").getUrl().replaceAll("\\?.*", "?issueId=2024-03-12");
		TestDevice.Sso.posted.clear();
	}

	private static Activity open(String url) {
		return Host.start(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url));
	}

	private static WebView page(Activity web) {
		return (WebView) web.findViewById(R.id.webview);
	}

	private static WebViewClient client(Activity web) {
		return shadowOf(page(web)).getWebViewClient();
	}

	/** The page the web view was asked to load, recorded in its history as the web engine does. */
	private static String loaded(Activity web) {
		String url = shadowOf(page(web)).getLastLoadedUrl();
		// The shadow web view keeps no history of its own, so pushing each loaded url lets going
		// back see the pages visited.
		shadowOf(page(web)).pushEntryToHistory(url);
		return url;
	}

	@Test
	public void showsTheUrlAndBackWalksThePagesBeforeClosing() {
		Activity web = open(paywall);
		assertEquals(paywall, loaded(web));
		String next = paywall.replace("paywall.html", "profile.html");
		// Passing another page to shouldOverrideUrlLoading acts as following a link, which the
		// client must load in the same view.
		client(web).shouldOverrideUrlLoading(page(web), next);
		assertEquals(next, loaded(web));

		// With two pages in the history the first back goes back in the web view; with one left,
		// the next back finishes the activity.
		web.onBackPressed();
		assertEquals(1, shadowOf(page(web)).getGoBackInvocations());
		assertFalse(web.isFinishing());
		web.onBackPressed();
		assertTrue(web.isFinishing());
	}

	@Test
	public void theEndOfTheFlowLogsInAgainAndCloses() throws Exception {
		Activity web = open(paywall);
		// Cleared so that the check below proves a new login was stored.
		Splash.jsonLogin = null;
		assertTrue(client(web).shouldOverrideUrlLoading(page(web), "paperlit://close"));
		assertEquals(View.INVISIBLE, page(web).getVisibility());
		Host.settle();
		assertTrue(web.isFinishing());
		assertTrue(Splash.jsonLogin.has("profile"));
		// The first recorded POST has no issue_id, so it was a login and not an issue
		// authorisation.
		assertFalse(TestDevice.Sso.posted.get(0).has("issue_id"));
	}

	@Test
	public void aPageThatFailsIsHiddenAndTheCloseButtonCloses() {
		Activity web = open(paywall.replace("paywall.html", "missing.html"));
		// The error is reported straight to the client; the failing url passed need not match the
		// page opened.
		client(web).onReceivedError(page(web), WebViewClient.ERROR_FILE_NOT_FOUND, "not found", paywall);
		assertEquals(View.INVISIBLE, page(web).getVisibility());
		web.findViewById(R.id.btn_chiudi_webview).performClick();
		assertTrue(web.isFinishing());
	}
}
