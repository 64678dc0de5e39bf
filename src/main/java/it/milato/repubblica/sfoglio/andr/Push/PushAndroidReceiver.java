/*
 * Receives push notifications and handles the user opening them. When a push arrives, the payload
 * is unwrapped from any nested "data" objects and written back into the intent, so the base
 * receiver works on the innermost object. When a push is opened, the "o" field chooses the action:
 * "da" opens an issue in Edicola, "wv" opens a web page, and "p" opens the paywall. A payload with
 * no "o" but an "alert" restarts the app at Splash. Network work runs on a background thread and
 * starts activities through the main looper. Static flags on RepubblicaApplication,
 * CaldalinHandler and Starter record that the app was opened from a push.
 */
package it.milato.repubblica.sfoglio.andr.Push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;

import it.taldalor.flipper.Starter;
import it.taldalor.utility.UUIDHandler;
import it.taldalor.utility.Utility;
import it.taldalor.utility.krux.KruxHandler;
import it.taldalor.utility.network.NetworkUtility;
import it.milato.repubblica.sfoglio.andr.Edicola.Edicola;
import it.milato.repubblica.sfoglio.andr.RepubblicaApplication;
import it.milato.repubblica.sfoglio.andr.SSO.Services;
import it.milato.repubblica.sfoglio.andr.Splash;
import it.milato.repubblica.sfoglio.andr.WebActivity;
import it.milato.caldalin.CaldalinHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushAndroidReceiver extends ParsePushBroadcastReceiver {

	@Override
	protected void onPushReceive(Context context, Intent intent) {
	    try {
	        // Analisi json push data (Parse)
	    	
	    	//Cerco il json e lo metto negli extra dell'intent
	        JSONObject json = new JSONObject(intent.getStringExtra("com.parse.Data"));
	        // For example, {"data":{"data":{"o":"wv"}}} becomes {"o":"wv"}.
	        json = getJsonData(json);
            intent.putExtra("com.parse.Data", json.toString());
	    } catch (JSONException e) {
	        // On malformed data the extra is left as it was, and the base receiver still handles
	        // the push.
	        Log.e("PushAndroidReceiver", "errore json push data");
	    }
	    super.onPushReceive(context, intent);
	}
	
	/**
	 * Recurses while the current object has a "data" field that is itself an object. optJSONObject
	 * returns null when the key is missing or not an object, so {"data":"x"} is returned
	 * unchanged.
	 */
	private JSONObject getJsonData(JSONObject source)
	{
		JSONObject res = source.optJSONObject("data");
		if(res != null)
		{
			res = getJsonData(res);
		}
		else{
			res = source;
		}
		return res;
	}
	
	@Override
	protected void onPushOpen(final Context context, final Intent intent)
	{
		// These flags are set before dispatching, and the issue branch passes
		// RepubblicaApplication.startFromPush on to Edicola.apriIssue.
		RepubblicaApplication.startFromPush = true;
		CaldalinHandler.startFromPush = true;
		
		final String json = intent.getExtras().getString("com.parse.Data");
		try {
			final JSONObject jsonObject = new JSONObject(json);
			
			Log.e( "Stop Json Parse: ", "STOP!");
			
			if(jsonObject != null)
			{
				if(jsonObject.has("o"))
				{
					final String action = jsonObject.getString("o");
					
					//APRI ISSUE
					if(action.equals("da"))
					{
						CaldalinHandler.pushOpenArticle = true;
						// For issue pushes, the Caldalin flag is switched from startFromPush to
						// pushOpenArticle.
						CaldalinHandler.startFromPush = false;
						// A null Edicola.activity_edicola means the newsstand is not running.
						// Splash is launched first, with FLAG_ACTIVITY_NEW_TASK because the
						// context is not an activity, and the issue opens 15,000 ms later on this
						// thread's looper.
						if(Edicola.activity_edicola == null)
						{
							Intent splashScreen = new Intent(context, Splash.class);
							splashScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(splashScreen);
							Handler delay = new Handler();
							delay.postDelayed(new Runnable() {

								@Override
								public void run() {
									try {
										KruxHandler.trackEventAppOpen(true, RepubblicaApplication.appResumed, Splash.jsonLogin);
										// Needs both "issue_id" and "uri". If either is missing,
										// the JSONException is only printed and no issue opens.
										Edicola.apriIssue("REP", "nazionale", jsonObject.getString("issue_id"), jsonObject.getString("uri"), RepubblicaApplication.startFromPush, false, false);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, 15000);							
						}
						else{
							try {
								KruxHandler.trackEventAppOpen(true, RepubblicaApplication.appResumed, Splash.jsonLogin);
								Edicola.apriIssue("REP", "nazionale", jsonObject.getString("issue_id"), jsonObject.getString("uri"), RepubblicaApplication.startFromPush, false, false);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					//APRI WEB VIEW ESTERNA
					else if(action.equals("wv"))
					{
				        // Network calls run off the main thread. Starting the activity is posted
				        // back to the main thread, so it works with no MainActivity instance too.
				        new Thread(new Runnable() {
						@Override
						public void run() {
							// Loads the service templates here if Splash has not loaded them yet.
							if(Splash.items_services == null || Splash.items_services.size() <= 0)
							{
					    		try {
									Splash.items_services = Services.parseServices(context);
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}
							try {
								String url = jsonObject.getString("uri");
								// When the expansion service exists, its template gets the push
								// "uri" as {shortURL}. The address is read from
								// data.expand[0].short_url, and "?source=" plus the push "s" field
								// is appended. Without the service, the raw uri is used with no
								// source.
								if(Splash.items_services.get("bitly_expand_url") != null)
								{
							    	JSONObject json;
									json = NetworkUtility.getJSONObject(Splash.items_services.get("bitly_expand_url").getUrl()
											.replace("{shortURL}", jsonObject.getString("uri")));
									Log.e("JsonWV: ", json.toString());
									json = json.getJSONObject("data");
									JSONArray jArray;
									jArray = json.getJSONArray("expand");
									JSONObject obj;
									obj = jArray.getJSONObject(0);
									url = obj.get("short_url").toString() + "?source=" + jsonObject.getString("s");
								}
								
								KruxHandler.trackEventAppOpen(true, RepubblicaApplication.appResumed, Splash.jsonLogin);
								
								final String finalUrl = url;
								// The activity is started from the main looper because this code
								// runs on a worker thread.
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									
									@Override
									public void run() {
										Intent successiva = new Intent(context, WebActivity.class);
										successiva.putExtra("url", finalUrl);
										successiva.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(successiva);
										if(Starter.startFromPush)
											Starter.startFromPush = false;
									}
								});
								
							} catch (Exception e) {
								// Any failure in fetching, parsing or missing fields lands here:
								// no page opens and the Starter flag is cleared.
								e.printStackTrace();
								if(Starter.startFromPush)
									Starter.startFromPush = false;
							}
						}
				        }).start();								
					}
					else if(action.equals("p"))
					{
				        new Thread(new Runnable() {
						@Override
						public void run() {
							if(Splash.items_services == null || Splash.items_services.size() <= 0)
							{
					    		try {
									Splash.items_services = Services.parseServices(context);
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}
							// url stays null if a JSONException occurs, and then no paywall page
							// is started.
							String url = null;
							try {

								url = Splash.items_services.get("sso_paywall").getUrl();
								url = url.replace("{uuid}", UUIDHandler.getIdentifier(context));
								url = url.replace("{uuidHash}", Uri.encode(UUIDHandler.getHash(context, "qupzeypugqw")));
								url = url.replace("{bundleId}", "it.milato.android.sfoglio.smartphone");
								url = url.replace("{bundleVersion}", Utility.getAppVersion(context));
								url = url.replace("{publicationId}", "");
								url = url.replace("{issueId}", "");
								url = url.replace("{timestamp}", System.currentTimeMillis() + "");
								// The push "s" field is appended with '&' after the filled paywall
								// template.
								url += "&source=" + jsonObject.getString("s");
							} catch (JSONException e) {
								e.printStackTrace();
								if(Starter.startFromPush)
									Starter.startFromPush = false;
							}
							
							final String finalUrlPaywall = url;
							if(url != null)
							{
								KruxHandler.trackEventAppOpen(true, RepubblicaApplication.appResumed, Splash.jsonLogin);
								
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									
									@Override
									public void run() {											
										Intent successiva = new Intent(context, WebActivity.class);
										successiva.putExtra("url", finalUrlPaywall);
										successiva.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(successiva);
										if(Starter.startFromPush)
											Starter.startFromPush = false;
									}
								});
							}
						}
				        }).start();	
					}
				}
				else if(jsonObject.has("alert"))
				{
					Intent splashScreen = new Intent(context, Splash.class);
					// CLEAR_TASK together with NEW_TASK clears the existing task, so Splash
					// becomes its only activity.
					splashScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					context.startActivity(splashScreen);
				}
			}
			
		} catch (JSONException e) {
			// A payload that cannot be parsed opens nothing.
			e.printStackTrace();
		}
	}
}
