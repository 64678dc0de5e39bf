/*
 * Fragment that lists feed articles in a pull-to-refresh list. onCreateView reads the
 * "titolo_feedreader" argument, binds the views and starts a background download. The download
 * parses the feed into the articoli vector, and only a non-empty result replaces the list adapter
 * on the UI thread. A refresh without a connection returns to the Splash screen, and a scroll
 * listener allows the pull gesture only while the list's first visible row sits at the top.
 */
package it.milato.repubblica.sfoglio.andr.FeedReader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.Splash;
import it.milato.repubblica.sfoglio.andr.Utility.Connectivity;

import java.util.Vector;

public class FeedReader extends Fragment {

	private Vector<FeedReaderItem> articoli = new Vector<FeedReaderItem>();
	private ListView lista_feed;
	private Activity activity;
	private TextView txt_titolo_feed;
	private String titolo_feedreader;
	private SwipeRefreshLayout swipeLayout;


	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(it.milato.android.sfoglio.smartphone.R.layout.fragment_feedreader, container,false);

		activity = getActivity();
		titolo_feedreader = getArguments().getString("titolo_feedreader");

		creaLayout(view);
		scaricaContenuti(view);

		return view;

	}

	private void creaLayout(final View view) {
		txt_titolo_feed = (TextView) view.findViewById(R.id.txt_titolo_feedreader);
		if (titolo_feedreader != null)
			txt_titolo_feed.setText(titolo_feedreader.toUpperCase());

		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
	    swipeLayout.setOnRefreshListener(new OnRefreshListener() {
	        @Override
	        public void onRefresh() {
	        	// When offline, the host activity is closed and replaced by Splash rather than
	        	// showing a stale list.
	        	if (Connectivity.isConnected(activity)) {
		            // Waits 2000 ms, then stops the spinner and starts a new download; the spinner
		            // is cleared before the data arrives.
		            new Handler().postDelayed(new Runnable() {
		            	@Override public void run() {
		            		swipeLayout.setRefreshing(false);
		            		scaricaContenuti(view);
		            	}
		            }, 2000);
	        	} else {
	                Intent i = new Intent(activity, Splash.class);
	                startActivity(i);
	                activity.finish();
	        	}
	        }
	    });
	    swipeLayout.setColorScheme(android.R.color.darker_gray,
	            android.R.color.holo_blue_bright, 
	            android.R.color.holo_blue_light, 
	            android.R.color.holo_blue_dark);
		
		lista_feed = (ListView) view.findViewById((R.id.listview_feedreader));
		lista_feed.setOnScrollListener(new AbsListView.OnScrollListener() {
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
		    }
	
		    @Override
		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		        // A top of 0 or more means the first visible row is fully in view, e.g. a row
		        // scrolled to -20 disables the swipe so an upward scroll is not taken as a
		        // refresh; an empty list counts as 0.
		        int topRowVerticalPosition = 
		                (lista_feed == null || lista_feed.getChildCount() == 0) ? 
		                        0 : lista_feed.getChildAt(0).getTop();
		        swipeLayout.setEnabled((topRowVerticalPosition >= 0));
		    }
		});

	}

	private void scaricaContenuti(final View view) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				FeedReaderRSSParser rss = new FeedReaderRSSParser();
				// Replaces the vector each time, so a refresh never appends to earlier results.
				articoli = rss.parseFeed();

				// A null or empty parse leaves the current adapter untouched, keeping whatever
				// list was already shown.
				if (articoli != null && articoli.size() > 0) {

					try {
						// getActivity() returns null once the fragment is detached, for example
						// after switching tabs mid-download; the catch below absorbs that case.
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {

								lista_feed.setVisibility(View.INVISIBLE);
								view.findViewById(R.id.progress_feedreader).setVisibility(View.VISIBLE);
								lista_feed.setAdapter(new FeedReaderAdapter(
										articoli, getActivity()));
								view.findViewById(R.id.progress_feedreader).setVisibility(View.GONE);
								lista_feed.setVisibility(View.VISIBLE);
							}
						});
					} catch (NullPointerException e) {
						// activity in uso, il thread continua a lavorare se
						// l'utente
						// cambia scheda prima del termine del download
						 e.printStackTrace();
					}

				}
			}
		}).start();
	}
}
