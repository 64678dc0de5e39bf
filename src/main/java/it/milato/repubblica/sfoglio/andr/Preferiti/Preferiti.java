/*
 * Shows the saved favourite articles from ConfigurationDB and can read them aloud one after
 * another with text-to-speech. Tapping a row stops any playback and opens PreferitoSingolo with
 * that row's map. The play, previous and next buttons each build a fresh engine, and the shared
 * onInit listener speaks the article at indice in blocks of text. Each finished block triggers the
 * next one, and after the last block the next button is clicked to move on. The fields indice,
 * chunk and tts, together with PreferitiAdapter's static selected and isPlaying flags, hold the
 * playback state and drive the row highlight.
 */
package it.milato.repubblica.sfoglio.andr.Preferiti;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import it.taldalor.utility.DSLog;
import it.taldalor.utility.db.ConfigurationDB;
import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.Splash;
import it.milato.caldalin.CaldalinHandler;

import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

public class Preferiti extends Activity{

    /**
     * Stays null until play is first pressed. It is replaced by a new engine for every article.
     */
    TextToSpeech tts;

    private ListView lista_preferiti;
    
    private ImageView btn_indietro;
    
    private ImageView btnPlayTTS;
    private ImageView btn_previous;
    private ImageView btn_stop;
    private ImageView btn_next;
    
    private RelativeLayout layout_player;

    private ConfigurationDB db;

    private Vector<HashMap<String,String>> preferiti = new Vector<HashMap<String,String>>();

    private PreferitiAdapter adapter;

    /**
     * Position in preferiti of the article being read. onInit reads it, so it must be updated
     * before a new engine is created.
     */
    private int indice = 0;
    /**
     * Index of the next block of the current article to speak. It is reset to 0 in onInit for each
     * new article.
     */
    private int chunk = 0;

    private Activity activity_preferiti;
    
