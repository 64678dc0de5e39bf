/*
 * Shows a full-screen WebView for the "url" extra of its intent. Every link is loaded in the same
 * view, except two completion URLs. On those, it hides the page, runs Services.login on a worker
 * thread, stores the result in Splash.jsonLogin and finishes. The back key walks the WebView
 * history before closing the screen.
 */
package it.milato.repubblica.sfoglio.andr;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import it.taldalor.utility.DSLog;
import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.SSO.Services;
import it.milato.repubblica.sfoglio.andr.Utility.AndroidBug5497Workaround;

public class WebActivity extends Activity {

    private ImageView btn_chiudi;
    private WebView webview;
    private ProgressBar progress;

    private String url_web;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_web);
        overridePendingTransition(R.anim.move_in_bottom,
                R.anim.move_in_bottom);

        AndroidBug5497Workaround.assistActivity(this);

        progress = (ProgressBar) findViewById(R.id.progress_webview_profilo);

        activity = this;

        creaLayout();

        // The starting intent must carry extras with a "url" string.
        url_web = getIntent().getExtras().getString("url");

        DSLog.e("URL Webview: ", url_web);

        webview.loadUrl(url_web);
    }

    private void creaLayout() {

        webview = (WebView) findViewById(R.id.webview);
        btn_chiudi = (ImageView) findViewById(R.id.btn_chiudi_webview);

        btn_chiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(R.anim.move_out_left,
                        R.anim.move_out_left);
            }
        });

        // JavaScript and DOM storage are enabled for the loaded pages. Form data and passwords are
        // not saved, and the cache is cleared each time the screen opens.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setDisplayZoomControls(false);
        webview.getSettings().setSaveFormData(false);
        webview.getSettings().setSavePassword(false);
        webview.clearCache(true);
        webview.clearFormData();

        webview.setWebChromeClient(new WebChromeClient());

        // Always returns true, so the WebView never navigates by itself. Ordinary links are loaded
        // explicitly into the same view.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                DSLog.e("URL PROFILO: ", url);

                // Either of these URLs ends the flow with a fresh login instead of loading the
                // page.
                if (url.startsWith("paperlit://close")) {
                    callLogin();
                    return true;
                }

                if (url.contains("https://app.android.repubblica/edicola.php?pub=paperlit")) {
                    callLogin();
                    return true;
                }

                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On a load error the page is hidden while the progress bar stays as it was,
                // leaving the close button as the way out.
                webview.setVisibility(View.INVISIBLE);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Goes back through the page history first, and closes the screen only when there is none.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
            finish();
            overridePendingTransition(R.anim.move_out_left,
                    R.anim.move_out_left);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops loading and destroys the WebView after the activity is torn down, then drops the
        // reference.
        webview.stopLoading();
        webview.destroy();
        webview = null;
    }

    /* Helpers */

    private void callLogin() {

        // Hides the page and shows progress. Login runs on a worker thread, and finish is posted
        // back to the UI thread.
        progress.setVisibility(View.VISIBLE);
        webview.setVisibility(View.INVISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Splash.jsonLogin = Services.login(activity);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        activity.finish();
                    }
                });
            }
        }).start();
    }
}
