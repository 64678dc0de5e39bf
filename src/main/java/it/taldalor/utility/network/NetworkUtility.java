/*
 * Blocking HTTP helpers built on HttpURLConnection: a POST that returns the response text, a GET
 * parsed into a JSONObject, a JSON POST that ignores the reply, and file downloads that report
 * progress through DownloadListener. Downloads write to a temporary file and then rename it onto
 * the destination. Most failures are logged or printed rather than thrown, and they turn into an
 * empty string, null or false. post reads its reply through readFromStream, and the temp-path
 * helpers supply the staging file for the Context-based download overload. Every call does network
 * I/O on the calling thread, so Android requires these calls to run off the main thread.
 */
package it.taldalor.utility.network;

import android.content.Context;
import android.util.Log;

import it.taldalor.utility.DSLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Libreria di utilità di rete
 */
public class NetworkUtility {

    private static final String TAG = "NetworkUtility";
    /**
     * Used by post for both the connect timeout and the read timeout; getJSONObject sets its own
     * shorter values.
     */
    private static final int TIMEOUT_CONNECTION = 30 * 1000; //30 sec


    public static String post(String urlString){
        return post(urlString, null);
    }

    /**
     * Sends the JSON text of params as the request body, and writes no body when params is null.
     * Only an HTTP 200 reply is read: any other status returns an empty string, and any exception
     * is logged with the URL and params and also yields an empty string.
     */
    public static String post(String urlString, JSONObject params){
        String result = "";
        DataOutputStream dos;
        URL url;
        try {
            url = new URL (urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setReadTimeout(TIMEOUT_CONNECTION);
            conn.setConnectTimeout(TIMEOUT_CONNECTION);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            if (params !=null) {
                OutputStream os = conn.getOutputStream();
                dos = new DataOutputStream(os);
                dos.writeBytes(params.toString());
                dos.flush();
                dos.close();
                os.close();
            }

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                result = readFromStream(conn.getInputStream());
            }
        } catch(Exception e) {
            result = "";
            DSLog.e(TAG, "Errore durante la chiamata " + urlString + " params: [" + (params != null ? params.toString() : "") + "]");
        }

        return result;
    }

