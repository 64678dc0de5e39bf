package it.milato.caldalin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalin.android.tracking.Caldalin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static facade over the Caldalin tracker. Each public method looks up a link template in
 * EConfig.valConfig by key, fills its uppercase placeholders and sends it as an action. When
 * valConfig or the key is missing, nothing is sent. All state is static and shared by every
 * caller.
 */
public class CaldalinHandler {

	private static Activity activity;
	public static final String TAG = "Caldalin";

	public static boolean startFromPush = false;
	public static boolean pushOpenArticle = false;
	private static boolean isTest = false;
	private static JSONObject jsonLogin;

	/**
	 * Must run before any tracking call. It stores the activity that send, replaceApp and
	 * stopSession read, and the login used for ck10. Events sent before it fail on the null
	 * activity and are dropped by send's catch.
	 */
	public static void startSession(Activity activity, JSONObject login) {

		CaldalinHandler.activity = activity;
		CaldalinHandler.jsonLogin = login;

		// The bundled asset is loaded only when the config is missing or lacks the server URL or
		// the production track id. The parsed map then replaces valConfig as a whole, so keys put
		// there by other code are lost.
		if (EConfig.valConfig == null || EConfig.valConfig.get("caldalin_server_url") == null || EConfig.valConfig.get("caldalin_track_id_prod") == null) {
			try {
				JSONObject obj = new JSONObject(EConfig.loadJSONFileFromAsset(activity, "CaldalinRepubblicaConfig.json"));
				EConfig.valConfig = new Gson().fromJson(obj.toString(), new TypeToken<HashMap<String, Object>>() {
				}.getType());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		String server = null;
		String track = null;
		// isTest selects the test or the production track id. The server URL is read only together
		// with an existing id, so without one both stay null and null is what reaches the tracker.
		if (isTest) {
			if (EConfig.valConfig.get("caldalin_track_id_test") != null) {
				server = EConfig.valConfig.get("caldalin_server_url");
				track = EConfig.valConfig.get("caldalin_track_id_test");
			}
		} else {
			if (EConfig.valConfig.get("caldalin_track_id_prod") != null) {
				server = EConfig.valConfig.get("caldalin_server_url");
				track = EConfig.valConfig.get("caldalin_track_id_prod");
			}
		}

		Log.d(TAG, "INIZIO SESSIONE CALDALIN SERVER: " + server + " TRACKID: " + track);
		Caldalin.setServerUrl(server);
		Caldalin.setTrackId(track);
		Caldalin.setContext(activity.getApplicationContext());
		Caldalin.setLoggingEnabled(true);
		Caldalin.setOptedOut(false);
		Caldalin.setSamplingRate(0);
		// The delay is in milliseconds: 3 * 1000 = 3000 ms, three seconds.
		Caldalin.setSendDelay(3 * 1000);
		Caldalin.activityStart(activity);
	}

	/**
	 * Stops tracking for the activity stored by the last startSession, which need not be the one
	 * currently shown.
	 */
	public static void stopSession() {
		Log.d(TAG, "FINE SESSIONE CALDALIN");
		Caldalin.activityStop(activity);
	}

	/**
	 * Fills APPNAME with the package name and APPVERSION with the version name. If the package
	 * info can't be read, or no activity is stored yet, both become empty and the link is still
	 * returned.
	 */
	private static String replaceApp(String str) {
		String version = "";
		String name = "";
		try {
			PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			version = pinfo.versionName;
			name = activity.getPackageName();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NullPointerException n) {
			n.printStackTrace();
		}
		return str.replaceAll("APPNAME", toSlug(name)).replaceAll("APPVERSION", toSlug(version));
	}

	private static String replaceDevice(String str) {
		return str.replaceAll("DEVICETYPE", toSlug(getDeviceName())).replaceAll("DEVICEVERSION", toSlug(EConfig.deviceVersion));
	}

	/**
	 * Maps the first duration code found in path to a word, checked in this order. A path
	 * containing both "1W" and "1M" therefore counts as week, and a path with no code gives an
	 * empty value. path must not be null.
	 */
	private static String replaceLife(String str, String path) {
		String life = "";
		if (path.contains("1W"))
			life = "week";
		else if (path.contains("1M"))
			life = "month";
		else if (path.contains("1Y"))
			life = "year";
		else if (path.contains("6M"))
			life = "halfyear";
		return str.replaceAll("LIFE", toSlug(life));
	}

	/*
	 * ---------------------
	 * 
	 * EDICOLA _EDICOLA
	 * 
	 * ---------------------
	 */

	/**
	 * --------------------- LINK edicola_edicola_open EVENTI
	 * apertura_edicola_applicazione
	 * 
	 * (come attributi includere: nome applicazione e versione applicazione;
	 * sistema operativo e versione sistema operativo; Edicola Troppo bella, iPad
	 * iPad iOS 7 )
	 */
	public static void edicola_edicola_open(JSONObject login) {
		// Replaces the stored login, so this event and every later one compute ck10 from it.
		CaldalinHandler.jsonLogin = login;
		// Only this event, edicola_edicola_resume and edicola_info_open fill DEVICETYPE and
		// DEVICEVERSION; the other events leave those placeholders as they are.
		if (EConfig.valConfig != null && EConfig.valConfig.get("edicola_edicola_open") != null)
			send(replaceDevice(replaceApp(EConfig.valConfig.get("edicola_edicola_open"))));
	}

	/**
	 * --------------------- LINK edicola_edicola_resume
	 * Entrata_in_edicola_di_applicazione_già_aperta per applicazione
	 * gia_aperta_in_background uso del tasto home sullo smartphone ( come da
	 * app_open office o spark mail )
	 */
	public static void edicola_edicola_resume(JSONObject login) {
		CaldalinHandler.jsonLogin = login;
		if (EConfig.valConfig != null && EConfig.valConfig.get("edicola_edicola_resume") != null)
			send(replaceDevice(replaceApp(EConfig.valConfig.get("edicola_edicola_resume"))));
	}

	/**
	 * --------------------- LINK edicola_info_open Tracking delle sezioni avviene
	 * per: smartphone:__________ Entrata_sezione_info tablet:__________
	 * Lettura_informazioni_di_applicazione
	 * 
	 * il contenuto del campo lettura è applicazione
	 */
	public static void edicola_info_open() {
		if (EConfig.valConfig != null && EConfig.valConfig.get("edicola_info_open") != null)
			send(replaceDevice(replaceApp(EConfig.valConfig.get("edicola_info_open"))));
	}

	/**
	 * --------------------- LINK edicola_edizione_download Download_edizione
	 * Download_edizione 1 doppio tocco per entrare nel timone e per scaricare
	 * l'edizione l'edizione del giorno
	 * LA_REPUBBLICA/REP_YYYY_MM_DD....LA_REPUBBLICA/REP_2013_03_31....
	 * 
	 * (edizione del mese, archivio digitale): lettura, download_edizione
	 * oppure lettura_edizione, modifica_edizione
	 * LA_REPUBBLICA/REP_YYYY_MM_DD/LA_REPUBBLICA/REP_2013_03_31⁄cagliari...
	 */
	public static void edicola_edizione_download(String testata, String edition, String issue, String pagina) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("edicola_edizione_download") != null) {
			// Placeholders are plain uppercase words used as regex patterns. Every inserted value
			// goes through toSlug, which lowercases it, so a value can never match a later
			// placeholder and the order of the chain doesn't change the result. getSezioneTestate
			// needs a non-null testata even though toSlug accepts null.
			send(replaceApp(EConfig.valConfig.get("edicola_edizione_download")).replaceAll("TESTATA", toSlug(testata)).replaceAll("EDITION", toSlug(edition)).replaceAll("ISSUE", toSlug(issue)).replaceAll("PAGINA", toSlug(pagina)).replaceAll("SECTION", toSlug(getSezioneTestate(testata))));
		}

	}

