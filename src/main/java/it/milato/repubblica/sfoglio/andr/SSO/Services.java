/*
 * Handles single sign-on calls and Parse installation setup. parseServices downloads the list of
 * service endpoints into a map keyed by service name. login, isAuthIssue and the push registration
 * read their URLs from the static Splash.items_services map. login posts a device-identity payload
 * to the sso_login URL and then hands the response to callParse. callParse copies profile and
 * subscription fields onto the cached Parse installation, saves it, and registers for push when
 * the installation holds a device token. isAuthIssue posts the same identity fields plus issue
 * data and reads back an authorization flag.
 */
package it.milato.repubblica.sfoglio.andr.SSO;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.parse.ParseInstallation;

import it.taldalor.utility.DSLog;
import it.taldalor.utility.UUIDHandler;
import it.taldalor.utility.network.NetworkUtility;
import it.milato.repubblica.sfoglio.andr.Config;
import it.milato.repubblica.sfoglio.andr.Splash;
import it.milato.repubblica.sfoglio.andr.Utility.Utility;
import it.milato.caldalin.Connectivity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Services {

	/**
	 * Filled lazily by getParseInstallationInstance. It stays null if the first lookup throws, so
	 * the next call tries again.
	 */
	private static ParseInstallation installation;

	/**
	 * Slices characters 0-4, 4-6 and 6-8 and joins them with dashes, so "12345678" becomes
	 * "1234-56-78". Characters past the eighth are dropped. Input shorter than eight characters
	 * throws StringIndexOutOfBoundsException.
	 */
	public static String issueToIssueID(String issue) {
		issue = issue.substring(0, 4) + "-" + issue.substring(4, 6) + "-" + issue.substring(6, 8);

		return issue;
	}

	/**
	 * Returns null when Parse throws during lookup. The error is only logged, so callers receive
	 * that null.
	 */
	public static ParseInstallation getParseInstallationInstance() {
		if (installation == null) {
			try {
				installation = ParseInstallation.getCurrentInstallation();
			} catch (Exception e) {
				DSLog.e("PARSE", "Errore inizializzazione Parse");
			}
		}

		return installation;
	}

	/**
	 * Returns null when the download yields no object. A missing "service" array or a missing
	 * field in any entry throws JSONException to the caller. Entries with the same name overwrite
	 * earlier ones, so the last one wins.
	 */
	public static HashMap<String, ServicesItem> parseServices(Context context) throws JSONException {

		JSONObject result = Utility.getJSONObjectFromUrl(Config.getUrlApiServices(context), context);

		if (result == null) {
			return null;
		}

		JSONArray objs = result.getJSONArray("service");

		HashMap<String, ServicesItem> services = new HashMap<String, ServicesItem>();

		for (int i = 0; i < objs.length(); i++) {
			JSONObject obj = objs.getJSONObject(i);
			String name = obj.getString("name");
			String url = obj.getString("url");
			String environment = obj.getString("environment");
			String type = obj.getString("type");

			ServicesItem serv = new ServicesItem(name, url, environment, type);

			services.put(name, serv);
		}

		return services;

	}

	/**
	 * Returns false when no sso_login URL is configured and when the request or the response
	 * parsing fails. Boolean.parseBoolean yields true only for the text "true", ignoring case; any
	 * other authorization value gives false.
	 */
	public static boolean isAuthIssue(String issue, String publicationId, Context context) {
		if (Splash.items_services != null && Splash.items_services.get("sso_login") != null && Splash.items_services.get("sso_login").getUrl() != null) {
			String sso_login_url = Splash.items_services.get("sso_login").getUrl();
			try {
				JSONObject o = new JSONObject(NetworkUtility.post(sso_login_url, Services.getJSONIssue(issue, publicationId,context)));

				return Boolean.parseBoolean(o.get("authorization").toString());
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return false;

		}

		return false;
	}

	/**
	 * The result is null when there is no sso_login entry or when the post or JSON parsing fails.
	 */
	public static JSONObject login(Context context) {

		JSONObject result = null;

		if (Splash.items_services != null && Splash.items_services.containsKey("sso_login")) {
			String sso_login_url = Splash.items_services.get("sso_login").getUrl();

			try {
				result = new JSONObject(NetworkUtility.post(sso_login_url, Services.getJSONLogin(context)));
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// Runs even when result is null, so the UUID and device detail are still saved to Parse
		// and push registration still happens.
		callParse(result, context);

		return result;

	}

	/**
	 * Copies hash_id from the profile, plus product_id, promo_id and authorization (as
	 * "subscribed") from the top level, only when a profile object is present. Without a profile,
	 * only authorization is copied. Every exception, including one from a null installation, is
	 * caught and printed.
	 */
	private static void callParse(JSONObject obj, Context context) {

		ParseInstallation installation = getParseInstallationInstance();

		try {

			if (obj != null) {

				if (obj.has("profile")) {
					JSONObject profile = obj.getJSONObject("profile");

					if (profile != null) {

						if (profile.has("hash_id")) {

							installation.put("hash_id", profile.get("hash_id"));
						}

						if (obj.has("product_id")) {

							installation.put("product_id", obj.get("product_id"));
						}

						if (obj.has("promo_id")) {

							installation.put("promo_id", obj.get("promo_id"));
						}

						if (obj.has("authorization")) {

							installation.put("subscribed", obj.get("authorization"));

						}

					}
				} else if (obj.has("authorization")) {

					installation.put("subscribed", obj.get("authorization"));

				}
			}

			installation.put("UUID", UUIDHandler.getIdentifier(context));

			installation.put("device_detail", "phone_android");
			// The save is asynchronous. The device token is then read from
			// ParseInstallation.getCurrentInstallation() rather than from the cached field.
			installation.saveInBackground();

			Object deviceToken = ParseInstallation.getCurrentInstallation().get("deviceToken");
			if (deviceToken != null) {
				registrazionePushWithToken(deviceToken.toString(), context);
			}

			DSLog.e("PARSE", "Salvo informazioni utente con UUID: " + UUIDHandler.getIdentifier(context));
			DSLog.e("PARSE", "DeviceToken: " + (deviceToken != null ? deviceToken.toString() : "nessun token"));

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Encodes the token's UTF-8 bytes with Base64.DEFAULT, which adds line breaks to the output.
	 * It then posts a payload with fixed push options and the device fields. Failures are printed,
	 * not thrown.
	 */
	private static void registrazionePushWithToken(String deviceToken, Context context) {
		JSONObject obj = new JSONObject();
		try {
			byte[] data = deviceToken.getBytes("UTF-8");
			String token_base64 = Base64.encodeToString(data, Base64.DEFAULT);

			JSONObject push_params = new JSONObject();
			push_params.put("my_news", true);
			push_params.put("sms", true);

			obj.put("app_version", it.taldalor.utility.Utility.getAppVersion(context));
			obj.put("os_version", Build.VERSION.RELEASE);
			obj.put("time_zone", Utility.getTimeZone());
			obj.put("aps_environment", "mobile");
			obj.put("app_id", "it.milato.android.sfoglio.smartphone");
			obj.put("os_name", "android");
			obj.put("dev_type", "" + Build.MANUFACTURER + "-" + Build.PRODUCT);
			obj.put("push_params", push_params);
			obj.put("token", token_base64);
			obj.put("lang", "it");
			obj.put("connection_type", Connectivity.getConnection(context));
			obj.put("hash", UUIDHandler.getHash(context, "qupzeypugqw"));
			obj.put("dev_id", UUIDHandler.getIdentifier(context));

			// Fallback endpoint when the services list has no push entry
			String registra = "https://login.newsportal.example/apngateway/registrazione";

			// Whenever the services map has an sso_push entry, its URL replaces the fallback
			// endpoint.
			if (Splash.items_services != null && Splash.items_services.containsKey("sso_push")) {
				String sso_push_url = Splash.items_services.get("sso_push").getUrl();
				registra = sso_push_url;
			}

			NetworkUtility.post(registra, obj);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the device-identity payload used by login. A JSONException is only printed, so a
	 * partly filled object may be returned.
	 */
	public static JSONObject getJSONLogin(Context context) {
		JSONObject object = new JSONObject();

		try {

			object.put("app_version", Utility.getAppVersion(context));
			object.put("os_version", Build.VERSION.RELEASE);
			object.put("time_zone", Utility.getTimeZone());
			object.put("app_id", "it.milato.android.sfoglio.smartphone");
			object.put("os_name", "Android");
			object.put("dev_id", UUIDHandler.getIdentifier(context));
			object.put("dev_type", "" + Build.MANUFACTURER + "-" + Build.PRODUCT);
			object.put("lang", "it");
			object.put("hash", UUIDHandler.getHash(context, "qupzeypugqw"));
			object.put("connection_type", it.milato.repubblica.sfoglio.andr.Utility.Connectivity.getConnection(context));

			// Adds the previous device id only when UUIDHandler reports that it differs from the
			// current one.
			if (UUIDHandler.oldUUIDisDifferent(context)) {
				object.put("old_dev_id ", UUIDHandler.getOldUUID(context));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Uses the same identity fields as getJSONLogin, plus issue_id in dashed form and
	 * publication_id. An issue shorter than eight characters throws from issueToIssueID, and that
	 * exception is not caught here.
	 */
	public static JSONObject getJSONIssue(String issue, String publicationId, Context context) {
		JSONObject object = new JSONObject();

		try {

			object.put("app_version", Utility.getAppVersion(context));
			object.put("os_version", Build.VERSION.RELEASE);
			object.put("time_zone", Utility.getTimeZone());
			object.put("app_id", "it.milato.android.sfoglio.smartphone");
			object.put("os_name", "Android");
			object.put("dev_id", UUIDHandler.getIdentifier(context));
			object.put("dev_type", "" + Build.MANUFACTURER + "-" + Build.PRODUCT);
			object.put("lang", "it");
			object.put("hash", UUIDHandler.getHash(context, "qupzeypugqw"));
			object.put("connection_type", it.milato.repubblica.sfoglio.andr.Utility.Connectivity.getConnection(context));

			object.put("issue_id", Services.issueToIssueID(issue));
			object.put("publication_id", publicationId);

			if (UUIDHandler.oldUUIDisDifferent(context)) {
				object.put("old_dev_id ", UUIDHandler.getOldUUID(context));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

}
