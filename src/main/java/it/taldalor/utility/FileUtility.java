package it.taldalor.utility;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Funzioni di utilita' per i file.
 */
public class FileUtility {

	private static final String TAG = "FileUtility";

	/**
	 * Deletes a file, or a folder with everything inside it.
	 */
	public static void deleteFileOrFolder(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFileOrFolder(child);
				}
			}
		}
		file.delete();
	}

	/**
	 * Writes content as UTF-8 to path, replacing the file.
	 */
	public static void writeStringAsFile(String content, String path) throws IOException {
		OutputStream output = new FileOutputStream(path);
		try {
			output.write(content.getBytes("UTF-8"));
		} finally {
			output.close();
		}
	}

	/**
	 * The whole file as a UTF-8 string.
	 */
	public static String readFromFile(File file) throws IOException {
		InputStream input = new FileInputStream(file);
		try {
			return readStream(input);
		} finally {
			input.close();
		}
	}

	/**
	 * The whole asset as a UTF-8 string; null when it cannot be read.
	 */
	public static String loadJSONFileFromAsset(Context context, String fileName) {
		try {
			InputStream input = context.getAssets().open(fileName);
			try {
				return readStream(input);
			} finally {
				input.close();
			}
		} catch (IOException e) {
			DSLog.e(TAG, "Errore lettura asset " + fileName + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * The whole stream as a UTF-8 string.
	 */
	public static String readStream(InputStream input) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = input.read(buffer)) != -1) {
			bytes.write(buffer, 0, count);
		}
		return bytes.toString("UTF-8");
	}
}
