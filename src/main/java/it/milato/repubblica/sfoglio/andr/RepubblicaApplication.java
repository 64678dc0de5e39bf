/*
 * Sets up process-wide services when the app process starts: the security provider, preferences,
 * Facebook, Parse, Krux, Crashlytics and a binding to the RCaldaLin statistics service. Parse is
 * set up on a worker thread, but onCreate waits for it. Activity lifecycle callbacks send app-open
 * and resume events, using the static flags startFromPush and appResumed together with
 * Splash.jsonLogin. A background thread checks the clock once per second and relaunches Splash
 * once the next-day restart time has passed. Splash calls setRestartTime after loading its service
 * list, which changes the restart hour and minute that this thread reads.
 */
package it.milato.repubblica.sfoglio.andr;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.krux.androidsdk.aggregator.KruxEventAggregator;
import com.parse.Parse;
import com.parse.ParseInstallation;

import io.fabric.sdk.android.Fabric;

import it.taldalor.utility.DSLog;
import it.taldalor.utility.krux.KruxHandler;
import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.SSO.Services;
import it.milato.repubblica.sfoglio.andr.SSO.ServicesItem;
import it.milato.repubblica.sfoglio.andr.Utility.PrefUtil;
import it.milato.caldalin.RCaldaLin;
import it.milato.caldalin.CaldalinHandler;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;

public class RepubblicaApplication extends Application {

	/**
	 * mCaldaLin is non-null only between connect and disconnect, so callers must check it for null
	 * before use.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		// Runs on the main thread when the bind completes, and turns the raw binder into the
		// RCaldaLin proxy used by callers.
		public void onServiceConnected(ComponentName className, IBinder service) {
    		mCaldaLin = RCaldaLin.Stub.asInterface(service);
    		Log.d("CALDALIN", "Avviato processo statistiche.");
		}

		// Android calls this when the service process dies. The binding stays in place, so with
		// BIND_AUTO_CREATE onServiceConnected can run again later.
		public void onServiceDisconnected(ComponentName className){
			mCaldaLin = null;

		}
	};
	
	public static RCaldaLin mCaldaLin;
	private static final String TAG = "ApplicationRepubblica";

	/**
	 * Both fields are set in onActivityCreated. onActivityResumed then compares against them to
	 * tell a return from background apart from a first showing.
	 */
	private Activity currentActivity;
	private long activityCreationTime;
	/**
	 * Holds 0 or 1 and guards the app-open event, so it is sent only on the first MainActivity
	 * creation after the last MainActivity was destroyed.
	 */
	private int started;
	/**
	 * Interrupting this thread during its one-second sleep ends the loop without a restart.
	 */
	public Thread destroyer;

    /**
     * Default restart time is 00:05 on the next day; setRestartTime overwrites it from the
     * "app_restart_time" service value.
     */
    private static int restart_hour = 0;
	private static int restart_minute = 5;

	/**
	 * appResumed is written on every activity resume. startFromPush is cleared once an app-open
	 * event has been sent or a non-Splash activity resumes.
	 */
	public static boolean startFromPush, appResumed;

