/*
 * Wraps android.util.Log behind one static switch. Each method passes its tag and message to the
 * matching Log call only while logging is enabled. Logging stays enabled until setEnableLog(false)
 * is called.
 */
package it.taldalor.utility;

import android.util.Log;

public class DSLog {

	/**
	 * Shared by all callers, so changing it affects every later log call in the process.
	 */
	private static boolean LOG_ENABLED = true;
	
	public static void setEnableLog (boolean setStatus) {
		LOG_ENABLED = setStatus;
	}
	
	public static void d (String tag,String message) {
		if (LOG_ENABLED) {
			Log.d(tag, message);
		}
	}

	public static void e (String tag,String message) {
		if (LOG_ENABLED) {
			Log.e(tag, message);
		}
	}

	public static void w (String tag,String message) {
		if (LOG_ENABLED) {
			Log.w(tag, message);
		}
	}

	public static void i (String tag,String message) {
		if (LOG_ENABLED) {
			Log.i(tag, message);
		}
	}

	public static void v (String tag,String message) {
		if (LOG_ENABLED) {
			Log.v(tag, message);
		}
	}

	public static void wtf (String tag,String message) {
		if (LOG_ENABLED) {
			Log.wtf(tag, message);
		}
	}
}
