package it.milato.caldalin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * State of the device network.
 */
public class Connectivity {

	/**
	 * True when there is an active, connected network (WIFI or mobile).
	 */
	public static boolean isConnected(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * Kind of the active connection: "wifi", "mobile" (or the type name of another network), or
	 * "offline" when none is connected.
	 */
	public static String getConnection(Context context) {
		NetworkInfo info = getNetworkInfo(context);

		if (info == null || !info.isConnected())
			return "offline";

		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return "wifi";

		if (info.getType() == ConnectivityManager.TYPE_MOBILE)
			return "mobile";

		return info.getTypeName().toLowerCase(Locale.ENGLISH);
	}

	private static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

}
