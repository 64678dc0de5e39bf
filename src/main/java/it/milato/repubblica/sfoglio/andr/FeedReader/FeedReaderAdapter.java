/*
 * Shows feed items in a list and routes a tap on a row to a screen that depends on the item's web
 * URL. Rows are inflated fresh on every call, with a separate layout for the first row. A tap
 * first checks connectivity. It then opens the video screen, the gallery screen, or a background
 * fetch of "content.json" that picks the native article screen or a web view. The items and
 * activity are held in static fields, so every instance uses whatever the most recent constructor
 * stored.
 */
package it.milato.repubblica.sfoglio.andr.FeedReader;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.MainActivity;
import it.milato.repubblica.sfoglio.andr.Splash;
import it.milato.repubblica.sfoglio.andr.Utility.Connectivity;
import it.milato.repubblica.sfoglio.andr.Utility.Utility;
import it.milato.repubblica.sfoglio.andr.WebActivity;

import java.util.Vector;

import org.json.JSONArray;

public class FeedReaderAdapter extends BaseAdapter {

	/**
	 * Static, so constructing another adapter replaces the list and activity for all instances,
	 * including click listeners already attached to rows.
	 */
	private static Vector<FeedReaderItem> items;
	private static Activity activity;

	public FeedReaderAdapter(Vector<FeedReaderItem> items, Activity context) {

		this.items = items;
		this.activity = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		if (items != null && items.size() > 0)
			return items.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int posizione) {
		return items.get(posizione);
	}

	@Override
	public long getItemId(int posizione) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int posizione, View convertView, ViewGroup parent) {

		View view;

		final FeedReaderItem item_final = (FeedReaderItem) this.getItem(posizione);

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		// The convertView argument is ignored, so each call inflates a new view; position 0 always
		// gets the feedreader_item_primo layout.
		if (posizione == 0)
			view = inflater.inflate(R.layout.feedreader_item_primo, parent, false);
		else
			view = inflater.inflate(R.layout.feedreader_item, parent, false);

		TextView txt_categoria = (TextView) view
				.findViewById(R.id.txt_feedreader_item_categoria);
		TextView txt_titolo = (TextView) view
				.findViewById(R.id.txt_feedreader_item_titolo);
		TextView txt_testo = (TextView) view
				.findViewById(R.id.txt_feedreader_item_testo);

		txt_categoria.setText(Html.fromHtml(item_final.getCategoria()));
		txt_titolo.setText(Html.fromHtml(item_final.getTitolo()));
		txt_testo.setText(Html.fromHtml(item_final.getTesto()));

		ImageView img_articolo = (ImageView) view.findViewById(R.id.img_feedreader_item);
		MainActivity.imageLoader.DisplayImage(item_final.getUrl_immagine(), img_articolo);

		ImageView img_play_video = (ImageView) view.findViewById(R.id.img_play_video);

		// The same prefix test decides, on tap, whether the video screen opens, so the play icon
		// matches that route.
		if (item_final.getUrl_web().startsWith("https://video.repubblica"))
			img_play_video.setVisibility(View.VISIBLE);
		else
			img_play_video.setVisibility(View.GONE);

		// Final copy so the background thread below can take the context it starts activities
		// from.
		final View view_final = view;

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clicked) {

				// Connectivity is checked when the row is tapped, not when it was built.
				if (Connectivity.isConnected(activity)) {

					if (item_final.getUrl_web().startsWith("https://video.repubblica")) {
						Intent i = new Intent(clicked.getContext(), ArticoloVideo.class);
						String url_feed = item_final.getUrl_web();
						url_feed = url_feed.substring(0, url_feed.lastIndexOf("/"));
						url_feed = url_feed.substring(url_feed.lastIndexOf("/") + 1, url_feed.length());
						url_feed = "https://video.repubblica.it/php/services/fast_search.php?id=" + url_feed;
						i.putExtra("url", url_feed);
						clicked.getContext().startActivity(i);
					} else if (item_final.getUrl_web().contains("/foto/")) {
						Intent intent = new Intent(clicked.getContext(), ArticoloGallery.class);
						intent.putExtra("url", item_final.getUrl_web());
						clicked.getContext().startActivity(intent);
					} else {

						// The network fetch runs off the main thread, and the next activity is
						// started from that thread.
						new Thread(new Runnable() {

							@Override
							public void run() {

								// "content.json" is appended directly, so the web URL is expected
								// to end with "/".
								JSONArray json_articolo = Utility
										.getJSONArrayFromUrl(item_final.getUrl_web() + "content.json", activity);

								Intent intent;

								// A null array from the fetch sends the user to WebActivity with
								// the original URL instead of the native article.
								if (json_articolo == null) {

									intent = new Intent(view_final.getContext(), WebActivity.class);
									intent.putExtra("url", item_final.getUrl_web());
									view_final.getContext().startActivity(intent);

								} else {

									intent = new Intent(view_final.getContext(), ArticoloSingolo.class);
									intent.putExtra("url", item_final.getUrl_web());
									intent.putExtra("url_immagine", item_final.getUrl_immagine());
									view_final.getContext().startActivity(intent);
								}
							}
						}).start();
					}

				} else {

					// Offline, the app goes back to Splash and closes the current activity.
					Intent i = new Intent(activity, Splash.class);
					activity.startActivity(i);
					activity.finish();
				}
			}
		});

		return view;
	}
}
