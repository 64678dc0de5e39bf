package com.parse;

/**
 * Parse keeps its set-up in static fields, which live as long as the JVM; on a phone they live as
 * long as the app's process. Tests that start the app "fresh" drop them first.
 */
public class ParseProcess {

	public static void end() {
		Parse.eventuallyQueue = null;
		ParseCorePlugins.getInstance().reset();
		ParsePlugins.reset();
	}

	public static String applicationId() {
		return ParsePlugins.get().applicationId();
	}

	public static String clientKey() {
		return ParsePlugins.get().clientKey();
	}

	/** What the push service's registration leaves on the installation. */
	public static void pushToken(String token) {
		ParseInstallation.getCurrentInstallation().setDeviceToken(token);
	}
}
