/*
 * Runs the app's main screen: a full-screen activity with a side drawer whose entries, read from
 * data held in static fields of Splash, swap fragments in one container (newsstand, news feed,
 * back issues, archive) or restart Splash. onCreate sets the static fields (activity_main, prefs,
 * db, imageLoader) that the static methods apriIssue, setMemoria and tornaEdicola rely on, so
 * those may run only after an instance has been created. apriIssue hands an issue to the Starter
 * reader when it is already downloaded or the user is authorized; otherwise it logs a paywall
 * event and opens WebActivity on a paywall URL filled from a template. checkMemoria measures the
 * app folder on create and resume, and shows a dialog when its size crosses a 500 MB step.
 */
package it.milato.repubblica.sfoglio.andr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;

import it.taldalor.flipper.Starter;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.UUIDHandler;
import it.taldalor.utility.db.ConfigurationDB;
import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.Archivio.Archivio;
import it.milato.repubblica.sfoglio.andr.Arretrati.Arretrati;
import it.milato.repubblica.sfoglio.andr.Edicola.Edicola;
import it.milato.repubblica.sfoglio.andr.Edicola.Menu.AdapterMenu;
import it.milato.repubblica.sfoglio.andr.FeedReader.FeedReader;
import it.milato.repubblica.sfoglio.andr.ImageLoader.ImageLoader;
import it.milato.repubblica.sfoglio.andr.Profilo.Profilo;
import it.milato.repubblica.sfoglio.andr.SSO.Services;
import it.milato.repubblica.sfoglio.andr.Utility.Connectivity;
import it.milato.repubblica.sfoglio.andr.Utility.DrawerContent;
import it.milato.repubblica.sfoglio.andr.Utility.FileUtility;
import it.milato.repubblica.sfoglio.andr.Utility.Utility;
import it.milato.caldalin.CaldalinHandler;

import java.io.File;

import org.json.JSONException;

public class MainActivity extends FragmentActivity {
	
	/**
	 * Drawer list; it carries one non-selectable header view, so click positions are offset by the
	 * header count.
	 */
	private ListView 		lay_lista;
	/**
	 * Static, set in onCreate; under key "spazio_occupato" it keeps the largest app-folder size,
	 * in bytes, recorded so far.
	 */
	private static SharedPreferences prefs;
	/**
	 * True while the newsstand fragment is shown; onBackPressed reads it to choose between going
	 * to the background and returning to the newsstand.
	 */
	private static boolean	isEdicola = true;
	private DrawerLayout 	mDrawerLayout;
	
	/**
	 * Most recently created instance; static code uses it as context, to start activities and to
	 * reach the fragment manager.
	 */
	public static Activity activity_main;
	public static ImageLoader imageLoader;
	/**
	 * Used by apriIssue to tell whether an issue is already downloaded.
	 */
	private static ConfigurationDB db;
	private RelativeLayout parte_destra;
	private DrawerContent drawer_content = new DrawerContent();
	/**
	 * Last fragment transaction begun by any of the code paths that replace the container's
	 * fragment.
	 */
	private static FragmentTransaction transaction;
	private ImageView btn_profilo;
	
	/**
	 * checkMemoria also runs in onCreate; on first launch the run here finds the size already
	 * stored and returns false, so the warning is not shown twice.
	 */
	@Override
	protected void onResume() {
		checkMemoria(this);
		super.onResume();
		AppEventsLogger.activateApp (this);
		
		AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(getApplicationContext(), "YOUR_CONVERSION_ID");
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		// Window features must be requested before setContentView, otherwise the platform throws.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
		
		setContentView( R.layout.activity_main );
		// The session opened here with Splash's login data is closed in onDestroy.
		CaldalinHandler.startSession(this, Splash.jsonLogin);
		
		// Only on a fresh start: after recreation the fragment manager restores the previous
		// fragment, and adding another would stack a second one in the container.
		if( savedInstanceState == null ) {
			// With more than two menu entries the newsstand opens, unless the launching intent
			// sets "openArchive"; with two or fewer entries, or no menu, the archive opens. For
			// example, a two-entry menu always lands on Archivio.
			if( Splash.items_menu != null && Splash.items_menu.size() > 2 ) {
				if( getIntent().getBooleanExtra("openArchive", false) ) {
					Archivio fragment = new Archivio();
					getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container, fragment)
					.commit();
				} else {
					Fragment fragment;
					fragment = new Edicola();
					Bundle bundle = new Bundle();
					bundle.putSerializable("items", Splash.items_edicola.get(0));
					fragment.setArguments(bundle);
					getSupportFragmentManager()
					.beginTransaction()
					.add( R.id.container, fragment )
					.commit();
				}
			} else {
				Archivio fragment = new Archivio();
				getSupportFragmentManager()
				.beginTransaction()
				.add( R.id.container, fragment )
				.commit();
			}
		}
		