	@Override
	public void onCreate() {
		super.onCreate();

		// Play services updates the security provider here. Any failure is only printed, and
		// startup goes on.
		try {
			ProviderInstaller.installIfNeeded(this);
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}

		// Must run before initializeParse, because the Parse worker reads PrefUtil.getInstance().
		PrefUtil.init(this);

		FacebookSdk.sdkInitialize(this);

		/** Parse **/
		initializeParse(this);

		//Id & SyncId
		KruxEventAggregator.initialize(this, "YOUR_KRUX_CONFIG_ID", null, true);

		/** Crashlytics **/
		Fabric.with(this, new Crashlytics());

		// setPackage makes the service intent explicit, which bindService requires on newer
		// Android versions.
		Intent intent=new Intent("it.milato.caldalin.RCaldaLin");
		intent.setPackage("it.milato.caldalin");
		getApplicationContext().bindService(intent,mConnection, Context.BIND_AUTO_CREATE);

		// Lifecycle callbacks exist only from API 14, so older devices send none of these tracking
		// events.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
				@Override
				public void onActivityDestroyed(Activity activity) {
					// Resetting started here lets the next MainActivity creation send a fresh
					// app-open event.
					if (activity instanceof MainActivity) {
						started = 0;
					}
				}

				@Override
				public void onActivityResumed(Activity activity) {

					long activityVisibleAt = System.currentTimeMillis();

					long timeInForeground = activityVisibleAt - activityCreationTime;

					// Counts as a resume only if the same activity was last created or resumed and
					// more than 1500 ms have passed since the last creation. Example: MainActivity
					// is created at t=0 and resumed at t=300, which is not a resume. It is resumed
					// again at t=60000 with no other activity in between, which is a resume. If
					// another activity resumed in between, currentActivity no longer matches, so
					// moving around inside the app does not count.
					if (activity.equals(currentActivity) && timeInForeground > 1500) {
						appResumed = true;
						CaldalinHandler.edicola_edicola_resume(Splash.jsonLogin);
						KruxHandler.trackEventAppOpen(startFromPush, appResumed, Splash.jsonLogin);
					} else {
						appResumed = false;
					}

					// Once any non-Splash activity is shown, the push flag is dropped, so it is
					// reported only for the launch that the push started.
					if (startFromPush && activity.getClass() != Splash.class)
						startFromPush = false;

					currentActivity = activity;
				}

				@Override
				public void onActivityPaused(Activity activity) {
				}

				@Override
				public void onActivityStopped(Activity activity) {
				}

				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
					if (activity instanceof MainActivity)
						if (started == 0) {
							started++;
							KruxHandler.trackEventAppOpen(startFromPush, appResumed, Splash.jsonLogin);

							if (startFromPush)
								startFromPush = false;
						}

					// Recorded for every activity, not only MainActivity, and read by the 1500 ms
					// check in onActivityResumed.
					activityCreationTime = System.currentTimeMillis();
					currentActivity = activity;
				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

				}

