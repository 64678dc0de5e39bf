/*
 * Finds out through a hidden WebView whether an interstitial ad was actually served, and notifies
 * a listener if so. The caller sets the listener and then calls checkIntestital, which loads
 * Starter.ADV_INTERSTITIAL_URL. When the page finishes loading, a script reports the page's
 * OAS_erogato value through a JavaScript alert. The alert handler calls loaded() only when that
 * value is exactly "1".
 */
package it.taldalor.flipper;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.taldalor.utility.DSLog;

public class InterstitialCheck {
  private WebView webView;
  private OnIntestitialEvent onIntestitialEvent;
  public void setOnIntestitialEvent(OnIntestitialEvent onIntestitialEvent) {
    this.onIntestitialEvent = onIntestitialEvent;
  }

  public interface OnIntestitialEvent{
     void loaded();
  }

  public InterstitialCheck(Activity activity){
    webView = new WebView(activity);
    // Clearing the cache makes each check fetch the ad page again.
    webView.clearCache(true);
    webView.getSettings().setJavaScriptEnabled(true);
  }
  public void checkIntestital(){
    DSLog.e("Interstitial Check","CHIAMATO");

    webView.setWebViewClient(new WebViewClient(){
       @Override
       public void onPageFinished(WebView view, String url) {
         webView.post(new Runnable() {
           @Override
           public void run() {
             // The typeof guard avoids a ReferenceError when the page never defines OAS_erogato,
             // so an alert always arrives with '0' in that case.
             webView.loadUrl("javascript:if (typeof OAS_erogato === 'undefined') { alert('0'); } else { alert(OAS_erogato); }");
           }
         });
       }
    });

    webView.setWebChromeClient(new WebChromeClient(){
      @Override
      public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if(!TextUtils.isEmpty(message)){
          if(message.equals("1")){
            if(onIntestitialEvent != null){
              onIntestitialEvent.loaded();
            }
          }
        }
        Log.e("Message OAS_erogato: ",message);
        // Confirming the result and returning true handles the alert here, so no dialog is shown
        // to the user.
        result.confirm();
        return true;
      }
    });

    webView.loadUrl(Starter.ADV_INTERSTITIAL_URL);
  }


}
