package it.milato.repubblica.sfoglio.andr.ImageLoader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the network in the background, keeping them in memory and in a cache folder
 * named after the loader. The bitmap is set on the UI thread, and only if the ImageView still
 * waits for that url (list cells are recycled).
 */
public class ImageLoader {

	private Activity activity;
	private File cacheDir;
	private LruCache<String, Bitmap> memoryCache;
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService executorService = Executors.newFixedThreadPool(4);

	public ImageLoader(Context context, Activity activity, String name) {
		this.activity = activity;

		cacheDir = new File(context.getCacheDir(), name);
		if (!cacheDir.exists())
			cacheDir.mkdirs();

		// Un ottavo della memoria disponibile, in KB
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	/**
	 * Shows the image at url in imageView. An empty url loads nothing.
	 */
	public void DisplayImage(String url, ImageView imageView) {
		if (url == null || url.length() == 0) {
			imageViews.remove(imageView);
			return;
		}

		imageViews.put(imageView, url);

		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			executorService.submit(new PhotoLoader(url, imageView));
		}
	}

	private Bitmap getBitmap(String url) {
		File file = new File(cacheDir, String.valueOf(url.hashCode()));

		if (!file.exists()) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);
				connection.setInstanceFollowRedirects(true);

				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;

				File tmp = new File(cacheDir, file.getName() + ".tmp");
				InputStream is = connection.getInputStream();
				OutputStream os = new FileOutputStream(tmp);
				byte[] buffer = new byte[8192];
				int read;
				while ((read = is.read(buffer)) != -1) {
					os.write(buffer, 0, read);
				}
				os.close();
				is.close();
				tmp.renameTo(file);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				if (connection != null)
					connection.disconnect();
			}
		}

		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * True when imageView has been given another url in the meantime.
	 */
	private boolean imageViewReused(String url, ImageView imageView) {
		String tag = imageViews.get(imageView);
		return tag == null || !tag.equals(url);
	}

	private class PhotoLoader implements Runnable {

		private String url;
		private ImageView imageView;

		PhotoLoader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			if (imageViewReused(url, imageView))
				return;

			final Bitmap bitmap = getBitmap(url);
			if (bitmap != null)
				memoryCache.put(url, bitmap);

			if (bitmap == null || imageViewReused(url, imageView))
				return;

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!imageViewReused(url, imageView))
						imageView.setImageBitmap(bitmap);
				}
			});
		}
	}

}
