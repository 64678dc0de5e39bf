/*
 * Tests the Article screen, which shows one article of a downloaded issue taken from Numero. Each
 * test starts Article with an intent built from a timone and a page geometry, runs the main
 * looper, then reads the views, the WebView's loaded HTML and last script, toasts, preferences,
 * started intents or ConfigurationDB. The Voce shadow makes the speech engine report speaking from
 * speak() until onDone, so the screen can tell a reading in progress. Italian resources are forced
 * by the qualifier, and lungo rewrites one article in the issue's SQLite to test cutting of long
 * text.
 */
package it.taldalor.flipper.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import host.Host;
import it.taldalor.models.Timone;
import it.taldalor.models.geometry.Geometry;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.db.ConfigurationDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it", shadows = ArticleTest.Voce.class)
public class ArticleTest {

	/** The speech engine: it speaks from speak() to onDone, and sends no callbacks once shut down. */
	@Implements(TextToSpeech.class)
	public static class Voce extends ShadowTextToSpeech {
		/**
		 * True from a speak() call until the wrapped listener's onDone; isSpeaking reports it.
		 */
		private boolean parla;

		@Implementation
		protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
			parla = true;
			return super.speak(text, queueMode, params, utteranceId);
		}

		@Implementation
		protected boolean isSpeaking() {
			return parla;
		}

