/*
 * Robolectric tests of the favourites list (Preferiti) and of the single favourite screen
 * (PreferitoSingolo). They cover listing, opening, text size, deletion and reading aloud through
 * TextToSpeech. salva copies a sample issue database to a temporary file and saves chosen article
 * ids from it into ConfigurationDB as favourites, which the screens then read. Speech is driven by
 * hand: engineReady reports a successful init on the last engine created, and idling the main
 * looper lets reading finish and the player move on.
 */
package it.milato.repubblica.sfoglio.andr.Preferiti;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;
import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.Profilo.Profilo;
import it.taldalor.utility.db.ConfigurationDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferitiTest {

	/**
	 * Titles of articles 101 and 201 of the sample issue; in every test the row for 101 comes
	 * first.
	 */
	static final String TRASPORTI = "Trasporti, approvato il nuovo piano", MAREGGIATA = "La mareggiata divora la spiaggia";

	@BeforeClass
	public static void network() throws Exception {
		Host.startStandIn();
	}

	@Before
	public void fresh() {
		// Host.started is static, so activities started by earlier tests are dropped before each
		// test.
		Host.started.clear();
	}

	/** Saves articles of the stand-in's issue as the article screen does; a long text replaces the first one's body. */
	static void salva(String longText, int... ids) throws Exception {
		// Copying the sample file first means the long-text UPDATE never changes the file that
		// other tests read.
		File copy = File.createTempFile("issue", ".sqlite");
		copy.deleteOnExit();
		// The path is relative to the working directory the tests run in.
		Files.copy(Paths.get("stubs/data/editions/REP/nazionale/20240312/issue.sqlite"), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		SQLiteDatabase issue = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Only the first id's body is replaced. When longText is given, ids must hold at least one
		// value, or ids[0] throws.
		if (longText != null)
			issue.execSQL("UPDATE articolo SET testo = ? WHERE id = ?", new Object[] { longText, ids[0] });
		ConfigurationDB db = new ConfigurationDB(RuntimeEnvironment.getApplication());
		// Each id is saved with the 12 March issue's fields. id / 100 uses integer division,
		// giving "1" for 101 and "2" for 201.
		for (int id : ids)
			db.inserisciPreferito(issue, String.valueOf(id), "20240312", "Martedì 12 marzo 2024", "REP", "Il Quotidiano",
					"nazionale", "Nazionale", String.valueOf(id / 100), String.valueOf(id));
		// The issue database stays open until every insert has been given it.
		issue.close();
	}

	/** The list's rows, laid out now. */
	private static List<View> rows(ListView list) {
		// Measuring and laying out at a fixed 480 × 800 makes the ListView create child views for
		// the rows that fit; getChildCount counts only those.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(list.getChildAt(i));
		return rows;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The rows marked as being read. */
	private static List<Integer> marked(Activity preferiti) {
		// A row counts as marked when its arrow's background is an AnimationDrawable; the indexes
		// are positions among the laid-out rows.
		List<Integer> out = new ArrayList<>();
		List<View> rows = rows((ListView) preferiti.findViewById(R.id.lista_preferiti));
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).findViewById(R.id.freccia_item_preferito).getBackground() instanceof AnimationDrawable)
				out.add(i);
		return out;
	}

	/** The engine the app made last ends its start-up (the device's part); returns its shadow. */
	private static ShadowTextToSpeech engineReady() {
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// Reporting SUCCESS to the engine's own listener is what lets the app start speaking.
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return engine;
	}

	private static void idle() {
		// The tests use this to let the engine finish what it is reading, so the next step of the
		// player runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Activity start(Class<? extends Activity> cls) {
		// Starts the activity with a plain intent that carries no extras.
		return Host.start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	@Test
	public void listShowsTheSavedArticlesAndARowOpensIt() throws Exception {
		salva(null, 201, 101);
		Activity main = Host.launch(it.milato.repubblica.sfoglio.andr.Splash.class);
		main.findViewById(it.taldalor.sfogliatore.R.id.btn_profilo).performClick();
		// Host.settle returns the activity now on top, here the profile screen.
		Host.settle().findViewById(R.id.btn_preferiti).performClick();
		Activity preferiti = Host.settle();
		assertTrue(preferiti instanceof Preferiti);
		ListView list = (ListView) preferiti.findViewById(R.id.lista_preferiti);
		assertEquals(View.VISIBLE, list.getVisibility());
		List<View> rows = rows(list);
		assertEquals(2, rows.size());
		// The first row shows the edition name after a dash, the date without its weekday, and the
		// title.
		assertEquals(Arrays.asList("- Nazionale", "12 marzo 2024", TRASPORTI), Arrays.asList(text(rows.get(0), R.id.txt_preferiti_item_categoria),
				text(rows.get(0), R.id.txt_preferiti_item_data), text(rows.get(0), R.id.txt_preferiti_item_titolo)));
		assertEquals(MAREGGIATA, text(rows.get(1), R.id.txt_preferiti_item_titolo));

		// Clicking position 1 opens PreferitoSingolo for the second favourite.
		list.performItemClick(rows.get(1), 1, 0);
		Activity singolo = Host.settle();
		assertTrue(singolo instanceof PreferitoSingolo);
		assertEquals(MAREGGIATA, ((TextView) singolo.findViewById(R.id.txt_articolo_titolo)).getText().toString());
	}

	@Test
	public void withNoFavouritesTheListIsHidden() {
		Activity preferiti = start(Preferiti.class);
		// No favourite was saved in this test, so the list is gone rather than shown empty.
		assertEquals(View.GONE, preferiti.findViewById(R.id.lista_preferiti).getVisibility());
	}

	@Test
	public void playerReadsEachFavouriteInTurnAndMovesAndStops() throws Exception {
		salva(null, 101, 201);
		Activity preferiti = start(Preferiti.class);
		View player = preferiti.findViewById(R.id.layout_player);
		// The player stays hidden until play is pressed.
		assertEquals(View.GONE, player.getVisibility());

		preferiti.findViewById(R.id.btn_TTS).performClick();
		ShadowTextToSpeech first = engineReady();
		// The spoken text is the title, a full stop, then the article's text.
		assertTrue(first.getLastSpokenText(), first.getLastSpokenText().startsWith(TRASPORTI + ". Il voto in consiglio. Il consiglio ha approvato"));
		assertEquals(View.VISIBLE, player.getVisibility());
		assertEquals(Arrays.asList(0), marked(preferiti));
		idle(); // the engine reads the article to its end: the player goes on to the next one
		// Each article gets its own engine, and the first is shut down by the time the next is
		// ready.
		assertTrue(first.isShutdown());
		assertTrue(engineReady().getLastSpokenText().startsWith(MAREGGIATA + ". Il lungomare. "));
		assertEquals(Arrays.asList(1), marked(preferiti));
		idle(); // after the last one the player closes
		assertEquals(View.GONE, player.getVisibility());
		assertEquals(Arrays.asList(), marked(preferiti));

		// A new play starts again from the first favourite.
		preferiti.findViewById(R.id.btn_TTS).performClick();
		assertTrue(engineReady().getLastSpokenText().startsWith(TRASPORTI));
		// Next and previous each start a new engine on the article they move to.
		preferiti.findViewById(R.id.btn_next).performClick();
		assertTrue(engineReady().getLastSpokenText().startsWith(MAREGGIATA));
		preferiti.findViewById(R.id.btn_prev).performClick();
		ShadowTextToSpeech last = engineReady();
		assertTrue(last.getLastSpokenText().startsWith(TRASPORTI));
		assertEquals(Arrays.asList(0), marked(preferiti));
		// Stop both stops and shuts down the current engine, hides the player and clears the mark.
		preferiti.findViewById(R.id.btn_stop).performClick();
		assertTrue(last.isStopped() && last.isShutdown());
		assertEquals(View.GONE, player.getVisibility());
		assertEquals(Arrays.asList(), marked(preferiti));
	}

	@Test
	public void oneFavouriteShowsReadsResizesAndIsDeleted() throws Exception {
		salva(null, 101);
		// The preference is written before the activity starts, so both the slider and the page
		// start at 80.
		fontPref(80);
		Activity preferiti = start(Preferiti.class);
		ListView list = (ListView) preferiti.findViewById(R.id.lista_preferiti);
		list.performItemClick(rows(list).get(0), 0, 0);
		Activity singolo = Host.settle();
		assertTrue(singolo instanceof PreferitoSingolo);
		assertEquals("PRIMA PAGINA", ((TextView) singolo.findViewById(R.id.txt_articolo_categoria)).getText().toString());
		assertEquals(TRASPORTI, ((TextView) singolo.findViewById(R.id.txt_articolo_titolo)).getText().toString());
		WebView body = (WebView) singolo.findViewById(R.id.webview_articolo);
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Il consiglio ha approvato ieri sera"));

		// text size: the shared preference, applied when the page is loaded and as the slider moves
		SeekBar slider = (SeekBar) singolo.findViewById(R.id.seekbar_font);
		assertEquals(80, slider.getProgress());
		// The base is the article_pixel dimension in pixels, cut down to an int.
		int base = (int) singolo.getResources().getDimension(R.dimen.article_pixel);
		shadowOf(body).getWebViewClient().onPageFinished(body, null); // the page has loaded
		// At 80 the script sets 0.8 × base; with a base of 20 it would contain fontSize ='16.0px',
		// the double's text form.
		assertTrue(shadowOf(body).getLastEvaluatedJavascript(), shadowOf(body).getLastEvaluatedJavascript().contains("fontSize ='" + (0.8 * base) + "px'"));
		slider.setProgress(30);
		// The listener's onStopTrackingTouch is called by hand after setProgress, as at the end of
		// a drag. The script then uses 0.3 × base and the preference holds 30.
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		assertTrue(shadowOf(body).getLastEvaluatedJavascript().contains("fontSize ='" + (0.3 * base) + "px'"));
		assertEquals(30, singolo.getSharedPreferences("font_pref", 0).getInt("fontsize", 0));

		singolo.findViewById(R.id.btn_img_speech).performClick();
		assertTrue(engineReady().getLastSpokenText().startsWith(TRASPORTI + ". Il voto in consiglio. "));

		// As on the main screen, the profile button's id comes from the it.taldalor.sfogliatore R
		// class.
		singolo.findViewById(it.taldalor.sfogliatore.R.id.btn_profilo).performClick();
		assertEquals(Profilo.class.getName(), shadowOf(singolo).getNextStartedActivity().getComponent().getClassName());

		ConfigurationDB db = new ConfigurationDB(singolo);
		// The negative button of the first dialog keeps both the favourite and the screen.
		singolo.findViewById(R.id.btn_delete_preferito).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(db.isPreferito("20240312", "REP", "nazionale", "101"));
		assertFalse(singolo.isFinishing());
		singolo.findViewById(R.id.btn_delete_preferito).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Eliminare questo articolo?", shadowOf(confirm).getMessage().toString());
		// The positive button deletes the favourite and finishes the screen.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(db.isPreferito("20240312", "REP", "nazionale", "101"));
		assertTrue(singolo.isFinishing());
	}

	private static void fontPref(int size) {
		// commit writes at once, so the activity started next reads the new value.
		RuntimeEnvironment.getApplication().getSharedPreferences("font_pref", 0).edit().putInt("fontsize", size).commit();
	}

	@Test
	public void aLongArticleIsReadInBlocksOf2000Characters() throws Exception {
		StringBuilder longText = new StringBuilder();
		// The sentence has 27 characters, so 167 of them are needed to reach 4500, giving 4509
		// characters that end in a space which trim removes.
		while (longText.length() < 4500)
			longText.append("Una frase lunga del testo. ");
		salva(longText.toString(), 101);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreferitoSingolo.class);
		// The single saved favourite is passed as the extra PreferitoSingolo reads.
		intent.putExtra("preferito_item", new ConfigurationDB(RuntimeEnvironment.getApplication()).scaricaPreferiti().get(0));
		Activity singolo = Host.start(PreferitoSingolo.class, intent);
		ImageView speech = (ImageView) singolo.findViewById(R.id.btn_img_speech);
		speech.performClick();
		// While it reads, the speech button shows the stop drawable; it goes back once every block
		// has been spoken.
		assertEquals(R.drawable.btn_text_speech_stop, shadowOf(speech.getDrawable()).getCreatedFromResId());
		ShadowTextToSpeech engine = engineReady();
		idle();
		List<String> blocks = engine.getSpokenTextList();
		// 35 characters of title plus 24 of ". Il voto in consiglio. ", 4508 of body and a final
		// full stop make 4568. That splits at 2000 and 4000 into three blocks, the last of 568.
		String whole = TRASPORTI + ". Il voto in consiglio. " + longText.toString().trim() + ".";
		assertEquals(Arrays.asList(whole.substring(0, 2000), whole.substring(2000, 4000), whole.substring(4000)), blocks);
		assertEquals(R.drawable.btn_text_speech, shadowOf(speech.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void playNeedsAFavouriteAndOpeningOneDuringPlaybackClosesThePlayer() throws Exception {
		start(Preferiti.class).findViewById(R.id.btn_TTS).performClick();
		// With no favourites, play creates no engine at all.
		assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

		salva(null, 101, 201);
		Activity preferiti = start(Preferiti.class);
		preferiti.findViewById(R.id.btn_TTS).performClick();
		engineReady();
		ListView list = (ListView) preferiti.findViewById(R.id.lista_preferiti);
		// Opening a favourite while the player is reading hides the player.
		list.performItemClick(rows(list).get(1), 1, 0);
		assertEquals(View.GONE, preferiti.findViewById(R.id.layout_player).getVisibility());
	}

	@Test
	public void aFavouriteIsShownWholeAndReadAgainWithANewEngineOnly() throws Exception {
		// A body containing % and # must reach the loaded page data unchanged.
		salva("Il 30% dei voti #elezioni.", 101);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreferitoSingolo.class);
		intent.putExtra("preferito_item", new ConfigurationDB(RuntimeEnvironment.getApplication()).scaricaPreferiti().get(0));
		Activity singolo = Host.start(PreferitoSingolo.class, intent);
		assertTrue(shadowOf((WebView) singolo.findViewById(R.id.webview_articolo)).getLastLoadDataWithBaseURL().data.contains("Il 30% dei voti #elezioni."));

		singolo.findViewById(R.id.btn_img_speech).performClick();
		ShadowTextToSpeech first = engineReady();
		idle(); // read to the end
		// Pressing the speech button again after a reading has ended shuts down the first engine,
		// so reading again uses a new one.
		singolo.findViewById(R.id.btn_img_speech).performClick();
		assertTrue(first.isShutdown());
	}

	@Test
	public void anAudioFileIsReadyOnceTheEngineHasWrittenIt() {
		CreaFileAudio audio = new CreaFileAudio(start(Preferiti.class), "Buongiorno.", "prova");
		// The assertions expect CreaFileAudio's engine to be the last one created, so its shadow
		// is taken here.
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The file-synthesis result is set before init completes, so the file counts as written
		// when isReady is checked.
		engine.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertTrue(audio.isReady());
	}
}
