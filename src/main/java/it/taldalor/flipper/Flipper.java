/*
 * Shows one newspaper issue in a paged viewer, starting from a Timone passed as the "timone"
 * intent extra. onCreate starts the downloader and its progress display, loads any stored bookmark
 * and picks the first pager index from saved state, the bookmark or a push article, then wires the
 * toolbar buttons. In portrait each pager index is one page; in landscape an index is a spread of
 * two pages, and convertPosition, gotoRealPage and getRealPageSearch translate between the two.
 * Each page change updates the label, counts toward the next interstitial and sends tracking
 * events. A local "UPDATE_TIMONE" broadcast swaps the Timone while the activity lives, until
 * onDestroy unregisters it.
 */
package it.taldalor.flipper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.taldalor.flipper.article.Article;
import it.taldalor.flipper.download.Downloader;
import it.taldalor.flipper.download.ProgressDownload;
import it.taldalor.flipper.pager.FlipperAdapter;
import it.taldalor.flipper.pager.FlipperPager;
import it.taldalor.flipper.search.Search;
import it.taldalor.flipper.thumbnail.Thumbnails;
import it.taldalor.models.Timone;
import it.taldalor.models.geometry.Geometry;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.db.ConfigurationDB;
import it.taldalor.utility.db.models.Bookmark;
import it.taldalor.utility.krux.KruxHandler;
import it.taldalor.utility.krux.KruxPageType;
import it.milato.caldalin.CaldalinHandler;

public class Flipper extends Activity implements ViewPager.OnPageChangeListener
{
	/**
	 * Static, so the count survives the activity being recreated, for example on rotation;
	 * onPageSelected resets it to zero each time it reaches the configured threshold and an
	 * interstitial is shown.
	 */
	public static int pagineSfogliate;
	private FlipperAdapter adapterFlipper;
	private FlipperPager viewPagerFlipper;
	private TextView text_flipper;
	private ImageView btn_thumbnails, btn_bookmark, btn_home, btn_search;
	private Bookmark bookmark;
	private ConfigurationDB configurationDB;
	private Downloader downloader;
	private ProgressDownload progressDownload;
	/**
	 * orientation is read once in onCreate and drives all position math; current_position is a
	 * pager index, so a page in portrait and a spread in landscape.
	 */
	private int orientation, current_position = 0;
	private Timone timone;
	private static final String TAG = "Flipper";

	private View vInterstitial;
	private ViewGroup parent;
	private Interstitial interstitial;
	private RelativeLayout container;

