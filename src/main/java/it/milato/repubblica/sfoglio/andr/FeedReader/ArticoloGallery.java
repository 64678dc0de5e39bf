/*
 * Shows an article's image gallery full screen in a swipeable pager. The intent's "url" is turned
 * into a JSON address. A worker thread fetches that address into jsonArticolo and then raises
 * check, while onCreate spins until check is set. The "media" array is then split into parallel
 * arrays of image URLs and captions, which feed the pager adapter.
 */
package it.milato.repubblica.sfoglio.andr.FeedReader;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import it.milato.repubblica.sfoglio.andr.Utility.AlertHandler;
import it.milato.repubblica.sfoglio.andr.Utility.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticoloGallery extends Activity {

	private ViewPager pager;
	private String url;
	private String url_temp;
	private JSONObject jsonArticolo;
	private ArticoloGalleryAdapter adapter;
	private String[] urls_immagini;
	private String[] descrizioni;
	private Activity activity;
	/**
	 * Volatile so the spinning UI thread sees the worker's write; jsonArticolo is assigned before
	 * this flag, so it is visible once check reads true.
	 */
	private volatile boolean check = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(it.milato.android.sfoglio.smartphone.R.layout.activity_articolo_gallery);

		activity = this;
		url = getIntent().getStringExtra("url");
		url_temp = url;
		// Drops the last two characters before adding the file name, e.g. "a/b/xy" becomes
		// "a/b/content.json"; url_temp keeps the untrimmed value for the fallback.
		url = url.substring(0, url.length() - 2);
		url = url + "content.json";

		downloadJsonArticolo();

		while (!check) {
			// sospendo e aspetto
		}

		// Null when both download attempts produced nothing, so the alert replaces the pager.
		if (jsonArticolo == null) {
			AlertHandler.getAlertDialogBuilder(activity, "Attenzione", "Impossibile aprire l'articolo", "Chiudi", true).show();
			return;
		}

		try {
			parseGallery();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		caricaGallery();
	}

	private void downloadJsonArticolo() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				JSONArray jsonArray = null;
				try {
					jsonArray = Utility.getJSONArrayFromUrl(url, activity);

					try {
						jsonArticolo = jsonArray.getJSONObject(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (NullPointerException e) {
					try {
						jsonArray = Utility.getJSONArrayFromUrl((url_temp + "content.json"), activity);

						try {
							jsonArticolo = jsonArray.getJSONObject(0);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					} catch (NullPointerException e1) {
						// nessun contenuto scaricato
					}
				}

				// Reached on every path, including total failure, so the wait loop in onCreate
				// always ends.
				check= true;
			}
		}).start();
	}

	private void parseGallery() throws JSONException {
		JSONArray jsonGallery = jsonArticolo.getJSONArray("media");
		urls_immagini = new String[jsonGallery.length()];
		descrizioni = new String[jsonGallery.length()];

		// Index i of both arrays describes the same media item; a missing "summary" leaves an
		// empty caption rather than null.
		for (int i = 0; i < jsonGallery.length(); i++) {
			urls_immagini[i] = jsonGallery.getJSONObject(i).getString("image");
			descrizioni[i] = "";
			if (jsonGallery.getJSONObject(i).has("summary"))
				descrizioni[i] = jsonGallery.getJSONObject(i).getString("summary");
		}
		Log.e("Gallery: ", "Parse completato");
	}

	private void caricaGallery() {
		pager = (ViewPager) findViewById(it.milato.android.sfoglio.smartphone.R.id.pager_articolo_gallery);
		adapter = new ArticoloGalleryAdapter(urls_immagini, descrizioni);
		pager.setAdapter(adapter);
	}

}
