/*
 * Launches Splash under Robolectric and checks which main screen and drawer menu appear when
 * starting offline and online. The AdUnits shadow replaces PublisherAdView.loadAd so that, instead
 * of requesting an ad, each ad unit id asked for is appended to a static list; the doubleclick
 * package is instrumented so that the shadow can apply. The menu is read from the static
 * Splash.items_menu and the screen shown from the fragment in R.id.container.
 */
package it.milato.repubblica.sfoglio.andr;

import android.app.Activity;
import android.content.ComponentName;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.Archivio.Archivio;
import it.milato.repubblica.sfoglio.andr.Edicola.Edicola;
import it.milato.repubblica.sfoglio.andr.Edicola.Menu.MenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.AdUnits.class, instrumentedPackages = "com.google.android.gms.ads.doubleclick")
public class StartTest {

	/** Records the ad units that the app asks for. */
	@Implements(PublisherAdView.class)
	public static class AdUnits extends ShadowViewGroup {
		/**
		 * Static and never cleared, so it gathers unit ids across every test in the class; checks
		 * use contains rather than an exact list.
		 */
		static final List<String> asked = new ArrayList<>();
		@RealObject
		PublisherAdView view;

		@Implementation
		protected void loadAd(PublisherAdRequest request) {
			// The real loadAd never runs; only the unit id set on the view is kept.
			asked.add(view.getAdUnitId());
		}
	}

	@BeforeClass
	public static void network() throws Exception {
		// Started once for the class, before any test.
		Host.startStandIn();
	}

	private static List<String> menu() {
		List<String> names = new ArrayList<>();
		for (MenuItem item : Splash.items_menu)
			names.add(item.getNome());
		return names;
	}

	private static Fragment shown(Activity main) {
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container);
	}

	@Test
	public void offlineStartShowsTheOfflineMenuAndYourCopies() {
		// Set before the launch, so the whole start runs offline.
		Host.setOffline();
		Activity main = Host.launch(Splash.class);
		assertTrue(main instanceof MainActivity);
		assertEquals(List.of("Modalità online", "Le tue copie"), menu());
		assertTrue(shown(main) instanceof Archivio);
	}

	@Test
	public void onlineStartReadsTheListsAndShowsTheFirstNewsstand() throws Exception {
		Activity main = Host.launch(Splash.class);
		assertTrue(main instanceof MainActivity);
		List<String> expected = new ArrayList<>();
		// The menu must list every newsstand name from items_edicola in order, followed by four
		// fixed entries; more than one newsstand is required so that the order is actually
		// checked.
		for (int i = 0; i < Splash.items_edicola.size(); i++)
			expected.add(Splash.items_edicola.get(i).getName());
		assertTrue(expected.size() > 1);
		expected.addAll(List.of("Arretrati", "Le tue copie", "Ultime notizie", "Sport"));
		assertEquals(expected, menu());
		assertTrue(shown(main) instanceof Edicola);
		// The date label and the cover come from the first newsstand's issue; a BitmapDrawable on
		// the cover shows an image was decoded and set.
		assertEquals("12 marzo 2024", ((TextView) main.findViewById(R.id.txt_cover_edicola)).getText().toString());
		ImageView cover = (ImageView) main.findViewById(R.id.img_cover_edicola);
		assertTrue(cover.getDrawable() instanceof BitmapDrawable);
		// The value of the adv_logo entry, read with getUrl, must have been requested as an ad
		// unit.
		assertTrue(AdUnits.asked.contains(Splash.items_services.get("adv_logo").getUrl()));
		// the ads SDK finds its activity declared (it looks it up at each request)
		main.getPackageManager().getActivityInfo(new ComponentName(main, AdActivity.class), 0);
	}
}
