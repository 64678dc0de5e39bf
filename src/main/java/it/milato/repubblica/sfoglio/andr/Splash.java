/*
 * Launch screen that loads the app's shared data and then opens MainActivity. On a worker thread,
 * when online, it loads the configuration, the service list, the login and the newsstand, back
 * issue and news lists into static fields that other screens read. It then sets the restart time,
 * shows a logo banner and builds the menu from the editions, two fixed entries and the visible
 * news items. When offline it builds a two-entry menu and reads the configuration from a bundled
 * asset. Either way, MainActivity is started 5 seconds after loading ends. calcolaCitta picks the
 * nearest of nine fixed cities.
 */
package it.milato.repubblica.sfoglio.andr;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.taldalor.utility.DSLog;
import it.taldalor.utility.FileUtility;
import it.taldalor.utility.adv.AdvCallBack;
import it.taldalor.utility.adv.AdvType;
import it.taldalor.utility.adv.FactoryAdv;
import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.Arretrati.ArretratiItem;
import it.milato.repubblica.sfoglio.andr.Arretrati.ArretratiParser;
import it.milato.repubblica.sfoglio.andr.Edicola.EdicolaItem;
import it.milato.repubblica.sfoglio.andr.Edicola.EdicolaParser;
import it.milato.repubblica.sfoglio.andr.Edicola.Menu.MenuItem;
import it.milato.repubblica.sfoglio.andr.Edicola.Menu.NewsItem;
import it.milato.repubblica.sfoglio.andr.SSO.Services;
import it.milato.repubblica.sfoglio.andr.SSO.ServicesItem;
import it.milato.repubblica.sfoglio.andr.Utility.Connectivity;
import it.milato.caldalin.EConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends Activity {

	private final String TAG = "API Location: ";
	private Activity activity_splash;
	private static final int PERMISSION_REQUEST_LOCATION = 0;
	/**
	 * Index into the localita order in calcolaCitta: 0 is milano, 1 torino, and so on up to 8,
	 * palermo.
	 */
	public static int citta_vicina;

	/* Edicola - DownloadService */
	public static JSONObject jsonLogin;
	public static boolean isOffline;

	/**
	 * Written by the banner's onEventReceived callback and by MyWebChromeClient.onJsAlert.
	 */
	public static String oas_cliente_sync = "";

	/**
	 * These static lists are replaced by parser results on each online launch and are read by
	 * other screens.
	 */
	public static Vector<EdicolaItem> items_edicola = new Vector<>();
	public static Vector<ArretratiItem> items_arretrati = new Vector<>();
	public static Vector<NewsItem> items_news = new Vector<>();
	public static Vector<MenuItem> items_menu = new Vector<>();

	/**
	 * Maps each service name to its entry, and setRestartTime reads it.
	 */
	public static HashMap<String, ServicesItem> items_services = new HashMap<>();

	private LocationRequest mLocationRequest;
	private GoogleApiClient mGoogleApiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_splash);

		activity_splash = this;

		// Network and parsing run on this thread. Every view change goes through runOnUiThread or
		// a main-looper Handler.
		new Thread(new Runnable() {
			@Override
			public void run() {

				if (Connectivity.isConnected(getApplicationContext())) {

					EConfig.parseConfig(activity_splash);

					// If parseServices throws, the cleared map stays in place, so items_services
					// is empty but not null.
					if (items_services != null)
						items_services.clear();
					try {
						items_services = Services.parseServices(activity_splash);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					jsonLogin = Services.login(activity_splash);

					if (items_services != null) {
						RepubblicaApplication application = (RepubblicaApplication) activity_splash.getApplication();
						// Must run after items_services is replaced, because setRestartTime reads
						// Splash.items_services.
						application.setRestartTime(); // !!! Setto i valori di hour e minute per il riavvio della app!

						// The banner is shown only when the service list has adv_logo. That
						// entry's url is the ad unit, requested at 100x100, and view access is
						// posted to the UI thread.
						if (items_services.size() > 0 && items_services.containsKey("adv_logo")) {
							activity_splash.runOnUiThread(new Runnable() {
								@Override
								public void run() {

									String oas_url = items_services.get("adv_logo").getUrl();
									final RelativeLayout advContainer = (RelativeLayout) activity_splash.findViewById(R.id.advContainer);

									FactoryAdv.getAdv(AdvType.GOOGLE, activity_splash, oas_url, new ArrayList<Object>() {{
										add(new AdSize(100, 100));
									}}, new AdvCallBack<PublisherAdView, String>() {
										@Override
										public void loadSuccess(PublisherAdView view) {
											advContainer.addView(view);
											advContainer.setVisibility(View.VISIBLE);
										}

										@Override
										public void loadFailed(PublisherAdView view) {
											advContainer.setVisibility(View.INVISIBLE);
										}

										@Override
										public void onAdClicked() {

										}

										@Override
										public void onEventReceived(String oas_cliente_sync) {

											Splash.oas_cliente_sync = oas_cliente_sync;

										}
									}).loadBanner();
								}
							});

						}
					}

					if (items_edicola != null || items_edicola.size() > 0) {
						items_edicola.clear();
						try {
							// On JSONException the cleared vector stays in place, so the menu gets
							// no edition entries.
							items_edicola = EdicolaParser.parseEdicola(activity_splash);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					if (items_arretrati != null)
						items_arretrati.clear();
					try {
						items_arretrati = ArretratiParser.parseArretrati(activity_splash);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (items_news != null)
						items_news.clear();

					try {
						items_news = NewsItem.parseMenu(activity_splash);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Only the children of the first NewsItem are counted and turned into menu
					// entries.
					int count_news = 0;
					if (items_news != null && items_news.size() > 0)
						if (items_news.get(0) != null)
							count_news = items_news.get(0).getItems().size();

					// Menu order is one "newsstand" entry per edition, then Arretrati, then Le tue
					// copie, then each news child whose visibility is "1". Example: 2 editions and
					// 3 news children with one hidden give 6 entries.
					if (items_menu != null || items_menu.size() > 0) {
						items_menu.clear();

						for (int i = 0; i < items_edicola.size(); i++) {
							items_menu.add(new MenuItem(items_edicola.get(i).getName(), "newsstand", items_edicola.get(i), null));
						}

						items_menu.add(new MenuItem("Arretrati", "arretrati", null, null));
						items_menu.add(new MenuItem("Le tue copie", "archivio", null, null));

						if (count_news > 0) {
							for (int i = 0; i < count_news; i++) {
								if (items_news.get(0).getItems().get(i).getVisibility().equals("1"))
									items_menu.add(new MenuItem(items_news.get(0).getItems().get(i).getName(), "news", null, items_news.get(0).getItems().get(i)));
							}
						}

					}
					isOffline = false;

				} else {
					// Offline, the menu offers only "refresh" and "archivio", and the
					// configuration comes from the bundled asset instead of EConfig.parseConfig.
					isOffline = true;
					items_menu.clear();
					items_menu.add(new MenuItem("Modalità online", "refresh", null, null));
					items_menu.add(new MenuItem("Le tue copie", "archivio", null, null));

					try {
						JSONObject jsonObject = new JSONObject(FileUtility.loadJSONFileFromAsset(activity_splash, "CaldalinRepubblicaConfig.json"));

						// The edicola_edizioni_section object is copied into EConfig.jsonSection,
						// and the whole file is turned into a string-keyed map for
						// EConfig.valConfig.
						EConfig.jsonSection = new JSONObject(jsonObject.getJSONObject("edicola_edizioni_section").toString());
						EConfig.valConfig = new Gson().fromJson(jsonObject.toString(),
								new TypeToken<HashMap<String, Object>>() {
								}.getType());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				DSLog.e("Stop Parse Edicola:", "OK!");
				final Intent mainIntent = new Intent(activity_splash, MainActivity.class);

				// The delay starts when loading ends, so the splash shows for the loading time
				// plus 5 seconds. It is posted to the main looper because it is called from the
				// worker thread.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						startActivity(mainIntent);
						Splash.this.finish();
					}
				}, 5000);
			}
		}).start();
	}

	/**
	 * Scans the nine reference points and stores the index of the closest one, measured with
	 * distanceTo in metres. A tie keeps the lower index. With a null location, citta_vicina keeps
	 * its previous value.
	 */
	public static void calcolaCitta(Location current_location) {

		Location milano = new Location("");
		milano.setLatitude(45.4627338);
		milano.setLongitude(9.1777323);

		Location torino = new Location("");
		torino.setLatitude(45.070139);
		torino.setLongitude(7.6700892);

		Location roma = new Location("");
		roma.setLatitude(41.9100711);
		roma.setLongitude(12.5359979);

		Location bologna = new Location("");
		bologna.setLatitude(44.4991182);
		bologna.setLongitude(11.3316855);

		Location bari = new Location("");
		bari.setLatitude(41.1112893);
		bari.setLongitude(16.8820664);

		Location napoli = new Location("");
		napoli.setLatitude(40.8539343);
		napoli.setLongitude(14.2466023);

		Location genova = new Location("");
		genova.setLatitude(44.4469777);
		genova.setLongitude(8.8908321);

		Location firenze = new Location("");
		firenze.setLatitude(43.7799581);
		firenze.setLongitude(11.2425637);

		Location palermo = new Location("");
		palermo.setLatitude(38.1405023);
		palermo.setLongitude(13.3572885);

		Vector<Location> localita = new Vector<Location>();
		localita.add(milano);
		localita.add(torino);
		localita.add(roma);
		localita.add(bologna);
		localita.add(bari);
		localita.add(napoli);
		localita.add(genova);
		localita.add(firenze);
		localita.add(palermo);

		if (current_location != null) {
			float min_distance;

			citta_vicina = 0;
			// Starts from index 0 as the current minimum, so the loop only needs to start at 1.
			min_distance = current_location.distanceTo(localita.get(0));
			for (int i = 1; i < localita.size(); i++) {
				float distance = current_location.distanceTo(localita.get(i));
				if (distance < min_distance) {
					min_distance = distance;
					citta_vicina = i;
				}
			}
		}

		DSLog.e("GEO Location: ", "Calcolo città");
	}

	/**
	 * Captures a page's JavaScript alert text into oas_cliente_sync. Confirming the result and
	 * returning true marks the alert as handled, so no dialog is shown.
	 */
	final class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
								 final JsResult result) {
			if (message != null) {
				oas_cliente_sync = message;
			}

			Log.e("LogTag", message);

			result.confirm();

			return true;
		}
	}

}
