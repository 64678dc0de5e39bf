/*
 * Watches network reachability on a background thread and tells a listener, on the UI thread, when
 * the device goes online or offline. Starting from a state the caller guesses, run checks local
 * connectivity every second. Every five seconds, or as soon as a link returns, it makes an HTTP
 * request to confirm real Internet access. Both results go through changeNetworkStatus, which
 * reports only changes, and interrupt stops both the loop and further callbacks.
 */
package it.milato.repubblica.sfoglio.andr.Utility;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import it.taldalor.utility.DSLog;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CheckNetworkConnection extends Thread implements Runnable {
	
	private static final String TAG = "CheckNetworkConnection";
	
	private static final int TIME_CHECK_CONNECTION = 1000;
	private static final int TIME_CHECK_INTERNET = 5000;
	private static final int TIME_CONNECTION_TIMEOUT = 3000;
	private static final int TIME_SOCKET_TIMEOUT = 5000;
	
	/**
	 * Volatile so that a stop requested from another thread is seen by the polling thread.
	 */
	private volatile boolean INTERRUPTED = false;
	
	/**
	 * Last reported state, seeded by the constructor, so the first change is judged against the
	 * caller's default and not against a real check.
	 */
	private boolean connectionAvailable = false;
	private Context context;
	private OnConnectionChanged onConnectionChangedListener;
	
	public CheckNetworkConnection(Context context, boolean defaultValue)
	{
		connectionAvailable = defaultValue;
		
		this.context = context;
		
		INTERRUPTED = false;
		
		// Polling begins before the constructor returns, so a listener set afterwards is not
		// called for changes found before it was attached.
		start();
	}
	
	public void setOnConnectionChangedListener(OnConnectionChanged listener) {
		this.onConnectionChangedListener = listener;
	}
	
	@Override
	public void run() {
		
		long currentTime = System.currentTimeMillis();
		
		while(!INTERRUPTED) {
			// Controllo sempre se c'è connettività - anche se nn è necessaria la connessione a Internet
			boolean connected = isNetworkConnected(context);
			// A missing local link is reported at once, without waiting for the slower HTTP probe.
			if(!connected) {
				changeNetworkStatus(connected);
			}
			
			// Controllo la connessione a Internet ogni TIME_CHECK_INTERNET ms, oppure subito
            // se c'è connettività ma la connessione risultava assente
            if((System.currentTimeMillis()-currentTime > TIME_CHECK_INTERNET) || (connected && !connectionAvailable)) {
                // Example: state is offline and Wi-Fi returns at 2 s; connected &&
                // !connectionAvailable holds, so the probe runs on this tick instead of after 5 s,
                // and the timer restarts.
                connected = isNetworkAvailable();
                changeNetworkStatus(connected);
                currentTime = System.currentTimeMillis();
            }
			
			try {
				sleep(TIME_CHECK_CONNECTION);
			} catch (InterruptedException e) {}
		}
	}
	
	public void interrupt() {
		// The flag is what ends the loop, because run swallows the InterruptedException raised in
		// sleep.
		INTERRUPTED = true;
		super.interrupt();
	}
	
	private void changeNetworkStatus(boolean connected) {
		
		if(connectionAvailable != connected) {
			connectionAvailable = connected;
			
			// context must be an Activity whenever a listener is set, since callbacks are posted
			// to its UI thread.
			if(onConnectionChangedListener != null && !INTERRUPTED)
			{
				((Activity) context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// connectionAvailable is read when this Runnable runs, not when it was
						// posted.
						if(connectionAvailable) {
							onConnectionChangedListener.online();
						} else if(!connectionAvailable){
							onConnectionChangedListener.offline();
						}
					}
				});
			}
		}
	}
	
	//----------------------------------------------------------------
    // Controlla che ci sia una connessione di rete attiva (WIFI o 3G)
    //----------------------------------------------------------------
	private boolean isNetworkConnected(Context context)
{
    	ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    	boolean result = ((networkInfo != null) && (networkInfo.isConnected()));
    	DSLog.d(TAG, "Network connected " + result);
    	return result;
    }
	
    //----------------------------------------------------------------------
    // Controlla che ci sia una connessione di rete attiva (WIFI o 3G) più
    // concretamente che si riesce ad accedere a www.google.com
    //----------------------------------------------------------------------
    public static boolean isNetworkAvailable()
    {
    	HttpGet httpGet = new HttpGet("http://www.google.com");
    	HttpParams httpParameters = new BasicHttpParams();
    	HttpConnectionParams.setConnectionTimeout(httpParameters, TIME_CONNECTION_TIMEOUT);
    	HttpConnectionParams.setSoTimeout(httpParameters, TIME_SOCKET_TIMEOUT);
    	DefaultHttpClient client = new DefaultHttpClient(httpParameters);
    	
    	try {
    		DSLog.d(TAG, "Controllo connessione internet...");
    		// Any HTTP response, whatever its status, counts as online; protocol and I/O errors,
    		// including the 3 s connect and 5 s read timeouts, fall through to false.
    		client.execute(httpGet);
    		DSLog.d(TAG, "Connessione OK");
    		return true;
    	} catch (ClientProtocolException e) {
    	} catch (IOException e) {
    	} finally {
    		// Runs on both paths and releases the connections of the client, which is built anew
    		// on each call.
    		client.getConnectionManager().shutdown();
    	}
    	DSLog.d(TAG, "Errore di connessione");
    	return false;
    }
	
	public interface OnConnectionChanged {
		public void online();
		public void offline();
	}
}
