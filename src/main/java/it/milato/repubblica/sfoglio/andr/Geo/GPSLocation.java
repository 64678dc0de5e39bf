/*
 * Polls the device's last known location every ten seconds on a Timer thread and stores it in the
 * static latitude and longitude fields. A GPS fix overrides a network fix, and when neither exists
 * both fields are reset to 0. start must run first, because the polling reads the activity it
 * stores.
 */
package it.milato.repubblica.sfoglio.andr.Geo;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;

import java.util.Timer;
import java.util.TimerTask;

public class GPSLocation {

	public static Activity activity = null;

	public static double latitude, longitude;

	private static final int TEMPO_CONTROLLO_GPS = 1000 * 10; // 10 secondi

	private static final boolean STAMPA_COORDINATE = false;

	/** Metodo da chiamare per avviare il controllo dei GPS **/

	public static void start(Activity activity) {

		// inizializzo la variabile activity

		GPSLocation.activity = activity;

		@SuppressWarnings("static-access")
		LocationManager loc = (LocationManager) activity
				.getSystemService(activity.LOCATION_SERVICE);

		TimerTask task = new TimerTask() {

			@Override
			public void run() {

				// tento di raccogliere le informazioni mediante GPS o Rete

				_getLocation();

			}
		};

		Timer timer = new Timer();

		// Delay 0 runs the first poll immediately; each call to start creates another Timer, so
		// calling it twice polls twice.
		timer.scheduleAtFixedRate(task, 0, TEMPO_CONTROLLO_GPS);

	}

	/** RACCOLTA COORDINATE MEDIANTE GPS O RETE **/

	private static void _getLocation() {

		@SuppressWarnings("static-access")
		LocationManager locManager = (LocationManager) activity
				.getSystemService(activity.LOCATION_SERVICE);

		// Network is read first so that a GPS fix, read next, overwrites it when both are present.
		Location locNetwork = locManager.getLastKnownLocation("network");

		if (locNetwork != null) {
			latitude = locNetwork.getLatitude();
			longitude = locNetwork.getLongitude();
		}

		Location locGps = locManager.getLastKnownLocation("gps");

		if (locGps != null) {
			latitude = locGps.getLatitude();
			longitude = locGps.getLongitude();
		}

		// With no fix of either kind, (0, 0) marks the absence of a location rather than keeping
		// the previous one.
		if (locGps == null && locNetwork == null) {
			latitude = 0;
			longitude = 0;
		}
	}
}
