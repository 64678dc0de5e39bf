/*
 * Shows a full-screen profile menu whose entries open the user profile, customer contacts,
 * favourites, storage management and an info page. The profile, contacts and info entries load web
 * pages in WebActivity and need a network connection. They are hidden when the screen is created
 * offline. If the device is offline when one is tapped, the activity restarts itself and the
 * connectivity check runs again. An analytics session runs from onStart to onStop. onCreate must
 * build the layout before checking connectivity, because the check uses the buttons that
 * creaLayout assigns.
 */
package it.milato.repubblica.sfoglio.andr.Profilo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import it.taldalor.utility.UUIDHandler;
import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.GestioneMemoria.Memoria;
import it.milato.repubblica.sfoglio.andr.Preferiti.Preferiti;
import it.milato.repubblica.sfoglio.andr.Splash;
import it.milato.repubblica.sfoglio.andr.Utility.Connectivity;
import it.milato.repubblica.sfoglio.andr.Utility.Utility;
import it.milato.repubblica.sfoglio.andr.WebActivity;
import it.milato.caldalin.CaldalinHandler;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Profilo extends Activity {
	
	/**
	 * Holds this Activity so the anonymous click listeners can pass it as the Intent context,
	 * since inside them "this" is the listener; it is set in onCreate before creaLayout runs.
	 */
	private Activity activity;
	
	private RelativeLayout btn_profilo, btn_contatti, btn_preferiti, btn_memoria, btn_info;
	private ImageView btn_chiudi_profilo;
    
    @Override
    protected void onStart() {
          super.onStart();
          // The session covers only the time the screen is visible and is paired with stopSession
          // in onStop.
          CaldalinHandler.startSession( this, Splash.jsonLogin );
    }

   @Override
    protected void onStop() {
          super.onStop();
          CaldalinHandler.stopSession();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_profilo);
        overridePendingTransition(it.taldalor.sso.R.anim.move_in_bottom, it.taldalor.sso.R.anim.move_in_bottom);
        CaldalinHandler.apertura_sezione( "profilo", Splash.jsonLogin );
  		activity = this;
  		creaLayout();
  		// Runs after creaLayout because it changes the visibility of buttons assigned there;
  		// called any earlier, those fields would still be null.
  		checkConnectivity();
    }
    
    
    /**
     * Subtracts the epoch milliseconds and converts them to whole days, which truncates toward
     * zero. For example, a gap of 129,600,000 ms (36 hours) gives 1, and a d2 earlier than d1
     * gives a negative count.
     */
    public static long getDifferenceDays(Date d1, Date d2) {
        long diff = d2.getTime() - d1.getTime();
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }
	
	/**
	 * Imposto il layout della schermata.
	 */
	@SuppressLint("InlinedApi")
	private void creaLayout()
	{
		btn_chiudi_profilo = (ImageView) findViewById(R.id.btn_chiudi_profilo);
		btn_chiudi_profilo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		btn_profilo = (RelativeLayout) findViewById(R.id.btn_profilo_lay);
        btn_profilo.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) {
        		// When offline, it finishes and restarts with the same intent so onCreate runs
        		// again and checkConnectivity hides the online-only entries.
        		if(!Connectivity.isConnected(getApplicationContext()))
        		{
                	Intent intent = getIntent();
        			finish();
        			startActivity(intent);
        		}
        		else
        		{    			
        			// Fills the placeholders of the "sso_profile" service template. The hash is
        			// passed through Uri.encode so characters such as '+' or '/' cannot break the
        			// query string. Publication and issue are left empty, and the timestamp is the
        			// current epoch milliseconds as text.
        			String url = Splash.items_services.get("sso_profile").getUrl()
        					.replace("{uuid}", UUIDHandler.getIdentifier(getApplicationContext()))
        					.replace("{uuidHash}", Uri.encode(UUIDHandler.getHash(getApplicationContext(), "qupzeypugqw")))
        					.replace("{bundleId}", "it.milato.android.sfoglio.smartphone")
        					.replace("{bundleVersion}", Utility.getAppVersion(getApplicationContext()))
        					.replace("{publicationId}", "")
        					.replace("{issueId}", "")
        					.replace("{timestamp}", System.currentTimeMillis() + "");
        			
        			Intent profiloActivity = new Intent(activity, WebActivity.class);
        			profiloActivity.putExtra("url", url);
        			startActivity(profiloActivity);   			
        			CaldalinHandler.edicola_profile_open();
        		}
			}
		});
        
        btn_contatti = (RelativeLayout) findViewById(R.id.btn_contatti);
        btn_contatti.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) {
        		if(!Connectivity.isConnected(getApplicationContext()))
        		{
                	Intent intent = getIntent();
        			finish();
        			startActivity(intent);
        		}
        		else
        		{
        			// The contacts template only fills bundle id, device identifier and app
        			// version, with no hash or timestamp.
        			String url = Splash.items_services.get("sso_contacts").getUrl()
        					.replace("{bundleId}", "it.milato.android.sfoglio.smartphone")
        					.replace("{uuid}", UUIDHandler.getIdentifier(getApplicationContext()))
        					.replace("{bundleVersion}", Utility.getAppVersion(getApplicationContext()));
        			
        			Intent contattiAct = new Intent(activity, WebActivity.class);
        			contattiAct.putExtra("url", url);
        			startActivity(contattiAct);   

        			CaldalinHandler.edicola_customercare_open();    			
        		}
			}
		});

        btn_preferiti = (RelativeLayout) findViewById(R.id.btn_preferiti);
        btn_preferiti.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) {
				// Favourites and storage open without any connectivity check, and
				// checkConnectivity never hides them.
				Intent preferiti = new Intent(activity, Preferiti.class);
				startActivity(preferiti);  
				CaldalinHandler.edicola_preferiti_open();
			}
		});
        
        btn_memoria = (RelativeLayout) findViewById(R.id.btn_memoria);
        btn_memoria.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent memoria = new Intent(activity, Memoria.class);
				startActivity(memoria);
			}
		});
       
        btn_info = (RelativeLayout) findViewById(R.id.btn_informazioni);
        btn_info.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) {
        		if(!Connectivity.isConnected(getApplicationContext()))
        		{
                	Intent intent = getIntent();
        			finish();
        			startActivity(intent);
        		}
        		else
        		{
        			Intent info = new Intent(activity, WebActivity.class);
        			// The info page uses a fixed address rather than a template from
        			// Splash.items_services.
        			info.putExtra("url", "https://quotidiano.news.example/edizione/scripts/info_iphone/info.html");
                	startActivity(info);
        			CaldalinHandler.edicola_info_open();
        		}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// finish runs before overridePendingTransition so the slide-out animation applies to this
		// closing activity.
		finish();
        overridePendingTransition(it.taldalor.sso.R.anim.move_out_bottom, it.taldalor.sso.R.anim.move_out_bottom);

		super.onBackPressed();
	}	
	
	/**
	 * Runs only from onCreate, so visibility reflects connectivity at creation time; later changes
	 * are handled by the restart in the click handlers.
	 */
	private void checkConnectivity()
	{
		if(!Connectivity.isConnected(getApplicationContext()))
        {
        	btn_profilo.setVisibility(View.GONE);
        	btn_info.setVisibility(View.GONE);
        	btn_contatti.setVisibility(View.GONE);
        }
        else
        {
        	btn_profilo.setVisibility(View.VISIBLE);
        	btn_info.setVisibility(View.VISIBLE);
        	btn_contatti.setVisibility(View.VISIBLE);
        }
	}
}
