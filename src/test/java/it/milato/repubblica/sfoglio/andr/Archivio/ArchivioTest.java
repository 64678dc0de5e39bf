/*
 * Robolectric tests of the archive of downloaded copies. They cover the grid of the chosen
 * edition, the edition picker, opening a copy, selecting and deleting copies, and purging copies
 * older than their rule. Copies and database rows are seeded before the app is launched through
 * Splash. The checks then read the grid cells, the dialogs and the database through the helpers
 * below.
 */
package it.milato.repubblica.sfoglio.andr.Archivio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;
import host.Host;
import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.Splash;
import it.taldalor.flipper.Starter;
import it.taldalor.utility.FileUtility;
import it.taldalor.utility.db.ConfigurationDB;
import it.taldalor.utility.db.models.Bookmark;
import it.taldalor.utility.db.models.DownloadedIssue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArchivioTest {

	@BeforeClass
	public static void network() throws Exception {
		Host.startStandIn();
	}

	private static ConfigurationDB db() {
		// A new ConfigurationDB is made over the application context on every call, so each check
		// reads the stored rows.
		return new ConfigurationDB(RuntimeEnvironment.getApplication());
	}

	/**
	 * Only the cells currently laid out are read, in grid order.
	 */
	private static List<String> date(GridView grid) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++)
			out.add(((TextView) grid.getChildAt(i).findViewById(R.id.txt_item_arretrati)).getText().toString());
		return out;
	}

	private static View cella(GridView grid, int position, int id) {
		return grid.getChildAt(position).findViewById(id);
	}

	private static void conferma(String message) {
		// Asserts the message of the most recent dialog, then presses its positive button and lets
		// the posted work run.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
	}

	private static String giorniFa(int days) {
		// BASIC_ISO_DATE gives yyyyMMdd, so for example 10 days before 2024-03-22 gives
		// "20240312".
		return LocalDate.now().minusDays(days).format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	@Test
	public void yourCopiesAreGroupedIntoSectionsAndOpenWithoutAuthorisation() throws Exception {
		Copie.suDisco("REP", "nazionale", "20240311");
		Copie.suDisco("REP", "nazionale", "20240312");
		Copie.suDisco("LOC", "MI", "20240310");
		Copie.suDisco("SET", "SET", "20240308");
		// editions whose descriptions hold doubled spaces and ampersands, or nothing
		db().insertDownloadedIssue(new DownloadedIssue("", "", "SET", "SET", "20240301", "20240301", "SETX", "SPECIALE  ARTE&&MODA", "1"));
		db().insertDownloadedIssue(new DownloadedIssue("", "", "SET", "SET", "20240301", "20240301", "SETY", "", "1"));
		Activity main = Host.launch(Splash.class);
		Copie.apriMenu(main, "Le tue copie");
		GridView grid = (GridView) main.findViewById(R.id.gridview_archivio);
		// Only the REP nazionale copies are shown, newest first, with Italian month names; the LOC
		// and SET copies wait for their edition to be picked.
		assertEquals(List.of("12 marzo 2024", "11 marzo 2024"), date(grid));
		// The second cell's cover has been loaded as a bitmap.
		assertTrue(((ImageView) cella(grid, 1, R.id.img_item_arretrati)).getDrawable() instanceof BitmapDrawable);

		main.findViewById(R.id.lay_lista_archivio).performClick();
		Activity picker = Host.settle();
		assertTrue(picker instanceof ScegliArchivio);
		assertTrue(Host.texts(picker).containsAll(List.of("EDIZIONE NAZIONALE", "Nazionale", "EDIZIONI LOCALI", "Mi", "PRODOTTI", "Set",
				"Speciale  Arte&&Moda")));
		ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.exp_lista_scegli_archivio);
		// the row of "Set" recycled for the edition without a description loses its label
		View recycled = list.getExpandableListAdapter().getChildView(2, 2, false, list.getChildAt(5), list);
		assertEquals("", ((TextView) recycled.findViewById(R.id.txt_item_lista_edicola)).getText().toString());
		// Flattened, the list runs 0 EDIZIONE NAZIONALE, 1 Nazionale, 2 EDIZIONI LOCALI, 3 Mi, so
		// position 3 picks LOC MI and its 10 March copy.
		list.performItemClick(list.getChildAt(3), 3, 0);
		Copie.risultato(main, picker);
		assertEquals(List.of("10 marzo 2024"), date(grid));

		cella(grid, 0, R.id.img_item_arretrati).performClick();
		Intent starter = Copie.avviata(main);
		assertEquals(Starter.class.getName(), starter.getComponent().getClassName());
		// The copy is opened through Starter with its three keys as extras and the fromArchivio
		// flag, with no authorisation step in between.
		assertEquals(List.of("LOC", "MI", "20240310"), List.of(starter.getStringExtra("newspaper"),
				starter.getStringExtra("edition"), starter.getStringExtra("issue")));
		assertTrue(starter.getBooleanExtra("fromArchivio", false));
	}

	@Test
	public void anEmptyArchiveShowsItsText() {
		Host.setOffline();
		Activity main = Host.launch(Splash.class);
		// Offline with no stored copies, the empty text shows and the grid layout is removed.
		assertEquals(View.VISIBLE, main.findViewById(R.id.txt_archivio_vuoto).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.lay_griglia_archivio).getVisibility());
	}

	@Test
	public void theSelectedCopiesOrTheWholeEditionAreDeleted() throws Exception {
		// The grid is newest first: 0 is the 12th, 1 is the 11th and 2 is the 10th, whose folder
		// is removed.
		File del12 = Copie.suDisco("REP", "nazionale", "20240312");
		File del11 = Copie.suDisco("REP", "nazionale", "20240311");
		// a recorded copy whose folder is gone
		FileUtility.deleteFileOrFolder(Copie.suDisco("REP", "nazionale", "20240310"));
		File roma = Copie.suDisco("REP", "roma", "20240309");
		Bookmark bookmark = new Bookmark();
		bookmark.setNewspaper("REP");
		bookmark.setEdition("nazionale");
		bookmark.setIssue("20240312");
		bookmark.setPage("3");
		// The bookmark on the 12th checks that deleting a copy also drops its bookmark.
		db().insertBookmark(bookmark);
		Host.setOffline();
		Activity main = Host.launch(Splash.class);
		GridView grid = (GridView) main.findViewById(R.id.gridview_archivio);
		View bar = main.findViewById(R.id.lay_elimina_issue);
		TextView count = (TextView) main.findViewById(R.id.txt_elimina_issues);

		// A cell's delete button enters edit mode with that copy selected, which shows the bar
		// with the count and hides the other cells' delete buttons.
		cella(grid, 0, R.id.btn_delete_issue).performClick();
		Host.settle();
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("Elimina (1)", count.getText().toString());
		assertEquals(View.INVISIBLE, cella(grid, 1, R.id.btn_delete_issue).getVisibility());
		// Cancel leaves edit mode and brings the delete buttons back.
		main.findViewById(R.id.btn_annulla).performClick();
		Host.settle();
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.VISIBLE, cella(grid, 1, R.id.btn_delete_issue).getVisibility());

		Context context = RuntimeEnvironment.getApplication();
		// Seeds a stored size larger than anything the later re-measure can give, so the assertion
		// can tell that it was rewritten.
		context.getSharedPreferences(context.getPackageName(), 0).edit().putLong("spazio_occupato", 123456789).commit();
		cella(grid, 0, R.id.btn_delete_issue).performClick();
		Host.settle();
		// In edit mode a tap on a cover selects the copy instead of opening it; cell 2 is the copy
		// of the 10th.
		cella(grid, 2, R.id.img_item_arretrati).performClick();
		Host.settle();
		assertEquals(View.VISIBLE, cella(grid, 2, R.id.icon_selected).getVisibility());
		assertEquals("Elimina (2)", count.getText().toString());
		// a selected cell's view recycled for an unselected copy shows no mark, and back again
		View recycled = grid.getAdapter().getView(1, grid.getChildAt(2), grid);
		assertEquals(View.GONE, recycled.findViewById(R.id.icon_selected).getVisibility());
		assertEquals(View.VISIBLE, grid.getAdapter().getView(2, recycled, grid).findViewById(R.id.icon_selected).getVisibility());
		main.findViewById(R.id.btn_elimina_issues).performClick();
		conferma("Sei sicuro di voler eliminare tutte le copie selezionate?");
		// The 12th and the 10th are gone: the row of the copy without a folder is removed, along
		// with the bookmark and folder of the 12th.
		assertEquals(List.of("11 marzo 2024"), date(grid));
		assertNull(db().getDownloadedIssue("REP", "20240310", "nazionale"));
		assertNull(db().loadBookmark("REP", "20240312", "nazionale"));
		assertFalse(del12.exists());
		// the stored size is measured again in the app's folder (/data/data/<package>/)
		long measured = context.getSharedPreferences(context.getPackageName(), 0).getLong("spazio_occupato", -1);
		// The value must have been replaced by a real measurement, which is positive and below the
		// seeded one.
		assertTrue(measured > 0 && measured < 123456789);

		// the grid stays in edit mode after a deletion: a tap on a cover selects it
		cella(grid, 0, R.id.img_item_arretrati).performClick();
		Host.settle();
		assertEquals(View.VISIBLE, bar.getVisibility());
		main.findViewById(R.id.btn_elimina_tutto).performClick();
		conferma("Sei sicuro di voler eliminare tutte le copie salvate di questa edizione?");
		// Deleting the whole edition removes every REP nazionale row and folder but keeps the roma
		// copy, which is the one left in the grid.
		assertEquals(List.of("09 marzo 2024"), date(grid));
		assertTrue(db().getDownloadedIssues("REP", "nazionale").isEmpty());
		assertFalse(del11.exists());
		assertTrue(roma.exists());

		// a new visit to your copies leaves edit mode: the first tap on a copy opens it
		Copie.apriMenu(main, "Le tue copie");
		cella((GridView) main.findViewById(R.id.gridview_archivio), 0, R.id.img_item_arretrati).performClick();
		assertEquals(Starter.class.getName(), Copie.avviata(main).getComponent().getClassName());
	}

	@Test
	public void theCopiesOlderThanTheirRuleArePurgedOnCreateAndResume() throws Exception {
		ConfigurationDB db = db();
		// With a rule of "10" for REP nazionale, the assertions below expect a copy 10 days old to
		// go and one 9 days old to stay.
		db.insertToCancel("REP", "nazionale", "10");
		File old = Copie.suDisco("REP", "nazionale", giorniFa(10));
		Copie.suDisco("REP", "nazionale", giorniFa(9));
		// recorded, but its folder is gone: the purge drops its row too
		FileUtility.deleteFileOrFolder(Copie.suDisco("REP", "nazionale", giorniFa(30)));
		// LOC MI has no rule, so its 30-day-old copy and its row survive.
		File otherEdition = Copie.suDisco("LOC", "MI", giorniFa(30));
		Host.setOffline();
		Activity main = Host.launch(Splash.class);
		assertNull(db.getDownloadedIssue("REP", giorniFa(10), "nazionale"));
		assertFalse(old.exists());
		assertNotNull(db.getDownloadedIssue("REP", giorniFa(9), "nazionale"));
		assertNull(db.getDownloadedIssue("REP", giorniFa(30), "nazionale"));
		assertNotNull(db.getDownloadedIssue("LOC", giorniFa(30), "MI"));
		assertTrue(otherEdition.exists());

		// This copy is made after launch, so only the purge on resume can remove it.
		old = Copie.suDisco("REP", "nazionale", giorniFa(12));
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		// Lets the purge posted on the main looper run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(db.getDownloadedIssue("REP", giorniFa(12), "nazionale"));
		assertFalse(old.exists());
	}
}
