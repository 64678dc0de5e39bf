/*
 * Shows the web page at the first item URL of an enrichment passed in the intent, in a full-screen
 * WebView with back, forward, reload and close buttons. onCreate reads the enrichment, closes at
 * once if it has no items, binds the views and hands the URL to loadUrl. loadUrl starts the load
 * with the WebView hidden and installs a client: when a page starts, the progress bar is shown;
 * when it finishes, the WebView appears, the bar is hidden and reloadButtons recomputes the
 * navigation buttons. The close button and the back key both end the screen through
 * chiudiMaschera.
 */
package it.taldalor.flipper.enrichments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import it.taldalor.models.enrichments.Enrichment;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.Utility;

/**
 * Classe che gestisce i collegamenti ipertestuali degli arricchimenti
 */
public class ELink extends Activity {

	private static final String TAG = "ELink";
	
	private WebView webChild;
	private ProgressBar progress_webchild;

	private ImageView 
		btn_forw,
		btn_prev,
		btn_reload,
		btn_close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry an Enrichment under the key "enrichment"; it is read
		// before any check.
		Enrichment enrichment = (Enrichment)getIntent().getSerializableExtra("enrichment");

		// requestWindowFeature has to run before setContentView, so the window is set up before
		// the layout is inflated.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_elink);
		
		// With no items there is no URL, so the activity finishes and returns before any view is
		// looked up or any listener is set.
		if(enrichment.getItemCount() == 0)
		{
			finish();
			return;
		}

		// Only the first item is shown; any further items are ignored.
		String url = enrichment.getItem(0).getUrl();

		progress_webchild = (ProgressBar) findViewById(R.id.progress_webchild);
		
		webChild = (WebView) findViewById(R.id.webchild);
		btn_forw = (ImageView) findViewById(R.id.btn_forw);
		btn_prev = (ImageView) findViewById(R.id.btn_prev);
		btn_reload = (ImageView) findViewById(R.id.btn_reload);
		btn_close = (ImageView) findViewById(R.id.btn_close);

		btn_forw = (ImageView) findViewById(R.id.btn_forw);
		btn_prev = (ImageView) findViewById(R.id.btn_prev);
		btn_reload = (ImageView) findViewById(R.id.btn_reload);


		// With a null or empty URL the screen still opens and can be closed, but nothing loads,
		// reload gets no listener and reloadButtons is never called.
		if(url != null && !url.equals(""))
		{
			// loadUrl depends on webChild, btn_reload and progress_webchild, so it must come after
			// the findViewById calls above.
			loadUrl(url);
			DSLog.e(TAG, "URL: " + url);
		}
		
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.abc_fade_in));
				chiudiMaschera();
			}
		});
		
		this.overridePendingTransition(R.anim.move_in_bottom, R.anim.move_in_bottom);
	}
	
	/**
	 * Carica la url passata sulla {@link WebView}
	 * @param url URL da caricare nella web view
	 */
	private void loadUrl(String url)
	{
		// If the layout lacks any of these views, the method does nothing: no page, no client, no
		// reload listener.
		if(webChild != null && btn_reload != null && progress_webchild != null)
		{
			// JavaScript is enabled before loadUrl so that the first page can run its scripts.
			webChild.getSettings().setJavaScriptEnabled(true);
			webChild.loadUrl(url);
			// The WebView stays hidden until onPageFinished makes it visible; meanwhile
			// onPageStarted shows the progress bar.
			webChild.setVisibility(View.GONE);
			// Gives both navigation buttons their state before any page has finished loading.
			reloadButtons(webChild);

			webChild.setWebViewClient(new WebViewClient(){
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// The visibility change is posted to the view's queue instead of being made
					// inside the callback.
					view.post(new Runnable() {
						@Override
						public void run() {
							try{
								progress_webchild.setVisibility(View.VISIBLE);
							}
							catch(NullPointerException e){
								e.printStackTrace();
							}
						}
					});
				}
				public void onPageFinished(final WebView view, String url) {
					view.post(new Runnable() {
						@Override
						public void run() {
							try{
								view.setVisibility(View.VISIBLE);
								// Runs after every finished page, including those reached with
								// back or forward, so button state follows the history.
								reloadButtons(view);
								progress_webchild.setVisibility(View.INVISIBLE);
							}
							catch(NullPointerException e){
								e.printStackTrace();
							}
						}
					});
					super.onPageFinished(view, url);
				}
			});
			
			
			// Reload only gets a listener when a URL has been loaded through this method.
			btn_reload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View btn) {

					Animation anim = AnimationUtils.loadAnimation(ELink.this.getApplicationContext(), R.anim.abc_fade_out);
					btn.startAnimation(anim);
					webChild.reload();
				}
			});
		}
	}
	
	/**
	 * gestisce il caricamento dei pulsanti di navigazione (se si puo' tornare indietro o andare avanti)
	 * @param view vista corrente in cui si verifica se si puo' andare indietro o avanti 
	 */
	private void reloadButtons(WebView view)
	{
		// For example, after following a link from the first page canGoBack is true: btn_prev gets
		// 1.0f and click_prev; on the first page it gets 0.5f and no listener, so taps do nothing.
		if (view.canGoBack()) {
			Utility.setAlpha(btn_prev, 1.0f);
			btn_prev.setOnClickListener(click_prev);
		} else {
			btn_prev.setOnClickListener(null);
			Utility.setAlpha(btn_prev, 0.5f);
		}
		if (view.canGoForward()) {
			Utility.setAlpha(btn_forw, 1.0f);
			btn_forw.setOnClickListener(click_forw);
		} else {
			Utility.setAlpha(btn_forw, 0.5f);
			btn_forw.setOnClickListener(null);
		}
	}
	
	/**
	 * OnClickListener sul pulsante per andare indietro
	 */
	private View.OnClickListener click_prev =  new View.OnClickListener() {
		@Override
		public void onClick(View btn) {

			Animation anim = AnimationUtils.loadAnimation(ELink.this.getApplicationContext(), R.anim.abc_fade_out);
			btn.startAnimation(anim);
			// goBack starts a new load; the client's onPageFinished then calls reloadButtons and
			// updates both buttons.
			webChild.goBack();
		}
	};
	
	/**
	 * OnClickListener sul pulsante per andare avanti
	 */
	private View.OnClickListener click_forw =  new View.OnClickListener() {
		@Override
		public void onClick(View btn) {

			Animation anim = AnimationUtils.loadAnimation(ELink.this.getApplicationContext(), R.anim.abc_fade_out);
			btn.startAnimation(anim);
			// Like click_prev, the button state is refreshed by onPageFinished once the page has
			// loaded.
			webChild.goForward();
		}
	};
	
	/**
	 * The back key closes the screen instead of going back in the WebView's history.
	 */
	@Override
	public void onBackPressed()
	{
		chiudiMaschera();
	}
	
	/**
	 * Dismette l'activity corrente
	 */
	private void chiudiMaschera()
	{
		this.finish();
		// overridePendingTransition is called right after finish so the slide-out animation
		// applies to this closing.
		overridePendingTransition(R.anim.move_out_left, R.anim.move_out_left);
	}
}
