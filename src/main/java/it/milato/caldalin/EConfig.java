package it.milato.caldalin;

import android.app.Activity;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import it.taldalor.utility.FileUtility;

/**
 * Configuration of the statistics: the event templates (valConfig), the sections of the
 * newspapers (jsonSection) and the OS version of the device.
 */
public class EConfig {

	private static final String CONFIG_FILE = "CaldalinRepubblicaConfig.json";

	public static Map<String, String> valConfig;
	public static JSONObject jsonSection;
	public static String deviceVersion = Build.VERSION.RELEASE;

	/**
	 * Text of an asset file (UTF-8), or null when it cannot be read.
	 */
	public static String loadJSONFileFromAsset(Activity activity, String fileName) {
		return FileUtility.loadJSONFileFromAsset(activity, fileName);
	}

	/**
	 * Fills valConfig (every key of the config file) and jsonSection (its
	 * "edicola_edizioni_section" object), as Splash does when offline.
	 */
	public static void parseConfig(Activity activity) {
		try {
			JSONObject jsonObject = new JSONObject(loadJSONFileFromAsset(activity, CONFIG_FILE));

			jsonSection = new JSONObject(jsonObject.getJSONObject("edicola_edizioni_section").toString());
			valConfig = new Gson().fromJson(jsonObject.toString(), new TypeToken<HashMap<String, Object>>() {
			}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
