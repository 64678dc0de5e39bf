package it.milato.repubblica.sfoglio.andr.Utility;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network and formatting helpers of the app. The network calls are synchronous: call them off the
 * main thread.
 */
public class Utility {

	private static final int TIMEOUT = 15000;

	/**
	 * GET of url, parsed as a JSON object. Null when the download fails.
	 */
	public static JSONObject getJSONObjectFromUrl(String url, Context context) throws JSONException {
		String body = download(url);

		if (body == null)
			return null;

		return new JSONObject(body);
	}

	/**
	 * GET of url, parsed as a JSON array. Null when the download fails or the body is not a JSON
	 * array.
	 */
	public static JSONArray getJSONArrayFromUrl(String url, Context context) {
		String body = download(url);

		if (body == null)
			return null;

		try {
			return new JSONArray(body);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * GET of url as text: [0] "OK" and [1] the body, or [0] "KO" and [1] "".
	 */
	public static String[] getStringXML(String url) {
		String body = download(url);

		if (body == null)
			return new String[] { "KO", "" };

		return new String[] { "OK", body };
	}

	/**
	 * Body of a GET as UTF-8 text; null on any error or on a status other than 2xx.
	 */
	private static String download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("GET");

			int code = connection.getResponseCode();
			if (code < 200 || code >= 300)
				return null;

			InputStream is = connection.getInputStream();
			try {
				return it.taldalor.utility.FileUtility.readStream(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Id of the device time zone, e.g. "Europe/Rome".
	 */
	public static String getTimeZone() {
		return TimeZone.getDefault().getID();
	}

	/**
	 * Date of an issue from its dttm ("yyyy-MM-dd HH:mm:ss"), e.g. "12 marzo 2016".
	 */
	public static String getDataIssue(String dttm) throws ParseException {
		SimpleDateFormat src = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALIAN);
		SimpleDateFormat dst = new SimpleDateFormat("dd MMMM yyyy", Locale.ITALIAN);

		Date data = src.parse(dttm);
		return dst.format(data);
	}

	/**
	 * Date of an issue from its code (yyyyMMdd), e.g. "20160312" -> "12 marzo 2016".
	 */
	public static String getDataFromIssue(String issue) throws ParseException {
		SimpleDateFormat src = new SimpleDateFormat("yyyyMMdd", Locale.ITALIAN);
		SimpleDateFormat dst = new SimpleDateFormat("dd MMMM yyyy", Locale.ITALIAN);

		Date data = src.parse(issue);
		return dst.format(data);
	}

	/**
	 * Publication date of an article ("yyyy-MM-dd HH:mm:ss"), e.g. "12 marzo 2016 - 08:30".
	 */
	public static String getData(String data) throws ParseException {
		SimpleDateFormat src = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALIAN);
		SimpleDateFormat dst = new SimpleDateFormat("dd MMMM yyyy - HH:mm", Locale.ITALIAN);

		return dst.format(src.parse(data));
	}

}
