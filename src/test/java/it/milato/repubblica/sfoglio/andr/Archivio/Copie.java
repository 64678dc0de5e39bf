package it.milato.repubblica.sfoglio.andr.Archivio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import host.Host;
import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.Splash;
import it.taldalor.utility.Utility;
import it.taldalor.utility.db.ConfigurationDB;
import it.taldalor.utility.db.models.DownloadedIssue;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers for the back issues and your copies: copies on disk, the drawer, started screens. */
public class Copie {

	/**
	 * A downloaded copy as Starter leaves it: its row in downloaded_issues and its folder
	 * files/issues/newspaper/issue/edition/ holding the version folder and the covers (Timone's paths).
	 */
	public static File suDisco(String newspaper, String edition, String issue) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String folder = context.getFilesDir() + "/issues/" + newspaper + "/" + issue + "/" + edition + "/";
		String cover = folder + "/COVER/" + Utility.MD5(newspaper + "/" + edition + "/" + issue + "/cover.jpg") + ".jpg";
		new File(cover).getParentFile().mkdirs();
		new File(folder + "1").mkdirs();
		Files.copy(Paths.get("stubs/data/editions/REP/nazionale/20240310/cover.jpg"), Paths.get(cover));
		new ConfigurationDB(context).insertDownloadedIssue(new DownloadedIssue(cover, cover, newspaper, newspaper,
				issue, issue, edition, edition, "1"));
		return new File(folder);
	}

	/** Taps an entry of the drawer by its name. */
	public static void apriMenu(Activity main, String name) {
		ListView menu = (ListView) main.findViewById(R.id.left_drawer);
		for (int i = 0; i < Splash.items_menu.size(); i++)
			if (Splash.items_menu.get(i).getNome().equals(name))
				menu.performItemClick(null, i + menu.getHeaderViewsCount(), 0);
		Host.settle();
	}

	/** The next screen the app asks for (waiting for its threads), without starting it. */
	public static Intent avviata(Activity a) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(50);
		}
		return null;
	}

	/** Hands the result of a finished picker back to the screen that asked for it. */
	public static void risultato(Activity main, Activity picker) {
		shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		Host.settle();
	}
}
