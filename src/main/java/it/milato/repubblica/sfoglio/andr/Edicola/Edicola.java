/*
 * Shows one newsstand tab as a Fragment. When the EdicolaItem in the "items" argument carries
 * HTML, the tab is a WebView page. Otherwise it shows the current cover and date of the selected
 * edition, a button that opens the edition picker ScegliEdizione (request code 23), and a banner
 * ad for single-edition tabs. The static apriIssue decides how an issue opens: straight into
 * Starter when it is already downloaded, after an authorisation check when online, or through
 * WebActivity on the paywall URL when not authorised. apriIssue, createService and caricaAdv share
 * the static Splash.items_services map and fill it on worker threads when it is missing. apriIssue
 * also relies on activity_edicola, which onCreateView must have set first.
 */
package it.milato.repubblica.sfoglio.andr.Edicola;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import it.taldalor.flipper.Starter;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.UUIDHandler;
import it.taldalor.utility.adv.AdvCallBack;
import it.taldalor.utility.adv.AdvType;
import it.taldalor.utility.adv.FactoryAdv;
import it.taldalor.utility.db.ConfigurationDB;
import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.MainActivity;
import it.milato.repubblica.sfoglio.andr.SSO.Services;
import it.milato.repubblica.sfoglio.andr.Splash;
import it.milato.repubblica.sfoglio.andr.Utility.Connectivity;
import it.milato.repubblica.sfoglio.andr.Utility.Utility;
import it.milato.repubblica.sfoglio.andr.WebActivity;
import it.milato.caldalin.CaldalinHandler;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;

public class Edicola extends Fragment {

    /**
     * The inflated root is kept so that creaLayout can run again on the same views after an
     * edition is chosen.
     */
    private View view;
    private RelativeLayout adv_edicola;

    /**
     * This field is overwritten by each onCreateView, so the static apriIssue and the worker
     * threads use the activity of the most recently created fragment.
     */
    public static Activity activity_edicola;

    private EdicolaItem items;

    /**
     * The field is static and is shared by every instance; ad callbacks and creaLayout change its
     * visibility.
     */
    private static LinearLayout container_bordo_adv;

    private WebView webview_adv_edicola;
    private ImageView img_cover;
    private TextView txt_data_issue;
    /**
     * The field is static: once any fragment receives a choice from the picker, no later instance
     * defaults the "Edizioni Locali" tab to Splash.citta_vicina again.
     */
    private static boolean isScelta;
    private RelativeLayout lay_lista_edizioni;
    private int edizione_selezionata = 0;
    private WebView webview_sciopero;
    
    /**
     * caricaAdv sets this from whether the ad service URL is non-empty, not from whether the
     * banner actually loads.
     */
    public static boolean advPresente = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(webview_adv_edicola!=null) {
            webview_adv_edicola.destroy();
            webview_adv_edicola = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_edicola, container, false);

        // A non-null HTML entry selects the web page layout; every other case builds the cover
        // layout.
        items = (EdicolaItem) getArguments().getSerializable("items");
        activity_edicola = getActivity();

