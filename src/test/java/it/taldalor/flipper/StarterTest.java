/*
 * Tests the Starter screen, which downloads an issue's files and then hands the issue to the
 * reader (Flipper). Each test launches Splash, opens an edition through Edizione, then inspects
 * the files on disk, the ConfigurationDB record, the activities in Host.started, or logs and
 * broadcasts. SlowNetwork wraps NetworkUtility.downloadFile with an optional delay; the config
 * lists its package as instrumented so that this plain class can be shadowed. assertRenderOf and
 * count check a page's JPEG against the text positions of its PDF.
 */
package it.taldalor.flipper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import host.Host;
import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.Edicola.Edicola;
import it.milato.repubblica.sfoglio.andr.MainActivity;
import it.milato.repubblica.sfoglio.andr.Splash;
import it.taldalor.flipper.download.ProgressDownload;
import it.taldalor.models.Page;
import it.taldalor.models.Timone;
import it.taldalor.utility.FileUtility;
import it.taldalor.utility.PDFUtility;
import it.taldalor.utility.db.ConfigurationDB;
import it.taldalor.utility.db.models.DownloadedIssue;
import it.taldalor.utility.network.NetworkUtility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StarterTest.SlowNetwork.class, instrumentedPackages = "it.taldalor.utility.network")
public class StarterTest {

	@BeforeClass
	public static void network() throws Exception {
		Host.startStandIn();
	}

	@Before
	public void clean() {
		// Emptying Host.started lets each test find its activities by position, such as the
		// second-last.
		Host.started.clear();
	}

