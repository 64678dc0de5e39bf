/*
 * Computes the identifier of the older procedure, which UUIDHandler stores for comparison. getUUID
 * tries the telephony device id, then the Wi-Fi MAC address, then the Android ID. It hashes the
 * first one found into hex and prefixes a letter that marks its source, with a fixed fallback when
 * none is available. Nothing is cached, so each call queries the system services again.
 */
package it.taldalor.utility;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UUIDOldHandler {

    public static String getIdentifier(Context context){
        return getUUID(context);
    }

    /**
     * MD5 of "identifier:data" in Base64 without newlines; gives null if MD5 is unavailable.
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

    private static String getUUID(Context context){
        String id = null;
        {
            // telephony manager
            TelephonyManager tMgr = (TelephonyManager)context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tMgr != null && tMgr.getDeviceId() != null)
                id = "android-t-" + getHash(tMgr.getDeviceId()) ;
        }
        // Each later source is tried only while no earlier one has produced an id.
        if ( id == null )
        {
            // wifi manager
            WifiManager wMgr = (WifiManager)context
                    .getSystemService(Context.WIFI_SERVICE);
            if ( wMgr != null )
            {
                WifiInfo wInfo = wMgr.getConnectionInfo();
                if ( wInfo != null )
                    id = "android-w-" + getHash(wInfo.getMacAddress());
            }
        }

        if ( id == null )
        {
            // android id
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID );
            if ( androidId != null )
                id = "android-a-" + getHash(androidId);
        }

        if ( id == null)
        {
            // create unknown id
            id = "android-noid";
        }

        return id;
    }


    /**
     * Hex MD5 of s. The 16 digest bytes are read as a signed number and made non-negative, printed
     * in base 16, then left-padded with zeros to 32 characters; a value that prints as 30 digits
     * gets two leading zeros. Without MD5, s is returned unhashed.
     */
    public static String getHash(String s) {
        try {
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            BigInteger number = new BigInteger(digest.digest());
            number = number.abs();
            String res = number.toString(16);
            while (res.length() < 32)
                res = "0" + res;
            return res;
        } catch (NoSuchAlgorithmException e) {
            return s;
        }
    }

}
