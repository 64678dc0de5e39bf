/*
 * Displays one article full screen: its category, date, title, image and HTML body, with a
 * font-size slider and an email share button. onCreate binds the views, starts a worker thread
 * that fetches "content.json" under the given url, and spins until the volatile check flag is set.
 * It then either fills the views or hides the article and shows an alert. The slider value is kept
 * in private preferences and scales a dimension resource into a body font size, which is applied
 * through JavaScript in the WebView.
 */
package it.milato.repubblica.sfoglio.andr.FeedReader;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import it.milato.android.sfoglio.smartphone.R;

import it.milato.repubblica.sfoglio.andr.MainActivity;
import it.milato.repubblica.sfoglio.andr.Profilo.Profilo;
import it.milato.repubblica.sfoglio.andr.Utility.AlertHandler;
import it.milato.repubblica.sfoglio.andr.Utility.ResizableImageView;
import it.milato.repubblica.sfoglio.andr.Utility.Utility;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticoloSingolo extends Activity {

	private String url;
	private WebView webview;
	private String url_immagine;
	private ImageView btn_indietro;
	private LinearLayout lay_articolo;
	private RelativeLayout lay_progress;
	private Activity activity;
	private TextView txtCategoria;
	private TextView txtData;
	private TextView txtTitolo;
	private ResizableImageView imgArticolo;
	private JSONObject jsonArticolo;
	/**
	 * Written before the volatile check flag, so the UI thread reads its final value once check is
	 * true.
	 */
	private boolean checkJson = false;
	private volatile boolean check = false;
	private String titolo;
	private String content;
	private String url_share;
	private ImageView btn_mail;
	private SeekBar seekbar;
	private ImageView btn_font_size;
	private RelativeLayout container_seekbar;
	private SharedPreferences preferences;
	/**
	 * Slider position from 0 to 100, loaded from the "fontsize" preference with 50 as default and
	 * saved when the user releases the slider.
	 */
	private int progress = 50;
	/**
	 * Pixel base for the font size, read only in onPageFinished; it stays 0 until a page has
	 * finished loading.
	 */
	private int default_dimension;
	private ImageView btn_profilo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		overridePendingTransition(R.anim.move_in_bottom,
				R.anim.move_in_bottom);
		setContentView(it.milato.android.sfoglio.smartphone.R.layout.activity_articolo_singolo);

		url_share = getIntent().getStringExtra("url");
		url = url_share + "content.json";

		url_immagine = getIntent().getStringExtra("url_immagine");
		activity = this;

		preferences = getSharedPreferences("font_pref", MODE_PRIVATE);
		progress = preferences.getInt("fontsize", 50);

		// Views must be bound before setArticolo runs, because it writes into them and the slider
		// listener needs webview.
		createLayout();
		downloadJsonArticolo();

		while (!check) {
			// sospendo e aspetto
		}

		// checkJson is true only if a first JSON object was read, so this branch never runs on a
		// failed download.
		if (checkJson && check) {

			try {
				setArticolo();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// The progress overlay is hidden even if setArticolo threw partway, leaving any fields
			// it had not reached empty.
			lay_progress.setVisibility(View.GONE);
		} else {
			lay_articolo.setVisibility(View.GONE);
			AlertHandler.getAlertDialogBuilder(activity, "Attenzione", "Impossibile aprire l'articolo", "Chiudi", true).show();
		}

	}

	private void downloadJsonArticolo(){

		new Thread(new Runnable() {
			@Override
			public void run() {

				JSONArray jsonArray = Utility.getJSONArrayFromUrl(url, activity);

				try {
					jsonArticolo = jsonArray.getJSONObject(0);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					// nessun contenuto scaricato
				}

				// Both branches set check, so the UI thread's wait ends whether or not the
				// download worked.
				if (jsonArticolo != null){
					checkJson = true;
					check = true;
				}
				else
					check = true;
			}
		}).start();
	}

	private void setArticolo() throws JSONException, ParseException {
		titolo = jsonArticolo.getString("title");
		// Only the first category's name is shown, upper-cased before HTML decoding.
		txtCategoria.setText(Html.fromHtml(jsonArticolo.getJSONArray("categories").getJSONObject(0).getString("name").toUpperCase()));
		txtData.setText(Utility.getData(jsonArticolo.getString("pubfromdate")));
		txtTitolo.setText(Html.fromHtml(titolo));
		MainActivity.imageLoader.DisplayImage(url_immagine,	imgArticolo);
		content = jsonArticolo.getString("content");
		// The body fragment is wrapped in a minimal HTML document; onPageFinished then applies the
		// saved font size to it.
		webview.loadDataWithBaseURL(null, "<!doctype html><html><head></head><body>" + content + "</body></html>", "text/html", "UTF-8", null);
		seekbar.setProgress(progress);
		seekbar.setMax(100);

		btn_mail = (ImageView) findViewById(it.milato.android.sfoglio.smartphone.R.id.btn_img_mail);
		btn_mail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/html");

				intent.putExtra(Intent.EXTRA_SUBJECT, Html.fromHtml(titolo).toString());

				String summary = content;
				// Caps the email excerpt at the first 800 characters of the raw content, e.g. a
				// 1200-character body keeps characters 0 to 799; shorter bodies are used whole.
				if (summary.length() >= 800)
					summary = summary.substring(0, 800);

				intent.putExtra(
							Intent.EXTRA_TEXT,
							Html.fromHtml("Ti segnalo l'articolo <b>" + Html.fromHtml(titolo).toString()+ "</b> da Notizie+ <br/><br/>"
							+ Html.fromHtml(titolo).toString()+ "<br/>" + Html.fromHtml(summary).toString()+ "...<br/><br/><br/>Vai su <a href='https://www.newspaper.example'>https://www.newspaper.example</a> per scoprire come avere sempre con te tutto il mondo di Notizie+"));
				startActivity(Intent.createChooser(intent, "Invia email"));
			}
		});
	}

	private void createLayout() {
		container_seekbar = (RelativeLayout) findViewById(it.milato.android.sfoglio.smartphone.R.id.container_seekbar);
		container_seekbar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				container_seekbar.setVisibility(View.GONE);
			}
		});

		btn_font_size = (ImageView) findViewById(it.milato.android.sfoglio.smartphone.R.id.btn_img_fontsize);
		seekbar = (SeekBar) findViewById(it.milato.android.sfoglio.smartphone.R.id.seekbar_font);

		webview = (WebView) findViewById(it.milato.android.sfoglio.smartphone.R.id.webview_articolo);
		btn_indietro = (ImageView) findViewById(it.milato.android.sfoglio.smartphone.R.id.btn_articolo_indietro);
		btn_indietro.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		lay_articolo = (LinearLayout) findViewById(it.taldalor.sfogliatore.R.id.layout_articolo_singolo);
		lay_progress = (RelativeLayout) findViewById(it.milato.android.sfoglio.smartphone.R.id.lay_progress);
		imgArticolo = (ResizableImageView) findViewById(it.milato.android.sfoglio.smartphone.R.id.img_articolo);
		txtCategoria = (TextView) findViewById(it.milato.android.sfoglio.smartphone.R.id.txt_articolo_categoria);
		txtData = (TextView) findViewById(it.milato.android.sfoglio.smartphone.R.id.txt_articolo_data);
		txtTitolo = (TextView) findViewById(it.milato.android.sfoglio.smartphone.R.id.txt_articolo_titolo);

		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			// Every link the page tries to follow opens in an external viewer, and returning true
			// stops the WebView from navigating.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				default_dimension = (int) view.getResources().getDimension(it.milato.android.sfoglio.smartphone.R.dimen.article_pixel);
				// E.g. progress 50 and a 32-pixel dimension give 0.5 × 32 = 16.0px.
				double perc_size = getPercentage() * default_dimension;

				// evaluateJavascript exists only from API 19; older versions run the same script
				// through a javascript: URL.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					webview.evaluateJavascript("javascript:(document.body.style.fontSize ='" + perc_size + "px');", null);
				} else {
					webview.loadUrl("javascript:(document.body.style.fontSize ='" + perc_size + "px');");
				}

				webview.requestLayout();
				super.onPageFinished(view, url);
			}

		});
		webview.setWebChromeClient(new WebChromeClient());

		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Saves on release rather than on every change, so dragging writes the preference
				// once.
				preferences.edit().putInt("fontsize", progress).commit();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {

				// Reads the bar itself instead of the value argument; both hold the new position
				// here.
				progress = seekbar.getProgress();
				double perc_size = getPercentage() * default_dimension;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					webview.evaluateJavascript("javascript:(document.body.style.fontSize ='"+ perc_size + "px');", null);
				} else {
					webview.loadUrl("javascript:(document.body.style.fontSize ='" + perc_size + "px');");
				}

			}
		});

		btn_font_size.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only opens the panel; it is closed by tapping it or pressing back.
				if (container_seekbar.getVisibility() == View.GONE) {
					container_seekbar.setVisibility(View.VISIBLE);
				}
			}
		});

		btn_profilo = (ImageView) findViewById(it.taldalor.sfogliatore.R.id.btn_profilo);
		btn_profilo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(activity, Profilo.class);
				startActivity(intent);

			}
		});

	}

	private double getPercentage() {
		double percentuale = (double) progress / 100;
		// Clamps the ratio to 0.01 to 1, so progress 0 still gives 1% of the base size and values
		// above 100 give 100%.
		return Math.min(Math.max(percentuale, 0.01), 1); // sicurezza
	}

	@Override
	public void onBackPressed() {
		// A first back press only hides an open slider panel; the next one closes the activity.
		if (container_seekbar.getVisibility() == View.VISIBLE)
			container_seekbar.setVisibility(View.GONE);
		else {
			finish();
			overridePendingTransition(R.anim.move_out_left,
					R.anim.move_out_left);
		}
	}

}
