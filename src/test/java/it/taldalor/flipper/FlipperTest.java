/*
 * Reads the issue REP nazionale 20240312 through the flipper: page turns in portrait and
 * landscape, rotation, the bookmark button, thumbnails and search. Each test launches Splash,
 * opens the issue with Edizione.apri, which waits for the flipper, and closes it afterwards with
 * Edizione.chiudi. Host.started is cleared before each test so that it lists only this test's
 * activities. Pages are checked by comparing the surface's bitmaps with the low-resolution files
 * on disk and by reading the page label. Screens opened for a result are finished by the test and
 * their result handed back with Edizione.risultato.
 */
package it.taldalor.flipper;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;

import java.util.List;

import host.Host;
import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.MainActivity;
import it.milato.repubblica.sfoglio.andr.Splash;
import it.taldalor.flipper.pager.FlipperSurface;
import it.taldalor.flipper.article.Article;
import it.taldalor.flipper.search.Search;
import it.taldalor.flipper.thumbnail.Thumbnails;
import it.taldalor.models.Timone;
import it.taldalor.models.geometry.Geometry;
import it.taldalor.utility.db.ConfigurationDB;
import it.taldalor.utility.db.models.Bookmark;

import static it.taldalor.flipper.Edizione.etichetta;
import static it.taldalor.flipper.Edizione.sfoglia;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FlipperTest {

	@BeforeClass
	public static void network() throws Exception {
		Host.startStandIn();
	}

	@Before
	public void clean() {
		// Edizione.chiudi walks this list, so entries from earlier tests must not remain.
		Host.started.clear();
	}

	@After
	public void close() {
		// Presses back on each flipper still open, so the next test starts from a closed issue.
		Edizione.chiudi();
	}

	/** The surface shows the low-resolution render of the page (0-based) on its left, and of the next one on its right. */
	private static void assertPagine(Activity flipper, int page, boolean two) {
		FlipperSurface surface = Edizione.superficie(flipper);
		Timone timone = surface.getTimone();
		String folder = timone.getPathFolderVersion(flipper);
		// sameAs compares size and pixels, so the surface must hold exactly the decoded
		// low-resolution file.
		assertTrue(surface.getPage_bitmap1().sameAs(BitmapFactory.decodeFile(timone.getPage(page).getPathLow(folder))));
		if (two)
			assertTrue(surface.getPage_bitmap2().sameAs(BitmapFactory.decodeFile(timone.getPage(page + 1).getPathLow(folder))));
		else
			assertNull(surface.getPage_bitmap2());
	}

	/** The phone turned: the flipper is made again in the new orientation from its saved state. */
	private static Activity ruota(Activity flipper, String orientation) {
		Bundle state = new Bundle();
		// Saving the state and destroying the activity before the qualifiers change acts as a
		// configuration change; the new flipper is built from the same intent and the saved
		// bundle.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(flipper, state);
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(flipper);
		RuntimeEnvironment.setQualifiers(orientation);
		Activity rotated = Robolectric.buildActivity(Flipper.class, flipper.getIntent()).setup(state).get();
		// Replacing the old entry keeps Edizione.chiudi, which presses back on each flipper in the
		// list not yet finishing, away from the destroyed one.
		Host.started.set(Host.started.indexOf(flipper), rotated);
		Host.settle();
		return rotated;
	}

	@Test
	public void pagesAreSingleInPortraitAndSpreadsInLandscapeKeepTheirPlaceOnRotationAndHomeLeadsToTheNewsstand() {
		Host.launch(Splash.class);
		Activity flipper = Edizione.apri("REP", "nazionale", "20240312");
		// Portrait opens on the first page alone.
		assertEquals("01", etichetta(flipper));
		assertPagine(flipper, 0, false);
		sfoglia(Edizione.pager(flipper), true);
		assertEquals("02", etichetta(flipper));
		assertPagine(flipper, 1, false);

		flipper = ruota(flipper, "+land");
		// Rotated to landscape while on index 1, the surface shows the spread of pages 2 and 3,
		// labelled 02 / 03.
		assertEquals("02 / 03", etichetta(flipper));
		assertPagine(flipper, 1, true);
		sfoglia(Edizione.pager(flipper), false);
		// Going back from the spread of 2 and 3 lands on page 1 alone, so the first page stands by
		// itself in landscape too.
		assertEquals("01", etichetta(flipper));
		assertPagine(flipper, 0, false);
		sfoglia(Edizione.pager(flipper), true);

		flipper = ruota(flipper, "+port");
		// After a forward swipe in landscape and a rotation back, portrait shows page 2.
		assertEquals("02", etichetta(flipper));
		flipper.findViewById(R.id.btn_home).performClick();
		Host.settle();
		assertTrue(flipper.isFinishing());
		assertTrue(Host.current() instanceof MainActivity);
	}

	/** Whether the screen shows the bookmark_pg ribbon (red) in the top right corner of the page. */
	private static boolean segnalibro(Activity flipper) {
		FlipperSurface surface = Edizione.superficie(flipper);
		int[] at = new int[2];
		surface.getLocationInWindow(at);
		// Samples one pixel inside the page's top-right corner, 28 px in from the right edge (16 +
		// 12) and 15 px below the top, shifted by the surface's position in the window.
		int color = Edizione.schermo(flipper).getPixel(at[0] + surface.getPage_rect_total().right - 16 - 12, at[1] + surface.getPage_rect_total().top + 15);
		// The ribbon counts as shown when red is above 200 and green below 100.
		return Color.red(color) > 200 && Color.green(color) < 100;
	}

	private static void tocca(Activity a, int id) {
		a.findViewById(id).performClick();
		Host.settle();
	}

	private static Bookmark salvato() {
		// Returns null when no bookmark is saved for the issue.
		return new ConfigurationDB(RuntimeEnvironment.getApplication()).loadBookmark("REP", "20240312", "nazionale");
	}

	@Test
	public void theBookmarkButtonMarksThePageWhichTheIssueOpensAtAfterBackToTheNewsstandAndMovesOrRemovesTheMark() {
		Host.launch(Splash.class);
		Activity flipper = Edizione.apri("REP", "nazionale", "20240312");
		sfoglia(Edizione.pager(flipper), true);
		assertFalse(segnalibro(flipper));
		tocca(flipper, R.id.btn_bookmark);
		// After one swipe the current page is the second, and the saved page is stored as the
		// 1-based string "2".
		assertEquals("2", salvato().getPage());
		assertTrue(segnalibro(flipper));

		flipper.onBackPressed();
		Host.settle();
		assertTrue(Host.current() instanceof MainActivity);
		// Reopened after going back, the issue must start on the bookmarked page.
		flipper = Edizione.apri("REP", "nazionale", "20240312");
		assertEquals("02", etichetta(flipper));
		assertTrue(segnalibro(flipper));

		// on another page the mark moves there; on the marked page it goes
		sfoglia(Edizione.pager(flipper), true);
		tocca(flipper, R.id.btn_bookmark);
		assertEquals("3", salvato().getPage());
		assertTrue(segnalibro(flipper));
		// A second tap on the marked page deletes the bookmark, so loadBookmark gives null.
		tocca(flipper, R.id.btn_bookmark);
		assertNull(salvato());
		assertFalse(segnalibro(flipper));
	}

	/** The item views of a horizontal list. */
	private static ViewGroup voci(Activity a, int id) {
		// Each horizontal list holds a single container whose children are the item views.
		return (ViewGroup) ((ViewGroup) a.findViewById(id)).getChildAt(0);
	}

	@Test
	public void thumbnailsMarkTheCurrentAndBookmarkedPagesAndAThumbnailOrSectionTakesTheReaderThere() {
		Host.launch(Splash.class);
		Activity flipper = Edizione.apri("REP", "nazionale", "20240312");
		sfoglia(Edizione.pager(flipper), true);
		sfoglia(Edizione.pager(flipper), true);
		tocca(flipper, R.id.btn_bookmark);
		// The bookmark is on page 3 and the reader goes back to page 2, so the current and
		// bookmarked thumbnails differ.
		sfoglia(Edizione.pager(flipper), false);

		tocca(flipper, R.id.btn_thumbnail);
		Activity thumbnails = Host.current();
		assertTrue(thumbnails instanceof Thumbnails);
		ViewGroup pages = voci(thumbnails, R.id.thumbnail_container);
		assertEquals(3, pages.getChildCount());
		for (int i = 0; i < 3; i++) {
			View page = pages.getChildAt(i);
			// Index 1 (page 2, the current one) has the highlight background and the others the
			// dark one; only index 2 (page 3) shows the bookmark icon.
			assertEquals(i == 1 ? Color.parseColor("#5d82b0") : Color.parseColor("#99333333"), ((ColorDrawable) page.findViewById(R.id.thumbnail_text).getBackground()).getColor());
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, page.findViewById(R.id.image_bookmark).getVisibility());
			assertNotNull(((ImageView) page.findViewById(R.id.thumbnail_image)).getDrawable());
		}
		// Section names come first, then the page numbers.
		assertEquals(List.of("PRIMA PAGINA", "CRONACA", "SPORT", "1", "2", "3"), Host.texts(thumbnails));
		pages.getChildAt(0).performClick();
		// Under Robolectric the finished screen's result is not delivered on its own, so risultato
		// hands it to the flipper.
		assertTrue(thumbnails.isFinishing());
		Edizione.risultato(flipper, thumbnails);
		assertEquals("01", etichetta(flipper));

		tocca(flipper, R.id.btn_thumbnail);
		thumbnails = Host.current();
		// The third section, SPORT, takes the reader to page 3.
		voci(thumbnails, R.id.scrollview_sezioni).getChildAt(2).performClick();
		Edizione.risultato(flipper, thumbnails);
		assertEquals("03", etichetta(flipper));

		// a tap beside the thumbnails closes them and leaves the reader where it was
		tocca(flipper, R.id.btn_thumbnail);
		thumbnails = Host.current();
		// Tapping the area around the lists finishes the screen without moving the reader.
		thumbnails.findViewById(R.id.container_thumbnail).performClick();
		assertTrue(thumbnails.isFinishing());
		Edizione.risultato(flipper, thumbnails);
		assertEquals("03", etichetta(flipper));
	}

	@Test
	public void searchFindsTheIssuesArticlesAndAResultTurnsToItsPageAndOpensIt() {
		Host.launch(Splash.class);
		Activity flipper = Edizione.apri("REP", "nazionale", "20240312");
		tocca(flipper, R.id.btn_search);
		Activity search = Host.current();
		assertTrue(search instanceof Search);
		EditText text = (EditText) search.findViewById(R.id.search_edittext);
		ListView list = (ListView) search.findViewById(R.id.search_list);
		text.setText("nessunarticolo");
		// The list updates as soon as the text is set, with no button tap.
		assertEquals(0, list.getAdapter().getCount());
		// by page: the weather on page 1 mentions it, the beach on page 2 is about it
		text.setText("mareggiata");
		assertEquals(2, list.getAdapter().getCount());
		// a phrase begun with its quote is no query yet: the results stay
		text.setText("\"mareggiata");
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the page 2 article, filed under Cronaca.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Cronaca", ((TextView) row.findViewById(R.id.search_item_category)).getText().toString());

		// Picking a result finishes the search; once its result is handed back, the flipper turns
		// to page 2 and opens the article on top.
		list.performItemClick(row, 1, 1);
		assertTrue(search.isFinishing());
		Edizione.risultato(flipper, search);
		assertEquals("02", etichetta(flipper));
		Activity article = Host.current();
		assertTrue(article instanceof Article);
		Geometry geometry = (Geometry) article.getIntent().getSerializableExtra("geometry");
		assertEquals(201, geometry.getId());
		// the printed page, as the page's own geometries have it
		assertEquals(2, geometry.getPage());
		assertTrue(Host.texts(article).contains("La mareggiata divora la spiaggia"));
		// Finished here so that the After hook has only the flipper to close.
		article.finish();
	}
}