    private static String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for(Map.Entry<String, String> entry : params.entrySet()){
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Funzione che ritorna un JSONObject creato dalla URL in input
     *
     * @param address url da cui recuperare il JSON
     * @return JSONObject
     * @throws JSONException Eccezione di recupero del JSON non valido
     */
    public static JSONObject getJSONObject(String address) throws JSONException {
        // La stringa di response del request
        String jsonResponse = "";

        // Se l'url è nullo ritorno null
        if (address == null) {
            return null;
        }

        // Here the connect timeout is 15 seconds and the read timeout 10. The body's lines are
        // joined with no separator, which JSON parsing tolerates; a non-200 status or an
        // IOException is logged and leaves the response empty.
        StringBuilder jsonBuilder = new StringBuilder();
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(address);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(10000 /* in milliseconds */);
            urlConnection.setConnectTimeout(15000 /* millisecondi */);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            // Se va in errore non recupero il risultato dell'url
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(url.openStream()));
                String str;
                while ((str = reader.readLine()) != null) {
                    jsonBuilder.append(str);
                }
                reader.close();
                jsonResponse = jsonBuilder.toString();
            } else
                Log.e("GET INDEX", "Error response code: " + responseCode);

        } catch (IOException e) {
            Log.e("GET INDEX", "Problem retrieving the earthquake JSON results.", e);
        } finally {
            // The connection is released whether or not the body was read.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return new JSONObject(jsonResponse);
    }

    /**
     * Returns an empty string for a null stream. The stream is decoded as UTF-8 and line breaks
     * are dropped, so a body of a, newline, b comes back as ab.
     */
    public static String readFromStream(InputStream inputStream) throws IOException {
        StringBuilder output = new StringBuilder();
        if (inputStream != null) {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line = reader.readLine();
            while (line != null) {
                output.append(line);
                line = reader.readLine();
            }
        }
        return output.toString();
    }



    /**
     * Only the response's status is read, and the result is always null. Errors are printed and
     * not rethrown.
     */
    public static String postJSONObject(String serviceUrl, JSONObject body) {
        try {
            URL url = new URL(serviceUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();

            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.connect();

            // A null body throws here and ends up in the catch, so nothing is sent.
            DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
            out.writeBytes(body.toString());
            out.flush();
            out.close();
            // Reading the status code makes the call wait for the server's reply before the
            // connection is dropped; the code itself is discarded.
            urlConnection.getResponseCode();
            urlConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Overloads with no listener; force defaults to false, so an existing destination is kept and
     * reported as success.
     */
    public static boolean downloadFile(String tempFile, String urlString, String destination) throws IOException {
        return downloadFile(tempFile, urlString, destination, null, false);
    }

    public static boolean downloadFile(String tempFile, String urlString, String destination, boolean force) throws IOException{
        return downloadFile(tempFile, urlString, destination, null, force);
    }

    /**
     * Stages the download in a fresh path from getTempFile.
     */
    public static boolean downloadFile(Context c, String urlString, String destination, DownloadListener listener,
                                        boolean force) throws IOException{
        return downloadFile(getTempFile(c), urlString, destination, listener, force);
    }


    /**
     * Creates the temp directory under the app's internal files directory on first use, and
     * returns its path with a trailing slash.
     */
    public static String getPathFolderTemp(Context c){
        String filesFolder = c.getFilesDir() + "/temp/";
        File dir = new File(filesFolder);
        if(!dir.exists()){
            dir.mkdirs();
        }
        return filesFolder;
    }

    public static String getTempFile(Context c){
        // The name is the current millisecond count followed by _temp, so two calls in the same
        // millisecond get the same path.
        return NetworkUtility.getPathFolderTemp(c) + System.currentTimeMillis() + "_temp";
    }


    /**
     * Without force, an existing destination short-circuits to true with no network access.
     * Otherwise the body is copied in 1024-byte chunks, and the result is whether the temp file
     * could be renamed onto the destination. When the server sends no length, the content length
     * is -1, and that is the total the listener receives during the transfer.
     */
    public static boolean downloadFile(String tempFile, String urlString, String destination, DownloadListener listener,
                                        boolean force) throws IOException {
        boolean result = false;

        if (listener != null)
            listener.update(0, 1);
        File f = new File(destination);
        if (!f.exists() || force){
            try{
                URL url = new URL(urlString);
                //create the new connection
                URLConnection urlConnection = url.openConnection();
                urlConnection.addRequestProperty("User-Agent", "com.example.reader.android");
                //and connect!
                urlConnection.connect();

                int fileLength =  urlConnection.getContentLength();
                InputStream inputStream = urlConnection.getInputStream();
                OutputStream output = new FileOutputStream(tempFile);

                byte[] buffer = new byte[1024];
                int count;
                int total = 0;
                while((count = inputStream.read(buffer)) !=-1){
                    output.write(buffer, 0, count);
                    total += count;

                    if (listener != null)
                        listener.update(total, fileLength);
                }

                output.flush();
                output.close();
                inputStream.close();

                // Rinomino il file corrente sul temp col nome del file di destinazione
                result = new File(tempFile).renameTo(new File(destination));
                DSLog.e(TAG, "---------- DOWNLOADFILE COMPLETATO " + destination + ", URL: " + urlString);
                if (listener != null)
                    listener.update(1, 1);

            } catch (FileNotFoundException ex) {
                result = false; // input stream not available
                try {
                    // A missing remote resource leaves an empty file at the destination, so later
                    // calls without force take the existing-file branch and return true.
                    new File(destination).createNewFile();
                } catch (IOException e){}
                ex.printStackTrace();

            } catch (Exception ex) {
                result = false;
                ex.printStackTrace();

            }
        } else {
            result = true;
            if (listener != null)
                listener.update(1, 1);
        }
        return result;
    }

    /**
     * Receives byte counts during a transfer, plus the markers 0/1 at its start and 1/1 at its end
     * or when the file already exists, so a ratio of current to total runs from 0 to 1.
     */
    public interface DownloadListener{
        void update(int current, int total);
    }
}
