/*
 * Robolectric tests of the profile screen, reached from Splash through MainActivity's profile
 * button. Online, its web buttons open WebActivity on profile, contacts and info pages whose
 * addresses carry the device uuid, bundle id and app version, and two more buttons start the
 * favourites and memory screens. Offline, only those last two stay visible.
 */
package it.milato.repubblica.sfoglio.andr.Profilo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.GestioneMemoria.Memoria;
import it.milato.repubblica.sfoglio.andr.Preferiti.Preferiti;
import it.milato.repubblica.sfoglio.andr.Splash;
import it.milato.repubblica.sfoglio.andr.Utility.Utility;
import it.milato.repubblica.sfoglio.andr.WebActivity;
import it.taldalor.utility.UUIDHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfiloTest {

	@BeforeClass
	public static void network() throws Exception {
		Host.startStandIn();
	}

	@Before
	public void fresh() {
		Host.started.clear();
	}

	/** The start, then MainActivity's profile button. */
	public static Activity openProfilo() {
		Activity main = Host.launch(Splash.class);
		main.findViewById(it.taldalor.sfogliatore.R.id.btn_profilo).performClick();
		Activity profilo = Host.settle();
		assertTrue(profilo instanceof Profilo);
		return profilo;
	}

	private static Intent click(Activity a, int id) {
		// Returns the intent the click started, or null; reading it takes it off the shadow's
		// queue.
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void buttonsOpenTheWebPagesFavouritesAndMemory() {
		Activity profilo = openProfilo();
		String uuid = UUIDHandler.getIdentifier(profilo), version = Utility.getAppVersion(profilo);

		profilo.findViewById(R.id.btn_profilo_lay).performClick();
		Activity web = Host.settle();
		assertTrue(web instanceof WebActivity);
		String url = web.getIntent().getStringExtra("url");
		// The regex fixes the parameter order, needs a hash free of & and {, empty publication and
		// issue ids, and a numeric timestamp.
		assertTrue(url, url.matches("https://[^/]+/sso/profile\\.html\\?uuid=" + uuid + "&uuidHash=[^&{]+"
				+ "&bundleId=it\\.milato\\.android\\.sfoglio\\.smartphone&bundleVersion=" + version
				+ "&publicationId=&issueId=&timestamp=\\d+"));
		web.finish();

		Intent contacts = click(profilo, R.id.btn_contatti);
		assertEquals(WebActivity.class.getName(), contacts.getComponent().getClassName());
		// The contacts address has no hash, publication, issue or timestamp: it ends at
		// bundleVersion.
		assertTrue(contacts.getStringExtra("url").endsWith("/sso/contacts.html?uuid=" + uuid
				+ "&bundleId=it.milato.android.sfoglio.smartphone&bundleVersion=" + version));

		Intent info = click(profilo, R.id.btn_informazioni);
		assertEquals(WebActivity.class.getName(), info.getComponent().getClassName());
		assertTrue(info.getStringExtra("url").endsWith("/info_iphone/info.html"));

		assertEquals(Preferiti.class.getName(), click(profilo, R.id.btn_preferiti).getComponent().getClassName());
		assertEquals(Memoria.class.getName(), click(profilo, R.id.btn_memoria).getComponent().getClassName());
	}

	@Test
	public void offlineTheWebButtonsAreHidden() {
		// Going offline comes before the launch, so the profile screen is built while offline.
		Host.setOffline();
		Activity profilo = openProfilo();
		for (int id : new int[] { R.id.btn_profilo_lay, R.id.btn_contatti, R.id.btn_informazioni })
			assertEquals(View.GONE, profilo.findViewById(id).getVisibility());
		for (int id : new int[] { R.id.btn_preferiti, R.id.btn_memoria })
			assertEquals(View.VISIBLE, profilo.findViewById(id).getVisibility());
	}
}
