/*
 * Wraps android.util.Log debug output under the fixed tag, with a static switch that can silence
 * both log overloads; the switch is public and can also be read or changed through the
 * synchronized accessors.
 */
package com.caldalin.webtrekksdk;

import android.util.Log;

class CaldalinLogging {
    public static boolean isLogging = true;
    public static final String logTag = "CaldalinSDK";

    static void log(String message) {
        if (isLogging) {
            Log.d(logTag, message);
        }
    }

    /**
     * Passing the throwable makes Log append its stack trace after the message.
     */
    static void log(String message, Throwable throwable) {
        if (isLogging) {
            Log.d(logTag, message, throwable);
        }
    }

    public static synchronized boolean isLogging() {
        return isLogging;
    }

    public static synchronized void setIsLogging(boolean isLogging) {
        CaldalinLogging.isLogging = isLogging;
    }
}
