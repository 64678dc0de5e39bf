/*
 * Supplies a shared Volley ImageLoader whose cache checks memory first and then the disk folder,
 * and writes each fetched bitmap to both. getFile, getBitmapFromfile, saveBitmap and clearCache
 * all work on the same folder path and are public for use outside the loader. The request queue
 * and the loader are static and built together, so they last until the process ends.
 */
package it.taldalor.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One ImageLoader per process, created on first use with the first caller's application
 * context. Images are cached in memory and on disk under files/IMGCACHE, named by MD5 of the URL.
 */
public class VolleyHandler {

    private static final String TAG = "VolleyHandler";

    private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader;

    /**
     * Both fields are set together; the cache methods capture the context passed here, which
     * getImageLoader makes the application context.
     */
    private static void newRequestQueue(final Context context){
        mRequestQueue = Volley.newRequestQueue(context);
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {

            // Holds at most 20 bitmaps, since LruCache counts entries when sizeOf is not
            // overridden.
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(20);

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                try {
                    // The bitmap is written to disk first; a failed save is only logged, and the
                    // bitmap still goes into memory.
                    saveBitmap(context, bitmap, url);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                this.mCache.put(url, bitmap);
            }

            @Override
            public Bitmap getBitmap(String url) {

                // A disk hit is returned without being put into memory, so later calls for that
                // URL decode the file again.
                if(mCache.get(url) == null){
                    Bitmap bmp = getBitmapFromfile(context, url);
                    if(bmp != null){
                        return bmp;
                    }
                }

                return mCache.get(url);
            }
        });
    }

    /**
     * When the folder is missing, this creates it and returns null; otherwise it returns the file
     * for the URL, whether or not that file exists.
     */
    public static File getFile(Context context, String url){
        String path = context.getFilesDir().getAbsolutePath() + "/IMGCACHE/";
        File file = new File(path);
        if(!file.exists()){
            file.mkdirs();
            return null;
        }

        return new File(path + Utility.MD5(url));
    }

    public static Bitmap getBitmapFromfile(Context context, String url){
        File file = getFile(context, url);

        if(file != null && file.exists()){
            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
            if(bmp != null){
                DSLog.d(TAG, "LOADED IMAGE FROM: " + file.getAbsolutePath());
                return bmp;
            }
        }

        return null;
    }

    public static boolean saveBitmap(Context context, Bitmap bmp, String url) throws IOException {

        // No folder is created here; if IMGCACHE does not exist the stream cannot be opened and
        // the method returns false.
        String path = context.getFilesDir().getAbsolutePath() + "/IMGCACHE/" + Utility.MD5(url);
        FileOutputStream out = null;
        boolean result = false;
        try {
            out = new FileOutputStream(path);
            // The bitmap is stored as JPEG at quality 80 whatever its source format, and the
            // result is compress's success flag.
            result = bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
            if(result){
                DSLog.d(TAG, "IMAGE SAVED IN: " + path);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                out.flush();
                out.close();
            }
        }

        return result;
    }

    /**
     * The application context keeps the static loader from holding an Activity; later calls ignore
     * their context.
     */
    public static ImageLoader getImageLoader(Context context){
        if(mImageLoader == null){
            newRequestQueue(context.getApplicationContext());
        }

        return mImageLoader;
    }

    /**
     * Deletes the whole folder; the next getFile call creates it again.
     */
    public static void clearCache(Context context){
        String path = context.getFilesDir().getAbsolutePath() + "/IMGCACHE/";
        File cache_folder = new File(path);

        FileUtility.deleteFileOrFolder(cache_folder);
    }
}
