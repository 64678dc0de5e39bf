// Stand-in for the Crashlytics crash-reporting kit (not served): a kit that Fabric.with accepts; it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
