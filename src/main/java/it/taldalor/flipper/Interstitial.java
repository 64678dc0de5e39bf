/*
 * Puts a 300x250 banner ad over the page viewer inside a container that swallows touches, with a
 * close button that hides it. loadInterstitial leads to addInterstitial, which asks FactoryAdv for
 * the banner; on success the container is shown and the ad view added, on failure the container is
 * hidden. The static addedWebview flag, shared by every instance, stops a second request until
 * removeInterstitial clears it or a new instance is constructed.
 */
package it.taldalor.flipper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import it.taldalor.sfogliatore.R;
import it.taldalor.utility.adv.AdvCallBack;
import it.taldalor.utility.adv.AdvType;
import it.taldalor.utility.adv.FactoryAdv;
import it.milato.caldalin.CaldalinHandler;

import java.util.ArrayList;

public class Interstitial
{
	private RelativeLayout container;
	private ViewGroup parent;
	private ImageView btn_chiudi;
	private WebView webview;

	private String newspaper, edition, issue;

	private static ImageView btn_next;
	private static ImageView btn_prev;
	private static int selected_page, pagine_totali;
	private static boolean mostraFreccine;
	private Context context;
	/**
	 * Static, so the flag is shared by all instances; each constructor resets it to false, which
	 * allows a new request even if an earlier ad is still on screen.
	 */
	private static boolean addedWebview;

	public Interstitial()
	{

	}

	public Interstitial(Context context, RelativeLayout container, ViewGroup parent, String newspaper, String edition, String issue)
	{
		this.container = container;
		this.parent = parent;
		this.newspaper = newspaper;
		this.edition = edition;
		this.issue = issue;
		this.context = context;
		addedWebview = false;

		// parent must contain the close button, or setting its listener below throws.
		btn_chiudi = (ImageView) parent.findViewById(R.id.btn_chiudi_interstitial);

		// blocca i tocchi verso le viste sottostanti
		container.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Consuming every touch keeps the pages underneath from reacting while the
				// container is visible.
				return true;
			}
		});
		
		btn_chiudi.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				removeInterstitial();
			}
		});
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void createWebView(Context context, final String newspaper, final String edition, final String issue)
	{
		webview = new WebView(context);
		webview.clearCache(true);

		webview.getSettings().setJavaScriptEnabled(true);

		//set dimension
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float dm = metrics.density;
		int width = (int) (300 * dm);
		int height = (int) (300 * dm);
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		webview.setLayoutParams(params);

		webview.setInitialScale(1);

		webview.getSettings().setJavaScriptEnabled(true);

		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.getSettings().setAppCacheEnabled(false);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);

		webview.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
			{

				if (!TextUtils.isEmpty(message))
				{
					if (message.equals("1"))
					{
						//mostra interstitial
						addInterstitial();
						CaldalinHandler.sfoglio_open_adv_interstitial(newspaper, edition, issue);

					}
					else if (message.equals("0"))
					{
						//non mostrare interstitial
						onDestroy();
					}

				}

				Log.i("ADV", "Message OAS_erogato: " + message);
				result.confirm();
				return true;
			}
		});

		webview.setWebViewClient(new WebViewClient()
		{

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);

				Log.i("ADV", "onPageStarted");

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				Log.i("ADV", "onReceivedError");

				super.onReceivedError(view, errorCode, description, failingUrl);

				removeInterstitial();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				super.shouldOverrideUrlLoading(view, url);

				Log.i("ADV", "shouldOverrideUrlLoading");

				CaldalinHandler.sfoglio_click_adv_interstitial(newspaper, edition, issue);

				Intent myIntent = new Intent(Intent.ACTION_VIEW);
				myIntent.setData(Uri.parse(url));
				context.startActivity(myIntent);

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				Log.i("ADV", "onPageFinished");

				view.loadUrl("javascript:if (typeof OAS_erogato === 'undefined') { alert('0'); } else { alert(OAS_erogato); }");
			}

		});



		webview.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});

	}

	public void loadInterstitial()
	{
		Log.i("ADV", "URL= " + Starter.ADV_INTERSTITIAL_URL);
		addInterstitial();
	}

	private void addInterstitial()
	{
		if (!addedWebview)
		{
			final RelativeLayout adv_interstitial = (RelativeLayout) parent.findViewById(R.id.adv_interstitial);
			final AdSize adSize = new AdSize(300, 250);
			// With a null or empty URL no request is made, yet the flag is still set to true
			// below, so later calls do nothing until removeInterstitial runs.
			if (Starter.ADV_INTERSTITIAL_URL != null && !Starter.ADV_INTERSTITIAL_URL.equals(""))
			{

				// The "nazionale" edition, compared in lower case, also passes
				// Starter.OAS_CLIENTE_SYNC to the factory; every other edition uses the same
				// request without it.
				if (edition.toLowerCase().equals("nazionale"))
				{
					FactoryAdv.getAdv(AdvType.GOOGLE, context, Starter.ADV_INTERSTITIAL_URL, new ArrayList<AdSize>()
					{
						{
							add(adSize);
						}
					}, Starter.OAS_CLIENTE_SYNC, new AdvCallBack<PublisherAdView, String>()
					{

						@Override
						public void loadSuccess(PublisherAdView view)
						{
							// The container becomes visible only once an ad has loaded, so nothing
							// covers the pages while the request is pending.
							container.setVisibility(View.VISIBLE);
							adv_interstitial.addView(view);
							adv_interstitial.setVisibility(View.VISIBLE);
						}

						@Override
						public void loadFailed(PublisherAdView view)
						{
							// On failure the container is hidden but the flag stays true, so no
							// retry happens until removeInterstitial or a new instance resets it.
							container.setVisibility(View.GONE);

						}

						@Override
						public void onAdClicked()
						{
						}

						@Override
						public void onEventReceived(String event)
						{
						}
					}).loadBanner();
				}
				else
				{
					FactoryAdv.getAdv(AdvType.GOOGLE, context, Starter.ADV_INTERSTITIAL_URL, new ArrayList<AdSize>()
					{
						{
							add(adSize);
						}
					}, new AdvCallBack<PublisherAdView, String>()
					{

						@Override
						public void loadSuccess(PublisherAdView view)
						{
							container.setVisibility(View.VISIBLE);
							adv_interstitial.addView(view);
							adv_interstitial.setVisibility(View.VISIBLE);
						}

						@Override
						public void loadFailed(PublisherAdView view)
						{
							container.setVisibility(View.GONE);
						}

						@Override
						public void onAdClicked()
						{
						}

						@Override
						public void onEventReceived(String event)
						{
						}
					}).loadBanner();

				}

			}
			addedWebview = true;
		}
	}

	public void removeInterstitial()
	{

		if (addedWebview)
		{
			addedWebview = false;
			// INVISIBLE hides the container but keeps its layout space, and the loaded ad view
			// stays a child of adv_interstitial.
			container.setVisibility(RelativeLayout.INVISIBLE);
			onDestroy();
		}
	}

	/**
	 * Releases the WebView only when one exists and clears the field so a second call does
	 * nothing; ad views added by addInterstitial are not touched here.
	 */
	public void onDestroy()
	{

		if (webview != null)
		{
			webview.destroy();
			webview = null;

		}
	}
}
