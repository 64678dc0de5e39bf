/*
 * Checks the newsstand shown at launch: the first issue's date and cover for a one-edition entry,
 * the ad request's targeting, the picker for an entry with several editions, and an entry that
 * shows a web page. Taps go through TestDevice.tapEntry, and pickers hand their result back
 * through handBack. The Ads shadow records targeting in a map keyed by ad unit, and the test reads
 * that map.
 */
package it.milato.repubblica.sfoglio.andr.Edicola;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import host.Host;
import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.Splash;
import it.milato.repubblica.sfoglio.andr.TestDevice;

import static it.milato.repubblica.sfoglio.andr.TestDevice.shown;
import static it.milato.repubblica.sfoglio.andr.TestDevice.tapEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * instrumentedPackages makes Robolectric instrument those two packages, so the TestDevice shadows
 * can apply to their classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TestDevice.Ads.class, TestDevice.Sso.class },
		instrumentedPackages = { "com.google.android.gms.ads.doubleclick", "it.taldalor.utility.network" })
public class EdicolaTest {

	@BeforeClass
	public static void network() throws Exception {
		Host.startStandIn();
	}

	// Text of the TextView with that id in the given screen.
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// The cast throws if the cover has not yet become a BitmapDrawable.
	private static Bitmap cover(Activity main) {
		return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.img_cover_edicola)).getDrawable()).getBitmap();
	}

	/** The picker closes; the phone hands its result back to the newsstand that asked for it. */
	private static void handBack(Activity main, Activity picker) {
		// Checked first, so a picker that stayed open fails here before any result is delivered.
		assertTrue(picker.isFinishing());
		shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		Host.settle();
	}

	@Test
	public void oneEditionShowsItsFirstIssueAndAsksTheBannerWithTheClientTargeting() {
		Activity main = Host.launch(Splash.class);
		// The shown fragment carries its EdicolaItem as the serialized "items" argument.
		EdicolaItem shownItem = (EdicolaItem) shown(main).getArguments().getSerializable("items");
		assertEquals("Edizione Nazionale", shownItem.getName());
		EdicolaItem.Edition.Issue issue = shownItem.getEditions().get(0).getIssues().get(0);
		// Cover sizes are held as strings.
		assertEquals(List.of("200", "266"), List.of(issue.getCover_width(), issue.getCover_height()));
		assertEquals("12 marzo 2024", text(main, R.id.txt_cover_edicola));
		assertTrue(((ImageView) main.findViewById(R.id.img_cover_edicola)).getDrawable() instanceof BitmapDrawable);
		// With a single edition the row that opens the picker stays hidden.
		assertEquals(View.GONE, main.findViewById(R.id.lay_lista_edicola).getVisibility());
		String unit = Splash.items_services.get("adv_edicola").getUrl();
		assertTrue(TestDevice.Ads.cliente.containsKey(unit));
		// The banner for the adv_edicola unit was requested with the Splash.oas_cliente_sync
		// targeting.
		assertEquals(Splash.oas_cliente_sync, TestDevice.Ads.cliente.get(unit));
	}

	@Test
	public void severalEditionsOpenThePickerAndThePickedOneIsShown() {
		Activity main = Host.launch(Splash.class);
		tapEntry(main, "Edizioni Locali");
		assertEquals("LEGGI ALTRE EDIZIONI LOCALI", text(main, R.id.txt_visualizza_edizioni_locali));
		// Kept so later steps can compare pixels with sameAs.
		Bitmap milano = cover(main);

		// a tap beside the list closes the picker without a pick
		main.findViewById(R.id.lay_lista_edicola).performClick();
		Activity picker = Host.settle();
		assertTrue(picker instanceof ScegliEdizione);
		// The picker lists the entry's two editions.
		assertEquals(List.of("Milano", "Roma"), Host.texts(picker));
		picker.findViewById(R.id.background_close).performClick();
		handBack(main, picker);
		// Closing without a pick leaves the Milano cover in place.
		assertTrue(cover(main).sameAs(milano));

		main.findViewById(R.id.lay_lista_edicola).performClick();
		picker = Host.settle();
		((ListView) picker.findViewById(R.id.lista_edicola)).performItemClick(null, 1, 1);
		// Row 1 (Roma) was picked: the date stays 12 March but the cover pixels change.
		handBack(main, picker);
		assertEquals("12 marzo 2024", text(main, R.id.txt_cover_edicola));
		assertFalse(cover(main).sameAs(milano));
	}

	@Test
	public void anEntryWithAPageShowsThatPage() {
		Activity main = Host.launch(Splash.class);
		tapEntry(main, "Sciopero");
		WebView page = (WebView) main.findViewById(R.id.webview_sciopero);
		assertEquals(View.VISIBLE, page.getVisibility());
		// The page loaded in the WebView is the entry's sciopero.html.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/edicola/sciopero.html"));
	}
}
