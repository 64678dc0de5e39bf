/*
 * Shows a loading screen for one newspaper issue and hands the issue to the Flipper activity once
 * enough of it is on disk. A background thread fetches the issue descriptor (Timone), falling back
 * to a cached copy when offline, and then starts the shared Downloader. Progress callbacks from
 * the Downloader update the bar and the cover, and count finished pages. When PAGINE_PRELOAD
 * pages, or every page of a shorter issue, are done, the issue is recorded in ConfigurationDB and
 * Flipper is started. The intent extras are copied into public static fields so other classes can
 * read them.
 */
package it.taldalor.flipper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import it.taldalor.flipper.download.Downloader;
import it.taldalor.flipper.download.OnDownload;
import it.taldalor.models.Page;
import it.taldalor.models.Timone;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.FileUtility;
import it.taldalor.utility.SQLiteTimoneHelper;
import it.taldalor.utility.UUIDHandler;
import it.taldalor.utility.Utility;
import it.taldalor.utility.db.ConfigurationDB;
import it.taldalor.utility.db.models.DownloadedIssue;
import it.taldalor.utility.network.NetworkUtility;
import it.milato.caldalin.CaldalinHandler;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Starter extends Activity implements Runnable {

	public static final String TAG = "Starter";

	public static final String NEWSPAPER = "newspaper";
	public static final String EDITION = "edition";
	public static final String ISSUE = "issue";
	public static final String START_FROM_PUSH = "startfrompush";
	public static final String FROM_EDICOLA = "fromEdicola";
	public static final String FROM_ALLEGATI = "fromAllegati";
	public static final String FROM_ARRETRATI = "fromArretrati";
	public static final String FROM_ARCHIVIO = "fromArchivio";

	/**
	 * These flags are static and are overwritten on every onCreate, so they hold the values from
	 * the most recent Starter intent.
	 */
	public static boolean startFromPush = false;
	public static boolean fromEdicola = false;
	public static boolean fromAllegati = false;
	public static boolean fromArretrati = false;
	public static boolean fromArchivio = false;

	public static String art_id_push = "";

	/**
	 * onCreate overwrites these defaults with the intent extras, which are null when an extra is
	 * absent.
	 */
	public static String ADV_INTERSTITIAL_URL = "";
	public static String ADV_INTERSTITIAL_CLOSER_TIME = "30";
	public static String ADV_INTERSTITIAL_NUM_PAGER = "5";

	public static String OAS_CLIENTE_SYNC;
	public static JSONObject jsonLogin;

	private String newspaper;
	private String edition;
	private String issue;
	private Timone timone;
	private Downloader downloader;

	private ProgressBar progressBar;
	private ImageView imageView;

	/**
	 * The field is static, so a Starter recreated while a loader is running does not start a
	 * second one; only apriEdicola resets it.
	 */
	private static Thread loader_thread;

	/**
	 * This counts pages reported done by the downloader; the bar's maximum is PAGINE_PRELOAD + 1,
	 * with the cover shown as step 1 of 4.
	 */
	private int nPageCompleted = 0;
	private final static int PAGINE_PRELOAD = 3;

	/**
	 * This field makes sure the hand-off in checkDownloadCompleted runs at most once, even if more
	 * pages finish afterwards.
	 */
	private boolean last_check = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_starter);

		newspaper = getIntent().getStringExtra(NEWSPAPER);
		edition = getIntent().getStringExtra(EDITION);
		issue = getIntent().getStringExtra(ISSUE);
		startFromPush = getIntent().getBooleanExtra(START_FROM_PUSH, false);
		fromEdicola = getIntent().getBooleanExtra(FROM_EDICOLA, false);
		fromAllegati = getIntent().getBooleanExtra(FROM_ALLEGATI, false);
		fromArretrati = getIntent().getBooleanExtra(FROM_ARRETRATI, false);
		fromArchivio = getIntent().getBooleanExtra(FROM_ARCHIVIO, false);

		// A missing "jsonlogin" extra gives a NullPointerException from the JSONObject
		// constructor; jsonLogin then keeps any earlier value.
		try {
			jsonLogin = new JSONObject(getIntent().getStringExtra("jsonlogin"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch(NullPointerException n){
			n.printStackTrace();
		}

		art_id_push = getIntent().getStringExtra("art_id_push");

		ADV_INTERSTITIAL_URL = getIntent().getStringExtra("adv_interstitial_flipper");
		ADV_INTERSTITIAL_CLOSER_TIME = getIntent().getStringExtra("adv_interstitial_close_time");
		ADV_INTERSTITIAL_NUM_PAGER = getIntent().getStringExtra("adv_interstitial_flip_number_pages");
		OAS_CLIENTE_SYNC = getIntent().getStringExtra("oas_cliente_sync");

		progressBar = (ProgressBar) findViewById(R.id.loader_progressbar);
		imageView = (ImageView) findViewById(R.id.loader_imageview);

		// After recreation the saved Timone skips the network fetch and goes straight to
		// startDownloader.
		if (savedInstanceState != null) {
			timone = (Timone) savedInstanceState.getSerializable("timone");
			nPageCompleted = savedInstanceState.getInt("npagecompleted",0);
		}
		else{
			overridePendingTransition(R.anim.move_in_bottom,
					R.anim.move_in_bottom);
		}

		if (loader_thread == null && timone == null) {
			Log.d(TAG,"Start Thread Loader");
			loader_thread = new Thread(this);
			loader_thread.start();
		}

		if(timone != null){
			startDownloader();
		}
	}

	@Override
	public void onBackPressed() {
		closeInterrupted();
	}

	private void updateProgress(final int progress, final int max) {
		progressBar.post(new Runnable() {

			@Override
			public void run() {
				progressBar.setProgress(progress);
				progressBar.setMax(max);
			}
		});
	}

	/**
	 * This runs on loader_thread. It builds the descriptor URL by replacing the @ placeholders and
	 * posts to it. A non-empty reply is cached at
	 * files/issues/<newspaper>/<issue>/<edition>/timone.json, and an empty reply reads that cache
	 * instead. A null parse result cancels everything through closeInterrupted, while any
	 * exception only finishes the activity through apriEdicola.
	 */
	@Override
	public void run() {

		try {

			Context context = getApplicationContext();

			String timoneUrl = "https://newspaper-host.example/edition/scripts/hydra/api.php?act=timone&appname=@APPNAME&appversion=@APPVERSION&newspaper=@NEWSPAPER&edition=@EDITION&issue=@ISSUE&deviceid=@DEVICEID";
			timoneUrl = timoneUrl.replace("@NEWSPAPER", newspaper)
					.replace("@EDITION", edition).replace("@ISSUE", issue)
					.replace("@APPVERSION", Utility.getAppVersion(context))
					.replace("@APPNAME", context.getPackageName())
					.replace("@DEVICEID",UUIDHandler.getIdentifier(context));

			DSLog.e(TAG, "URL_TIMONE: " + timoneUrl);

			String resTimone = null;
			String path = context.getFilesDir().toString() + "/issues/"
					+ newspaper + "/" + issue + "/" + edition + "/";
			String timone_path = path + "timone.json";

			File f = new File(timone_path);

			resTimone = NetworkUtility.post(timoneUrl);

			if (!TextUtils.isEmpty(resTimone)) {

				try {
					File file_path = new File(path);
					if (!file_path.exists())
						file_path.mkdirs();
					FileUtility.writeStringAsFile(resTimone, timone_path);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {

				// offline: fall back to the cached copy
				try {
					resTimone = FileUtility.readFromFile(f);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Log.d(TAG, resTimone);
			timone = Timone.parse(resTimone);

			if (timone != null) {

				// The enrichment URL takes its values from the parsed Timone, including its
				// version, rather than from the intent. It is stored on the Timone for later use.
				String enrichmentUrl = "https://newspaper-host.example/edition/scripts/hydra/api.php?act=enrichment&appname=@APPNAME&appversion=@APPVERSION&newspaper=@NEWSPAPER&edition=@EDITION&issue=@ISSUE&version=@VERSION";
				enrichmentUrl = enrichmentUrl
						.replace("@NEWSPAPER", timone.getNewspaper())
						.replace("@EDITION", timone.getEdition())
						.replace("@ISSUE", timone.getIssue())
						.replace("@VERSION", timone.getVersion())
						.replace("@APPVERSION",
								Utility.getAppVersion(context))
						.replace("@APPNAME", context.getPackageName());

				timone.setUrl_enrichments(enrichmentUrl);
				startDownloader();
			} else {
				closeInterrupted();
			}

		} catch (Exception e) {
			e.printStackTrace();
			apriEdicola(Starter.this);
		}
	}

	/**
	 * The cover and completion checks run straight away, because a reused Downloader instance may
	 * already have finished work before this listener was attached.
	 */
	private void startDownloader() {
		downloader = Downloader.getInstance(getApplicationContext(), timone);
		downloader.setOnDownloadListener(onDownload);
		setCoverImg();
		checkDownloadCompleted();
		updateProgress(nPageCompleted, PAGINE_PRELOAD + 1);
	}

	private OnDownload onDownload = new OnDownload() {

		@Override
		public void started(int pgnum, int totale) {

		}

		@Override
		public void sqlCompleted(int pgnum, int totale) {
			String pathTimone = timone
					.getPathFolderVersion(getApplicationContext());

			String pathSQLLITE = timone.getPathSQLite(pathTimone);

			// no geometry in the database: read it from the page XML files
			if (SQLiteTimoneHelper.loadGeometry(pathSQLLITE) == null) {
				caricaGeometrie();
			}

		}

		@Override
		public void coverCompleted(int pgnum, int totale) {
			setCoverImg();
			updateProgress(1, PAGINE_PRELOAD + 1);
		}

		@Override
		public void thumbCompleted(int pgnum, int totale, Page page) {

		}

		@Override
		public void xmlCompleted(int pgnum, int totale, Page page) {

		}

		@Override
		public void pdfCompleted(int pgnum, int totale, Page page) {

		}

		@Override
		public void pageCompleted(int pgnum, int totale, Page page) {
			nPageCompleted++;
			updateProgress(nPageCompleted, PAGINE_PRELOAD + 1);
			checkDownloadCompleted();
		}

		@Override
		public void completed(Timone timone) {

		}

	};

	private void setCoverImg() {

		if (downloader.isCoverCompleted()) {
			imageView.post(new Runnable() {

				@Override
				public void run() {
					imageView.setImageBitmap(BitmapFactory.decodeFile(downloader
							.getPathCover()));
				}
			});
		}
	}

	/**
	 * A hand-off happens when nPageCompleted reaches PAGINE_PRELOAD (3) or the issue's page count.
	 * For example, a 2-page issue proceeds at 2. The method then waits so that at least one second
	 * has passed since the downloader's starting time. If that time was 300 ms ago, it sleeps 700
	 * ms. It then syncs the downloaded-issue record and launches Flipper.
	 */
	private void checkDownloadCompleted() {

		if ((nPageCompleted == PAGINE_PRELOAD || nPageCompleted == timone.getNpagine())
				&& !last_check) {
			last_check = true;

			long time_to_wait = (downloader.getStarting_time() - System
					.currentTimeMillis()) + 1000;

			if (time_to_wait > 0) {

				try {
					Thread.sleep(time_to_wait);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// kept for the check before startActivity below
					Thread.currentThread().interrupt();
				}
			}

			Context context = getApplicationContext();
			ConfigurationDB db = new ConfigurationDB(context);

			DownloadedIssue downloadedIssue = null;
			downloadedIssue = db.getDownloadedIssue(timone.getNewspaper(),
					timone.getIssue(), timone.getEdition());

			// A stored record with a different version makes the older version's folder be
			// deleted and the record take the new version. With no record, one is inserted and the
			// download is tracked. With the same version, nothing happens.
			if (downloadedIssue != null
					&& !downloadedIssue.getVersion().equals(
							timone.getVersion())) {
				// remove the folder of the outdated version
				String path = timone.getPathFolderTimone(context)
						+ downloadedIssue.getVersion() + "/";
				File folder = new File(path);
				FileUtility.deleteFileOrFolder(folder);
				db.getWritableDatabase().execSQL("UPDATE downloaded_issues SET version = ? WHERE ID = ?",
						new Object[] { timone.getVersion(), downloadedIssue.getID() });
				db.close();
			} else if (downloadedIssue == null) {
				DownloadedIssue downloadedIssueToSave = new DownloadedIssue(
						timone.getPathCover(timone
								.getPathFolderTimone(context)),
						timone.getPathCoverLow(timone
								.getPathFolderTimone(context)),
						timone.getNewspaper(),
						timone.getNewspaper_description(), timone.getIssue(),
						timone.getIssue_description(), timone.getEdition(),
						timone.getEdition_description(), timone.getVersion());

				db.insertDownloadedIssue(downloadedIssueToSave);

				// The arretrati event takes its values from the Timone, while the edicola event
				// uses the values from the intent.
				if(fromArretrati)
					CaldalinHandler.arretrati_edizione_download(timone.getNewspaper(), timone.getEdition(), timone.getIssue(), "1");
				else
					CaldalinHandler.edicola_edizione_download(newspaper, edition, issue, "1");

			}			

			Intent intent = new Intent(this,Flipper.class);
			intent.putExtra("timone", timone);		
			
			// Finishing is delayed by 500 ms so that Flipper can be started first while this
			// screen is still visible.
			if (imageView != null) {
				imageView.postDelayed(new Runnable() {

					@Override
					public void run() {
						Starter.this.finish();

					}
				}, 500);
			}else{
				finish();
			}
			
			// An interrupt during the sleep above, or from closeInterrupted, leaves the flag set,
			// and then Flipper is not started.
			if (!Thread.currentThread().isInterrupted()) {
				startActivity(intent);
			}
			
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saving the Timone and the page count lets onCreate resume through startDownloader after
		// a configuration change.
		outState.putSerializable("timone", timone);
		outState.putSerializable("npagecompleted",nPageCompleted);
		
	}

	/**
	 * This clears the static thread reference so the next Starter can load again. It also destroys
	 * the shared Downloader before finishing the given activity.
	 */
	public static void apriEdicola(Activity activity) {

		loader_thread = null;
		Downloader.destroyDownloader();
		activity.finish();

	}

	/**
	 * Stops the loader thread and the downloader before tearing down. This is used on back press
	 * and when the descriptor cannot be parsed.
	 */
	public void closeInterrupted() {

		if (loader_thread != null)
			loader_thread.interrupt();

		if (downloader != null)
			downloader.interrupt();

		apriEdicola(this);
	}

	/**
	 * Only pages whose XML file exists on disk get geometry. The page number is passed to the
	 * parser as an Integer.
	 */
	private void caricaGeometrie() {

		for (Page page : timone.getPages()) {
			String path_xml = page.getPathXML(timone
					.getPathFolderVersion(getApplicationContext()));
			File f = new File(path_xml);

			if (f.exists()) {
				page.LeggiGeometrieXML(f, Integer.valueOf(page.getPgnum()));
			}
		}

	}
}