				@Override
				public void onActivityStarted(Activity activity) {

				}
			});
		}

        // destroyer is created only here, and its loop ends after the first restart. A second
        // restart therefore needs a new process.
        destroyer = new Thread(new Runnable() {
            @Override
            public void run() {

                // Target is tomorrow at restart_hour:restart_minute:00; a lenient Calendar rolls
                // day 32 into the next month. Example: started on the 10th at 14:30, target is the
                // 11th at 00:05. The hour and minute are read again at each check, so a later
                // setRestartTime moves the target.
                Calendar destroyCal = Calendar.getInstance();
                destroyCal.set(destroyCal.get(Calendar.YEAR),
                        destroyCal.get(Calendar.MONTH), destroyCal.get(Calendar.DAY_OF_MONTH) + 1,
                        restart_hour, restart_minute, 0);

                boolean foundedDestroyTime = false;
                while (!foundedDestroyTime) {
                    destroyCal.set(Calendar.HOUR_OF_DAY, restart_hour);
                    destroyCal.set(Calendar.MINUTE, restart_minute);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    Calendar actualCalendar = Calendar.getInstance();
                    // Checked after each sleep, so the restart fires within about one second after
                    // the target time passes.
                    if (destroyCal.getTimeInMillis() < actualCalendar.getTimeInMillis()) {
                        Log.e("Restart: ", "GO!");
                        foundedDestroyTime = true;
                        Intent intent = new Intent(getApplicationContext(), Splash.class);
                        // NEW_TASK is needed to start an activity from the application context.
                        // CLEAR_TASK finishes the activities already in the task, so the app
                        // reopens from Splash.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getApplicationContext().startActivity(intent);
                        // Usa Intent per riavviare il processo
                    }
                }
            }
        });
        destroyer.start();
	}

	/**
	 * Android calls onTerminate only in emulated processes, so stopSession here does not run on
	 * real devices.
	 */
	@Override
	public void onTerminate() {
        CaldalinHandler.stopSession();
		DSLog.e(TAG,"onTerminate Application");
		super.onTerminate();
	}
	
	/**
	 * Reads the application id, client key and server from the service list, falling back to
	 * defaults. The work runs on a new thread, but join makes the caller wait for it, so Parse is
	 * initialised before onCreate continues.
	 */
	public static void initializeParse(final Context ctx) {
		Thread parse = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					String parse_applicationid = "YOUR_PARSE_APPLICATION_ID";
					String parse_client_key = "YOUR_PARSE_CLIENT_KEY";
					String parse_server = "";

					// Every service entry keeps its value in the url field, including ids and
					// keys.
					HashMap<String, ServicesItem> services = Services.parseServices(ctx);
					if (services != null) {

						if (services.containsKey("parse_applicationid"))
							parse_applicationid = services.get("parse_applicationid").getUrl();

						if (services.containsKey("parse_client_key"))
							parse_client_key = services.get("parse_client_key").getUrl();

						// A server taken from the service list is stored in PrefUtil, so a later
						// launch whose list lacks the entry can still use it.
						if (services.containsKey("parse_server_key")) {
							parse_server = services.get("parse_server_key").getUrl();
							PrefUtil.getInstance().setParseServer(parse_server);
						}
					}

					// The server comes first from the service list, then from the stored
					// preference, then from R.string.parse_server. Example: with no list entry and
					// a stored value, the stored value is used.
					if (TextUtils.isEmpty(parse_server)) {
						if (!PrefUtil.getInstance().getParseServer().equals("")) {
							parse_server = PrefUtil.getInstance().getParseServer();
						} else {
							parse_server = ctx.getString(R.string.parse_server);
						}
					}

					Parse.initialize(new Parse.Configuration.Builder(ctx)
							.applicationId(parse_applicationid)
							.clientKey(parse_client_key)
							.server(parse_server)
							.build()
					);

					// Started only after Parse.initialize, because onPostExecute writes to
					// ParseInstallation.
					initializeIdentifierForAdvertising(ctx);

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		parse.start();

		try {
			parse.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Looks up the advertising id off the main thread in doInBackground, then hands the result to
	 * Krux and to the Parse installation.
	 */
	public static void initializeIdentifierForAdvertising(final Context context) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// If the lookup fails with IOException or Play services is missing, the string
				// stays empty and is still passed to onPostExecute.
				String IdForAdvertising = "";
				try {
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
					IdForAdvertising = adInfo.getId();
				} catch (IOException | GooglePlayServicesNotAvailableException e) {
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				return IdForAdvertising;
			}

			@Override
			protected void onPostExecute(String result) {
				KruxHandler.setIdfa(result);
				ParseInstallation installation = ParseInstallation.getCurrentInstallation();
				installation.put("advertising_identifier", result);
				// Saves asynchronously, and this method does not wait for the save to finish.
				installation.saveInBackground();
			}
		}.execute();
	}

    /**
     * Splits "HH:MM" from the app_restart_time service into the static hour and minute that the
     * destroyer thread reads every second. Example: "03:30" gives hour 3 and minute 30. If the
     * entry is missing or empty, the current values stay.
     */
    public static void setRestartTime() {

        if (Splash.items_services != null && Splash.items_services.containsKey("app_restart_time")) {
            String app_restart_time = Splash.items_services.get("app_restart_time").getUrl();

            if (!TextUtils.isEmpty(app_restart_time)) {

                String[] string_time = app_restart_time.split(":");
                restart_hour = Integer.valueOf(string_time[0]);
                restart_minute = Integer.valueOf(string_time[1]);
            }

            return;
        }
    }
}
