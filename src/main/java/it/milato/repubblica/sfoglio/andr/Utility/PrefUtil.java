/*
 * Wraps a private shared-preferences file that stores a Parse server string. init must run before
 * getInstance, which otherwise returns null. Later init calls keep the first instance. The getter
 * returns an empty string when the value is unset, and the setter writes asynchronously through
 * apply.
 */
package it.milato.repubblica.sfoglio.andr.Utility;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {

	private final static String PREF_FILE = "RepubblicaSmartphonePrefs";
	private final static String PREF_PARSE_SERVER = "PrefUtil.PREF_PARSE_SERVER";

	private SharedPreferences prefs;
	private static PrefUtil instance;

	public static void init(Context context) {
		if (instance == null) {
			instance = new PrefUtil(context);
		}
	}

	public static PrefUtil getInstance() {
		return instance;
	}

	private PrefUtil(Context context) {
		prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
	}

	// getters
	public String getParseServer() {
		return prefs.getString(PREF_PARSE_SERVER, "");
	}

	// setters
	public void setParseServer(String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREF_PARSE_SERVER, value);
		editor.apply();
	}

}
