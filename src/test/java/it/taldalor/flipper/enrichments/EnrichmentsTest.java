/*
 * Robolectric tests for the three enrichment screens: link, gallery and video. Numero builds each
 * screen's intent and opens it; for tests that call Numero.arricchimento, the enrichments come
 * from the issue's enrichments feed. Because Robolectric plays no media and loads no web pages,
 * the tests fire the WebViewClient, VideoView and dialog callbacks by hand through shadows. After
 * each step they run the main looper, so that work the screen posted is done before the asserts.
 */
package it.taldalor.flipper.enrichments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

import host.Host;
import it.taldalor.flipper.article.Numero;
import it.taldalor.flipper.enrichments.gallery.EGallery;
import it.taldalor.flipper.enrichments.gallery.EGalleryNetwork;
import it.taldalor.flipper.enrichments.gallery.EGalleryPager;
import it.taldalor.models.Timone;
import it.taldalor.models.enrichments.Enrichment;
import it.taldalor.sfogliatore.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EnrichmentsTest {

	@BeforeClass
	public static void network() throws Exception {
		// Runs once for the class, before any test opens a screen or calls Numero.arricchimento.
		Host.startStandIn();
	}

	private static void idle() {
		// Runs every task already posted to the main looper, such as view updates a click or
		// callback queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks the view with this id, then idles so the click's effects are visible to the next
	 * assert.
	 */
	private static void tocca(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/**
	 * A dimmed button reads 0.5 here and an enabled one reads 1, as the asserts below expect.
	 */
	private static float alpha(Activity a, int id) {
		return a.findViewById(id).getAlpha();
	}

	@Test
	public void anEnrichmentWithNoItemsClosesItsScreenAndAVideoWithNoAddressCanBeClosed() throws Exception {
		File file = File.createTempFile("enrichments", null);
		// Page 1 holds one enrichment of each type_id (3, 2, 1), all with empty items, so
		// Numero.apri opens ELink, EGallery and EVideo in turn; page 2 holds a video whose only
		// item has an empty url.
		Files.writeString(file.toPath(), "{\"enrichments\":[{\"id\":\"7\",\"page\":1,\"type_id\":3,\"items\":[]},"
				+ "{\"id\":\"8\",\"page\":1,\"type_id\":2,\"items\":[]},{\"id\":\"9\",\"page\":1,\"type_id\":1,\"items\":[]},"
				+ "{\"id\":\"10\",\"page\":2,\"type_id\":1,\"items\":[{\"url\":\"\"}]}]}");
		// Declared outside the loop so that it still holds the last screen opened, the video,
		// after the loop ends.
		Activity schermo = null;
		for (Enrichment vuoto : Enrichment.parse(file).get(1)) {
			schermo = Numero.apri(vuoto);
			// Each screen must finish as soon as it is created, because it has no item to show.
			assertTrue(schermo.isFinishing());
		}
		// The last one, the video, plays nothing.
		Host.settle();
		// A null URI means setVideoURI was never called on the player.
		assertNull(shadowOf((VideoView) schermo.findViewById(R.id.media_video)).getVideoURIString());

		// A video with no address: its loading dialog goes, so that the screen can be closed.
		schermo = Numero.apri(Enrichment.parse(file).get(2).get(0));
		Host.settle();
		// The latest dialog is the loading dialog the video screen opened; once it is no longer
		// showing, the screen can be closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void linkLoadsItsPageWithBackForwardReloadAndClose() throws Exception {
		// Page 3's first enrichment is a link, so Numero.apri opens ELink for it.
		Enrichment link = Numero.arricchimento(Numero.timone(), 3);
		Activity elink = Numero.apri(link);
		WebView web = (WebView) elink.findViewById(R.id.webchild);
		ShadowWebView shadow = shadowOf(web);
		String url = link.getItem(0).getUrl();
		assertTrue(url, url.endsWith("/sport/2024/03/12/news/derby-301/"));
		assertEquals(url, shadow.getLastLoadedUrl());
		// The WebView stays hidden until onPageFinished.
		assertEquals(View.GONE, web.getVisibility());

		// The page loads, then a link in it is followed.
		WebViewClient client = shadow.getWebViewClient();
		client.onPageStarted(web, url, null);
		idle();
		assertEquals(View.VISIBLE, elink.findViewById(R.id.progress_webchild).getVisibility());
		// The history entry is pushed before onPageFinished, because that callback is where the
		// screen reads back/forward availability. With a single entry nothing is behind, so the
		// previous button is dimmed.
		shadow.pushEntryToHistory(url);
		client.onPageFinished(web, url);
		idle();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.INVISIBLE, elink.findViewById(R.id.progress_webchild).getVisibility());
		assertEquals(0.5f, alpha(elink, R.id.btn_prev), 0);
		shadow.pushEntryToHistory(url + "foto/");
		client.onPageFinished(web, url + "foto/");
		idle();
		assertEquals(1f, alpha(elink, R.id.btn_prev), 0);
		assertEquals(0.5f, alpha(elink, R.id.btn_forw), 0);

		// ShadowWebView's goBack moves back in its history, so after the next onPageFinished there
		// is nothing behind and one entry ahead: previous is dimmed and forward is enabled.
		tocca(elink, R.id.btn_prev);
		assertEquals(1, shadow.getGoBackInvocations());
		client.onPageFinished(web, url);
		idle();
		assertEquals(0.5f, alpha(elink, R.id.btn_prev), 0);
		assertEquals(1f, alpha(elink, R.id.btn_forw), 0);
		tocca(elink, R.id.btn_forw);
		assertEquals(1, shadow.getGoForwardInvocations());
		tocca(elink, R.id.btn_reload);
		assertEquals(1, shadow.getReloadInvocations());
		tocca(elink, R.id.btn_close);
		assertTrue(elink.isFinishing());
	}

	@Test
	public void videoPlaysItsUrlAndShowsTheErrorWhenItCannot() throws Exception {
		// Page 1's first enrichment is the video, whose item url ends in /video/412345.mp4.
		Enrichment video = Numero.arricchimento(Numero.timone(), 1);
		Activity evideo = Numero.apri(video);
		// Taken straight after opening, this is the screen's loading dialog.
		Dialog caricamento = ShadowDialog.getLatestDialog();
		assertTrue(caricamento.isShowing());
		Host.settle();
		ShadowVideoView player = shadowOf((VideoView) evideo.findViewById(R.id.media_video));
		assertEquals(video.getItem(0).getUrl(), player.getVideoURIString());
		assertTrue(player.getVideoURIString().endsWith("/video/412345.mp4"));
		// START means the screen called start() after setting the URI.
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		// The prepared callback is fired by hand; it must hide the loading dialog.
		player.getOnPreparedListener().onPrepared(null);
		idle();
		assertFalse(caricamento.isShowing());

		// The stream fails: the screen says so and closes on Ok.
		assertTrue(player.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
		idle();
		// The error listener returned true, which means it handled the failure, and the screen
		// showed this AlertDialog; its positive button closes the screen.
		AlertDialog errore = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Errore nel caricamento del video.", shadowOf(errore).getMessage().toString());
		errore.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(evideo.isFinishing());
	}

	/**
	 * Pager children are matched by the start of their description text, not by their index, and
	 * null comes back when no child matches.
	 */
	private static View pagina(EGalleryPager pager, String description) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView text = (TextView) pager.getChildAt(i).findViewById(R.id.gallery_description);
			if (text.getText().toString().startsWith(description))
				return pager.getChildAt(i);
		}
		return null;
	}

	@Test
	public void galleryPagesThroughItsImagesAndATapExpandsALongDescription() throws Exception {
		Enrichment gallery = Numero.arricchimento(Numero.timone(), 2);
		Activity egallery = Numero.apri(gallery);
		Host.settle();
		EGalleryPager pager = (EGalleryPager) egallery.findViewById(R.id.gallery_pager);
		// Page 2's first enrichment is a gallery with two images.
		assertEquals(2, pager.getAdapter().getCount());
		View prima = pagina(pager, "La mareggiata sul lungomare");
		EGalleryNetwork immagine = (EGalleryNetwork) prima.findViewById(R.id.image_gallery);
		// A positive bitmap width shows that the network image was actually loaded into the view.
		assertTrue(((BitmapDrawable) immagine.getDrawable()).getBitmap().getWidth() > 0);
		// Moving to page 1 and settling lets the second image load before it is looked up.
		pager.setCurrentItem(1);
		Host.settle();
		assertEquals(1, pager.getCurrentItem());
		View seconda = pagina(pager, "Gli stabilimenti");
		assertTrue(((BitmapDrawable) ((EGalleryNetwork) seconda.findViewById(R.id.image_gallery)).getDrawable()).getBitmap().getWidth() > 0);

		// A tap expands a description cut at four lines, a second tap folds it; a short one stays.
		TextView lunga = (TextView) seconda.findViewById(R.id.gallery_description);
		// The long description starts clipped at four lines.
		assertEquals(4, lunga.getLineCount());
		lunga.performClick();
		idle();
		assertEquals(Integer.MAX_VALUE, lunga.getMaxLines());
		assertTrue(lunga.getLineCount() > 4);
		lunga.performClick();
		idle();
		assertEquals(4, lunga.getMaxLines());
		TextView breve = (TextView) prima.findViewById(R.id.gallery_description);
		breve.performClick();
		idle();
		// A description that fits in four lines keeps maxLines at 4 when tapped.
		assertEquals(4, breve.getMaxLines());
	}
}
