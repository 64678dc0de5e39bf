/*
 * Shows the page whose URL arrives in the url_adv intent extra inside a full-screen WebView. A
 * close view finishes the activity. A WebViewClient shows the progress bar when a page starts and
 * hides it when it finishes. Back presses walk the WebView's history before leaving the activity.
 */
package it.taldalor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import it.taldalor.sfogliatore.R;

public class WebChild extends Activity {

    private String url_adv;
    private View webview_chiudi;
    private WebView webview_container;
    private ProgressBar progressBar;

    /**
     * The annotation marks onCreate as built for Honeycomb or later, matching
     * setDisplayZoomControls, which exists only from that API level.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_webchild);
        url_adv = getIntent().getStringExtra("url_adv");
        webview_chiudi = findViewById(R.id.webview_chiudi);
        webview_container = (WebView) findViewById(R.id.webview_container);
        progressBar = (ProgressBar) findViewById(R.id.progressBar3);

        webview_chiudi.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webview_container.getSettings().setJavaScriptEnabled(true);
        // Together with overview mode, a wide viewport zooms pages out so their width fits the
        // screen.
        webview_container.getSettings().setUseWideViewPort(true);
        webview_container.getSettings().setLoadWithOverviewMode(true);
        webview_container.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webview_container.getSettings().setDisplayZoomControls(false);
        webview_container.loadUrl(url_adv);
        // The client is attached after loadUrl is issued, and from then on its callbacks drive the
        // progress bar for later navigations.
        webview_container.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url){
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // The null check guards against a back press arriving before onCreate has assigned the
        // WebView.
        if ((webview_container != null) && (webview_container.canGoBack())) {
            webview_container.goBack();
        }else{
            super.onBackPressed();
        }
    }

}
