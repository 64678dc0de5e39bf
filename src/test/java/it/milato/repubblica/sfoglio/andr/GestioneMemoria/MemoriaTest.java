/*
 * Checks storage management opened from the profile: the used-space line, the list of editions,
 * the PopUp that sets or clears a days-to-keep rule for an edition in ConfigurationDB, and the
 * MemoryReceiver broadcast that deletes issues older than their edition's rule. scaricato builds
 * the DB row and folder of a downloaded issue with a file of a chosen size. rules reads the saved
 * rules back as text, and tap, conferma and shown drive the PopUp.
 */
package it.milato.repubblica.sfoglio.andr.GestioneMemoria;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import host.Host;
import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.Profilo.ProfiloTest;
import it.taldalor.utility.db.ConfigurationDB;
import it.taldalor.utility.db.models.DownloadedIssue;
import it.taldalor.utility.db.models.ToCancel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemoriaTest {

	@BeforeClass
	public static void network() throws Exception {
		Host.startStandIn();
	}

	@Before
	public void fresh() {
		// Cleared before each test so earlier tests' started screens are not counted.
		Host.started.clear();
	}

	/** A downloaded issue as the app keeps it: its row and its folder (with a file of the given size). */
	private static File scaricato(ConfigurationDB db, String newspaper, String edition, String issue, long bytes) throws Exception {
		// Only newspaper, edition and issue are set on the row.
		DownloadedIssue d = new DownloadedIssue();
		d.setNewspaper(newspaper);
		d.setEdition(edition);
		d.setIssue(issue);
		db.insertDownloadedIssue(d);
		// Same layout as the app's: files/issues/newspaper/issue/edition.
		File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "issues/" + newspaper + "/" + issue + "/" + edition);
		folder.mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(new File(folder, "issue.sqlite"), "rw")) {
			// setLength gives the file its size without writing any data.
			f.setLength(bytes);
		}
		return folder;
	}

	private static List<String> rules(ConfigurationDB db) {
		List<String> out = new ArrayList<>();
		for (ToCancel t : db.loadToCancel())
			out.add(t.getNewspaper() + "/" + t.getEdition() + "=" + t.getGiorni());
		return out;
	}

	/** Taps an edition of the list: the PopUp it opens. */
	private static Activity tap(Activity memoria, int group, int child) {
		ExpandableListView list = (ExpandableListView) memoria.findViewById(R.id.exp_lista_gestione_memoria);
		// Group and child become a packed position, then the list's flat position; with group 0
		// open, (0,0) is flat 1 (Nazionale) and (0,1) is flat 2 (Milano).
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(list.getChildAt(flat), flat, 0);
		Activity popUp = Host.settle();
		assertTrue(popUp instanceof PopUp);
		return popUp;
	}

	/** Sets the PopUp's checkbox and day count, then confirms. */
	private static void conferma(Activity popUp, boolean enabled, int days) {
		((CheckBox) popUp.findViewById(R.id.checkbox_abilita)).setChecked(enabled);
		((Spinner) popUp.findViewById(R.id.spinner_giorni)).setSelection(days - 1);
		popUp.findViewById(R.id.btn_popup_conferma).performClick();
		// Confirming closes the PopUp.
		assertTrue(popUp.isFinishing());
	}

	private static String shown(Activity popUp) {
		// E.g. "true 30 giorni": checkbox state, then the spinner's selected label.
		return ((CheckBox) popUp.findViewById(R.id.checkbox_abilita)).isChecked() + " "
				+ ((Spinner) popUp.findViewById(R.id.spinner_giorni)).getSelectedItem();
	}

	@Test
	public void storageShowsTheSpaceAndTheEditionsWhoseRulesPopUpSets() throws Exception {
		ConfigurationDB db = new ConfigurationDB(RuntimeEnvironment.getApplication());
		// 3 MiB, shown as "3 MB Spazio Occupato".
		scaricato(db, "REP", "nazionale", "20240312", 3 * 1024 * 1024);
		Activity profilo = ProfiloTest.openProfilo();
		profilo.findViewById(R.id.btn_memoria).performClick();
		Activity memoria = Host.settle();
		assertTrue(memoria instanceof Memoria);
		String space = ((TextView) memoria.findViewById(R.id.txt_memoria)).getText().toString();
		assertTrue(space, space.startsWith("3 MB Spazio Occupato\n"));
		View list = memoria.findViewById(R.id.exp_lista_gestione_memoria);
		// Measured and laid out at 480x1600 so the list builds its rows before their texts are
		// read; the last six texts are the list's.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		assertEquals(List.of("IL QUOTIDIANO", "Nazionale", "Milano", "Roma", "IL SETTIMANALE", "Settimanale"), Host.texts(memoria).subList(Host.texts(memoria).size() - 6, Host.texts(memoria).size()));

		Activity popUp = tap(memoria, 0, 0);
		// No rule yet: unchecked, first spinner item.
		assertEquals("false 1 giorno", shown(popUp));
		conferma(popUp, true, 30);
		// The spinner item 30 days (index 29) is saved as 30.
		assertEquals(List.of("REP/nazionale=30"), rules(db));
		popUp = tap(memoria, 0, 0);
		assertEquals("true 30 giorni", shown(popUp));
		conferma(popUp, true, 10);
		conferma(tap(memoria, 0, 1), true, 5);
		// Saving Nazionale again replaces its rule instead of adding one, and Milano's rule is
		// stored as LOC/MI.
		assertEquals(List.of("REP/nazionale=10", "LOC/MI=5"), rules(db));
		popUp = tap(memoria, 0, 0);
		assertEquals("true 10 giorni", shown(popUp));

		conferma(popUp, false, 10); // the checkbox cleared: the rule goes
		// The rule disappears whatever the spinner shows.
		assertEquals(List.of("LOC/MI=5"), rules(db));
		// Reopened with no rule, it falls back to unchecked and one day.
		assertEquals("false 1 giorno", shown(tap(memoria, 0, 0)));
	}

	@Test
	public void broadcastDeletesTheIssuesOlderThanTheirEditionsRule() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConfigurationDB db = new ConfigurationDB(app);
		// Today's issue, in the app's yyyyMMdd folder format, stays within the 30 days.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		File old = scaricato(db, "REP", "nazionale", "20240310", 10), recent = scaricato(db, "REP", "nazionale", today, 10),
				noRule = scaricato(db, "LOC", "MI", "20240311", 10);
		// Only REP/nazionale has a rule; LOC/MI keeps its issues whatever their age.
		db.insertToCancel("REP", "nazionale", "30");

		// An explicit broadcast to MemoryReceiver; idling the main looper runs its onReceive.
		app.sendBroadcast(new Intent(app, MemoryReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		// Only the 10 March issue is removed, both its folder and its row.
		assertFalse(old.exists());
		assertTrue(recent.exists() && noRule.exists());
		assertEquals(1, db.getDownloadedIssues("REP", "nazionale").size());
		assertEquals(today, db.getDownloadedIssues("REP", "nazionale").get(0).getIssue());
		assertEquals(1, db.getDownloadedIssues("LOC", "MI").size());
	}
}
