/*
 * Checks the back-issues screen opened from the drawer entry "Arretrati": the grid's dates and
 * covers, the picker that swaps the grid to another edition, and what a tapped cover starts. Each
 * test launches Splash through Host, opens the entry with Copie.apriMenu and then drives the grid.
 * Started screens are read with Copie.avviata, and a picker's result reaches the grid through
 * Copie.risultato. The last two tests change the network: one launches through a proxy port nobody
 * listens on, the other goes offline after the grid has loaded.
 */
package it.milato.repubblica.sfoglio.andr.Arretrati;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import host.Host;
import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.Archivio.Copie;
import it.milato.repubblica.sfoglio.andr.Splash;
import it.milato.repubblica.sfoglio.andr.TestDevice;
import it.milato.repubblica.sfoglio.andr.WebActivity;
import it.taldalor.flipper.Starter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ArretratiTest {

	/**
	 * Calls Host.startStandIn once, before any test of the class launches the app.
	 */
	@BeforeClass
	public static void network() throws Exception {
		Host.startStandIn();
	}

	/**
	 * Only the children the grid has laid out are read, in screen order, so an empty grid gives an
	 * empty list.
	 */
	private static List<String> date(GridView grid) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++)
			out.add(((TextView) grid.getChildAt(i).findViewById(R.id.txt_item_arretrati)).getText().toString());
		return out;
	}

	/**
	 * The child index is passed as both position and id, so it matches the adapter position only
	 * while the grid shows its first item at the top.
	 */
	private static void tocca(GridView grid, int position) {
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	@Test
	public void theGridShowsTheEditionsBackIssuesAndThePickerChangesIt() {
		Activity main = Host.launch(Splash.class);
		Copie.apriMenu(main, "Arretrati");
		GridView grid = (GridView) main.findViewById(R.id.gridview_arretrati);
		// Three issues, newest first.
		assertEquals(List.of("12 marzo 2024", "11 marzo 2024", "10 marzo 2024"), date(grid));
		// A BitmapDrawable in the third cell means that cover image actually loaded.
		assertTrue(((ImageView) grid.getChildAt(2).findViewById(R.id.img_item_arretrati)).getDrawable() instanceof BitmapDrawable);

		// closing the picker without a choice leaves the grid as it was
		main.findViewById(R.id.lay_lista_arretrati).performClick();
		// Host.settle hands back the screen now in front, here the picker the tap started.
		Activity picker = Host.settle();
		picker.findViewById(R.id.background_close).performClick();
		Copie.risultato(main, picker);
		// Still three cells after the empty result is delivered.
		assertEquals(3, grid.getChildCount());

		main.findViewById(R.id.lay_lista_arretrati).performClick();
		picker = Host.settle();
		assertTrue(picker instanceof ScegliArretrati);
		ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.exp_lista_scegli_arretrati);
		// Both groups are expanded, so every edition row has a flat position.
		assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
		// flat positions: Il Quotidiano, Nazionale, Milano, Roma, Il Settimanale, Settimanale
		list.performItemClick(list.getChildAt(5), 5, 0);
		// The sixth flat row is Settimanale, and the grid reloads with its issues a week apart.
		Copie.risultato(main, picker);
		assertEquals(List.of("08 marzo 2024", "01 marzo 2024", "23 febbraio 2024"), date(grid));
	}

	@Test
	public void aCoverOpensTheCopyOnDiskOrElseThePaywall() throws Exception {
		// Only the 11 March Nazionale issue gets a copy and row on disk, so grid child 1 has a
		// local copy and child 0 (12 March) does not.
		Copie.suDisco("REP", "nazionale", "20240311");
		Activity main = Host.launch(Splash.class);
		Copie.apriMenu(main, "Arretrati");
		tocca((GridView) main.findViewById(R.id.gridview_arretrati), 1);
		// Copie.avviata idles the main looper up to 200 times; a null return would fail on the
		// next line.
		Intent starter = Copie.avviata(main);
		assertEquals(Starter.class.getName(), starter.getComponent().getClassName());
		assertEquals(List.of("REP", "nazionale", "20240311"), List.of(starter.getStringExtra("newspaper"),
				starter.getStringExtra("edition"), starter.getStringExtra("issue")));
		assertTrue(starter.getBooleanExtra("fromArretrati", false));

		// The second tap targets child 0, the 12 March issue with no copy on disk.
		Copie.apriMenu(main, "Arretrati");
		tocca((GridView) main.findViewById(R.id.gridview_arretrati), 0);
		Intent paywall = Copie.avviata(main);
		assertEquals(WebActivity.class.getName(), paywall.getComponent().getClassName());
		String url = paywall.getStringExtra("url");
		// The URL must start like the sso_paywall service URL without its query and carry the
		// edition and the issue date rewritten with dashes, 20240312 becoming 2024-03-12.
		assertTrue(url, url.startsWith(Splash.items_services.get("sso_paywall").getUrl().split("\\?")[0])
				&& url.contains("publicationId=nazionale&issueId=2024-03-12&"));
	}

	@Test
	public void afterAFailedStartTheBackIssuesOpenEmpty() throws Exception {
		String port = System.getProperty("https.proxyPort");
		// Binding port 0 yields a free port; closing the socket at once leaves nothing listening
		// there, so HTTPS through the proxy fails to connect during launch.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		Activity main;
		try {
			main = Host.launch(Splash.class);
		} finally {
			// Restored in finally so the following tests see the original proxy port even if the
			// launch throws.
			System.setProperty("https.proxyPort", port);
		}
		Copie.apriMenu(main, "Arretrati");
		// Even after the failed start the entry still shows the Arretrati screen, with an empty
		// grid and its progress view hidden.
		assertTrue(TestDevice.shown(main) instanceof Arretrati);
		assertEquals(0, ((GridView) main.findViewById(R.id.gridview_arretrati)).getChildCount());
		assertEquals(View.GONE, main.findViewById(R.id.progress_arretrati).getVisibility());
	}

	@Test
	public void offlineACoverRestartsTheApp() throws Exception {
		Activity main = Host.launch(Splash.class);
		Copie.apriMenu(main, "Arretrati");
		// Offline only after the grid has loaded, so the tap itself meets no network.
		Host.setOffline();
		tocca((GridView) main.findViewById(R.id.gridview_arretrati), 0);
		assertEquals(Splash.class.getName(), Copie.avviata(main).getComponent().getClassName());
		// Besides starting Splash, the tap finishes the current screen.
		assertTrue(main.isFinishing());
	}
}
