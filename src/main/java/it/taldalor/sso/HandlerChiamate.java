/*
 * Turns Config templates into request URLs by replacing their @ tokens with values read from the
 * Context. Each getUrl method starts from one template and passes it through replaceParams.
 * getUrlBind then also adds the encoded credentials.
 */
package it.taldalor.sso;

import android.content.Context;
import android.os.Build;

import it.taldalor.utility.UUIDHandler;
import it.taldalor.utility.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HandlerChiamate {
	
	public static String getUrlAuth(Context context) {
		String url = Config.URL_AUTH;
		url = replaceParams(context, url);
		return url;
	}
	
	public static String getUrlLogin(Context context) {
		String url = Config.URL_LOGIN;
		url = replaceParams(context, url);
		return url;
	}
	
	public static String getUrlUnBind(Context context) {
		String url = Config.URL_UNBIND;
		url = replaceParams(context, url);
		return url;
	}
	
	public static String getUrlBind(Context context,String username,String password) {
		String url = Config.URL_BIND;
		url = replaceParams(context, url);
		// Credentials are filled after the device tokens, and URL-encoding turns any '@' into %40.
		// So text inside a username or password is never taken for a token.
		url = url.replace("@USERNAME", encodeParam(username));
		url = url.replace("@PASSWORD", encodeParam(password));
		
		return url;
	}
	
	private static String encodeParam(String value) {
		// UTF-8 is a charset every Java platform must support, so the wrapped exception signals an
		// impossible state, not bad input.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	public static String replaceParams(Context context,String url) {
		// The type is MOBILE when Utility.isNormalScreen is true and TABLET otherwise. The values
		// in this method are inserted without URL-encoding, apart from the model name.
		url = url.replace("@DEVICETYPE", Utility.isNormalScreen(context)?"MOBILE":"TABLET");
		url = url.replace("@APPNAME", context.getPackageName());
		url = url.replace("@APPVERSION", Utility.getAppVersion(context));
		url = url.replace("@DEVICEID", UUIDHandler.getIdentifier(context));
		try {
			url = url.replace("@DEVICEMODEL", URLEncoder.encode(Build.MODEL, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return url;
	}
	
}
