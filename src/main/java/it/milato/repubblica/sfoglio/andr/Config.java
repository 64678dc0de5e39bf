/*
 * Builds the addresses of the four API lists that the app reads. Each list has its own template,
 * and all the templates share one root and differ only in the act parameter. Every getter fills
 * the template's app placeholders with this package's name and version through replaceApp, so it
 * returns a new string on each call.
 */
package it.milato.repubblica.sfoglio.andr;

import android.content.Context;

import it.milato.repubblica.sfoglio.andr.Utility.Utility;

/**
 * Addresses of the lists read at start-up.
 */
public class Config {

	private static final String ROOT_API = "https://newspaper-host.example/edition/scripts/hydra/api.php?";

	private static final String URL_SERVICES = ROOT_API + "act=services&appname=@APPNAME&appversion=@APPVERSION";
	private static final String URL_NEWSSTAND = ROOT_API + "act=newsstand&appname=@APPNAME&appversion=@APPVERSION";
	private static final String URL_ARCHIVE = ROOT_API + "act=archive&appname=@APPNAME&appversion=@APPVERSION";
	private static final String URL_NEWS = ROOT_API + "act=news&appname=@APPNAME&appversion=@APPVERSION";

	/** {"service":[...]} */
	public static String getUrlApiServices(Context context) {
		return replaceApp(URL_SERVICES, context);
	}

	/** {"newsstand":[...]} */
	public static String getUrlApiNewsstand(Context context) {
		return replaceApp(URL_NEWSSTAND, context);
	}

	/** {"archive":[...]} */
	public static String getUrlApiArchive(Context context) {
		return replaceApp(URL_ARCHIVE, context);
	}

	/** {"news":[...]} */
	public static String getUrlApiNews(Context context) {
		return replaceApp(URL_NEWS, context);
	}

	/**
	 * The values are put in as they are, without URL encoding. getAppVersion returns "" when the
	 * package info cannot be found, so the address then ends in "appversion=".
	 */
	private static String replaceApp(String url, Context context) {
		return url.replace("@APPNAME", context.getPackageName())
				.replace("@APPVERSION", Utility.getAppVersion(context));
	}

}
