// Stand-in for the Krux audience SDK (not served): accepts the calls and logs what it is given, sends nothing.
package com.krux.androidsdk.aggregator;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class KruxEventAggregator {
	public static final String TAG = "KruxEventAggregator";

	public static void initialize(Context context, String configId, Object listener, boolean debug) {
		Log.d(TAG, "initialize " + configId);
	}

	public static void trackPageView(String pageName, Bundle pageAttributes, Bundle userAttributes) {
		Log.d(TAG, "trackPageView " + pageName + " page=" + pageAttributes + " user=" + userAttributes);
	}
}
