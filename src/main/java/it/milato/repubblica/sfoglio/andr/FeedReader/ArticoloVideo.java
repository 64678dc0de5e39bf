/*
 * Plays an article's video: a background thread resolves the page url to a video address through
 * the RSS parser, then the UI thread loads it with media controls, closes the loading dialog and
 * starts playback.
 */
package it.milato.repubblica.sfoglio.andr.FeedReader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class ArticoloVideo extends Activity {

	private VideoView videoview;
	private String url;
	private String url_video;
	private ProgressDialog dialog;
	private Activity activity_video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(it.milato.android.sfoglio.smartphone.R.layout.activity_video);

		activity_video = this;
		// Indeterminate dialog shown until the UI-thread runnable below dismisses it.
		dialog = ProgressDialog.show(activity_video, "", "Caricamento...", true);
		videoview = (VideoView) findViewById(it.milato.android.sfoglio.smartphone.R.id.video_articolo);
		url = getIntent().getStringExtra("url");

		new Thread(new Runnable() {

			@Override
			public void run() {

				FeedReaderRSSParser rss = new FeedReaderRSSParser();
				url_video = rss.parseVideo(url);

				// The view may only be touched on the UI thread, so the resolved address is handed
				// back through runOnUiThread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						videoview.setVideoURI(Uri.parse(url_video));
						videoview.setMediaController(new MediaController(activity_video));
						videoview.requestFocus();
						dialog.dismiss();
						videoview.start();
					}
				});
			}
		}).start();

	}

	@Override
	public void onBackPressed() {
		if (videoview != null) {
			// Stops streaming before the reference is dropped, so playback does not continue after
			// the activity finishes.
			videoview.stopPlayback();
			videoview.destroyDrawingCache();
			videoview = null;
		}
		finish();
	}

}