	/**
	 * Writes the new Timone back into the activity's own intent so that a recreated activity reads
	 * the updated one in onCreate, and hands it to the adapter so new pages use it.
	 */
	private BroadcastReceiver timoneUpdate = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			timone = (Timone) intent.getSerializableExtra("timone");
			getIntent().putExtra("timone", timone);
			adapterFlipper.setTimone(timone);
		}
	};

	@Override
	protected void onStart()
	{
		super.onStart();

		// The session is opened with the login data kept in Starter.jsonLogin.
		CaldalinHandler.startSession(this, Starter.jsonLogin);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		/** Hide System UI e titolo */
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds the content, otherwise
		// Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_flipper);

		text_flipper = (TextView) findViewById(R.id.text_flipper);
		viewPagerFlipper = (FlipperPager) findViewById(R.id.pager_flipper);
		btn_thumbnails = (ImageView) findViewById(R.id.btn_thumbnail);
		btn_bookmark = (ImageView) findViewById(R.id.btn_bookmark);
		btn_home = (ImageView) findViewById(R.id.btn_home);
		btn_search = (ImageView) findViewById(R.id.btn_search);

		/* determina orientamento iniziale. */
		orientation = getResources().getConfiguration().orientation;

		// The "timone" extra is required: the lines that follow dereference it without a null
		// check.
		timone = (Timone) getIntent().getSerializableExtra("timone");
		downloader = Downloader.getInstance(getApplicationContext(), timone);
		progressDownload = ProgressDownload.start(this, downloader);

		configurationDB = new ConfigurationDB(getApplicationContext());
		// Null when no bookmark is stored for this newspaper, issue and edition; the code below
		// and the button handlers treat null as no bookmark.
		bookmark = configurationDB.loadBookmark(timone.getNewspaper(), timone.getIssue(), timone.getEdition());

		parent = (ViewGroup) findViewById(R.id.id_sfogliatore);
		// With attachToRoot true, inflate returns parent itself, so vInterstitial is the whole
		// root and the container is looked up across the full layout.
		vInterstitial = getLayoutInflater().inflate(R.layout.activity_interstitial, parent, true);
		container = (RelativeLayout) vInterstitial.findViewById(R.id.container_interstitial);

		/** PARTENZA STANDARD */
		if (savedInstanceState != null)
		{
			// Restored state wins over the bookmark; if the device rotated between save and
			// restore, the index is converted, e.g. portrait index 5 becomes landscape spread 3.
			int former_orientation = savedInstanceState.getInt("orientation");

			current_position = savedInstanceState.getInt("current_position", 0);

			if (former_orientation != orientation)
			{
				current_position = convertPosition(current_position, orientation);
			}
		}

		else if (bookmark != null)
		{
			// Reached only on a fresh start, so the bookmark never overrides a restored position.
			current_position = FlipperBookmark.loadBookmarkPosition(bookmark, orientation);
		}

		/** BROADCAST timone aggiornato */
		IntentFilter filter = new IntentFilter("UPDATE_TIMONE");
		LocalBroadcastManager.getInstance(this).registerReceiver(timoneUpdate, filter);

		adapterFlipper = new FlipperAdapter(timone, orientation);
		adapterFlipper.setBookmark(bookmark);
		viewPagerFlipper.setAdapter(adapterFlipper);
		viewPagerFlipper.setOnPageChangeListener(this);
		viewPagerFlipper.setStartingPosition(current_position);

		/** APRI THUMBNAILS */
		btn_thumbnails.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in));

				Intent intent = new Intent(Flipper.this, Thumbnails.class);
				intent.putExtra("timone", timone);
				// The adapter's real position is the 0-based page index, whichever orientation the
				// pager is in.
				intent.putExtra("current_page", adapterFlipper.getRealPosition(viewPagerFlipper.getCurrentItem()));
				// The bookmark keeps a 1-based page as a string, so "7" is sent as index 6; -1
				// tells Thumbnails there is none.
				intent.putExtra(Thumbnails.IBOOKMARK_PAGE, bookmark == null ? -1 : Integer.parseInt(bookmark.getPage()) - 1);

				// Request codes must match the branches in onActivityResult.
				startActivityForResult(intent, Thumbnails.REQUEST_CODE);
			}
		});

		/** ESCI DAL FLIPPER */
		btn_home.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in));

				Starter.apriEdicola(Flipper.this);
			}
		});

		/** TOGGLE BOOKMARK */
		btn_bookmark.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in));

				// toggleBookmark returns the new bookmark or null; the adapter is told for pages
				// built later and the visible surfaces are told directly, since they already
				// exist.
				bookmark = FlipperBookmark.toggleBookmark(configurationDB, timone, bookmark, adapterFlipper);

				adapterFlipper.setBookmark(bookmark);
				FlipperBookmark.notifyBookmarkChange(viewPagerFlipper, bookmark);
			}
		});

		/** CERCA AVANZATO */
		btn_search.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in));

				Intent intent = new Intent(Flipper.this, Search.class);
				intent.putExtra("timone", timone);
				startActivityForResult(intent, Search.REQUEST_CODE);
			}
		});

		// Sets the label and sends tracking for the starting page before any swipe happens.
		setTextCurrentPage();
		doTrackPage();

		/** GESTIONE PUSH: entro direttamente nell'articolo desiderato. */
		if (!TextUtils.isEmpty(Starter.art_id_push))
		{
			// Push entry: the article id left in Starter.art_id_push is resolved to its geometry
			// in this issue.
			Geometry geometry = timone.getGeometryFromArt_id(Starter.art_id_push);

			Intent articleIntent = new Intent(Flipper.this, Article.class);
			articleIntent.putExtra("geometry", geometry);
			articleIntent.putExtra("timone", timone);

			try
			{
				// The geometry page is passed on plus one, as getRealPageSearch expects a 1-based
				// page; a NullPointerException anywhere in this block skips both the repositioning
				// and the article launch.
				viewPagerFlipper.setStartingPosition(getRealPageSearch(geometry.getPage() + 1));
				startActivity(articleIntent);
			}
			catch (NullPointerException ex)
			{

			}
		}

		// Shown only on a fresh start, so rotating the device does not show it again.
		if (savedInstanceState == null)
			showInterstitial();
	}

	private void showInterstitial()
	{
		Log.i("ADV", "showInterstitial");
		// Each call builds a new Interstitial and drops the reference to the previous one;
		// onDestroy only releases the latest.
		interstitial = new Interstitial(this, container, parent, timone.getNewspaper(), timone.getEdition(), timone.getIssue());
		interstitial.loadInterstitial();
	}

	/**
	 * Maps a pager index between orientations. Going to landscape, an odd portrait index rounds up
	 * before halving, so portrait 3 and 4 both give spread 2 and portrait 0 gives spread 0. Going
	 * to portrait, spread 2 gives index 3 and spread 0 gives index 0. Any other orientation value
	 * returns the input unchanged.
	 */
	public static int convertPosition(int current_position, int orientation)
	{
		/* Dal verticale all'orizzontale. */
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			if (current_position % 2 == 1)
				current_position = current_position + 1;

			current_position = current_position / 2;

		}

		/* Dall'orizzontale al verticale. */
		else if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			current_position = current_position == 0 ? 0 : (current_position * 2) - 1;
		}

		return current_position;
	}

	/**
	 * page is 1-based. Portrait: page 7 gives index 6. Landscape: an odd page drops by one, then
	 * halves, so page 1 gives spread 0, pages 2 and 3 give spread 1, page 4 gives spread 2. Any
	 * other orientation value uses page unchanged.
	 */
	public void gotoRealPage(int page)
	{
		DSLog.e(TAG, "gotoRealPage PAGE: " + page);

		/* Orientamento verticale. */
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			page--;
		}

		/* Orientamento orizzontale. */
		else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			if (page%2==1)page--;
			page = page / 2;
		}

		viewPagerFlipper.setCurrentItem(page, true);
	}

	/**
	 * Same mapping as gotoRealPage, but returns the index instead of moving the pager, so onCreate
	 * can set a starting position.
	 */
	public int getRealPageSearch(int page)
	{

		DSLog.e(TAG, "gotoRealPage PAGE: " + page);

		/* Orientamento verticale. */
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			page--;
		}

		/* Orientamento orizzontale. */
		else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			page = page % 2 == 1 ? page - 1 : page;
			page = page / 2;
		}

		return page;
	}

	@Override
	protected void onDestroy()
	{
		// Stops the background download and drops the reference before the activity goes away.
		if (downloader != null)
		{
			downloader.interrupt();
			downloader = null;
		}

		if (progressDownload != null)
			progressDownload.destroy();

		if (interstitial != null)
			interstitial.onDestroy();

		CaldalinHandler.stopSession();

		// Unregistering here keeps UPDATE_TIMONE broadcasts from reaching a destroyed activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(timoneUpdate);

		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// Replaces the default back behaviour: the event is tracked and the newsstand is opened
		// instead of simply finishing.
		CaldalinHandler.sfoglio_torna_a_edicola();

		Starter.apriEdicola(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putInt("orientation", orientation);
		// The orientation is stored with the index so onCreate can tell whether the index must be
		// converted.
		outState.putInt("current_position", viewPagerFlipper.getCurrentItem());
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Canceled results are ignored, so closing Thumbnails or Search leaves the pager where it
		// was.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == Thumbnails.REQUEST_CODE)
			{
				// selected_page is read as a 1-based page, the form gotoRealPage expects.
				gotoRealPage(data.getIntExtra("selected_page", -1));
			}
			else if (requestCode == Search.REQUEST_CODE)
			{
				int pageSearch = data.getIntExtra("PAGE", -1);
				int article_id = data.getIntExtra("ARTICLE_ID", -1);
				
				gotoRealPage(pageSearch);
				// The article screen is opened with a Geometry that carries only the article id
				// and the 1-based page from the search result.
				if (article_id!=-1)
				{
					Geometry geometry = new Geometry();
					geometry.setId(article_id);
					geometry.setPage(pageSearch);
					Intent articleIntent = new Intent(getApplicationContext(), Article.class);
					articleIntent.putExtra("geometry", geometry);
					articleIntent.putExtra("timone", timone);
					startActivity(articleIntent);
				}
				
			}
		}
	}

	/* OVERRIDE DA OnPageChangeListener */
	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected(int page)
	{
		setTextCurrentPage();

		pagineSfogliate++;

		/*SHOW ALLA PAGINA X*/
		if ((pagineSfogliate) == Integer.valueOf(Starter.ADV_INTERSTITIAL_NUM_PAGER))
		{
			showInterstitial();
			pagineSfogliate = 0;
		}

		// Skipped when the adapter has no current surface.
		if (adapterFlipper.getCurrent_surface() != null)
			adapterFlipper.getCurrent_surface().resetSurface();

		doTrackPage();
	}

	private void doTrackPage()
	{
		// Tracking uses 1-based pages: real page 4 is sent as 5.
		int realPage = adapterFlipper.getRealPosition(viewPagerFlipper.getCurrentItem());

		int page = realPage + 1;
		trackPageCaldalin(page);
		trackPageKrux(page);

		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			// In landscape, a two-page spread also tracks the right-hand page, so real page 4
			// sends both 5 and 6.
			if (!adapterFlipper.isSinglePage(realPage, viewPagerFlipper.getCurrentItem()))
			{
				page++;
				trackPageCaldalin(page);
				trackPageKrux(page);

			}
		}
	}

	private void trackPageKrux(int page)
	{
		// page is 1-based here, while getPage takes a 0-based index, hence the -1.
		KruxHandler.trackPage(KruxPageType.HOMEPAGE, timone.getIssue(), timone.getNewspaper(), timone.getEdition(), timone.getPage(page-1).getSection_description(), page, Starter.jsonLogin);
	}

	private void trackPageCaldalin(int page)
	{
		// The source flags are tested in order and the first true one picks the event;
		// fromAllegati, or no flag set, sends nothing.
		String issue = timone.getIssue(), newspaper = timone.getNewspaper(), edition = timone.getEdition(), currentPage = String.valueOf(page);

		if (Starter.fromEdicola)
		{
			CaldalinHandler.edicola_edizione_open(newspaper, edition, issue, currentPage);
		}
		else if (Starter.fromArretrati)
		{
			CaldalinHandler.arretrati_edizione_open(newspaper, edition, issue, currentPage);
		}
		else if (Starter.fromArchivio)
		{
			CaldalinHandler.archivio_edizione_open(newspaper, edition, issue, currentPage);
		}
		else if (Starter.fromAllegati)
		{

		}
	}

	private void setTextCurrentPage()
	{
		int realPage = adapterFlipper.getRealPosition(viewPagerFlipper.getCurrentItem());
		// Pages are zero-padded to two digits: real page 2 shows "03", and a landscape spread
		// starting there shows "03 / 04".
		String text = String.format("%02d", realPage + 1);

		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			if (!adapterFlipper.isSinglePage(realPage, viewPagerFlipper.getCurrentItem()))
				text += " / " + String.format("%02d", realPage + 2);
		}

		text_flipper.setText(text);
	}
}
