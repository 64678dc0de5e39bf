package it.taldalor.flipper.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import host.Host;
import it.taldalor.flipper.enrichments.ELink;
import it.taldalor.flipper.enrichments.EVideo;
import it.taldalor.flipper.enrichments.gallery.EGallery;
import it.taldalor.models.Timone;
import it.taldalor.models.enrichments.Enrichment;
import it.taldalor.models.geometry.Geometry;
import it.taldalor.utility.network.NetworkUtility;

/**
 * Test helpers: the issue REP/nazionale/20240312 as Starter and Downloader leave it, and the intents that
 * FlipperSurface.openGeometry / openEnrichment give Article and the enrichment screens.
 */
public class Numero {

	static final String DATI = "stubs/data/editions/REP/nazionale/20240312/";
	static final String API = "https://newspaper-host.example/edition/scripts/hydra/api.php?act=";

	/** The timone from the stand-in (as Starter reads it) and the SQLite where Article opens it. */
	public static Timone timone() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Timone timone = Timone.parse(NetworkUtility.post(API + "timone&appname=a&appversion=1&newspaper=REP&edition=nazionale&issue=20240312&deviceid=d"));
		timone.setUrl_enrichments(API + "enrichment&appname=a&appversion=1&newspaper=REP&edition=nazionale&issue=20240312&version=" + timone.getVersion());
		File sqlite = new File(timone.getPathSQLite(timone.getPathFolderVersion(context)));
		sqlite.getParentFile().mkdirs();
		Files.copy(Paths.get(DATI + "issue.sqlite"), sqlite.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return timone;
	}

	/** A geometry of a page (0-based) read from its XML the way Page does. */
	public static Geometry geometria(Timone timone, int page, int index) {
		timone.getPage(page).LeggiGeometrieXML(new File(DATI + "pages/" + (page + 1) + ".xml"), page);
		return timone.getPage(page).getGeometry_xml().get(index);
	}

	/** FlipperSurface.openGeometry's intent. */
	public static Intent articolo(Timone timone, Geometry geometry) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Article.class);
		intent.putExtra("geometry", geometry);
		intent.putExtra("timone", timone);
		return intent;
	}

	/** The enrichments of the issue as Downloader fetches and parses them (key: 1-based page). */
	public static Enrichment arricchimento(Timone timone, int page) throws Exception {
		File file = File.createTempFile("enrichments", null);
		NetworkUtility.downloadFile(file.getPath() + ".tmp", timone.getUrl_enrichments(), file.getPath(), true);
		return Enrichment.parse(file).get(page).get(0);
	}

	/** Starts the screen of an enrichment with FlipperSurface.openEnrichment's intent. */
	public static Activity apri(Enrichment enrichment) {
		Class<? extends Activity> cls = enrichment.getType_id() == 3 ? ELink.class : enrichment.getType_id() == 2 ? EGallery.class : EVideo.class;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		intent.putExtra("enrichment", enrichment);
		return Host.start(cls, intent);
	}
}