		@Override
		public UtteranceProgressListener getUtteranceProgressListener() {
			final UtteranceProgressListener app = super.getUtteranceProgressListener();
			// After shutdown, or before the app sets a listener, callers get null and so report
			// nothing.
			if (isShutdown() || app == null)
				return null;
			return new UtteranceProgressListener() {
				public void onStart(String id) {
					app.onStart(id);
				}

				// Clearing the flag before passing on lets the app's own onDone see the engine as
				// idle.
				public void onDone(String id) {
					parla = false;
					app.onDone(id);
				}

				public void onError(String id) {
					app.onError(id);
				}
			};
		}
	}

	@BeforeClass
	public static void network() throws Exception {
		Host.startStandIn();
	}

	/** The screen's work is on the main thread. */
	private static void idle() {
		// Runs every task queued on the main looper, so clicks and loads finish before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Activity apri(Timone timone, Geometry geometry) {
		Activity article = Host.start(Article.class, Numero.articolo(timone, geometry));
		idle();
		return article;
	}

	private static String testo(Activity article, int id) {
		return ((TextView) article.findViewById(id)).getText().toString();
	}

	private static WebView corpo(Activity article) {
		return (WebView) article.findViewById(R.id.webview_articolo);
	}

	private static void tocca(Activity article, int id) {
		article.findViewById(id).performClick();
		idle();
	}

	private static int icona(Activity article, int id) {
		return shadowOf(((ImageView) article.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The body as the page script sets it once the page has loaded. */
	private static String caratteri(Activity article) {
		WebView web = corpo(article);
		// The shadow WebView loads nothing, so the page-finished callback is fired by hand; the
		// client then evaluates the font-size script, read back as the last one.
		shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
		return shadowOf(web).getLastEvaluatedJavascript();
	}

	/** Drags the slider to a fraction of its width and lets it go. */
	private static void trascina(Activity article, float fraction) {
		SeekBar seekbar = (SeekBar) article.findViewById(R.id.seekbar_font);
		// Touch x over the track between the paddings: width 500 with paddings 20 and fraction 0.8
		// gives 20 + 0.8 × 460 = 388.
		float x = seekbar.getPaddingLeft() + fraction * (seekbar.getWidth() - seekbar.getPaddingLeft() - seekbar.getPaddingRight());
		long t = SystemClock.uptimeMillis();
		// Down, move and up at the same point and time, half-way down the bar, so the slider jumps
		// there and is released.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
			seekbar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, seekbar.getHeight() / 2f, 0));
		idle();
	}

	/** Article 301 with a long body (as a long article of an issue). */
	private static String lungo(Timone timone) {
		StringBuilder testo = new StringBuilder();
		// Appends sentences until the text reaches 4450 characters, so it ends a little over that
		// length.
		for (int i = 0; testo.length() < 4450; i++)
			testo.append("Frase numero ").append(i).append(" della cronaca. ");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(timone.getPathSQLite(timone.getPathFolderVersion(RuntimeEnvironment.getApplication())), null, 0);
		// Row 301 of the article table is overwritten in the issue's SQLite file; the long-text
		// tests open it at geometry 2, 0.
		db.execSQL("UPDATE articolo SET testo = ? WHERE id = ?", new Object[] {testo.toString(), 301});
		db.close();
		return testo.toString();
	}

	@Test
	public void articleShowsItsRowOfTheIssueDatabase() throws Exception {
		Timone timone = Numero.timone();
		Activity article = apri(timone, Numero.geometria(timone, 1, 0));
		assertEquals("Cronaca", testo(article, R.id.txt_articolo_categoria));
		assertEquals("12 marzo 2024", testo(article, R.id.txt_articolo_data));
		assertEquals("Il lungomare", testo(article, R.id.txt_articolo_occhiello));
		assertEquals("La mareggiata divora la spiaggia", testo(article, R.id.txt_articolo_titolo));
		// The body is loaded as HTML data into the WebView, with the text inside the body tag.
		assertTrue(shadowOf(corpo(article)).getLastLoadData().data.contains("<body>Le onde alte fino a quattro metri"));

		article = apri(timone, Numero.geometria(timone, 2, 1));
		assertEquals("Sport", testo(article, R.id.txt_articolo_categoria));
		assertEquals("Playoff, la serie torna in parità", testo(article, R.id.txt_articolo_titolo));

		// A geometry with no row in the database: the screen opens with empty fields.
		Geometry orfana = Numero.geometria(timone, 2, 1);
		// Id 999 matches no article row, so every field and the body come out empty.
		orfana.setId(999);
		article = apri(timone, orfana);
		assertEquals("", testo(article, R.id.txt_articolo_titolo));
		assertEquals("", testo(article, R.id.txt_articolo_data));
		assertTrue(shadowOf(corpo(article)).getLastLoadData().data.contains("<body></body>"));
	}

	@Test
	public void theSliderSetsTheTextSizeAndTheNextArticleKeepsIt() throws Exception {
		Timone timone = Numero.timone();
		Activity article = apri(timone, Numero.geometria(timone, 0, 0));
		// Sizes follow 0.32 px per slider step: 16.0 px equals 50 steps, and dragging to 0.8 gives
		// 80 × 0.32 = 25.6 px.
		assertEquals("javascript:(document.body.style.fontSize ='16.0px');", caratteri(article));
		View pannello = article.findViewById(R.id.container_seekbar);
		assertEquals(View.GONE, pannello.getVisibility());
		tocca(article, R.id.btn_img_fontsize);
		assertEquals(View.VISIBLE, pannello.getVisibility());

		trascina(article, 0.8f);
		assertEquals("javascript:(document.body.style.fontSize ='25.6px');", shadowOf(corpo(article)).getLastEvaluatedJavascript());
		// The step is saved as fontsize in the font_pref preferences, which is how the next
		// article starts at 80.
		assertEquals(80, article.getSharedPreferences("font_pref", Context.MODE_PRIVATE).getInt("fontsize", 0));
		// Back closes the panel first, then the article.
		article.onBackPressed();
		assertEquals(View.GONE, pannello.getVisibility());
		assertFalse(article.isFinishing());
		article.onBackPressed();
		assertTrue(article.isFinishing());

		article = apri(timone, Numero.geometria(timone, 0, 1));
		assertEquals(80, ((SeekBar) article.findViewById(R.id.seekbar_font)).getProgress());
		assertEquals("javascript:(document.body.style.fontSize ='25.6px');", caratteri(article));
		// At the far left the text does not vanish: the size stops at a hundredth.
		tocca(article, R.id.btn_img_fontsize);
		trascina(article, 0f);
		// Step 0 is held at 1, giving 1 × 0.32 = 0.32 px.
		assertEquals("javascript:(document.body.style.fontSize ='0.32px');", shadowOf(corpo(article)).getLastEvaluatedJavascript());
	}

	@Test
	public void favouritesAreSavedAndRemoved() throws Exception {
		Timone timone = Numero.timone();
		ConfigurationDB db = new ConfigurationDB(RuntimeEnvironment.getApplication());
		Activity article = apri(timone, Numero.geometria(timone, 1, 0));
		// The icon is checked by the drawable it was created from: the plain one for an unsaved
		// article.
		assertEquals(R.drawable.btn_preferiti_sfoglio, icona(article, R.id.btn_img_preferiti));
		tocca(article, R.id.btn_img_preferiti);
		assertEquals("Articolo salvato tra i preferiti.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_preferito_saved, icona(article, R.id.btn_img_preferiti));
		tocca(apri(timone, Numero.geometria(timone, 1, 1)), R.id.btn_img_preferiti);
		// Two articles of page 1 are now favourites; the first entry is the article saved first
		// here.
		assertEquals(2, db.scaricaPreferiti().size());
		assertEquals("La mareggiata divora la spiaggia", db.scaricaPreferiti().get(0).get("titolo"));

		// Opened again, the article shows that it is saved; a tap removes it.
		article = apri(timone, Numero.geometria(timone, 1, 0));
		assertEquals(R.drawable.btn_preferito_saved, icona(article, R.id.btn_img_preferiti));
		tocca(article, R.id.btn_img_preferiti);
		assertEquals("Articolo rimosso dai preferiti.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_preferiti_sfoglio, icona(article, R.id.btn_img_preferiti));
		// The article at geometry 1, 0 is id 201 and is gone; 202, saved from the other article,
		// stays.
		assertFalse(db.isPreferito("20240312", "REP", "nazionale", "201"));
		assertTrue(db.isPreferito("20240312", "REP", "nazionale", "202"));
	}

	@Test
	public void aSavedPictureLeavesNoFileOpen() throws Exception {
		ArticleImageView picture = new ArticleImageView(RuntimeEnvironment.getApplication(), null);
		// A small 40 × 30 bitmap is enough to write a real JPEG.
		picture.setImageBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		File jpeg = File.createTempFile("picture", ".jpg");
		assertEquals(jpeg.getPath(), picture.saveImage(jpeg.getPath()));
		assertTrue(jpeg.length() > 0);
		// the process's open files (Linux)
		Path real = jpeg.toPath().toRealPath();
		// Each entry in the process's descriptor directory links to an open file; none may point
		// at the saved JPEG.
		try (Stream<Path> open = Files.list(Paths.get("/proc/self/fd"))) {
			assertFalse(open.anyMatch(fd -> real.equals(link(fd))));
		}
	}

	private static Path link(Path fd) {
		// A descriptor can close between the listing and the read; it then counts as no match.
		try {
			return Files.readSymbolicLink(fd);
		} catch (IOException e) {
			return null;
		}
	}

	@Test
	public void mailOffersTheTitleAndTheStartOfTheText() throws Exception {
		Timone timone = Numero.timone();
		String lungo = lungo(timone);
		Activity article = apri(timone, Numero.geometria(timone, 1, 1));
		article.findViewById(R.id.btn_img_mail).performClick();
		Intent chooser = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The send intent is wrapped in a chooser, under EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Riapre la biblioteca di via Roma", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text is the title, a newline, then the body.
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Riapre la biblioteca di via Roma\nLa biblioteca di via Roma riapre sabato"));

		// A long article is cut after its first 800 characters.
		article = apri(timone, Numero.geometria(timone, 2, 0));
		article.findViewById(R.id.btn_img_mail).performClick();
		mail = shadowOf(article).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// Cut at exactly 800 characters: the first 800 plus an ellipsis appear, the first 801 do
		// not.
		assertTrue(text.contains(lungo.substring(0, 800) + "..."));
		assertFalse(text.contains(lungo.substring(0, 801)));
	}

	@Test
	public void readAloudSpeaksItalianInChunksAndATapStops() throws Exception {
		Timone timone = Numero.timone();
		Activity article = apri(timone, Numero.geometria(timone, 1, 1));
		tocca(article, R.id.btn_img_speech);
		// The tap shows a waiting dialog and the stop icon before the engine is ready.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(R.drawable.btn_text_speech_stop, icona(article, R.id.btn_img_speech));
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The engine is started by hand: init success sets Italian, closes the dialog and speaks.
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		idle();
		assertEquals(Locale.ITALIAN, tts.getCurrentLanguage());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, tts.getSpokenTextList().size());
		// Title, then a short second field, then the body, joined by a full stop and a space.
		assertTrue(tts.getLastSpokenText().startsWith("Riapre la biblioteca di via Roma. Il quartiere. La biblioteca di via Roma riapre sabato"));
		assertEquals(R.drawable.btn_text_speech, icona(article, R.id.btn_img_speech));

		// A long article goes in pieces of 2000 characters, one after the other.
		String lungo = lungo(timone);
		article = apri(timone, Numero.geometria(timone, 2, 0));
		tocca(article, R.id.btn_img_speech);
		tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		idle();
		List<String> pezzi = tts.getSpokenTextList();
		// The title and second field add about 50 characters to the body of over 4450, so the text
		// splits into 2000, 2000 and the rest.
		assertEquals(3, pezzi.size());
		assertEquals(2000, pezzi.get(0).length());
		// The pieces join back to the full text, so nothing is lost or repeated at the cuts.
		assertEquals("Derby, la vittoria arriva al novantesimo. Calcio. " + lungo.trim() + ".", String.join("", pezzi));

		// A tap while it speaks stops it.
		tocca(article, R.id.btn_img_speech);
		tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// A new engine is created for this tap; after init it is speaking until the second tap.
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		tocca(article, R.id.btn_img_speech);
		// Only the one piece was spoken: the second tap stopped the reading and shut the engine
		// down.
		assertEquals(1, tts.getSpokenTextList().size());
		assertTrue(tts.isShutdown());
		assertEquals(R.drawable.btn_text_speech, icona(article, R.id.btn_img_speech));
	}
}
