/*
 * Builds page-view events for the KruxEventAggregator from the Krux SDK. Each tracking call first
 * reloads the login state from the given JSON into static fields. It then fills a Bundle of page
 * attributes and sends it together with a second Bundle of user attributes derived from that
 * state. trackPage also looks up the newspaper code in the section map held by EConfig.jsonSection
 * to choose the reported newspaper and publication frequency. The login fields are overwritten at
 * the start of every call, so the user attributes reflect the login object passed to the current
 * call.
 */
package it.taldalor.utility.krux;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.krux.androidsdk.aggregator.KruxEventAggregator;

import it.taldalor.utility.Utility;
import it.milato.caldalin.EConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class KruxHandler {
    public static final String CONFIG_ID = "YOUR_KRUX_CONFIG_ID";
    private static final String PAGE_NAME = "repubblicaplus";
    /**
     * Advertising identifier stored by setIdfa; while it is null no hashed_id attribute is sent.
     */
    private static String identifierForAdvertising = null;
    /**
     * Login state written by parseJsonLogin and read by getUserAttributes; it is reset to empty
     * and false at the start of every tracking call.
     */
    private static String userHashID = "";
    private static boolean user_subscribed_premium = false;

    public static void setIdfa(String identifier){
        identifierForAdvertising = identifier;
    }

    public static void trackEventAppOpen(boolean isOpenDaPush, boolean isAppOnResume, JSONObject loginJSONObject){
        parseJsonLogin(loginJSONObject);
        String openType = "open_app";
        // The two flags choose one of four labels: for example, a push open while resuming gives
        // push_resume_app, and with both flags false the label stays open_app.
        if(isOpenDaPush   && isAppOnResume) openType ="push_resume_app";
        if(isOpenDaPush   && !isAppOnResume) openType ="push_open_app";
        if(!isOpenDaPush  && isAppOnResume) openType ="resume_app";
        Bundle bundle = new Bundle();
        bundle.putString("app_open", openType); /* [open_app,push_open_app,resume_app,push_resume_app] */
        bundle.putString("app_device_type", "phone");
        KruxEventAggregator.trackPageView(PAGE_NAME, bundle, getUserAttributes());
    }

    public static void trackPage(KruxPageType pageType, String pubdate, String newspaperCode, String edition, String cluster, Integer pagenumber, JSONObject loginJSONObject){
        parseJsonLogin(loginJSONObject);

        String pubYear = "";
        String pubMonth = "";
        String pubDay = "";
        String frequencyOfPublication = "unknown";

        // Only an eight-character date is split, as characters 0-3, 4-5 and 6-7 for year, month
        // and day; any other length leaves all three empty.
        if (pubdate.length()== 8) {
            pubYear = pubdate.substring(0,4);
            pubMonth = pubdate.substring(4,6);
            pubDay = pubdate.substring(6,8);
        }

        //controllo se ho un app_section-cluster per i giornali reali
        JSONObject jsonSection = EConfig.jsonSection;
        HashMap<String, ArrayList<String>> sectionsWeekHashMap = null;
        // If EConfig.jsonSection is null, toString throws the NullPointerException caught here,
        // the map stays null and the section lookup is skipped.
        try {
            sectionsWeekHashMap = new Gson().fromJson(jsonSection.toString(),
                    new TypeToken<HashMap<String, ArrayList<String>>>() {
                    }.getType());
        }catch (NullPointerException exception){}
        String foundSezione = null;
        if(sectionsWeekHashMap!=null){
            // Each key names a section holding a list of newspaper codes, which are compared
            // ignoring case; break only leaves the code list, so the scan goes on through the
            // remaining keys.
            for (String key : sectionsWeekHashMap.keySet()) {
                ArrayList<String> codes = sectionsWeekHashMap.get(key);
                if (codes.size() > 0) {
                    for (String code : codes) {
                        if (newspaperCode.equalsIgnoreCase(code)) {
                            foundSezione = key;
                            break;
                        }
                    }
                }
            }
        }
        String appNewspaper = newspaperCode;
        // A code listed under locali is reported as LOC with daily frequency, and one under
        // nazionale keeps its code but becomes daily; any other section leaves the frequency
        // unknown.
        if(foundSezione != null){ //sezioni reali
            if(foundSezione.equals("locali")){
                frequencyOfPublication ="daily";
                appNewspaper = "LOC";
            }
            if(foundSezione.equals("nazionale")) {
                frequencyOfPublication ="daily";
            }
        }
        // These fixed codes are checked after the section lookup and override it, so ALB reports
        // unknown even when its section had set daily.
        if (newspaperCode.equals("ALB")){
            frequencyOfPublication ="unknown";
        }else if(newspaperCode.equals("RSE")) {
            frequencyOfPublication="daily";
        }else if(newspaperCode.equals("DRE") ||
                newspaperCode.equals("VEN") ||
                newspaperCode.equals("AFF") ||
                newspaperCode.equals("NYT")
                ) {
            frequencyOfPublication="weekly";
        }
        // evito cluster vuoti
        if (cluster == null){
            cluster = "no cluster";
        } else {
            try {
                cluster = Html.fromHtml(cluster).toString();
            }catch (Exception e){}
        }
        // Also catches clusters that were empty to begin with or became empty once markup was
        // stripped.
        if (cluster.length() == 0){
            cluster = "no cluster";
        }
        Bundle bundle = new Bundle();
        bundle.putString("app_device_type", "phone");
        bundle.putString("pagetype", pageType.getPageType()); //[dettaglio_articolo_carta,dettaglio_video,dettaglio_foto,homepage]
        bundle.putString("pubyear", pubYear); /* YYYY */
        bundle.putString("pubmonth", pubMonth); /* MM */
        bundle.putString("pubday", pubDay); /* DD */
        bundle.putString("app_newspaper", appNewspaper); /* CODICE EDIZIONE */ //ALB
        bundle.putString("app_edition", edition); /* Titolo Edizione */
        bundle.putString("app_section-cluster", cluster);
        bundle.putInt("app_pagenumber", pagenumber);

        bundle.putString("app_publication_frequency", frequencyOfPublication);

        Log.v("KRUX", bundle.toString());
        KruxEventAggregator.trackPageView(PAGE_NAME, bundle, getUserAttributes());
    }

    /**
     * A non-empty hash id marks the user as logged in and is sent as wt_logged_user. The
     * authorization flag is then split by login state: premium with no hash id counts as a premium
     * device, premium with a hash id as a premium user, and never both at once.
     */
    private static Bundle getUserAttributes(){
        Bundle bundle = new Bundle();
        if(!userHashID.isEmpty()) {
            bundle.putString("wt_logged_user", userHashID);
            bundle.putString("loggedin", "yes");
        }else {
            bundle.putString("loggedin", "no");
        }
        bundle.putString("wt_logged_service", "premium");
        boolean isPremiumDevice = false;
        boolean isPremiumUser = false;
        if(user_subscribed_premium){
            if (userHashID.isEmpty()) {
                isPremiumDevice = true;
            } else {
                isPremiumUser = true;
            }
        }
        bundle.putString("app_premium_device", (isPremiumDevice ? "yes" : "no")); //[yes, no]
        bundle.putString("app_premium_user", (isPremiumUser?"yes":"no")); //[yes, no]
        if(identifierForAdvertising!=null) {
            bundle.putString("hashed_id", Utility.MD5(identifierForAdvertising));
        }
        return bundle;
    }
    /**
     * State is reset first, so a null object, missing keys or a JSON error all leave an anonymous,
     * non-premium user. The two reads sit in separate try blocks, so a malformed profile does not
     * stop the authorization flag from being read. hash_id is taken only when profile exists and
     * the value is non-empty.
     */
    private static void parseJsonLogin(JSONObject loginJSONObject){
        user_subscribed_premium = false;
        userHashID = "";
        if(loginJSONObject!=null) {
            try {
                if (loginJSONObject.has("profile")
                        && loginJSONObject.getJSONObject("profile").has("hash_id")
                        && !loginJSONObject.getJSONObject("profile").getString("hash_id").isEmpty())
                {
                        userHashID = (loginJSONObject.getJSONObject("profile").getString("hash_id"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (loginJSONObject.has("authorization")) {
                    user_subscribed_premium = (loginJSONObject.getBoolean("authorization"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