	/**
	 * --------------------- LINK edicola_edizione_open
	 * Apertura_edizione ( oltre alla funzionalità di apertura singola edizione,
	 * possibile tramite lo slideshow delle edizioni, è possibile aprire l'
	 * edizione dalla relativa preview presente nel dettaglio che mostra l'archivio
	 * )
	 * 
	 * 1 doppio tocco per entrare nel timone l'edizione del giorno
	 * LA_REPUBBLICA/REP_YYYY_MM_DD....LA_REPUBBLICA/REP_2013_03_31.... l'apertura
	 * di un'edizione pregressa (archivio digitale, arretrati, )
	 * LA_REPUBBLICA/REP_YYYY_MM_DD/LA_REPUBBLICA/REP_2013_03_31⁄cagliari...
	 */
	public static void edicola_edizione_open(String testata, String edition, String issue, String pagina) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("edicola_edizione_open") != null) {
			send(replaceApp(EConfig.valConfig.get("edicola_edizione_open")).replaceAll("TESTATA", toSlug(testata)).replaceAll("EDITION", toSlug(edition)).replaceAll("ISSUE", toSlug(issue)).replaceAll("PAGINA", toSlug(pagina)).replaceAll("SECTION", toSlug(getSezioneTestate(testata))));
		}
	}

	/**
	 * --------------------- LINK arretrati_edizione_download
	 * Download_edizione_arretrati, da aggiungere anche il tracking anche per il
	 * download/ aggiunta angolo fascicolo, si riprende con
	 * lettura_edizione_arretrati/ modifica_edizione_arretrati lettura,
	 * download_edizione, lettura_edizione_arretrati, modifica_edizione_arretrati
	 * 
	 * lettura, download_edizione
	 * LA_REPUBBLICA_2014_02_03/sardegna/ lettura,
	 * modifica_edizione
	 * LA_REPUBBLICA_2014_02_03/sardegna/casteddu/ pagina stil
	 * timone
	 * LA_REPUBBLICA_2014_02_03/sardegna/casteddu/cultura/pag
	 * ina10
	 */
	public static void arretrati_edizione_download(String testata, String edition, String issue, String pagina) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("edicola_arretrati_edizione_download") != null) {
			send(replaceApp(EConfig.valConfig.get("edicola_arretrati_edizione_download")).replaceAll("TESTATA", toSlug(testata)).replaceAll("EDITION", toSlug(edition)).replaceAll("ISSUE", toSlug(issue)).replaceAll("PAGINA", toSlug(pagina)));
		}
	}

	/**
	 * --------------------- LINK edicola_arretrati_edizione_open, da
	 * aggiungere anche il tracking anche per il download
	 */
	public static void arretrati_edizione_open(String testata, String edition, String issue, String pagina) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("edicola_arretrati_edizione_open") != null) {
			send(replaceApp(EConfig.valConfig.get("edicola_arretrati_edizione_open")).replaceAll("TESTATA", toSlug(testata)).replaceAll("EDITION", toSlug(edition)).replaceAll("ISSUE", toSlug(issue)).replaceAll("PAGINA", toSlug(pagina)));
		}
	}

	/**
	 * --------------------- LINK edicola_arretrati_selezione messaggio traking
	 * per il click della prima TDT di Arretrati:
 selezione_kiosk_arretrati
  
  selezione, click per scegliere tra i diversi kiosk
  arretrati/
	 * @param testata
	 */
	public static void arretrati_selezione_testata(String testata) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("edicola_arretrati_selezione") != null) {
			send(replaceApp(EConfig.valConfig.get("edicola_arretrati_selezione")).replaceAll("TESTATA", toSlug(testata)));
		}
	}

	/**
	 * --------------------- LINK click_adv_tabbar
	 * LA_REPUBBLICA/REP_YYYY_MM_DD⁄foto1 (kiosk_section_pdf_page) per
	 * l'identificazione del contenuto advertising
	 * LA_REPUBBLICA/REP_YYYY_MM_DD⁄foto1⁄advertising_foto1
	 * (kiosk_section_pdf_page_section) NB: gli eventi click non passano l'id
	 * dell'articolo o dell'oggetto quindi il contenuto, come in gestione
	 * publisher, verrà identificato tramite l'url
	 */
	public static void click_adv_tabbar() {
		if (EConfig.valConfig != null && EConfig.valConfig.get("edicola_adv_click") != null) {
			send(replaceApp(EConfig.valConfig.get("edicola_adv_click")));
		}
	}

	/**
	 * --------------------- LINK edicola_paywall
	 * 
	 * Da aggiungere al tracciamento esistente meglio aggiungerlo al tracciamento
	 * della fruizione della testata 1 doppio tocco per entrare nel timone l'edizione
	 * del giorno LA_REPUBBLICA/REP_YYYY_MM_DD....LA_REPUBBLICA/REP_2013_03_31....
	 * l'apertura di un'edizione pregressa (archivio digitale, arretrati, )
	 * LA_REPUBBLICA/REP_YYYY_MM_DD/LA_REPUBBLICA/REP_2013_03_31⁄cagliari...
	 */
	public static void edicola_paywall(String testata, String edition, String issue, String pagina) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("edicola_edizione_paywall") != null) {
			send(replaceApp(EConfig.valConfig.get("edicola_edizione_paywall")).replaceAll("TESTATA", toSlug(testata)).replaceAll("EDITION", toSlug(edition)).replaceAll("ISSUE", toSlug(issue)).replaceAll("PAGINA", toSlug(pagina)).replaceAll("SECTION", toSlug(getSezioneTestate(testata))));
		}
	}

	/**
	 * --------------------- LINK edicola_arretrati_edizione_paywall Lo stesso
	 * modo del caso dell'edicola edicola_paywall per il tracking e aggiunta del
	 * casi al download /o all'apertura edicola_paywall di un edizione arretrati,
	 * dall'archiviio digitale, da preferiti si riprende con questa casistica:
	 * lettura_edizione_preferiti/ modifica_edizione_preferiti lettura,
	 * download_edizione, lettura_preferiti, modifica_edizione_preferiti
	 * lettura_edizione_preferiti, modifica_edizione_preferiti
	 */
	public static void arretrati_paywall(String testata, String edition, String issue, String pagina) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("edicola_arretrati_edizione_paywall") != null) {
			send(replaceApp(EConfig.valConfig.get("edicola_arretrati_edizione_paywall")).replaceAll("TESTATA", toSlug(testata)).replaceAll("EDITION", toSlug(edition)).replaceAll("ISSUE", toSlug(issue)).replaceAll("PAGINA", toSlug(pagina)));
		}
	}

	/**
	 * --------------------- LINK apertura_sezione
	 * LA_REPUBBLICA_2013_03_15/sardegna/casteddu
	 */
	public static void apertura_sezione(String section, JSONObject login) {
		// Updates the stored login like edicola_edicola_open. section is looked up through
		// getSezioneTestate and must not be null.
		CaldalinHandler.jsonLogin = login;
		if (EConfig.valConfig != null && EConfig.valConfig.get("edicola_apertura_sezione") != null)
			send(replaceApp(EConfig.valConfig.get("edicola_apertura_sezione")).replaceAll("SECTION", toSlug(getSezioneTestate(section))));
	}

	/**
	 * ---------------------- LINK archivio_selezione_testata messaggio traking
	 * per il click della prima TDT di Archivio:
 selezione_kiosk_archivio
 
  selezione, click per scegliere tra i diversi kiosk
  archivio/
	 */
	public static void archivio_selezione_testata(String testata) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("edicola_archivio_selezione") != null) {
			send(replaceApp(EConfig.valConfig.get("edicola_archivio_selezione")).replaceAll("TESTATA", toSlug(testata)));
		}
	}

	/**
	 * ---------------------- LINK archivio_edizione_open OK, OC' è un unico
	 * evento tuttavia lo distinguiamo arretrati/archivio tramite la metrica per
	 * gli arretrati apertura_edizione_arretrati a cui passiamo come pagina:
	 * LA_REPUBBLICA_2014_02_03/sardegna/ le paginette del
	 * lettura sono LA_REPUBBLICA/REP_YYYY_MM⁄__/
	 * la lettura_edizione_archivio prevede per il caso dell'arretrato (chiamo il
	 * journal)
	 * LA_REPUBBLICA_2014_02_03/sardegna/casteddu per i tdt
	 * globali LA_REPUBBLICA/REP_YYYY_MM⁄cagliari
	 */
	public static void archivio_edizione_open(String testata, String edition, String issue, String pagina) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("edicola_archivio_edizione_open") != null) {
			send(replaceApp(EConfig.valConfig.get("edicola_archivio_edizione_open")).replaceAll("TESTATA", toSlug(testata)).replaceAll("EDITION", toSlug(edition)).replaceAll("ISSUE", toSlug(issue)).replaceAll("PAGINA", toSlug(pagina)));
		}
	}

	/**
	 * ---------------------- LINK archivio_edizione_delete da aggiungere per
	 * l'eliminazione di una edizione
	 */
	public static void archivio_edizione_delete(String testata, String edition, String issue, String pagina) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("edicola_archivio_edizione_delete") != null) {
			send(replaceApp(EConfig.valConfig.get("edicola_archivio_edizione_delete")).replaceAll("TESTATA", toSlug(testata)).replaceAll("EDITION", toSlug(edition)).replaceAll("ISSUE", toSlug(issue)).replaceAll("PAGINA", toSlug(pagina)));
		}
	}

	/**
	 * ---------------------- LINK Caricamento dell' area Preferiti lettura,
	 * modifica_preferiti è aggiunto solo traking iniziale sull'apertura del
	 * preferiti
	 * ulisse/siamo_circondati_ovunque_dalla_propaganda_e_two/
	 * lettura, articolo, modifica_articolo lettura modifica_preferiti
	 * [ck1..23]:id_elementoagganciato e id comporre
	 * ulisse/siamo_circondati_ovunque_dalla_propaganda_lettura
	 * (pagina) [ck1..23]:id_elementoagganciato e id
	 */
	public static void edicola_preferiti_open() {
		if (EConfig.valConfig != null && EConfig.valConfig.get("edicola_preferiti_open") != null)
			send(replaceApp(EConfig.valConfig.get("edicola_preferiti_open")));
	}

	/**
	 * SECTION takes resource here, not a section found through getSezioneTestate.
	 */
	public static void edicola_preferiti_quale_open(String testata, String edition, String issue, String page, String resource, String idMessaggio) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("edicola_preferiti_quale_open") != null) {
			send(replaceApp(EConfig.valConfig.get("edicola_preferiti_quale_open")).replaceAll("TESTATA", toSlug(testata)).replaceAll("EDITION", toSlug(edition)).replaceAll("ISSUE", toSlug(issue)).replaceAll("PAGINA", toSlug(page)).replaceAll("SECTION", toSlug(resource)).replaceAll("IDMESSAGGIO", toSlug(idMessaggio)));
		}
	}

	/**
	 * ---------------------- LINK sfoglio_preferiti_articolo_delete
	 * [ck1..23]:id_elementoagganciato e id resource ”cv_preferiti”
	 */
	public static void preferiti_articolo_elimina(String testata, String edition, String issue, String page, String resource, String idRisorsa) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("edicola_preferiti_articolo_delete") != null) {
			send(replaceApp(EConfig.valConfig.get("edicola_preferiti_articolo_delete")).replaceAll("TESTATA", toSlug(testata)).replaceAll("EDITION", toSlug(edition)).replaceAll("ISSUE", toSlug(issue)).replaceAll("PAGINA", toSlug(page)).replaceAll("SECTION", toSlug(resource)).replaceAll("IDARTICOLO", toSlug(idRisorsa)));
		}
	}

	/**
	 * ---------------------- LINK sfoglio_preferiti_articolo_selezione
	 * [ck1..23]:id_elementoagganciato e id
	 */
	public static void preferiti_selezione_articolo(String testata, String edition, String issue, String page, String resource, String idRisorsa) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("edicola_preferiti_articolo_selezione") != null) {
			send(replaceApp(EConfig.valConfig.get("edicola_preferiti_articolo_selezione")).replaceAll("TESTATA", toSlug(testata)).replaceAll("EDITION", toSlug(edition)).replaceAll("ISSUE", toSlug(issue)).replaceAll("PAGINA", toSlug(page)).replaceAll("SECTION", toSlug(resource)).replaceAll("IDARTICOLO", toSlug(idRisorsa)));
		}
	}

	/**
	 * ---------------------- LINK sfoglio_preferiti_articolo_dimensionitesto
	 * [ck1..23]:id_elementoagganciato e id
	 */
	public static void preferiti_articolo_dimensionitesto(String testata, String edition, String issue, String page, String resource, String idRisorsa) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("edicola_preferiti_articolo_textsize") != null) {
			send(replaceApp(EConfig.valConfig.get("edicola_preferiti_articolo_textsize")).replaceAll("TESTATA", toSlug(testata)).replaceAll("EDITION", toSlug(edition)).replaceAll("ISSUE", toSlug(issue)).replaceAll("PAGINA", toSlug(page)).replaceAll("SECTION", toSlug(resource)).replaceAll("IDARTICOLO", toSlug(idRisorsa)));
		}
	}

	/**
	 * --------------------- LINK edicola_edicola_download Download nuova Edicola
	 */

	public static void download_nuova_edicola(String guiVersion) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("edicola_edicola_download") != null) {
			send(replaceApp(EConfig.valConfig.get("edicola_edicola_download")).replaceAll("GUIVERSION", toSlug(guiVersion)));
		}
	}

	/**
	 * --------------------- LINK edicola_edicola_load Caricamento edicola (nel
	 * caso del download dell'edicola fatto allavvio della prima
	 * apertura:evento_Caricamento_edicola)
	 */
	public static void caricamento_refresh_edicola(String guiVersion) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("edicola_edicola_load") != null) {
			send(replaceApp(EConfig.valConfig.get("edicola_edicola_load")).replaceAll("GUIVERSION", toSlug(guiVersion)));
		}
	}

	/*
	 * PROFILE
	 */
	public static void edicola_profile_open() {
		if (EConfig.valConfig != null && EConfig.valConfig.get("edicola_profile_open") != null) {
			String link = EConfig.valConfig.get("edicola_profile_open");
			if (link != null) {
				send(replaceApp(link));
			}
		}
	}

	/*
	 * CUSTOMER CARE
	 */
	public static void edicola_customercare_open() {
		if (EConfig.valConfig != null && EConfig.valConfig.get("edicola_customercare_open") != null) {
			String link = EConfig.valConfig.get("edicola_customercare_open");
			if (link != null) {
				send(replaceApp(link));
			}
		}
	}

	/*
	 * TIMONE _SFOGLIO
	 */
	private static String replaceDatiTimone(String link, String testata, String data, String edizione) {
		// EDITION takes the parameter named data and ISSUE the one named edizione. Callers pass
		// (testata, edizione, data), so in their terms EDITION gets edizione and ISSUE gets data.
		return link.replaceAll("TESTATA", toSlug(testata)).replaceAll("EDITION", toSlug(data)).replaceAll("ISSUE", toSlug(edizione));
	}

	/**
	 * --------------------- LINK subscription_new
	 * lettura_orderkiosk_intro_+durata_abbonamento/ per identificare subito la
	 * chiamata come evento di lettura (pagina di evento), e non di click
	 * lettura_orderkiosk_intro_1w/ inserire il tipo di abbonamento solo per gli
	 * utenti che vedono solo quella pulsantiera... andranno tracciati gli altri
	 * finale flusso ordine, capiremo solo a db il prodotto finale acquistato...
	 */
	public static void sfoglio_subscription_product(String path) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("subscription_new") != null) {
			String link = EConfig.valConfig.get("subscription_new");
			if (link != null) {
				send(replaceLife(replaceApp(link), path));
			}
		}
	}

	/**
	 * --------------------- LINK sfoglio_edicola_open clicca_tablet_torna_a_edici
	 */
	public static void sfoglio_torna_a_edicola() {
		if (EConfig.valConfig != null && EConfig.valConfig.get("sfoglio_edicola_open") != null)
			send(replaceApp(EConfig.valConfig.get("sfoglio_edicola_open")));
	}

	/**
	 * --------------------- LINK sfoglio_sfoglio_zoom [ck1..12]: (su smartphone
	 * verra aggiunto il tracking dello zoom anche mediante pinch to zoom) la
	 * metrica nel caso del'utilizzo del doppio tocco sullo smartphone/pinch to
	 * zoom avverrà dopo pochi secondi (3 secondi) dallo zoom:LA_REPUBBLICA/REP_
	 * YYYY_MM_DD⁄pagina tutti i valori da ck1 a ck12/13
	 *  [ck1..12]:id_elementoagganciato e id
	 *   [cs1..23]
	 *    [cs13]: smartphone
	 *     [cs14]: pagina_auto
	 */
	public static void sfoglio_zoom(String testata, String edition, String issue, String pagina) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("sfoglio_sfoglio_zoom") != null) {
			send(replaceApp(EConfig.valConfig.get("sfoglio_sfoglio_zoom")).replaceAll("TESTATA", toSlug(testata)).replaceAll("EDITION", toSlug(edition)).replaceAll("ISSUE", toSlug(issue)).replaceAll("PAGINA", toSlug(pagina)));
		}
	}

	/**
	 * --------------------- LINK sfoglio_open_thumb
	 * LA_REPUBBLICA_2013_03_31
	 */
	public static void sfoglio_open_thumb(String testata, String edition, String issue) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("sfoglio_contenuti_open") != null)
			send(replaceApp(EConfig.valConfig.get("sfoglio_contenuti_open")).replaceAll("TESTATA", toSlug(testata)).replaceAll("EDITION", toSlug(edition)).replaceAll("ISSUE", toSlug(issue)));
	}

	/**
	 * --------------------- LINK sfoglio_click_thumb
	 * LA_REPUBBLICA_2013_03_31/pagina19 la metrica sarà
	 * eseguita entro max 3 secondi dal click sulla pagina
	 * LA_REPUBBLICA/REP_YYYY_MM_DD⁄pagina
	 * LA_REPUBBLICA/REP_2013_04_01⁄pagina19 tutti e tre i campi del box contestuale
	 * [ck1..12]: la metrica passerà id_edizioneagganciata_id_edizione
	 * LA_REPUBBLICA_2013_04_01 e pagina19
	 *  [cs1..23] [cs13]: smartphone
	 */
	public static void sfoglio_click_thumb(String testata, String edition, String issue, String pagina) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("sfoglio_contenuti_pagina_click") != null) {
			send(replaceApp(EConfig.valConfig.get("sfoglio_contenuti_pagina_click")).replaceAll("TESTATA", toSlug(testata)).replaceAll("EDITION", toSlug(edition)).replaceAll("ISSUE", toSlug(issue)).replaceAll("PAGINA", toSlug(pagina)));
		}
	}

	/**
	 * --------------------- LINK sfoglio_click_thumb_section
	 * LA_REPUBBLICA_2013_03_31/prima
	 */
	public static void sfoglio_click_thumb_section(String testata, String edition, String issue, String section) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("sfoglio_contenuti_section_click") != null) {
			send(replaceApp(EConfig.valConfig.get("sfoglio_contenuti_section_click")).replaceAll("TESTATA", toSlug(testata)).replaceAll("EDITION", toSlug(edition)).replaceAll("ISSUE", toSlug(issue)).replaceAll("SECTION", toSlug(section)));
		}
	}

	/**
	 * --------------------- LINK sfoglio_artdigitale_open
	 */
	public static void sfoglio_artdigitale_open(String section, String idArticolo, String pagina, String testata, String edizione, String data) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("sfoglio_artdigitale_open") != null) {
			String link = EConfig.valConfig.get("sfoglio_artdigitale_open");
			if (link != null) {
				// A null pagina becomes the text "null" through the concatenation, so "null" ends
				// up in the link rather than an empty value.
				link = replaceDatiTimone(replaceApp(link), testata, edizione, data).replaceAll("SECTION", toSlug(section)).replaceAll("IDARTICOLO", toSlug(idArticolo)).replaceAll("PAGINA", toSlug("" + pagina));
				// The flag is cleared before sending, so it marks exactly one article open, even
				// if send then drops the event. The push ck7 from startFromPush can also be added
				// by send.
				if(pushOpenArticle){
					pushOpenArticle = false;
					Map<String, String> hash = new LinkedHashMap<String, String>();
					hash.put("ck7", "push");
					send(link, hash);
				}else {
					send(link);
				}
			}
		}
	}

	/**
	 * --------------------- LINK sfoglio_artdigitale_save
	 */
	public static void sfoglio_artdigitale_save(String section, String idArticolo, String pagina, String testata, String edizione, String data) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("sfoglio_artdigitale_save") != null) {
			String link = EConfig.valConfig.get("sfoglio_artdigitale_save");
			if (link != null) {
				// Here replaceApp runs after the timone placeholders, unlike in
				// sfoglio_artdigitale_open. Since toSlug lowercases every inserted value, both orders
				// give the same link.
				send(replaceApp(replaceDatiTimone(link, testata, edizione, data)).replaceAll("SECTION", toSlug(section)).replaceAll("IDARTICOLO", toSlug(idArticolo)).replaceAll("PAGINA", toSlug("" + pagina)));
			}
		}
	}

	/**
	 * --------------------- LINK sfoglio_arti_dig_close
	 */

	public static void sfoglio_arti_dig_close(String testata, String edition, String issue, String page, String resource, String idRisorsa) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("sfoglio_artdigitale_close") != null) {
			send(replaceApp(EConfig.valConfig.get("sfoglio_artdigitale_close")).replaceAll("TESTATA", toSlug(testata)).replaceAll("EDITION", toSlug(edition)).replaceAll("ISSUE", toSlug(issue)).replaceAll("PAGINA", toSlug(page)).replaceAll("SECTION", toSlug(resource)).replaceAll("IDARTICOLO", toSlug(idRisorsa)));
		}
	}

	/**
	 * --------------------- LINK sfoglio_media_photogallery_open. Va
	 * aggiunto....Entrata in timone di sezione
	 * LA_REPUBBLICA⁄REP_2013_03_30_prima, . Entrata in timone
	 * di pagina
	 * LA_REPUBBLICA⁄REP_2013_03_30/prima/pagina1 .. media
	 */
	public static void sfoglio_media_photogallery_open(String resource, int page, String testata, String edizione, String data, String section) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("sfoglio_media_photogallery_open") != null) {
			String link = EConfig.valConfig.get("sfoglio_media_photogallery_open");
			if (link != null) {
				// IDMEDIA takes resource as given, and PAGINA gets the decimal digits of page.
				send(replaceApp(replaceDatiTimone(link, testata, edizione, data)).replaceAll("SECTION", toSlug(section)).replaceAll("IDMEDIA", resource).replaceAll("PAGINA", "" + page));
			}
		}
	}

	/**
	 * --------------------- LINK sfoglio_media_video_open Va aggiunto
	 */
	public static void sfoglio_media_video_open(String resource, int page, String testata, String edizione, String data, String section) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("sfoglio_media_video_open") != null) {
			String link = EConfig.valConfig.get("sfoglio_media_video_open");
			if (link != null) {
				send(replaceApp(replaceDatiTimone(link, testata, edizione, data)).replaceAll("SECTION", toSlug(section)).replaceAll("IDMEDIA", resource).replaceAll("PAGINA", "" + page));
			}
		}
	}

	/**
	 * --------------------- LINK sfoglio_media_link_open Va aggiunto
	 */
	public static void sfoglio_media_link_open(String resource, int page, String testata, String edizione, String data, String section) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("sfoglio_media_link_open") != null) {
			String link = EConfig.valConfig.get("sfoglio_media_link_open");
			if (link != null) {
				send(replaceApp(replaceDatiTimone(link, testata, edizione, data)).replaceAll("SECTION", toSlug(section)).replaceAll("IDMEDIA", resource).replaceAll("PAGINA", "" + page));
			}
		}
	}

	/**
	 * --------------------- LINK sfoglio_cerca_open
	 * LA_REPUBBLICA_2013_04_01
	 */
	public static void sfoglio_cerca_open(String testata, String edizione, String data) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("sfoglio_cerca_open") != null) {
			String link = EConfig.valConfig.get("sfoglio_cerca_open");
			if (link != null) {
				send(replaceDatiTimone(replaceApp(link), testata, edizione, data));
			}
		}
	}

	/**
	 * --------------------- LINK sfoglio_cerca_search Resource con stringa di
	 * ricerca inserita
	 * LA_REPUBBLICA_2013_04_01/leggerescursioniati
	 * LA_REPUBBLICA_2013_04_01/algido
	 */
	public static void sfoglio_cerca_search(String testata, String edizione, String data) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("sfoglio_cerca_search") != null) {
			String link = EConfig.valConfig.get("sfoglio_cerca_search");
			if (link != null) {
				send(replaceDatiTimone(replaceApp(link), testata, edizione, data));
			}
		}
	}

	/**
	 * --------------------- LINK sfoglio_cerca_click
	 * [ck1..23]:id_elementoagganciato e id [ck13]:
	 * PLACEHOLDER__CHIAVE__DIRICERCA LA_REPUBBLICA_2013_04_01⁄r
	 * isultati⁄
	 * PLACEHOLDER__CHIAVE__DIRICERCA:risultati__tuttilicolori
	 * OPPURE LA_REPUBBLICA_2013_04_01⁄risultati⁄8
	 */
	public static void sfoglio_cerca_click(String section, String pagina, String testata, String edizione, String data, String keywords) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("sfoglio_cerca_click") != null) {
			String link = EConfig.valConfig.get("sfoglio_cerca_click");
			if (link != null) {
				link = replaceDatiTimone(replaceApp(link), testata, edizione, data).replaceAll("SECTION", toSlug(section)).replaceAll("PAGINA", "" + pagina);

				Map<String, String> hash = new LinkedHashMap<String, String>();
				// The search keywords go into ck13 as passed, not normalised by toSlug. send's
				// defaults never set ck13, so this value always reaches the tracker.
				hash.put("ck13", keywords);
				send(link, hash);

			}
		}
	}

	/**
	 * To improve analyze of users
	 * 
	 * Da aggiungere lettura_bookmark in aggiunta al subset esistente al
	 * click(tap) del bookmark per l'areas per un/i id come sotto
	 * LA_REPUBBLICA_2015_06_26/prima/pagina7/bookmark_02/08
	 * LA_REPUBBLICA_2015_06_26/prima/pagina5/bookmark_02/02/
	 * contenuti/ NB: la metrica per i bookmark non avrà identificativo di pagina o
	 * sezione (sempre vuoto)
	 */
	public static void sfoglio_bookmark(String testata, String edizione, String data, String pagina) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("sfoglio_bookmark_click") != null) {
			// EDITION is filled from edizione and ISSUE from data, matching the timone helpers.
			send(replaceApp(EConfig.valConfig.get("sfoglio_bookmark_click")).replaceAll("TESTATA", toSlug(testata)).replaceAll("EDITION", toSlug(edizione)).replaceAll("ISSUE", toSlug(data)).replaceAll("PAGINA", toSlug(pagina)));
		}
	}

	/**
	 * To improve analyze of users
	 * 
	 * Da aggiungere anche la lettura_share per apertura share modulo inoltro
	 * sharing secondo metrica def sotto
	 * LA_REPUBBLICA_2015_06_26/mondo/pagina21/articolo_migran
	 * ti/02/contenuti/lettura_share
	 */

	public static void sfoglio_arti_dig_share_mail(String testata, String edition, String issue, String page, String resource, String idRisorsa) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("sfoglio_artdigitale_share") != null) {
			send(replaceApp(EConfig.valConfig.get("sfoglio_artdigitale_share")).replaceAll("TESTATA", toSlug(testata)).replaceAll("EDITION", toSlug(edition)).replaceAll("ISSUE", toSlug(issue)).replaceAll("PAGINA", toSlug(page)).replaceAll("SECTION", toSlug(resource)).replaceAll("IDARTICOLO", toSlug(idRisorsa)));
		}
	}

	/**
	 * To improve analyze of users
	 * 
	 * Lettura_textsize in aggiunta al subset esistente al tap del pulsante typo per
	 * l'areas legata al contenuto (articolo/audiohtml variano gli id risorse)
	 * LA_REPUBBLICA_2015_06_26/mondo/pagina20/articolo_superl
	 * avoro_aumenta/02/contenuti/lettura_textsize
	 */
	public static void sfoglio_arti_dig_textsize(String testata, String edition, String issue, String page, String resource, String idRisorsa) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("sfoglio_artdigitale_size") != null) {
			send(replaceApp(EConfig.valConfig.get("sfoglio_artdigitale_size")).replaceAll("TESTATA", toSlug(testata)).replaceAll("EDITION", toSlug(edition)).replaceAll("ISSUE", toSlug(issue)).replaceAll("PAGINA", toSlug(page)).replaceAll("SECTION", toSlug(resource)).replaceAll("IDARTICOLO", toSlug(idRisorsa)));
		}
	}

	/**
	 * ---------------------- LINK sfoglio_open_adv_interstitial al tap sull'adv
	 * interstiziale e la kw sarà:
	 */
	public static void sfoglio_open_adv_interstitial(String testata, String edition, String issue) {
		// Reads the same sfoglio_advinter_open template as sfoglio_advinter_open and fills the
		// same three placeholders, so both produce identical links for the same arguments.
		if (EConfig.valConfig != null && EConfig.valConfig.get("sfoglio_advinter_open") != null) {
			send(replaceApp(EConfig.valConfig.get("sfoglio_advinter_open")).replaceAll("TESTATA", toSlug(testata)).replaceAll("EDITION", toSlug(edition)).replaceAll("ISSUE", toSlug(issue)));
		}
	}

	/**
	 * ---------------------- LINK sfoglio_click_adv_interstitial al tap sull'adv
	 * interstiziale e la kw sarà
	 */
	public static void sfoglio_click_adv_interstitial(String testata, String edition, String issue) {
		// Shares the sfoglio_advinter_click template with sfoglio_advinter_click in the same way.
		if (EConfig.valConfig != null && EConfig.valConfig.get("sfoglio_advinter_click") != null) {
			send(replaceApp(EConfig.valConfig.get("sfoglio_advinter_click")).replaceAll("TESTATA", toSlug(testata)).replaceAll("EDITION", toSlug(edition)).replaceAll("ISSUE", toSlug(issue)));
		}
	}

	/*
	 * GUI POPUP SUBSCRIPTION ON
	 */
	public static void sfoglio_advpopup_open(String testata, String edizione, String data) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("sfoglio_advpopup_open") != null) {
			String link = EConfig.valConfig.get("sfoglio_advpopup_open");
			if (link != null) {
				send(replaceDatiTimone(replaceApp(link), testata, edizione, data));
			}
		}
	}

	/*
	 * GUI POPUP SUBSCRIPTION CLICK
	 */
	public static void sfoglio_advpopup_click(String testata, String edizione, String data) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("sfoglio_advpopup_click") != null) {
			String link = EConfig.valConfig.get("sfoglio_advpopup_click");
			if (link != null) {
				send(replaceDatiTimone(replaceApp(link), testata, edizione, data));
			}
		}
	}

	/*
	 * GUI INTERSTITIAL SUBSCRIPTION BAR ON
	 */
	public static void sfoglio_advinter_open(String testata, String edizione, String data) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("sfoglio_advinter_open") != null) {
			String link = EConfig.valConfig.get("sfoglio_advinter_open");
			if (link != null) {
				send(replaceDatiTimone(replaceApp(link), testata, edizione, data));
			}
		}
	}

	/*
	 * GUI INTERSTITIAL SUBSCRIPTION BAR CLICK
	 */
	public static void sfoglio_advinter_click(String testata, String edizione, String data) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("sfoglio_advinter_click") != null) {
			String link = EConfig.valConfig.get("sfoglio_advinter_click");
			if (link != null) {
				send(replaceDatiTimone(replaceApp(link), testata, edizione, data));
			}
		}
	}

	/*
	 * GUI FLIP ADV ON
	 */
	public static void sfoglio_advflip_open(String testata, String edizione, String data) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("sfoglio_advflip_open") != null) {
			String link = EConfig.valConfig.get("sfoglio_advflip_open");
			if (link != null) {
				send(replaceDatiTimone(replaceApp(link), testata, edizione, data));
			}
		}
	}

	/*
	 * GUI FLIP ADV CLICK
	 */
	public static void sfoglio_advflip_click(String testata, String edizione, String data) {
		if (EConfig.valConfig != null && EConfig.valConfig.get("sfoglio_advflip_click") != null) {
			String link = EConfig.valConfig.get("sfoglio_advflip_click");
			if (link != null) {
				send(replaceDatiTimone(replaceApp(link), testata, edizione, data));
			}
		}
	}

	/*
	 * SEND EVENT TRACK
	 */
	private static void send(String action) {
		send(action, null);
	}

	/**
	 * Builds the parameters in a fixed order: device defaults first, then the caller's entries,
	 * which replace any default with the same key, then ck10 and the push marker, which always
	 * override the caller. A NullPointerException or JSONException anywhere in here drops the
	 * whole event after printing the stack trace.
	 */
	private static void send(String action, Map<String, String> hash) {
		try {

			// LinkedHashMap keeps insertion order for the logged parameters. A key replaced later
			// keeps its first position.
			Map<String, String> hashValues = new LinkedHashMap<String, String>();

			String conn = Connectivity.getConnection(activity.getApplicationContext());
            String orientation = "portrait";
            // Any orientation other than landscape, including undefined, is reported as portrait.
            if(isLandScape())
            	orientation = "landscape";

			hashValues.put("cs1", "nd");
			hashValues.put("cs2", "nd");
			hashValues.put("cs7", getDeviceName());
			hashValues.put("cs8", "" + Build.VERSION.RELEASE);
			hashValues.put("cs9", getCurrentOperatorMobile(activity));

            hashValues.put("ck11",conn);
			hashValues.put("ck12",orientation);
			
            if (hash != null)
				hashValues.putAll(hash);

			String profile_id = null;
			boolean abbonato = false;
			if (jsonLogin != null) {
				if (jsonLogin.has("profile")) {
					if (jsonLogin.getJSONObject("profile").has("profile_id")) {
						String tmp = jsonLogin.getJSONObject("profile").getString("profile_id");
						// An empty profile_id counts as not logged in, the same as a missing one.
						if (tmp != null && tmp.length() > 0)
							profile_id = tmp;
					}
				}

				// JSONObject.getBoolean accepts a boolean or the strings "true" and "false". Any
				// other value throws JSONException, and then the whole event is dropped, not only
				// ck10.
				if (jsonLogin.has("authorization")) {
					if (jsonLogin.getBoolean("authorization"))
						abbonato = jsonLogin.getBoolean("authorization");
				}
			}
			// Four values from two facts: a non-empty profile_id means logged in, and an
			// authorization of true means subscribed. Example: authorization true and profile_id
			// "42" give "loggato_abbonato"; a null login gives "nonloggato_nonabbonato".
			hashValues.put("ck10", abbonato ? (profile_id == null ? "nonloggato_abbonato" : "loggato_abbonato") : (profile_id == null ? "nonloggato_nonabbonato" : "loggato_nonabbonato"));

			// One-shot flag, cleared by the first send that gets this far. A send that fails
			// earlier leaves it set, so the next successful event carries ck7=push instead.
			if (startFromPush) {
				hashValues.put("ck7", "push");
				startFromPush = false;
			}

			String name = activity.getPackageName();

			// activityStart is repeated with the stored activity before every action, not only in
			// startSession.
			Caldalin.activityStart(activity);
			Caldalin.trackAction(name, action, hashValues);
			Log.e("Caldalin -----------> ", action);
			Log.w("Caldalin params-----> ", hashValues.toString());

		} catch (NullPointerException n) {
			n.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	public static boolean isLandScape() {
		 return (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }
	
	/**
	 * Every character outside ASCII letters and digits becomes "_", then the result is lowercased.
	 * For example, "La Repubblica/Sardegna" gives "la_repubblica_sardegna" and "città" gives
	 * "citt_". Null gives "". The output never contains "$" or "\", so it can go straight into
	 * replaceAll as a replacement string.
	 */
	public static String toSlug(String str) {
		if (str == null)
			return "";
		return str.replaceAll("[^A-Za-z0-9]", "_").trim().toLowerCase(Locale.getDefault());
	}

	/**
	 * "arretrati" and "archivio" are returned unchanged. Otherwise EConfig.jsonSection is read as
	 * a map from section name to an array of testate, and the section holding testata is returned,
	 * with "allegati_e_album" as the default. The loop does not stop at a match, so when testata
	 * appears under several sections the last one visited wins. testata must not be null.
	 */
	private static String getSezioneTestate(String testata) {
		if (testata.equals("arretrati") || testata.equals("archivio"))
			return testata;

		String sezione = "allegati_e_album";

		if (EConfig.jsonSection != null) {
			JSONArray arrName = EConfig.jsonSection.names();
			for (int j = 0; j < arrName.length(); j++) {
				// A malformed entry skips only that section; the search goes on with the next
				// name.
				try {
					JSONArray jarray = EConfig.jsonSection.getJSONArray(arrName.get(j).toString());
					if (jarray != null) {
						for (int i = 0; i < jarray.length(); i++) {
							if (jarray.get(i).toString().equals(testata))
								sezione = arrName.get(j).toString();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return sezione;
	}

	private static String getCurrentOperatorMobile(Activity acivity) {
		TelephonyManager manager = (TelephonyManager) acivity.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getNetworkOperatorName();
	}

	/**
	 * Avoids repeating the manufacturer when the model already starts with it. The check is
	 * case-sensitive: manufacturer "samsung" with model "SM-G900F" gives "Samsung SM-G900F".
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		}
		// Returned with HTC in capitals, because capitalize would only raise the first letter of
		// "htc" and give "Htc".
		if (manufacturer.equalsIgnoreCase("HTC")) {
			return "HTC " + model;
		}
		return capitalize(manufacturer) + " " + model;
	}

	/**
	 * Uppercases the first letter of each whitespace-separated word and keeps every other
	 * character as it is. Non-letters before a word's first letter keep the flag set, so "1st
	 * phone" gives "1St Phone". Null or empty input is returned unchanged.
	 */
	private static String capitalize(String s) {
		if (TextUtils.isEmpty(s)) {
			return s;
		}
		char[] arr = s.toCharArray();
		boolean capitalizeNext = true;
		String phrase = "";
		for (char c : arr) {
			if (capitalizeNext && Character.isLetter(c)) {
				phrase += Character.toUpperCase(c);
				capitalizeNext = false;
				continue;
			} else if (Character.isWhitespace(c)) {
				capitalizeNext = true;
			}
			phrase += c;
		}
		return phrase;
	}

}
