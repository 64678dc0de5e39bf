/*
 * Turns a text into a WAV file with the platform text-to-speech engine. The constructor starts the
 * engine, and once it is ready onInit sets Italian speech and synthesizes the text to
 * sounds/<utterance id>.wav on external storage. When the engine reports that utterance complete,
 * the ready flag is set and the engine is shut down. Callers poll isReady and then fetch the file
 * with getFileAudio, which returns null if the path does not exist.
 */
package it.milato.repubblica.sfoglio.andr.Preferiti;

import android.app.Activity;
import android.os.Environment;
import android.speech.tts.TextToSpeech;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class CreaFileAudio implements TextToSpeech.OnInitListener,TextToSpeech.OnUtteranceCompletedListener{
    
    private TextToSpeech tts;
    private String testo;
    private String utterance_id;
    private String tempDestFile;
    /**
     * Volatile because the engine callback writes it while another thread polls it.
     */
    private volatile boolean isReady = false;
    
    public CreaFileAudio(Activity a,String testo,String utterance_id) {
	
	tts = new TextToSpeech(a, this);
	this.testo = testo;
	this.utterance_id = utterance_id;
    }

    public File getFileAudio(String path){
	File file = new File(path);
	if(file.exists()){
	    return file;
	}
	return null;
    }
    
    public boolean isReady(){
	return this.isReady;
    }
    
    @Override
    public void onInit(int status) {
	tts.setLanguage(Locale.ITALIAN);

	tts.setPitch(0.8f);
	tts.setSpeechRate(1.8f);
	
	HashMap<String,String> params = new HashMap<String, String>();
	
	params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,utterance_id);

	String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath(); 

	// file .wav di destinazione
	File soundsFolder=new File(storagePath+"/sounds/");
	soundsFolder.mkdirs();
	// The file name depends only on the utterance id, so reusing an id overwrites the earlier
	// file.
	String fileName="" + utterance_id + ".wav";
	tempDestFile = soundsFolder.getAbsolutePath() + "/" + fileName;

	tts.setOnUtteranceCompletedListener(this);
	tts.synthesizeToFile(testo, params, tempDestFile);
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
	isReady = true;
	tts.shutdown();

    }
}
