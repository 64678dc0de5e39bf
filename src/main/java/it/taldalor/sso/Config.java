/*
 * URL templates for the single sign-on service. Each template shares the root and ctx=device,
 * differs in act, and carries @-prefixed tokens. HandlerChiamate and SSOHandler.auth replace those
 * tokens with real values before a request is sent.
 */
package it.taldalor.sso;

public class Config {
	public static final String ROOT_SSO = "https://203.0.113.10/dshkbt/adg.php?";
	
	public static final String URL_BIND = ROOT_SSO + 
											"ctx=device&" +
											"act=bind&" +
											"deviceid=@DEVICEID&" +
											"type=@DEVICETYPE&" +
											"appid=@APPNAME&" +
											"appv=@APPVERSION&" +
											"username=@USERNAME&" +
											"password=@PASSWORD";
	
	public static final String URL_LOGIN = ROOT_SSO + 
											"ctx=device&" +
											"act=login&" +
											"deviceid=@DEVICEID&" +
											"type=@DEVICETYPE&" +
											"appid=@APPNAME&" +
											"appv=@APPVERSION";

	public static final String URL_UNBIND = ROOT_SSO + 
											"ctx=device&" +
											"act=unbind&" +
											"deviceid=@DEVICEID&" +
											"type=@DEVICETYPE&" +
											"appid=@APPNAME&" +
											"appv=@APPVERSION";
	
	/**
	 * n, e and i receive the URL-encoded testata, edizione and issue inside SSOHandler.auth.
	 */
	public static final String URL_AUTH = ROOT_SSO + 
											"ctx=device&" +
											"act=auth&" +
											"deviceid=@DEVICEID&" +
											"type=@DEVICETYPE&" +
											"appid=@APPNAME&" +
											"appv=@APPVERSION&" +
											"n=@TESTATA&" +
											"e=@EDIZIONE&" +
											"i=@ISSUE";
	
}
