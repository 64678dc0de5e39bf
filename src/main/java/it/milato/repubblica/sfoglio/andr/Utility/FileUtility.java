/*
 * Builds the app's data folder path: the data directory, then "/data/", the package name and a
 * trailing slash.
 */
package it.milato.repubblica.sfoglio.andr.Utility;

import android.app.Activity;
import android.os.Environment;

public class FileUtility {

	public static String getApplicationFolder(Activity context) {
		return Environment.getDataDirectory() + "/data/" + context.getApplicationContext().getPackageName() + "/";
	}

}
