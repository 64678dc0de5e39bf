/*
 * Checks that the reader covers its pages with an interstitial ad on opening and again after a run
 * of page turns, and stays uncovered when no ad comes. The Annuncio shadow takes over the ad
 * view's loading: it records each requested ad unit and later answers on the main looper with a
 * loaded ad or a no-fill failure, chosen by the static pieno flag. The test swipes with
 * Edizione.sfoglia, reads the page label with etichetta, and counts requests to see when a new ad
 * is asked for.
 */
package it.taldalor.flipper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.Splash;
import it.milato.repubblica.sfoglio.andr.TestDevice;

import static it.taldalor.flipper.Edizione.etichetta;
import static it.taldalor.flipper.Edizione.sfoglia;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InterstitialTest.Annuncio.class)
public class InterstitialTest {

	/** The ad network (test side): records each request, then answers with an ad, or with none when {@code pieno} is off. */
	@Implements(PublisherAdView.class)
	public static class Annuncio extends TestDevice.Ads {
		/**
		 * Ad unit ids in the order they were requested; it is static, so it spans every view and
		 * must be cleared before a test counts.
		 */
		static final List<String> richieste = new ArrayList<>();
		static boolean pieno = true;
		@RealObject
		PublisherAdView annuncio;

		@Implementation
		@Override
		protected void loadAd(PublisherAdRequest request) {
			super.loadAd(request);
			richieste.add(annuncio.getAdUnitId());
			// Copied at request time, so changing pieno afterwards does not alter an answer
			// already queued.
			final boolean ad = pieno;
			// Posted rather than called inline, so the listener runs only when the main looper
			// next runs, after loadAd has returned.
			new Handler(Looper.getMainLooper()).post(() -> {
				if (ad)
					annuncio.getAdListener().onAdLoaded();
				else
					annuncio.getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			});
		}
	}

	@BeforeClass
	public static void network() throws Exception {
		Host.startStandIn();
	}

	@After
	public void close() {
		// Backs out of any reader still open so it does not carry into the next test.
		for (Activity a : Host.started)
			if (a instanceof Flipper && !a.isFinishing())
				a.onBackPressed();
	}

	@Test
	public void anAdCoversTheReaderOnOpeningAndAfterEachRunOfPageTurnsUntilItIsClosed() {
		Host.launch(Splash.class);
		// The turn counter is static: resetting it makes the run of five turns below start from
		// zero.
		Flipper.pagineSfogliate = 0;
		Annuncio.richieste.clear();
		Activity flipper = Edizione.apri("REP", "nazionale", "20240312");
		// the national edition: the generic unit, with the sync ad's "cliente" targeting
		String unit = Splash.items_services.get("adv_interstitial_flipper").getUrl();
		assertEquals(List.of(unit), Annuncio.richieste);
		assertEquals(Splash.oas_cliente_sync, TestDevice.Ads.cliente.get(unit));
		View cover = flipper.findViewById(R.id.container_interstitial);
		assertEquals(View.VISIBLE, cover.getVisibility());
		assertTrue(((ViewGroup) flipper.findViewById(R.id.adv_interstitial)).getChildAt(0) instanceof PublisherAdView);

		// a swipe on the screen does not reach the pages below
		View screen = flipper.findViewById(R.id.id_sfogliatore);
		sfoglia(screen, true);
		assertEquals("01", etichetta(flipper));
		flipper.findViewById(R.id.btn_chiudi_interstitial).performClick();
		assertNotEquals(View.VISIBLE, cover.getVisibility());
		sfoglia(screen, true);
		assertEquals("02", etichetta(flipper));

		// adv_interstitial_flip_number_pages is 5: the fifth turn asks again
		sfoglia(screen, false);
		sfoglia(screen, true);
		sfoglia(screen, false);
		// Four turns since the ad was closed (to 02, 01, 02, 01) have made no new request; the
		// next one is the fifth.
		assertEquals(1, Annuncio.richieste.size());
		sfoglia(screen, true);
		assertEquals(List.of(unit, unit), Annuncio.richieste);
		assertEquals(View.VISIBLE, cover.getVisibility());
		flipper.findViewById(R.id.btn_chiudi_interstitial).performClick();

		// no ad to show: the reader stays uncovered
		Annuncio.pieno = false;
		// Five more turns from 02 (to 03, 02, 03, 02, 03): the fifth asks again, and the no-fill
		// answer leaves the cover hidden.
		for (int i = 0; i < 5; i++)
			sfoglia(screen, i % 2 == 0);
		assertEquals(3, Annuncio.richieste.size());
		assertNotEquals(View.VISIBLE, cover.getVisibility());
		assertEquals("03", etichetta(flipper));
		// Pages still turn back, so the failed ad has left nothing blocking the swipes.
		sfoglia(screen, false);
		assertEquals("02", etichetta(flipper));
	}
}