		activity_main 	= this;
		
		// prefs and db must exist before the checkMemoria call below and before onResume.
		prefs = getSharedPreferences( getPackageName(), MODE_PRIVATE );
		db 				= new ConfigurationDB(activity_main);

		imageLoader 	= new ImageLoader(getApplicationContext(), activity_main, "Repubblica");
		
		
		DSLog.e("Url Archivio: ", Config.getUrlApiArchive(getApplicationContext()));
		
		creaMenu();
		
		checkMemoria(activity_main);
	}
	
	@SuppressLint("InflateParams")
	private void creaMenu() {
		btn_profilo 		= (ImageView) 			findViewById( it.taldalor.sfogliatore.R.id.btn_profilo 		);
		parte_destra 		= (RelativeLayout)  findViewById( R.id.parte_destra 		);
		
		mDrawerLayout 		= (DrawerLayout) 		findViewById( R.id.drawer_layout 	);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		lay_lista 			= (ListView) 			findViewById(R.id.left_drawer		);
		
		final ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.header_listview, null);
		// Passing false makes the header unselectable; it still counts in positions, hence the
		// subtraction in the click handler.
		lay_lista.addHeaderView(header, "", false);
		
		drawer_content.setDrawer(mDrawerLayout, lay_lista, parte_destra);
		
		final AdapterMenu adapter = new AdapterMenu(Splash.items_menu, activity_main);
		AdapterMenu.setItem_selected(0);
		lay_lista.setAdapter(adapter);
		
		// Offline, entry 1 is highlighted instead of entry 0.
		if( !Connectivity.isConnected(activity_main) ) {
			AdapterMenu.setItem_selected(1);
			adapter.notifyDataSetChanged();
		}
		
		CaldalinHandler.edicola_edicola_open(Splash.jsonLogin);
		
		lay_lista.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
				Fragment fragment;
				
				chiudiMenu();
				// Online, the row's action decides the screen; offline, any tap restarts Splash
				// and finishes this activity.
				if( Connectivity.isConnected(activity_main) ) {
					imageLoader = new ImageLoader(getApplicationContext(), activity_main, "Repubblica");
					
					// Example: with one header, tapping the first menu row arrives as position 1,
					// and 1 - 1 = 0 indexes items_menu.
					position = position - lay_lista.getHeaderViewsCount();
					AdapterMenu.setItem_selected(position);
					adapter.notifyDataSetChanged();
					
					// An action matching none of the branches only moves the highlight.
					if( Splash.items_menu.get(position).getAction().equals("newsstand") ) {
						isEdicola = true;
						fragment = new Edicola();
						Bundle bundle = new Bundle();
						bundle.putSerializable("items", Splash.items_menu.get(position).getEdicola_item());
						fragment.setArguments(bundle);
						
 						transaction = getSupportFragmentManager().beginTransaction();
						transaction.replace(R.id.container, fragment);
 				        transaction.commit();
					} else if( Splash.items_menu.get(position).getAction().equals("news") ) {
						isEdicola = false;
						fragment = new FeedReader();
						Bundle bundle = new Bundle();
						bundle.putSerializable("titolo_feedreader", Splash.items_menu.get(position).getNews_item().getName());
						fragment.setArguments(bundle);
						
 						transaction = getSupportFragmentManager().beginTransaction();
						transaction.replace(R.id.container, fragment);
 				        transaction.commit();
					} else if( Splash.items_menu.get(position).getAction().equals("arretrati") ) {
						isEdicola = false;
						Arretrati fragment_arretrati = new Arretrati();
						transaction = getSupportFragmentManager().beginTransaction();
						transaction.replace(R.id.container, fragment_arretrati);
						transaction.commit();
					} else if( Splash.items_menu.get(position).getAction().equals("archivio") ) {
						isEdicola = false;
						Archivio fragment_archivio = new Archivio();
						transaction = getSupportFragmentManager().beginTransaction();
						transaction.replace(R.id.container, fragment_archivio);
						transaction.commit();
					} else if( Splash.items_menu.get(position).getAction().equals("refresh") ) {
						isEdicola = false;
						Intent intent = new Intent(activity_main, Splash.class);
						startActivity(intent);
						finish();
					}
				} else {
					Intent intent = new Intent(activity_main, Splash.class);
					startActivity(intent);
					finish();
				}
			}
		});
		
		ImageView btn_apri_menu = (ImageView) findViewById(R.id.btn_menu);
		btn_apri_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.openDrawer(lay_lista);
			}
		});
		
		btn_profilo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity_main, Profilo.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Closes the drawer 500 ms later; the Handler binds to the calling thread's looper, so it must
	 * be called from the UI thread.
	 */
	private void chiudiMenu() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				mDrawerLayout.closeDrawer(lay_lista);
			}
		}, 500);
	}
	
	@Override
	public void onBackPressed() {
		// With the drawer open, Back only closes it.
		if( mDrawerLayout.isDrawerOpen(Gravity.START) ) {
			chiudiMenu();
		} else {
			// On the newsstand, Back sends the task to the background instead of finishing. On any
			// other screen it first returns to the newsstand (offline it stays where it is), so a
			// second Back leaves the app.
			if( isEdicola ) {
				moveTaskToBack(true);
			} else {
				// With no newsstand data there is nothing to return to, so the task goes to the
				// background.
				if( Splash.items_edicola != null && Splash.items_edicola.size() > 0 ) {
					Toast.makeText(getApplicationContext(), "Premere nuovamente \"Back\" per uscire.", Toast.LENGTH_SHORT).show();
					tornaEdicola();
					// Set even when tornaEdicola did nothing offline, so the next Back always
					// sends the task to the background.
					isEdicola = true;
				} else {
					moveTaskToBack(true);
				}
			}
		}
	}
	
	/**
	 * Archive requests open only already-downloaded issues and otherwise do nothing. Other
	 * requests open a downloaded issue at once; if not downloaded, a background thread checks
	 * authorization and opens either the reader or the paywall. The reader gets "newspaper",
	 * "edition", "issue", "jsonlogin" when a login exists, and one origin flag, with archive
	 * taking precedence over back issues and newsstand as the fallback.
	 */
	public static void apriIssue(final String newspaper, final String edition, final String issue, final boolean isArretrati, final boolean isArchivio) {
		final Intent intent = new Intent(activity_main, Starter.class);
		// The intent is passed to Edicola.createService with the edition before any extras are
		// added.
		Edicola.createService(intent, edition);
		
		if( isArchivio ) {
			if( db.getDownloadedIssue(newspaper, issue, edition) != null ) {
				intent.putExtra("newspaper", 	newspaper);
				intent.putExtra("edition", 		edition);
				intent.putExtra("issue", 		issue);
				
				if( Splash.jsonLogin != null ) {
					intent.putExtra("jsonlogin", 	Splash.jsonLogin.toString());
				}
				
				if( isArchivio ) {
					intent.putExtra("fromArchivio",	true);
				} else if( isArretrati ) {
					intent.putExtra("fromArretrati", true);
				} else {
					intent.putExtra("fromEdicola", 	true);
				}
				
				activity_main.startActivity(intent);
				// After the reader starts, the container is reset to the newsstand so returning
				// lands there.
				tornaEdicola();
			}
		} else {
			if( db.getDownloadedIssue(newspaper, issue, edition) != null ) {
				intent.putExtra("newspaper", 	newspaper);
				intent.putExtra("edition", 		edition);
				intent.putExtra("issue", 		issue);

				if( Splash.jsonLogin != null ) {
					intent.putExtra("jsonlogin", 	Splash.jsonLogin.toString());
				}

				if( isArchivio ) {
					intent.putExtra("fromArchivio",	true);
				} else if( isArretrati ) {
					intent.putExtra("fromArretrati", true);
				} else {
					intent.putExtra("fromEdicola", 	true);
				}

				activity_main.startActivity(intent);
				tornaEdicola();
			} else {
				// The service parsing and authorization check run off the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Services are parsed only if absent; a JSON failure is printed and
						// items_services keeps its previous value.
						if( Splash.items_services == null || Splash.items_services.size() <= 0 ) {
							try {
								Splash.items_services = Services.parseServices(activity_main);
							} catch( JSONException e ) {
								e.printStackTrace();
							}
						}

						if( Services.isAuthIssue(issue, edition, activity_main.getApplicationContext()) ) {
							intent.putExtra("newspaper", 	newspaper);
							intent.putExtra("edition", 		edition);
							intent.putExtra("issue", 		issue);

							if( Splash.jsonLogin != null ) {
								intent.putExtra("jsonlogin", 	Splash.jsonLogin.toString());
							}

							if( isArchivio ) {
								intent.putExtra("fromArchivio",	true);
							} else if( isArretrati ) {
								intent.putExtra("fromArretrati", true);
							} else {
								intent.putExtra("fromEdicola", 	true);
							}

							activity_main.startActivity(intent);
							tornaEdicola();
						} else {
							// The paywall event is logged under back issues or newsstand according
							// to the flag.
							if( isArretrati ) {
								CaldalinHandler.arretrati_paywall(newspaper, edition, issue, "1");
							} else {
								CaldalinHandler.edicola_paywall(newspaper, edition, issue, "1");
							}

							Intent paywall = new Intent(activity_main, WebActivity.class);

							if( Splash.items_services == null || Splash.items_services.size() <= 0 ) {
								try {
									Splash.items_services = Services.parseServices(activity_main);
								} catch( JSONException e ) {
									e.printStackTrace();
								}
							}
							// Without the services there is no paywall address to open.
							if( Splash.items_services == null || Splash.items_services.get("sso_paywall") == null ) {
								return;
							}

							// Each placeholder in the template is replaced: device id, its
							// URI-encoded hash, package id, app version, edition, issue id
							// converted by Services.issueToIssueID, and current time in
							// milliseconds. Example: "...?p={publicationId}" with edition "X"
							// becomes "...?p=X".
							paywall.putExtra(
									"url",
									(Splash.items_services.get("sso_paywall").getUrl()).
									replace("{uuid}", UUIDHandler.getIdentifier(activity_main)).
									replace("{uuidHash}", Uri.encode(UUIDHandler.getHash(activity_main, "YOUR_HASH_KEY"))).
									replace("{bundleId}", "it.milato.android.sfoglio.smartphone").
									replace("{bundleVersion}", Utility.getAppVersion(activity_main)).
									replace("{publicationId}", edition).
									replace("{issueId}", Services.issueToIssueID(issue)).
									replace("{timestamp}", "" + System.currentTimeMillis())
									);
							activity_main.startActivity(paywall);

							DSLog.e("AUTH ISSUE: ", "Utente non autorizzato.");
						}
					}
				}).start();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CaldalinHandler.stopSession();
	}
	
	/**
	 * Only growth is acted on: a smaller size returns false and leaves the stored maximum
	 * unchanged. Example: stored 600 MB, files cut to 300 MB, regrown to 1100 MB; 1100 > 600 is
	 * stored, and the loop finds 600 < 1000 < 1100 and warns "1 GB".
	 */
	public boolean checkMemoria(Activity act) {
		long spazio;
		long dimensione_globale = prefs.getLong("spazio_occupato", 0);
		
		String messaggio = "";
		
		spazio = dirSize(new File( FileUtility.getApplicationFolder(act) ) );
		if( spazio != dimensione_globale ) {
			if( spazio > dimensione_globale ) {
				//Salvo nelle shared lo spazio attuale
				prefs.edit().putLong("spazio_occupato", spazio).commit();
				
				// Integer division truncates to whole MB: 520.3 MB becomes 520.
				dimensione_globale = dimensione_globale / (1024 * 1024);
				spazio = spazio / (1024 * 1024);
				
				//Avviso al superamento di ogni soglia di 500 MB
				long soglia_mb;
				// Steps run from 500 up to 49500 MB. Only the first step crossed is reported, and
				// the comparison is strict. Example: 400 to 1200 MB reports 500 MB, not 1 GB;
				// growth to exactly 500 MB reports nothing.
				for( int i = 500; i < 50000; i = i + 500) {
					soglia_mb = i;
					
					if( dimensione_globale < soglia_mb && spazio > soglia_mb) {
						if( i < 1000 ) {
							messaggio = "Attenzione, hai superato " + i + " MB di spazio occupato, controllare l'archivio per poter cancellare le edizioni.";
							mostraPopUpMemoria(act, messaggio);
						} else {
							// Steps from 1000 up are shown in whole GB by integer division: 1500
							// MB reads "1 GB".
							messaggio = "Attenzione, hai superato " + (i/1000) + " GB di spazio occupato, controllare l'archivio per poter cancellare le edizioni.";
							mostraPopUpMemoria(act, messaggio);
						}
						return true;
					}
				}
			} else return false;
		} else return false;
		
		// Reached when the size grew without crossing a step; the new size is already stored.
		return false;
	}
	
	/**
	 * Records the current size as the baseline without any warning, so later growth is measured
	 * from it, even downward.
	 */
	public static void setMemoria(Activity act) {
		long spazio = dirSize(new File( FileUtility.getApplicationFolder(act) ) );
		prefs.edit().putLong("spazio_occupato", spazio).commit();
	}
	
	/**
	 * Sums file lengths recursively in bytes; a missing directory counts as 0.
	 */
	private static long dirSize(File dir) {
		if( dir.exists() ) {
			long result = 0;
			
			File[] fileList = dir.listFiles();
			
			for( int i = 0; i < fileList.length; i++ ) {
				if( fileList[i].isDirectory() ) {
					result += dirSize(fileList[i]);
				} else {
					result += fileList[i].length();
				}
			}
			
			return result;
		}
		return 0;
	}
	/**
	 * Posted with runOnUiThread so it can be called from any thread. "Vai in Archivio" swaps this
	 * activity's container to Archivio and clears isEdicola.
	 */
	private void mostraPopUpMemoria(final Activity act, final String messaggio) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder( act );
				dialog.setTitle( "la Repubblica+" );
				dialog.setMessage( messaggio );
				dialog.setIcon( android.R.drawable.ic_dialog_alert );

				dialog.setPositiveButton( "Vai in Archivio", new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int which) {
						//Apro l'archivio
						isEdicola = false;
						Archivio fragment_archivio = new Archivio();
						transaction = getSupportFragmentManager().beginTransaction();
						transaction.replace(R.id.container, fragment_archivio);
						transaction.commit();
					}
				});
				dialog.setNegativeButton( "Annulla", new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int which ) {
						dialog.dismiss();
					}
				});
				dialog.setCancelable( true );
				dialog.show();
			}
		});
	}
	
	/**
	 * Does nothing offline or without menu data; it takes the newsstand data from the first menu
	 * entry.
	 */
	private static void tornaEdicola() {
		if( Connectivity.isConnected(activity_main) ) {
			if( Splash.items_menu != null && Splash.items_menu.size() > 0 ) {
				isEdicola = true;
				Fragment fragment 	= new Edicola();
				Bundle bundle = new Bundle();
				bundle.putSerializable("items", Splash.items_menu.get(0).getEdicola_item());
				fragment.setArguments(bundle);
				
				transaction = ((FragmentActivity) activity_main).getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.container, fragment);
				// Allowing state loss matters because this often runs right after another activity
				// was started, when this one may have saved its state; a plain commit would then
				// throw IllegalStateException.
				transaction.commitAllowingStateLoss();
			}
		}
	}
}