	@After
	public void close() {
		// back from the flipper: Starter.apriEdicola clears the loader and the downloader
		if (Host.current() instanceof Flipper)
			Host.current().onBackPressed();
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private static void assertFile(String path) {
		assertTrue(path, new File(path).length() > 0);
	}

	@Test
	public void freshDownloadOpensTheFlipperWithEveryFileAndRealRenders() throws Exception {
		Host.launch(Splash.class);
		Activity flipper = Edizione.apri("REP", "nazionale", "20240312");
		assertTrue(flipper instanceof Flipper);
		// Opening goes Starter then Flipper, so the activity before the last is the Starter, which
		// finishes once it has handed over.
		Activity starter = Host.started.get(Host.started.size() - 2);
		assertTrue(starter instanceof Starter && starter.isFinishing());
		assertTrue(((ImageView) starter.findViewById(R.id.loader_imageview)).getDrawable() instanceof BitmapDrawable);
		// The bar ends at 3, the same as the three pages of the issue asserted below.
		assertEquals(3, ((ProgressBar) starter.findViewById(R.id.loader_progressbar)).getProgress());
		Timone timone = (Timone) flipper.getIntent().getSerializableExtra("timone");
		assertEquals(3, timone.getNpagine());

		// The version folder sits inside the issue folder, named by the version (see the
		// old-version test): issue-wide files go in the first, page and SQLite files in the
		// second.
		String folder = timone.getPathFolderTimone(context()), version = timone.getPathFolderVersion(context());
		assertFile(folder + "timone.json");
		assertFile(folder + "enrichments");
		assertFile(timone.getPathCover(folder));
		assertFile(timone.getPathCoverLow(folder));
		assertFile(timone.getPathSQLite(version));
		for (Page page : timone.getPages()) {
			assertFile(page.getPathThumbnail(version));
			assertFile(page.getPathXML(version));
			assertFile(page.getPathPDF(version));
			assertRenderOf(page, page.getPathPDF(version), page.getPathLow(version));
		}
		DownloadedIssue saved = new ConfigurationDB(context()).getDownloadedIssue("REP", "20240312", "nazionale");
		// The record is stored with the version just downloaded, 2 here; the old-version test
		// starts from a record with 1.
		assertEquals("2", saved.getVersion());
	}

	@Test
	public void reopeningADownloadedIssueOfflineReadsTheCachedTimoneAndDownloadsNothing() throws Exception {
		Host.launch(Splash.class);
		Timone timone = (Timone) Edizione.apri("REP", "nazionale", "20240312").getIntent().getSerializableExtra("timone");
		Host.current().onBackPressed();
		File folder = new File(timone.getPathFolderTimone(context()));
		Map<String, Long> before = files(folder);
		String proxy = System.getProperty("https.proxyPort"), none;
		// Binding port 0 yields a free port; once the socket closes nothing listens there, so a
		// proxy pointed at it refuses every connection.
		try (ServerSocket free = new ServerSocket(0)) {
			none = String.valueOf(free.getLocalPort());
		}
		try {
			// no network: the proxy that leads to the stand-in is gone (connections are refused)
			System.setProperty("https.proxyPort", none);
			System.setProperty("http.proxyPort", none);
			Host.setOffline();
			Host.launch(Splash.class);
			GridView grid = (GridView) Host.current().findViewById(R.id.gridview_archivio);
			// The first archive cell is taken to be this issue; the version check below confirms
			// the open used it.
			grid.getChildAt(0).findViewById(R.id.img_item_arretrati).performClick();
			Activity flipper = Edizione.attendi();
			assertTrue(flipper instanceof Flipper);
			assertEquals(timone.getVersion(), ((Timone) flipper.getIntent().getSerializableExtra("timone")).getVersion());
		} finally {
			// Restored in finally so a failed assertion does not leave later tests without the
			// network.
			System.setProperty("https.proxyPort", proxy);
			System.setProperty("http.proxyPort", proxy);
		}
		// the enrichments are fetched afresh at each open (and lost offline); nothing else is touched
		before.remove("enrichments");
		Map<String, Long> after = files(folder);
		after.remove("enrichments");
		assertEquals(before, after);
	}

	/** Each file under the folder with its time of last change. */
	private static Map<String, Long> files(File folder) throws IOException {
		// Keys are paths relative to the folder and values are times of last change, so equal maps
		// mean no file was added, removed or rewritten.
		Map<String, Long> files = new TreeMap<>();
		try (Stream<Path> walk = Files.walk(folder.toPath())) {
			walk.filter(Files::isRegularFile).forEach(p -> files.put(folder.toPath().relativize(p).toString(), p.toFile().lastModified()));
		}
		return files;
	}

	@Test
	public void anIssueTheServerLacksClosesTheStarterBackToTheNewsstand() {
		Host.launch(Splash.class);
		Activity back = Edizione.apri("REP", "nazionale", "20240311");
		assertTrue(back instanceof MainActivity);
		// The Starter gives up and returns to MainActivity with the Edicola fragment in its
		// container.
		assertTrue(((FragmentActivity) back).getSupportFragmentManager().findFragmentById(R.id.container) instanceof Edicola);
		assertFalse(new File(context().getFilesDir(), "issues/REP/20240311/nazionale/timone.json").exists());
	}

	@Test
	public void aNewVersionOfADownloadedIssueRemovesTheOldVersionsFiles() throws Exception {
		Host.launch(Splash.class);
		// A fake earlier download: a file in version folder 1 and a database row with version 1.
		File old = new File(context().getFilesDir(), "issues/REP/20240312/nazionale/1/sqlite.db");
		old.getParentFile().mkdirs();
		assertTrue(old.createNewFile());
		new ConfigurationDB(context()).insertDownloadedIssue(new DownloadedIssue("", "", "REP", "Il Quotidiano", "20240312", "", "nazionale", "Nazionale", "1"));
		assertTrue(Edizione.apri("REP", "nazionale", "20240312") instanceof Flipper);
		// Opening fetched version 2 and deleted the whole folder of version 1.
		assertFalse(old.getParentFile().exists());
		assertTrue(new File(context().getFilesDir(), "issues/REP/20240312/nazionale/2/sqlite.db").exists());
	}

	@Test
	public void backWhileTheStarterWaitsToOpenTheReaderOpensNoReader() throws Exception {
		Host.launch(Splash.class);
		// A first open leaves every page on disk; backing out of the reader keeps the Starter's
		// intent for a second start.
		Edizione.apri("REP", "nazionale", "20240312").onBackPressed();
		// The Starter is the second-last started activity; its intent opens the same issue again.
		Intent intent = Host.started.get(Host.started.size() - 2).getIntent();
		Host.started.clear();
		// every page is on disk: the first three are ready at once, and the starter waits out its second
		Activity starter = Host.start(Starter.class, intent);
		Thread waiting = null;
		// Polls for up to 100 rounds of 20 ms, about two seconds, scanning every thread's stack
		// for one in a timed wait inside checkDownloadCompleted.
		for (int i = 0; i < 100 && waiting == null; i++) {
			Thread.sleep(20);
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
				for (StackTraceElement frame : t.getValue())
					if (t.getKey().getState() == Thread.State.TIMED_WAITING && frame.getMethodName().equals("checkDownloadCompleted"))
						waiting = t.getKey();
		}
		assertNotNull(waiting);
		// Back during that wait; join gives the waiting thread up to 2000 ms to wake and see it.
		starter.onBackPressed();
		waiting.join(2000);
		Host.settle();
		assertTrue(starter.isFinishing());
		for (Activity a : Host.started)
			assertFalse(a.toString(), a instanceof Flipper);
	}

	/** A slow network: each file of the download waits a little while the test says so. */
	@Implements(NetworkUtility.class)
	public static class SlowNetwork {
		/**
		 * Volatile because the download threads read it while the test thread sets it.
		 */
		static volatile boolean slow;

		@Implementation
		protected static boolean downloadFile(String tempFile, String urlString, String destination, NetworkUtility.DownloadListener listener, boolean force) throws Exception {
			if (slow)
				Thread.sleep(500);
			// Calls the real downloadFile with the same five arguments, bypassing this shadow so
			// it does not recurse.
			return Shadow.directlyOn(NetworkUtility.class, "downloadFile", ClassParameter.from(String.class, tempFile), ClassParameter.from(String.class, urlString),
					ClassParameter.from(String.class, destination), ClassParameter.from(NetworkUtility.DownloadListener.class, listener), ClassParameter.from(boolean.class, force));
		}
	}

	@Test
	public void theFlipperOverlayFollowsEveryStepOfTheRestAndBroadcastsEachRender() {
		Host.launch(Splash.class);
		Activity first = Edizione.apri("REP", "nazionale", "20240312");
		Timone timone = (Timone) first.getIntent().getSerializableExtra("timone");
		// Closed only to reuse its intent: the second Flipper opens the same timone.
		first.onBackPressed();
		// the pages are not on disk yet when the flipper opens
		FileUtility.deleteFileOrFolder(new File(timone.getPathFolderVersion(context())));
		ShadowLog.clear();
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		// Each file now waits 500 ms, so the reader is open and shows its overlay before the files
		// land.
		SlowNetwork.slow = true;
		try {
			Activity flipper = Host.start(Flipper.class, first.getIntent());
			List<String> renders = new ArrayList<>();
			// Broadcasts accumulate, so the list is rebuilt from all of them on each round, until
			// the three renders are seen or 30 rounds pass.
			for (int i = 0; i < 30 && renders.size() < 3; i++) {
				Host.settle();
				renders.clear();
				for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
					if (sent.getAction().startsWith(ProgressDownload.ACTION_RENDER_COMPLETED))
						renders.add(sent.getAction());
			}
			Host.settle();
			// Pages may render in any order; sorting gives a fixed order to compare.
			renders.sort(null);
			assertEquals(List.of("RENDERCOMPLETED_1", "RENDERCOMPLETED_2", "RENDERCOMPLETED_3"), renders);
			List<String> updates = new ArrayList<>();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ProgressDownload"))
				if (item.msg.startsWith("PROGRESS UPDATE"))
					updates.add(item.msg);
			// shown at the first missing page file (after enrichments, cover and SQLite), then each
			// page's thumbnail, XML, PDF and render
			assertEquals(updates.toString(), 1 + 3 * 4, updates.size());
			assertTrue(updates.get(updates.size() - 1).contains("PERCENTAGE: 100.0"));
			// hidden once the download is complete
			assertNull(flipper.findViewById(R.id.download_text));
		} finally {
			SlowNetwork.slow = false;
		}
	}

	/** The JPEG is dark on the glyphs of the PDF page's black titles, and light in the gap between its articles. */
	private static void assertRenderOf(Page page, String pdf, String jpeg) throws IOException {
		BufferedImage image = ImageIO.read(new File(jpeg));
		assertNotNull(jpeg, image);
		List<float[]> glyphs = new ArrayList<>();
		float width, height;
		// The PDF opens with the password PDFUtility gives for the page; sizes come from the crop
		// box of its first page, in PDF units.
		try (PDDocument doc = PDDocument.load(new File(pdf), PDFUtility.getPassword(page))) {
			width = doc.getPage(0).getCropBox().getWidth();
			height = doc.getPage(0).getCropBox().getHeight();
			new PDFTextStripper() {
				@Override
				protected void writeString(String text, List<TextPosition> positions) {
					for (TextPosition g : positions)
						if (g.getFontSizeInPt() == 24 && !g.getUnicode().isBlank())
							glyphs.add(new float[] { g.getXDirAdj(), g.getYDirAdj() - g.getHeightDir(), g.getXDirAdj() + g.getWidthDirAdj(), g.getYDirAdj() });
				}
			}.getText(doc);
		}
		// More than ten glyphs, so the check below is not decided by a stray letter.
		assertTrue(glyphs.size() > 10);
		// Scale from PDF units to pixels: a page 600 wide rendered 1200 pixels wide gives sx = 2,
		// so a glyph at x 100 is read at pixel 200.
		float sx = image.getWidth() / width, sy = image.getHeight() / height;
		int[] dark = new int[2];
		for (float[] g : glyphs)
			count(image, g[0] * sx, g[1] * sy, g[2] * sx, g[3] * sy, dark, true);
		// More than a fifth of the pixels inside the title boxes must be dark.
		assertTrue(jpeg + " titles", dark[1] > dark[0] * 0.2);
		int[] light = new int[2];
		// A band from 10% to 90% of the width and from 50.5% to 53.5% of the height, where the gap
		// is expected; more than 95% of it must be light.
		count(image, 0.1f * image.getWidth(), 0.505f * image.getHeight(), 0.9f * image.getWidth(), 0.535f * image.getHeight(), light, false);
		assertTrue(jpeg + " gap", light[1] > light[0] * 0.95);
	}

	/** Adds to {pixels, hits} the pixels in the box and those of them that are dark (or light). */
	private static void count(BufferedImage image, float x0, float y0, float x1, float y1, int[] sum, boolean dark) {
		// Corners are truncated to whole pixels and the far edges are excluded; an empty or
		// inverted box adds nothing.
		for (int y = (int) y0; y < (int) y1; y++)
			for (int x = (int) x0; x < (int) x1; x++) {
				int rgb = image.getRGB(x, y);
				// Integer weights 3, 6 and 1 over 10: pure red gives 765 / 10 = 76, dark; white
				// gives 2550 / 10 = 255, light.
				int luma = (((rgb >> 16) & 255) * 3 + ((rgb >> 8) & 255) * 6 + (rgb & 255)) / 10;
				sum[0]++;
				if (dark ? luma < 100 : luma > 200)
					sum[1]++;
			}
	}
}
