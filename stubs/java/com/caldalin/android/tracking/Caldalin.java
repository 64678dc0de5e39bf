// Stand-in for the tracking SDK behind CaldalinHandler (not served): accepts the calls and logs what it is given, sends nothing.
package com.caldalin.android.tracking;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Static setters and activity hooks; only some write their argument to Log.d under TAG, and the
 * rest ignore it.
 */
public class Caldalin {
	public static final String TAG = "Caldalin";

	public static void setServerUrl(String url) {
		Log.d(TAG, "serverUrl " + url);
	}

	public static void setTrackId(String trackId) {
		Log.d(TAG, "trackId " + trackId);
	}

	public static void setContext(Context context) {
	}

	public static void setLoggingEnabled(boolean enabled) {
	}

	public static void setOptedOut(boolean optedOut) {
		Log.d(TAG, "optedOut " + optedOut);
	}

	public static void setSamplingRate(int rate) {
	}

	public static void setSendDelay(int millis) {
	}

	public static void activityStart(Activity activity) {
		Log.d(TAG, "activityStart " + activity);
	}

	public static void activityStop(Activity activity) {
		Log.d(TAG, "activityStop " + activity);
	}

	public static void trackAction(String name, String action, Map<String, String> values) {
		Log.d(TAG, "trackAction " + name + " " + action + " " + values);
	}
}
