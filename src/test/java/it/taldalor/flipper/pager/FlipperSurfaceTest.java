package it.taldalor.flipper.pager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.Splash;
import it.taldalor.flipper.Edizione;
import it.taldalor.flipper.article.Article;
import it.taldalor.flipper.enrichments.ELink;
import it.taldalor.flipper.enrichments.EVideo;
import it.taldalor.flipper.enrichments.gallery.EGallery;
import it.taldalor.models.Timone;
import it.taldalor.models.enrichments.Enrichment;
import it.taldalor.models.geometry.Geometry;

import static it.taldalor.flipper.Edizione.dito;
import static it.taldalor.flipper.Edizione.etichetta;
import static it.taldalor.flipper.Edizione.idle;
import static it.taldalor.flipper.Edizione.schermo;
import static it.taldalor.flipper.Edizione.sfoglia;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlipperSurfaceTest {

	@BeforeClass
	public static void network() throws Exception {
		Host.startStandIn();
	}

	@Before
	public void clean() {
		Host.started.clear();
	}

	@After
	public void close() {
		Edizione.chiudi();
	}

	/** Two fingers, one above the other around (x, y), moving from one distance apart to the other. */
	private static void pizzico(View view, float x, float y, float from, float to) {
		long down = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		fingers[1].id = 1;
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			float d = from + (to - from) * Math.max(0, Math.min(4, i - 1)) / 4;
			MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
			at[0].x = at[1].x = x;
			at[0].y = y - d / 2;
			at[1].y = y + d / 2;
			int count = i == 0 || i == actions.length - 1 ? 1 : 2;
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), actions[i], count, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
			idle(16);
		}
	}

	/** A double tap at (x, y), and the zoom's animation. */
	private static void doppioTocco(View view, float x, float y) {
		dito(view, x, y);
		idle(100);
		dito(view, x, y);
		idle(400);
	}

	/**
	 * The phone for up to five seconds: it draws the screen each time the surface asks to be drawn
	 * again, until a frame with a patch other than the given one is drawn. Returns the last frame drawn.
	 */
	private static Bitmap disegna(Activity flipper, FlipperSurface surface, Bitmap old) throws InterruptedException {
		Bitmap frame = null;
		for (int i = 0; i < 50 && (frame == null || surface.getPatch_bitmap1() == old || shadowOf(surface).wasInvalidated()); i++) {
			if (shadowOf(surface).wasInvalidated()) {
				shadowOf(surface).clearWasInvalidated();
				frame = schermo(flipper);
			}
			Thread.sleep(50);
			idle(50);
		}
		return frame;
	}

	@Test
	public void aPinchZoomsADragPansWithoutTurningThePageAndEachGestureEndRedrawsTheVisibleAreaFromThePdf() throws Exception {
		Host.launch(Splash.class);
		Activity flipper = Edizione.apri("REP", "nazionale", "20240312");
		FlipperPager pager = Edizione.pager(flipper);
		FlipperSurface surface = Edizione.superficie(flipper);
		Bitmap low = schermo(flipper);

		pizzico(pager, 160, 211, 180, 300);
		assertTrue(surface.getScale() > 1.2 && surface.getScale() <= 300f / 180);
		Bitmap frame = disegna(flipper, surface, null);
		// the patch is the visible part of the page drawn from the PDF at the new scale, and it is on screen
		Bitmap patch = surface.getPatch_bitmap1();
		assertNotNull(patch);
		assertEquals(surface.getVisible_rect1().width() * surface.getScale(), patch.getWidth(), 2);
		assertTrue(frame.sameAs(schermo(flipper)));
		assertFalse(frame.sameAs(low));

		Rect before = new Rect(surface.getVisible_rect1());
		dito(pager, 280, 200, 220, 200, 160, 200, 100, 200, 40, 200);
		assertEquals(0, pager.getCurrentItem());
		assertTrue(surface.getOffSetX() < 0);
		frame = disegna(flipper, surface, patch);
		assertNotEquals(before, surface.getVisible_rect1());
		assertNotEquals(patch, surface.getPatch_bitmap1());
		assertTrue(frame.sameAs(schermo(flipper)));

		// pinched back, as far as the whole page: the pager turns pages again
		pizzico(pager, 160, 211, 300, 100);
		assertEquals(FlipperSurface.MIN_ZOOM, surface.getScale(), 0);
		assertEquals(0, surface.getOffSetX(), 0);
		sfoglia(pager, true);
		assertEquals("02", etichetta(flipper));
	}

	@Test
	public void aDoubleTapZoomsInAndTheNextOneBackToTheWholePage() throws Exception {
		Host.launch(Splash.class);
		Activity flipper = Edizione.apri("REP", "nazionale", "20240312");
		FlipperPager pager = Edizione.pager(flipper);
		FlipperSurface surface = Edizione.superficie(flipper);
		schermo(flipper);
		// a pinch inwards at the whole page: nothing smaller, and no patch
		pizzico(pager, 160, 211, 300, 180);
		assertEquals(FlipperSurface.MIN_ZOOM, surface.getScale(), 0);
		disegna(flipper, surface, null);
		assertNull(surface.getPatch_bitmap1());

		doppioTocco(pager, 100, 100);
		assertEquals(2.5, surface.getScale(), 0.01);
		assertFalse(surface.isAnimate());
		Bitmap frame = disegna(flipper, surface, null);
		assertNotNull(surface.getPatch_bitmap1());
		assertTrue(frame.sameAs(schermo(flipper)));

		doppioTocco(pager, 100, 100);
		assertEquals(FlipperSurface.MIN_ZOOM, surface.getScale(), 0);
		assertNull(surface.getPatch_bitmap1());
	}

	/** A single tap at (x, y): the app's answer comes once no second tap can follow. */
	private static Intent tocca(Activity flipper, float x, float y) {
		dito(Edizione.pager(flipper), x, y);
		idle(400);
		return shadowOf(flipper).getNextStartedActivity();
	}

	@Test
	public void aTapOnAnArticleOpensItAndATapOnAnEnrichmentsMarkOpensItsScreenByType() throws Exception {
		Host.launch(Splash.class);
		Activity flipper = Edizione.apri("REP", "nazionale", "20240312");
		schermo(flipper);
		// between the page's two articles: nothing
		assertNull(tocca(flipper, 160, 219));

		Timone timone = (Timone) flipper.getIntent().getSerializableExtra("timone");
		dito(Edizione.pager(flipper), 160, 100);
		Activity article = Host.settle();
		assertTrue(article instanceof Article);
		assertEquals(101, ((Geometry) article.getIntent().getSerializableExtra("geometry")).getId());
		assertEquals(timone.getVersion(), ((Timone) article.getIntent().getSerializableExtra("timone")).getVersion());
		assertTrue(Host.texts(article).contains("Trasporti, approvato il nuovo piano"));
		article.finish();

		// the marks sit at the bottom left of each page: page 1 has a video, 2 a gallery, 3 a link
		Class<?>[] screens = {EVideo.class, EGallery.class, ELink.class};
		for (int page = 1; page <= 3; page++) {
			Intent opened = tocca(flipper, 30, 400);
			assertEquals(screens[page - 1].getName(), opened.getComponent().getClassName());
			assertEquals(page, ((Enrichment) opened.getSerializableExtra("enrichment")).getPage());
			sfoglia(Edizione.pager(flipper), true);
		}
	}
}
