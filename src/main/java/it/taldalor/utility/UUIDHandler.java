/*
 * Produces a per-device identifier string and hashes built from it, and keeps the identifier from
 * UUIDOldHandler in the default SharedPreferences so the two can be compared. getUUID tries the
 * Android ID, then the build serial, then a random UUID stored in a private file, prefixing a
 * letter that marks the source. The result is cached in a static field for the rest of the
 * process. getIdentifier and getHash both go through getUUID, so they share that cached value.
 */
package it.taldalor.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class UUIDHandler {


    private static String mDeviceId;
    private static String mInstallationId;
    private final static String FILE_MODE_READ_ONLY = "r";
    private final static String INSTALLATION_ID_FILENAME = "INSTALLATION_ID";

    /**
     * Stores the old-procedure identifier only when none is stored yet, so the first value
     * computed on this install is kept; commit writes synchronously.
     */
    public static void saveOldUUID(Context context){
        String oldUUID = getOldUUID(context);
        if(TextUtils.isEmpty(oldUUID)){
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString("old_uuid", UUIDOldHandler.getIdentifier(context));
            editor.commit();
        }
    }

    public static String getOldUUID(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return (prefs.getString("old_uuid", ""));
    }

    /* Confronta l'UUID derivato dalla nuova procedura con quello calcolato dalla vecchia */
    public static boolean oldUUIDisDifferent(Context context){
        String oldUUID = getOldUUID(context);
        String UUID = getIdentifier(context);
        // With nothing stored this returns false rather than treating the ids as different.
        if(!TextUtils.isEmpty(oldUUID)){
            return !UUID.equals(oldUUID);
        }
        return false;
    }

    public static String getIdentifier(Context context){
        return getUUID(context);
    }

    /**
     * MD5 of "identifier:data" in Base64 with newlines removed; for example a 16-byte digest
     * becomes 24 characters. Gives null if MD5 is unavailable.
     */
    public static String getHash(Context context, String data){
        return generateMD5Base64(getUUID(context) + ":" + data);
    }

    private static String generateMD5Base64(String dataHashed) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(dataHashed.getBytes());
            byte raw[] = md.digest();
            result = Base64.encodeToString(raw, Base64.DEFAULT);
            result = result.replaceAll("\n", "");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Synchronized, so two threads cannot both find the file missing and write different UUIDs.
     * Creates the file with a random UUID on first use, then reads and caches its content; any I/O
     * failure is rethrown unchecked.
     */
    public synchronized static String getInstallationId(Context context) {
        if (mInstallationId == null) {
            File installation = new File(context.getFilesDir(),
                    INSTALLATION_ID_FILENAME);
            try {
                if (!installation.exists())
                    writeInstallationId(installation);
                mInstallationId = readInstallationId(installation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return mInstallationId;
    }

    private static String readInstallationId(File installation)
            throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation,
                FILE_MODE_READ_ONLY);
        // Reads the whole file as one string in the platform default charset, the same charset
        // writeInstallationId used to write it.
        byte[] bytes = new byte[(int)f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeInstallationId(File installation)
            throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }

    @SuppressLint("NewApi")
    public static String getUUID(Context context) {

        // Computed once per process; later calls return the cached value even if the sources
        // change.
        if (mDeviceId == null) {
            //	Try to get the Android ID
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null or empty Android ID, or one specific fixed value, is not used, and the code
            // falls through to the serial or the file.
            if ((androidId != null) &&
                    (!androidId.equals("")) &&
                    (!androidId.equalsIgnoreCase("9774d56d682e549c"))) {

                mDeviceId = "android-a-" + androidId;

            } else {
                // Build.SERIAL is read only on API level 9 or higher; below that, or with an empty
                // serial, the installation file id is used.
                if (Build.VERSION.SDK_INT >= 9) {
                    if ((Build.SERIAL != null) && (!Build.SERIAL.equals(""))) {

                        mDeviceId = "android-s-" + Build.SERIAL;

                    } else {
                        //	Try to get a file ID
                        mDeviceId = "android-i-" + getInstallationId(context);
                    }
                } else {

                    //	Try to get a file ID
                    mDeviceId = "android-i-" + getInstallationId(context);
                }

            }
        }

        return mDeviceId;
    }
}
