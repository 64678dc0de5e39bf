/*
 * Checks the news section: the list built from the feed, pull-to-refresh online and offline, and
 * each kind of item the list opens (video, photo gallery, native article, web page, article whose
 * content fails), plus the RSS parser on a body that is not XML. Feed and pictures arrive on the
 * app's threads, so tests poll with until and then assert. The w360dp-h1400dp qualifier gives a
 * tall screen, so all six rows can be laid out as children at once. Some checks reach private
 * fields through ReflectionHelpers: pathXML on the parser and check on the screens.
 */
package it.milato.repubblica.sfoglio.andr.FeedReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import host.Host;
import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.MainActivity;
import it.milato.repubblica.sfoglio.andr.Splash;
import it.milato.repubblica.sfoglio.andr.WebActivity;
import it.milato.repubblica.sfoglio.andr.Utility.ResizableImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news: the feed's list from a "news" entry of the drawer, and each kind of item it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class FeedReaderTest {

	/**
	 * Calls Host.startStandIn once, before any test of the class.
	 */
	@BeforeClass
	public static void network() throws Exception {
		Host.startStandIn();
	}

	/** Starts online and picks "Ultime notizie" in the drawer: the news list. */
	private static ListView news() {
		Activity main = Host.launch(Splash.class);
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// Drawer positions count header views first, so the first menu item sits at
		// getHeaderViewsCount().
		int position = drawer.getHeaderViewsCount();
		// Walks items_menu until "Ultime notizie"; with one header and the entry at menu index 3
		// the position ends at 4. A menu without that entry runs past its end and throws.
		while (!Splash.items_menu.get(position - drawer.getHeaderViewsCount()).getNome().equals("Ultime notizie"))
			position++;
		// The child is picked relative to the first visible position, while the click itself uses
		// the adapter position.
		drawer.performItemClick(drawer.getChildAt(position - drawer.getFirstVisiblePosition()), position, 0);
		Host.settle();
		ListView list = (ListView) Host.current().findViewById(R.id.listview_feedreader);
		// Returns only once the feed has filled the list, or after until gives up.
		until(() -> list.getChildCount() > 0);
		return list;
	}

	/** The feed and the pictures come in on the app's threads: settles until they are there (on a slow machine). */
	private static void until(BooleanSupplier done) {
		// At most ten settles; it returns quietly if the condition never holds, so callers still
		// assert afterwards.
		for (int i = 0; i < 10 && !done.getAsBoolean(); i++)
			Host.settle();
	}

	private static Activity open(ListView list, int row) {
		list.getChildAt(row).performClick();
		// The screen the row's click brought to the front.
		return Host.settle();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Drawable picture(View v, int id) {
		return ((ImageView) v.findViewById(id)).getDrawable();
	}

	/** The gallery's page on screen. */
	private static View page(ViewPager pager) {
		// The page on screen is the child whose left edge equals the pager's scroll offset; at
		// item 1 of a pager w pixels wide that is the child at left w.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return pager.getChildAt(i);
		// Null when no child lines up, as during a scroll.
		return null;
	}

	private static void pullDown(View swipe) {
		long t = SystemClock.uptimeMillis();
		// A drag straight down the same column: DOWN at y 10, MOVE events every 30 px from 20 to
		// 590, with event times t + y.
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 20; y <= 610; y += 30)
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		// UP at y 610, a pull of 600 px in all.
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 610, 0));
		// the spinner's animation runs as the screen is drawn, frame by frame: this host draws no frames,
		// so the test draws them, with the frame time that the display would give
		Canvas screen = new Canvas(Bitmap.createBitmap(swipe.getWidth(), swipe.getHeight(), Bitmap.Config.ARGB_8888));
		// mAttachInfo is the view's private attach info; its mDrawingTime is set to the current
		// uptime before each draw.
		Object attachInfo = ReflectionHelpers.getField(swipe, "mAttachInfo");
		// Ten frames, each followed by 50 ms of main-looper idling, about half a second of
		// animation.
		for (int i = 0; i < 10; i++) {
			ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
			swipe.draw(screen);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	@Test
	public void newsListShowsTheFeedsItemsTheFirstInItsOwnLayout() {
		ListView list = news();
		// The section title sits in the container view and is shown upper-cased.
		assertEquals("ULTIME NOTIZIE", text(Host.current().findViewById(R.id.container), R.id.txt_titolo_feedreader));
		assertEquals(6, list.getChildCount());
		View first = list.getChildAt(0), second = list.getChildAt(1);
		// The first row is vertical and the second horizontal, so the first item uses a layout of
		// its own.
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) first).getOrientation());
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) second).getOrientation());
		assertEquals("Politica", text(first, R.id.txt_feedreader_item_categoria));
		assertEquals("Trasporti, approvato il nuovo piano", text(first, R.id.txt_feedreader_item_titolo));
		assertEquals("Scuole aperte, chiusi i parchi.", text(second, R.id.txt_feedreader_item_testo));
		// Pictures arrive later than the text.
		until(() -> picture(first, R.id.img_feedreader_item) instanceof BitmapDrawable && picture(second, R.id.img_feedreader_item) instanceof BitmapDrawable);
		assertTrue(picture(first, R.id.img_feedreader_item) instanceof BitmapDrawable);
		assertTrue(picture(second, R.id.img_feedreader_item) instanceof BitmapDrawable);
		// the Derby item has no enclosure: no picture
		assertNull(picture(list.getChildAt(4), R.id.img_feedreader_item));
		// Only row 3, the video item, shows the play icon.
		for (int i = 0; i < 6; i++)
			assertEquals(i == 3, list.getChildAt(i).findViewById(R.id.img_play_video).getVisibility() == View.VISIBLE);
	}

	@Test
	public void pullingDownReloadsTheList() {
		ListView list = news();
		// Reloading installs a new adapter, so identity tells a reload from no change.
		Object before = list.getAdapter();
		pullDown(Host.current().findViewById(R.id.swipe_container));
		until(() -> list.getAdapter() != before);
		assertNotSame(before, list.getAdapter());
		// The reload gives the same six items.
		assertEquals(6, list.getAdapter().getCount());
	}

	@Test
	public void pullingDownOfflineRestartsSplash() {
		news();
		Activity main = Host.current();
		// Only the screens started after this point are searched for Splash.
		int n = Host.started.size();
		Host.setOffline();
		pullDown(main.findViewById(R.id.swipe_container));
		Host.settle();
		assertTrue(main.isFinishing());
		assertTrue(Host.started.subList(n, Host.started.size()).stream().anyMatch(a -> a instanceof Splash));
		// After the restart the screen in front is a MainActivity.
		assertTrue(Host.current() instanceof MainActivity);
	}

	@Test
	public void videoItemPlaysTheStreamNamedByTheVideoXml() {
		ListView list = news();
		// The expected stream URL reuses the host of this item's web link.
		String link = ((FeedReaderItem) list.getAdapter().getItem(3)).getUrl_web();
		Activity video = open(list, 3);
		assertTrue(video instanceof ArticoloVideo);
		VideoView view = (VideoView) video.findViewById(R.id.video_articolo);
		// The stream URI is set once the video XML has been fetched.
		until(() -> shadowOf(view).getVideoURIString() != null);
		// the "video-iphone" format of the site's XML for id 412345
		assertEquals("https://" + Uri.parse(link).getHost() + "/video/412345.mp4", shadowOf(view).getVideoURIString());
	}

	@Test
	public void photoItemPagesThroughTheGallerysImagesAndCaptions() {
		Activity gallery = open(news(), 2);
		assertTrue(gallery instanceof ArticoloGallery);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager_articolo_gallery);
		// The gallery has two images.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("Le onde sul lungomare", text(page(pager), R.id.gallery_description));
		until(() -> picture(page(pager), R.id.image_gallery) instanceof BitmapDrawable);
		assertTrue(picture(page(pager), R.id.image_gallery) instanceof BitmapDrawable);
		// No smooth scroll, so the scroll offset jumps straight to page 1 and page() finds it.
		pager.setCurrentItem(1, false);
		Host.settle();
		assertEquals("Gli stabilimenti dopo la mareggiata", text(page(pager), R.id.gallery_description));
		assertTrue(picture(page(pager), R.id.image_gallery) instanceof BitmapDrawable);
	}

	@Test
	public void articleWithContentOpensNatively() {
		Activity article = open(news(), 0);
		assertTrue(article instanceof ArticoloSingolo);
		View screen = article.getWindow().getDecorView();
		assertEquals("POLITICA", text(screen, R.id.txt_articolo_categoria));
		// Date and time joined by " - ".
		assertEquals("12 marzo 2024 - 08:30", text(screen, R.id.txt_articolo_data));
		assertEquals("Trasporti, approvato il nuovo piano", text(screen, R.id.txt_articolo_titolo));
		until(() -> picture(screen, R.id.img_articolo) instanceof BitmapDrawable);
		assertTrue(article.findViewById(R.id.img_articolo) instanceof ResizableImageView);
		assertTrue(picture(screen, R.id.img_articolo) instanceof BitmapDrawable);
		WebView body = (WebView) article.findViewById(R.id.webview_articolo);
		// The body goes in through loadDataWithBaseURL with the content's HTML.
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("<p>Il consiglio ha approvato ieri sera"));

		article.findViewById(R.id.btn_img_fontsize).performClick();
		assertEquals(View.VISIBLE, article.findViewById(R.id.container_seekbar).getVisibility());
		SeekBar size = (SeekBar) article.findViewById(R.id.seekbar_font);
		// The font bar starts at the middle, 50.
		assertEquals(50, size.getProgress());
		// The test fires the client's onPageFinished itself before moving the bar.
		shadowOf(body).getWebViewClient().onPageFinished(body, null);
		size.setProgress(80);
		// Expected size is progress/100 times article_pixel truncated to int: a dimension of 20.5
		// gives 20, then 0.8 * 20 = 16.0, written "16.0px".
		double px = 0.8 * (int) article.getResources().getDimension(R.dimen.article_pixel);
		assertEquals("javascript:(document.body.style.fontSize ='" + px + "px');", shadowOf(body).getLastEvaluatedJavascript());

		article.findViewById(R.id.btn_img_mail).performClick();
		// The started intent is a chooser that wraps the send intent in EXTRA_INTENT.
		Intent mail = shadowOf(article).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Trasporti, approvato il nuovo piano", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void articleWithoutContentOpensTheWebPage() {
		ListView list = news();
		String link = ((FeedReaderItem) list.getAdapter().getItem(4)).getUrl_web();
		Activity web = open(list, 4);
		assertTrue(web instanceof WebActivity);
		// Row 4 has no content, so its web link itself is loaded in the WebView.
		assertTrue(link.endsWith("/sport/2024/03/12/news/derby-301/"));
		assertEquals(link, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void articleWhoseContentFailsShowsTheDialog() {
		// Row 5's content fails: the article screen opens, shows the dialog and hides its layout.
		Activity article = open(news(), 5);
		assertTrue(article instanceof ArticoloSingolo);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Impossibile aprire l'articolo", shadowOf(dialog).getMessage().toString());
		assertEquals(View.GONE, article.findViewById(R.id.layout_articolo_singolo).getVisibility());
	}

	/** The site of the feed, as the app names it. */
	private static String site() {
		// pathXML is private, read from a fresh parser.
		String feed = ReflectionHelpers.getField(new FeedReaderRSSParser(), "pathXML");
		return feed.substring(0, feed.indexOf('/', "https://".length()));
	}

	/** Opens a news screen on a link; true if after 30 s it still waited for the download (the wait is then ended here). */
	private static boolean waitedOn(Class<? extends Activity> screen, String link) {
		// The screen gets the link as its "url" extra.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", link));
		AtomicBoolean waited = new AtomicBoolean();
		// If setup still blocks after 30 s, the watchdog records that and sets the screen's
		// private check field to true, which ends the wait.
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(30000);
				waited.set(true);
				ReflectionHelpers.setField(controller.get(), "check", true);
			} catch (InterruptedException e) {
			}
		});
		watchdog.start();
		// Runs the screen's create, start and resume on this thread, where any wait for the
		// download happens.
		controller.setup();
		// Stops the watchdog if it is still sleeping; its InterruptedException ends the thread
		// quietly.
		watchdog.interrupt();
		return waited.get();
	}

	@Test
	public void articleAndGalleryWhoseDownloadFailsShowTheDialog() {
		// False means the failed download ended the wait by itself, before the 30 s.
		assertFalse(waitedOn(ArticoloSingolo.class, site() + "/cronaca/2024/03/12/news/mancante-105/"));
		assertEquals("Impossibile aprire l'articolo", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Reset so the next check reads the gallery's own dialog, not the article's.
		ShadowAlertDialog.reset();
		assertFalse(waitedOn(ArticoloGallery.class, site() + "/foto/cronaca/mancante-202/"));
		assertEquals("Impossibile aprire l'articolo", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aBodyThatIsNotXmlGivesNoItemsAndNoVideo() {
		String json = site() + "/cronaca/2024/03/12/news/allerta_meteo-102/content.json";
		FeedReaderRSSParser parser = new FeedReaderRSSParser();
		// The parser is pointed at a JSON URL in place of its feed.
		ReflectionHelpers.setField(parser, "pathXML", json);
		assertTrue(parser.parseFeed().isEmpty());
		// An empty string, not null, when no video is found.
		assertEquals("", parser.parseVideo(json));
	}
}