        if(items != null) {
            if(items.getHtml() != null) {
                creaLayoutSciopero();
            }
            else {
                creaLayout();
            }
        }
        else {
            creaLayout();
        }
        return view;
    }

    private void creaLayoutSciopero() {

        webview_sciopero = (WebView) view.findViewById(R.id.webview_sciopero);
        webview_sciopero.setBackgroundColor(Color.TRANSPARENT);
        // setLayerType exists only from API 11, which is why the version check guards it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webview_sciopero.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webview_sciopero.getSettings().setJavaScriptEnabled(true);

        webview_sciopero.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                return true;
            }
        });

        webview_sciopero.setWebChromeClient(new WebChromeClient());
        webview_sciopero.loadUrl(items.getHtml().getUrl());

    }

    private void creaLayout() {
        // The web page view shares this layout, so the cover layout must hide it.
        webview_sciopero = (WebView) view.findViewById(R.id.webview_sciopero);
        webview_sciopero.setVisibility(View.GONE);

        lay_lista_edizioni = (RelativeLayout) view.findViewById(R.id.lay_lista_edicola);

        // In the "Edizioni Locali" tab with more than one edition and no earlier choice, the index
        // comes from Splash.citta_vicina and must fall within the list. For example, with three
        // editions and citta_vicina 2, the third edition's cover is shown.
        if(items.getEditions() != null && items.getEditions().size() > 1
                && items.getName().equals("Edizioni Locali") && !isScelta) {
            edizione_selezionata = Splash.citta_vicina;
        }

        // The section opening is reported with the first edition's newspaper, or "REP" when the
        // list is empty or that newspaper is null.
        CaldalinHandler.apertura_sezione(items.getEditions() != null && items.getEditions().size() > 0
                && items.getEditions().get(0).getNewspaper() != null ?
                items.getEditions().get(0).getNewspaper() : "REP", Splash.jsonLogin);

        if(items.getName().equals("Edizioni Locali")){
            ((TextView) view.findViewById(R.id.txt_visualizza_edizioni_locali)).setText("LEGGI ALTRE EDIZIONI LOCALI");
        }

        img_cover = (ImageView) view.findViewById(R.id.img_cover_edicola);
        // The cover is taken from the first issue of the selected edition, so that edition needs
        // at least one issue.
        MainActivity.imageLoader.DisplayImage(
                items.getEditions().get(edizione_selezionata).getIssues()
                        .get(0).getCover_high(), img_cover);

        img_cover.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap while offline does not try to open the issue: it restarts Splash and
                // closes the host activity.
                if(Connectivity.isConnected(activity_edicola)){
                    MainActivity.apriIssue(items.getEditions().get(edizione_selezionata).getNewspaper(), items.getEditions().get(edizione_selezionata).getEdition(), items.getEditions().get(edizione_selezionata).getIssues().get(0).getIssue(), false, false);
                } else {
                    Intent i = new Intent(activity_edicola, Splash.class);
                    startActivity(i);
                    activity_edicola.finish();
                }
            }
        });

        // Data copertina.
        txt_data_issue = (TextView) view.findViewById(R.id.txt_cover_edicola);
        try {
            txt_data_issue.setText(Utility
                    .getDataIssue(items.getEditions().get(edizione_selezionata).getIssues().get(0).getDttm()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // This check runs after the cover and date are set, so it only decides whether the picker
        // button is shown and which index later taps use. With a single edition, the index is
        // reset to 0.
        if(items.getEditions() != null && items.getEditions().size() > 1) {
            if(items.getName().equals("Edizioni Locali") && !isScelta) {
                edizione_selezionata = Splash.citta_vicina;
            }
            lay_lista_edizioni.setVisibility(View.VISIBLE);
        }
        else{
            edizione_selezionata = 0;
            lay_lista_edizioni.setVisibility(View.GONE);
        }

        // The picker gets the current index so that it can mark it, and its answer comes back
        // through onActivityResult under request code 23.
        lay_lista_edizioni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Connectivity.isConnected(activity_edicola)){
                    if(items.getEditions() != null && items.getEditions().size() > 1) {
                        Intent intent = new Intent(getActivity(), ScegliEdizione.class);
                        intent.putExtra("edizioni", items.getEditions());
                        intent.putExtra("edizione_selezionata", edizione_selezionata);
                        startActivityForResult(intent, 23);
                    }
                } else {
                    Intent i = new Intent(activity_edicola, Splash.class);
                    startActivity(i);
                    activity_edicola.finish();
                }
            }
        });

        // Container del bordo sopra l'adv
        container_bordo_adv = (LinearLayout) view.findViewById(R.id.container_bordo_adv);
        // Only single-edition tabs load an ad, and only when online. Other tabs leave the ad
        // border as the layout declares it.
        if (items != null && items.getEditions().size() == 1) {
            if (it.milato.caldalin.Connectivity.isConnected(activity_edicola)) {
            // Carico l'advertisng
                caricaAdv();
                container_bordo_adv.setVisibility(View.VISIBLE);
            } else {
                container_bordo_adv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A choice marks isScelta, so the Splash.citta_vicina default no longer overrides it, and
        // then rebuilds the cover layout. The picker only opens for more than one edition, so this
        // rebuild never reaches the ad branch.
        if (resultCode == Activity.RESULT_OK && requestCode == 23) {
            edizione_selezionata = data.getIntExtra("edizione_selezionata", 0);
            isScelta = true;
            creaLayout();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    public static void apriIssue(final String newspaper, final String edition,
                                 final String issue, String artId, boolean fromPush, final boolean fromArretrati,
                                 final boolean fromArchivio) {
        // The activity is read once at call time; every thread and Runnable below uses this
        // captured value.
        final Activity activity = activity_edicola;
        final ConfigurationDB configurationDB = new ConfigurationDB(activity);
        final Intent intent = new Intent(activity, Starter.class);
        intent.putExtra("newspaper", newspaper);
        intent.putExtra("edition", edition);
        intent.putExtra("issue", issue);
        intent.putExtra("startfrompush", fromPush);
        if (Splash.jsonLogin != null) {
            intent.putExtra("jsonlogin", Splash.jsonLogin.toString());
        }
        if (!TextUtils.isEmpty(artId)) {
            intent.putExtra("art_id_push", artId);
        }
        // This call adds the ad extras only if the services are already loaded; the branches that
        // parse them call it again afterwards.
        createService(intent, edition);
        // An issue already in the local database opens without an authorisation check. If the
        // services must first be parsed, that happens on a worker thread.
        if (configurationDB.getDownloadedIssue(newspaper, issue, edition) != null) {
            if (Splash.items_services != null && Splash.items_services.size() > 0) {

                if(fromArretrati){
                    intent.putExtra("fromArretrati", true);
                } else {
                    intent.putExtra("fromEdicola", true);
                }

                // runOnUiThread keeps startActivity on the main thread; the branches below need
                // this because they run on worker threads.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.startActivity(intent);

                    }
                });
            } else {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // A JSONException here stops the opening: the trace is printed and
                            // nothing starts.
                            Splash.items_services = Services
                                    .parseServices(activity);
                            createService(intent, edition);
                            if(fromArchivio){
                                intent.putExtra("fromArchivio", true);
                            }else if(fromArretrati){
                                intent.putExtra("fromArretrati", true);
                            } else {
                                intent.putExtra("fromEdicola", true);
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.startActivity(intent);

                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }
        } else if (it.milato.caldalin.Connectivity.isConnected(activity)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The empty branch means the services are parsed only when the shared map is
                    // missing or empty.
                    if (Splash.items_services != null
                            && Splash.items_services.size() > 0) {

                    } else {
                        try {
                            Splash.items_services = Services
                                    .parseServices(activity);
                            createService(intent, edition);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // For an authorised issue, a download event is reported as arretrati or
                    // edicola according to fromArretrati, and then Starter starts.
                    if (Services.isAuthIssue(issue, edition, activity.getApplicationContext())) {
                        if(fromArretrati){
                            intent.putExtra("fromArretrati", true);
                            CaldalinHandler.arretrati_edizione_download(newspaper, edition, issue, "1");
                        } else {
                            intent.putExtra("fromEdicola", true);
                            CaldalinHandler.edicola_edizione_download(newspaper, edition, issue, "1");
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.startActivity(intent);

                            }
                        });
                    } else {
                        // For an issue that is not authorised, the Starter intent is dropped and
                        // WebActivity opens the paywall instead.
                        final Intent intent2 = new Intent(activity,
                                WebActivity.class);
                        if (Splash.items_services != null
                                && Splash.items_services.size() > 0) {

                        } else {
                            try {
                                Splash.items_services = Services
                                        .parseServices(activity);
                                createService(intent, edition);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        // Without the services there is no paywall address to open.
                        if (Splash.items_services == null
                                || Splash.items_services.get("sso_paywall") == null) {
                            return;
                        }
                        // Each {placeholder} in the paywall template is replaced in turn;
                        // placeholders not in the template are left untouched. For example, a
                        // segment "pub={publicationId}" becomes "pub=milano" for edition "milano".
                        // Of all the values, only the uuid hash is URL-encoded.
                        String paywall = Splash.items_services
                                .get("sso_paywall")
                                .getUrl()
                                .replace("{uuid}",
                                        UUIDHandler
                                                .getIdentifier(activity))
                                .replace(
                                        "{uuidHash}",
                                        Uri.encode(UUIDHandler
                                                .getHash(activity,
                                                        "qupzeypugqw")))
                                .replace("{bundleId}",
                                        "it.milato.android.sfoglio.smartphone")
                                .replace(
                                        "{bundleVersion}",
                                        it.taldalor.utility.Utility
                                                .getAppVersion(activity))
                                .replace("{publicationId}", edition)
                                .replace("{issueId}",
                                        Services.issueToIssueID(issue))
                                .replace("{timestamp}",
                                        String.valueOf(System
                                                .currentTimeMillis()));
                        intent2.putExtra("url", paywall);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.startActivity(intent2);

                            }
                        });
                        // The paywall event is reported after the page start has been posted to
                        // the UI thread.
                        if(fromArretrati){
                            CaldalinHandler.arretrati_paywall(newspaper, edition, issue, "1");
                        } else {
                            CaldalinHandler.edicola_paywall(newspaper, edition, issue, "1");
                        }
                        DSLog.e("AUTH ISSUE: ", "Utente non autorizzato.");
                    }
                }
            }).start();
        } else
            Toast.makeText(activity, "Nessuna connessione attiva.",
                    Toast.LENGTH_SHORT).show();
    }

    private void caricaAdv() {
        // The background parse is not awaited. When the map is missing on the first call, the
        // check below still sees null, and the ad is skipped with its border hidden.
        if (Splash.items_services == null || Splash.items_services.size() <= 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Splash.items_services = Services.parseServices(activity_edicola);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        if (Splash.items_services != null) {
            adv_edicola = (RelativeLayout) view.findViewById(R.id.adv_edicola);

            if (Splash.items_services.containsKey("adv_edicola")) {
                String adv_edicola_service = Splash.items_services.get("adv_edicola").getUrl();
                // A single fixed 216×36 size is the only size offered to the ad request.
                final AdSize adSize_edicola = new AdSize(216, 36);
                FactoryAdv.getAdv(AdvType.GOOGLE, activity_edicola,
                        adv_edicola_service, new ArrayList<AdSize>(){{
                            add(adSize_edicola);
                        }},Splash.oas_cliente_sync,
                        new AdvCallBack<PublisherAdView,String>() {
                            @Override
                            public void loadSuccess(PublisherAdView object) {
                                // A successful load inserts the ad view and shows both it and its
                                // border; a failure hides both.
                                adv_edicola.addView(object);
                                container_bordo_adv.setVisibility(View.VISIBLE);
                                adv_edicola.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void loadFailed(PublisherAdView object) {
                                adv_edicola.setVisibility(View.GONE);
                                container_bordo_adv.setVisibility(View.GONE);
                            }

                            @Override
                            public void onEventReceived(String event) {

                            }

                            @Override
                            public void onAdClicked() {
                                CaldalinHandler.click_adv_tabbar();
                            }
                        }).loadBanner();

                // advPresente and the border depend only on the service URL, whatever the
                // callbacks later report.
                if (!TextUtils.isEmpty(adv_edicola_service)) {
                    advPresente = true;
                } else {
                    advPresente = false;
                    container_bordo_adv.setVisibility(View.GONE);
                }
            } else {
                container_bordo_adv.setVisibility(View.GONE);
            }
        } else {
            container_bordo_adv.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the interstitial ad settings from the services map into the Starter intent. An
     * edition equal to "nazionale" in any case uses the plain key and adds oas_cliente_sync. Any
     * other edition looks up the key with its name appended, so "milano" reads
     * "adv_interstitial_flipper_milano", and falls back to "adv_interstitial_flipper_default",
     * which must then be present. The edition must not be null.
     */
    public static void createService(Intent intent, String edition) {
        // Nothing is added when the services are missing or empty, which is why callers call this
        // again after parsing them.
        if (Splash.items_services != null && !Splash.items_services.isEmpty()) {
            if ("nazionale".equals(edition.toLowerCase())) {
                if (Splash.items_services.containsKey("adv_interstitial_flipper")) {
                    intent.putExtra("adv_interstitial_flipper", Splash.items_services.get("adv_interstitial_flipper").getUrl());
                }
                intent.putExtra("oas_cliente_sync", Splash.oas_cliente_sync);
            } else {
                if (Splash.items_services.containsKey("adv_interstitial_flipper_" + edition)) {
                    intent.putExtra("adv_interstitial_flipper", Splash.items_services.get("adv_interstitial_flipper_" + edition).getUrl());
                } else {
                    intent.putExtra("adv_interstitial_flipper", Splash.items_services.get("adv_interstitial_flipper_default").getUrl());
                }
            }
            // The close time and page count URLs get {oas_cliente_sync} replaced before they are
            // passed on.
            if (Splash.items_services.containsKey("adv_interstitial_close_time")) {
                intent.putExtra("adv_interstitial_close_time", Splash.items_services.get("adv_interstitial_close_time").getUrl()
                        .replace("{oas_cliente_sync}", Splash.oas_cliente_sync));
            }
            if (Splash.items_services.containsKey("adv_interstitial_flip_number_pages")) {
                intent.putExtra("adv_interstitial_flip_number_pages", Splash.items_services.get("adv_interstitial_flip_number_pages").getUrl()
                        .replace("{oas_cliente_sync}", Splash.oas_cliente_sync));
            }
        }
    }
}
