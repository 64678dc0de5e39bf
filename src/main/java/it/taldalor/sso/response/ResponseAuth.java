/*
 * The parsed data block of an auth reply. It keeps the raw JSON object and its required boolean
 * "auth", which CheckAuth reads through isAuth to choose between success and failure.
 */
package it.taldalor.sso.response;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseAuth implements Serializable {
	private JSONObject jsonObject;
	private boolean auth;
	
	public static ResponseAuth parse(JSONObject json) throws JSONException {
		ResponseAuth responseClass = new ResponseAuth();
		responseClass.jsonObject = json;
		// getBoolean throws when "auth" is missing, and SSOHandler.auth then reports the call as
		// failed.
		responseClass.auth = json.getBoolean("auth");
		return responseClass;
	}
	
	public boolean isAuth() {
		return auth;
	}
}