    /**
     * A new dialog is shown each time an engine is created, and the UI-thread runnable in onInit
     * dismisses it.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);

	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);

	setContentView(R.layout.activity_preferiti);
	CaldalinHandler.apertura_sezione("preferiti",Splash.jsonLogin);
	activity_preferiti = this;
	db = new ConfigurationDB(this.getApplicationContext());
	preferiti = db.scaricaPreferiti();
	if(preferiti != null && preferiti.size() > 0) {
	    lista_preferiti = (ListView)findViewById(R.id.lista_preferiti);
	    lista_preferiti.setVisibility(View.VISIBLE);	
	    adapter = new PreferitiAdapter(preferiti);
	    lista_preferiti.setAdapter(adapter);
	    lista_preferiti.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Playback is stopped, the player hidden and the row highlight cleared before opening
			// the single favourite.
			if(tts != null) {
			    tts.shutdown();
			    tts = null;
			    layout_player.setVisibility(View.GONE);
			}

			// Clears the playing highlight before the detail screen opens, so the list no longer
			// shows the row as playing.
			PreferitiAdapter.setSelected(0);
			PreferitiAdapter.setIsPlaying(false);
			adapter.notifyDataSetChanged();


			HashMap<String, String> map = preferiti.get(position);
			Intent intent = new Intent(activity_preferiti,PreferitoSingolo.class);
			intent.putExtra("preferito_item", map);
			startActivity(intent);
		}
	    });
	}
	// Wires the player buttons even when there are no favourites. onResume also calls this,
	// rewiring them every time the screen returns.
	creaLayout();
    }
	
     @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
     private void creaLayout(){
	 
	layout_player = (RelativeLayout)findViewById(R.id.layout_player);
	
	btn_indietro = (ImageView)findViewById(R.id.btn_preferiti_indietro);
	btn_indietro.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		onBackPressed();
	    }
	});
	
	btnPlayTTS = (ImageView) findViewById(R.id.btn_TTS);
	btnPlayTTS.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// A new engine is started only when none exists or the current one is idle, so a press
		// during playback does nothing; the dialog stays open until onInit dismisses it. With no
		// favourites there is nothing to read.
		if(preferiti == null || preferiti.size() == 0)
		    return;
		if(tts == null) {
		    dialog = ProgressDialog.show(activity_preferiti, "", "Caricamento...", true);
		    tts = new TextToSpeech(activity_preferiti,listener);
		}
		else {
		    if(!tts.isSpeaking()) {
			dialog = ProgressDialog.show(activity_preferiti, "", "Caricamento...", true);
			tts = new TextToSpeech(activity_preferiti,listener);
		    }
		}
	    }
	});
	// Moves back one article by shutting the current engine and building a new one whose onInit
	// reads the decremented indice. On the first article it stops playback and hides the player
	// instead.
	btn_previous = (ImageView) findViewById(R.id.btn_prev);
	btn_previous.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if(indice > 0) {
		    dialog = ProgressDialog.show(activity_preferiti, "", "Caricamento...", true);
		    indice--;
		    tts.shutdown();
		    tts = null;
		    tts = new TextToSpeech(activity_preferiti,listener);
		}
		else {
		    tts.stop();
		    tts.shutdown();
		    indice = 0;
		    nascondiPlayer();
		}
	    }
	});
	// Same as previous but forwards. The automatic advance after an article also comes through
	// here, so the last favourite ends playback and resets indice to 0.
	btn_next = (ImageView) findViewById(R.id.btn_next);
	btn_next.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if(indice < preferiti.size()-1) {
		    dialog = ProgressDialog.show(activity_preferiti, "", "Caricamento...", true);
		    indice++;
		    tts.shutdown();
		    tts = null;
		    tts = new TextToSpeech(activity_preferiti,listener);
		}
		else {
		    tts.stop();
		    tts.shutdown();
		    indice = 0;
		    nascondiPlayer();
		}
	    }
	});

	btn_stop = (ImageView) findViewById(R.id.btn_stop);
	btn_stop.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		nascondiPlayer();
	    }
	});
     }

    @Override
    public void onBackPressed() {
	// Stops speech, resets the static highlight state and leaves with the slide-out animation.
	if(tts != null) {
	    tts.stop();
	    tts.shutdown();
	}
	if(adapter != null) {
	    PreferitiAdapter.setSelected(0);
	    PreferitiAdapter.setIsPlaying(false);
	    adapter.notifyDataSetChanged();
	}
	this.finish();
	overridePendingTransition(R.anim.move_out_left,
		R.anim.move_out_left);
    }

    /**
     * One listener object is shared by every engine created here. Each run speaks the first block
     * of the article at indice and installs the completion handler that continues from there.
     */
    TextToSpeech.OnInitListener listener= new TextToSpeech.OnInitListener() 
    {
	@Override
	public void onInit(int status) 
	{	
	    tts.setLanguage(Locale.ITALIAN);

	    tts.setPitch(0.8f);
	    tts.setSpeechRate(1.2f);

	    // Final so the completion callbacks keep this article's blocks even after indice changes.
	    final Vector<String> articolo = getArticolo(indice);
	    
		    chunk = 0;
		    HashMap<String, String> params = new HashMap<>();
		    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "preferito"+indice);
		    // QUEUE_FLUSH drops anything still queued, so only this block is spoken.
		    tts.speak(articolo.get(chunk), TextToSpeech.QUEUE_FLUSH, params);
		    chunk++;
		
		// The player, highlight and dialog are views, so they are updated on the UI thread.
		runOnUiThread(new Runnable() {
		    
		    @Override
		    public void run() {
			if(layout_player.getVisibility() != View.VISIBLE) {
			    mostraPlayer();
			}
			PreferitiAdapter.setSelected(indice);
			PreferitiAdapter.setIsPlaying(true);
			adapter.notifyDataSetChanged();
			dialog.dismiss();
		    }
		});
		// UtteranceProgressListener requires API 15. Older devices fall back to the
		// completed-utterance listener, and both branches run the same continuation.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
		    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			
			@Override
			public void onStart(String utteranceId) {
			    
			}
			
			@Override
			public void onError(String utteranceId) {
			    
			}
			
			@Override
			public void onDone(String utteranceId) {
			    if( indice < preferiti.size()) { 
				runOnUiThread(new Runnable() {
				    
				    @Override
				    public void run() {
					// All blocks have been spoken once chunk equals the block count. For example,
					// with three blocks onInit speaks block 0 (chunk becomes 1), each completion
					// speaks blocks 1 and 2 (chunk becomes 3), and the next completion clicks
					// next.
					if(chunk == articolo.size()) {
					    btn_next.performClick();
					}
					else {
					    HashMap<String, String> params = new HashMap<>();
					    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "preferito"+indice);
					    tts.speak(articolo.get(chunk), TextToSpeech.QUEUE_FLUSH, params);
					    chunk++;
					}
				    }
				});
			    }
			    else {
				nascondiPlayer();
			    }
			}
		    });
		
		}
		else {
		    tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {

			@Override
			public void onUtteranceCompleted(String utteranceId) {
			    if( indice < preferiti.size()) { 
				runOnUiThread(new Runnable() {
				    
				    @Override
				    public void run() {
					if(chunk == articolo.size()) {
					    btn_next.performClick();
					}
					else {
					    HashMap<String, String> params = new HashMap<>();
					    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "preferito"+indice);
					    tts.speak(articolo.get(chunk), TextToSpeech.QUEUE_FLUSH, params);
					    chunk++;
					}
				    }
				});
			    }
			    else {
				nascondiPlayer();
			    }
			}
		    });
		}
	}
    };
    
    /**
     * Makes the player visible and slides it in from the bottom. onInit calls it only when the
     * player is not already showing.
     */
    private void mostraPlayer() {
	layout_player.setVisibility(View.VISIBLE);
	Animation anim = AnimationUtils.loadAnimation(
		Preferiti.this.getApplicationContext(), it.taldalor.sso.R.anim.abc_slide_in_bottom
		);
	layout_player.startAnimation(anim);		    

    }
    
    /**
     * Stops and shuts down the current engine and resets indice to 0, but leaves tts non-null. A
     * later play press then finds an idle engine and creates a new one. The view changes are
     * posted to the UI thread because this can be reached from engine callbacks.
     */
    private void nascondiPlayer() {
	tts.stop();
	tts.shutdown();
	indice = 0;
	runOnUiThread(new Runnable() {

	    @Override
	    public void run() {
		layout_player.setVisibility(View.GONE);
		Animation anim = AnimationUtils.loadAnimation(
			Preferiti.this.getApplicationContext(), it.taldalor.sso.R.anim.abc_slide_out_bottom
			);
		layout_player.startAnimation(anim);
		PreferitiAdapter.setSelected(0);
		PreferitiAdapter.setIsPlaying(false);
		adapter.notifyDataSetChanged();
	    }
	});
    }

    /**
     * Joins the title, kicker and body of favourite i into one text and splits long texts into
     * blocks for speech. Fields whose converted text is the literal word "null" are left out.
     */
    private Vector<String> getArticolo(int i){
	String testo_articolo = "";
	Vector<String> testo_preferito = new Vector<String>();

	if(Html.fromHtml(preferiti.get(i).get("titolo")).toString() != null
		&&	!Html.fromHtml(preferiti.get(i).get("titolo")).toString().equals("null")) {
	    testo_articolo = Html.fromHtml(preferiti.get(i).get("titolo")).toString().trim() + ". ";
	}
	if(Html.fromHtml(preferiti.get(i).get("occhiello")).toString() != null 
		&& !Html.fromHtml(preferiti.get(i).get("occhiello")).toString().equals("null")) {
	    testo_articolo += Html.fromHtml(preferiti.get(i).get("occhiello")).toString().trim() + ". ";
	}
	if(Html.fromHtml(preferiti.get(i).get("testo")).toString() != null
		&& !Html.fromHtml(preferiti.get(i).get("testo")).toString().equals("null")) {
	    testo_articolo += Html.fromHtml(preferiti.get(i).get("testo")).toString().trim() + ".";
	}
	
	DSLog.e("Lunghezza articolo: ",testo_articolo.length()+" caratteri.");
	
	// i testi lunghi vengono divisi in blocchi da 2000 caratteri per il TTS
	if(testo_articolo.length() > 4000 ) {
	    
	    // For example, 4500 characters gives fattore 2 and resto 500. The loop takes 0 to 2000 and
	    // 2000 to 4000, and the remainder block takes 4000 to 4500.
	    int fattore = testo_articolo.length()/2000;
	    int resto = testo_articolo.length()%2000;
	    int starting = 0;
	    int ending = 2000;
	    
	    for(int j=0; j < fattore; j++) {
		String testo_articolo_resto = testo_articolo.substring(starting, ending);
		testo_preferito.add(testo_articolo_resto);
		starting = starting+2000;
		if(j == (fattore-1))
		    ending = ending + resto;
		else 
		    ending = ending + 2000;
	    }
	    int start = fattore*2000;
	    int end = start + resto;
	    
	    String testo_articolo_resto = testo_articolo.substring(start, end);
	    testo_preferito.add(testo_articolo_resto);
	    return testo_preferito;
	}
	else {
	    testo_preferito.add(testo_articolo);
	    return testo_preferito;
	}
    }

    //aggiornamento lista preferiti al resume	
    @Override
    protected void onResume() {

	super.onResume();
	// Runs after onCreate as well, so on first launch the list is built twice. When no favourites
	// remain, the list is hidden.
	db = new ConfigurationDB(this.getApplicationContext());
	preferiti = db.scaricaPreferiti();
	if(preferiti != null && preferiti.size() > 0) {
	    lista_preferiti = (ListView)findViewById(R.id.lista_preferiti);
	    lista_preferiti.setVisibility(View.VISIBLE);	
	    adapter = new PreferitiAdapter(preferiti);
	    lista_preferiti.setAdapter(adapter);
	    lista_preferiti.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			if(tts != null) {
			    tts.shutdown();
			    tts = null;
			    layout_player.setVisibility(View.GONE);
			}
			PreferitiAdapter.setSelected(0);
			PreferitiAdapter.setIsPlaying(false);
			adapter.notifyDataSetChanged();
			Intent intent = new Intent(activity_preferiti,PreferitoSingolo.class);
			intent.putExtra("preferito_item", preferiti.get(position));
			startActivity(intent);
		}
	    });
	}
	else {
	    lista_preferiti = (ListView)findViewById(R.id.lista_preferiti);
	    lista_preferiti.setVisibility(View.GONE);	
	}
	creaLayout();
    }
}
