/*
 * The parsed data block of a login reply: the required "subscribed" flag, an optional username,
 * and the raw JSON object. Instances come only from parse, since the constructor is private.
 */
package it.taldalor.sso.response;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseSubscription implements Serializable {
	private JSONObject jsonObject;
	private boolean subscribed;
	private String username;

	private ResponseSubscription() {
		
	}
	
	public static ResponseSubscription parse(JSONObject json) throws JSONException {
		ResponseSubscription responseClass = new ResponseSubscription();
		responseClass.jsonObject = json;
		
		// isNull is true both for a missing key and for JSON null, so username stays null in
		// either case.
		if(!json.isNull("username")) {
			responseClass.username = json.getString("username");
		}
		responseClass.subscribed = json.getBoolean("subscribed");
		
		return responseClass;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public String getUsername() {
		return username;
	}
	
	/**
	 * Returns 2 when the reply held a username, and 1 when it was absent or null.
	 */
	public int getVisibility() {
		if(username!=null) {
			return 2;
		}else{
			return 1;
		}
	}
	
}
