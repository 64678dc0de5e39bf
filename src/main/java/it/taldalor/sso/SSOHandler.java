/*
 * Sends the four SSO requests (bind, login, auth, unbind) and turns each JSON reply into a
 * Response. status records whether the top-level "status" is "OK", message comes from result.msg,
 * and for login and auth the result.data object is parsed into the payload. login, auth and unbind
 * catch every exception and set error instead. bind catches only JSON errors. When the server
 * accepts the credentials, bind goes on to call login, so one call registers the device and loads
 * its subscription.
 */
package it.taldalor.sso;

import android.content.Context;

import it.taldalor.sso.response.ResponseAuth;
import it.taldalor.sso.response.ResponseSubscription;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.network.NetworkUtility;

import java.io.Serializable;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SSOHandler {
	private static final String TAG = "SSOHandler";

	public static Response bind(Context context,String username,String password) {
		Response responseClass = new Response();
		try {
			String url = HandlerChiamate.getUrlBind(context,username,password);
			String response = NetworkUtility.post(url);
			DSLog.e(TAG,response);
			JSONObject json = new JSONObject(response);
			
			responseClass.message = json.getJSONObject("result").getString("msg");
			// bind keeps its own status even when the login that follows fails. Only message,
			// error and payload are taken from login.
			responseClass.status = json.getString("status").equals("OK");
			
			if(responseClass.status) {
				Response r = login(context);
				if(r.status) {
					responseClass.response = r.response;
				}
				responseClass.message = r.message;
				responseClass.error = r.error;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			responseClass.error = true;
		}
		
		return responseClass;
	}
	
	public static Response login(Context context) {
		Response responseClass = new Response();
		try {
			String url = HandlerChiamate.getUrlLogin(context);
			String response = NetworkUtility.post(url);
			
			DSLog.e(TAG,url);
			DSLog.e(TAG,response);
			
			JSONObject json = new JSONObject(response);
			responseClass.status = json.getString("status").equals("OK");
			if(responseClass.status) {
				// The payload is filled only for an OK reply. A non-OK reply leaves it null.
				responseClass.response = ResponseSubscription.parse(json.getJSONObject("result").getJSONObject("data"));
			}else{
				responseClass.response = null;
			}
			responseClass.message = json.getJSONObject("result").getString("msg");
		} catch (Exception e) {
			// If the data parsed but reading result.msg then failed, status stays true with the
			// parsed subscription. Any earlier failure gives false.
			responseClass.status = responseClass.response != null;
			responseClass.error = true;
		}
		return responseClass;
	}

	public static Response auth(Context context,String testata,String edizione,String issue) {
		Response responseClass = new Response();
		try {
			String url = HandlerChiamate.getUrlAuth(context);
			// The three values are encoded so that spaces or '&' in them cannot split the query
			// string.
			url = url.replace("@TESTATA", URLEncoder.encode(testata, "UTF-8"));
			url = url.replace("@EDIZIONE", URLEncoder.encode(edizione, "UTF-8"));
			url = url.replace("@ISSUE", URLEncoder.encode(issue, "UTF-8"));
			
			String response = NetworkUtility.post(url);
			
			DSLog.e(TAG,url);
			DSLog.e(TAG,response);
			
			JSONObject json = new JSONObject(response);
			responseClass.status = json.getString("status").equals("OK");
			
			if(responseClass.status) {
				responseClass.response = ResponseAuth.parse(json.getJSONObject("result").getJSONObject("data"));
			}else{
				responseClass.response = null;
			}
			responseClass.message = json.getJSONObject("result").getString("msg");
		} catch (Exception e) {
			// An OK reply whose data block does not parse is no success.
			responseClass.status = responseClass.response != null;
			responseClass.error = true;
		}
		return responseClass;
	}
	
	/**
	 * unbind carries no payload, so response stays null.
	 */
	public static Response unBind(Context context) {
		Response responseClass = new Response();
		try {
			String url = HandlerChiamate.getUrlUnBind(context);
			String response = NetworkUtility.post(url);
			
			DSLog.e(TAG,url);
			DSLog.e(TAG,response);
			
			JSONObject json = new JSONObject(response);
			responseClass.status = json.getString("status").equals("OK");
			responseClass.message = json.getJSONObject("result").getString("msg");

		} catch (Exception e) {
			responseClass.error = true;
		}
		return responseClass;
	}
	
	
	// CLASSE RESPONSE
	
	public static class Response {
		/**
		 * True when the server answered "status":"OK". For login and auth, it also requires that
		 * the data block parsed.
		 */
		public boolean status;
		/**
		 * Set when an exception was caught. It can be true at the same time as status.
		 */
		public boolean error;
		public String message;
		/**
		 * Holds a ResponseSubscription from login or bind, a ResponseAuth from auth, and null
		 * otherwise.
		 */
		public Serializable response;
	}
	
}
