/*
 * Shows one saved favourite article, received as a string map in the launching Intent, full
 * screen, with its section and title in text views and its HTML body in a WebView. The body font
 * size comes from a 0–100 slider value kept in shared preferences. That value is turned into a
 * pixel size in getPercentage and onPageFinished, and applied by injecting JavaScript into the
 * page. A speech button reads the title, lead and body aloud by splitting them in getArticolo and
 * chaining the chunks through utterance-completion callbacks, with the chunk counter and engine
 * held in fields. A delete button removes the favourite from ConfigurationDB after confirmation.
 * Font changes, selection and deletion are each reported to CaldalinHandler with the article's
 * identifying fields.
 */
package it.milato.repubblica.sfoglio.andr.Preferiti;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import it.taldalor.utility.DSLog;
import it.taldalor.utility.db.ConfigurationDB;
import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.Profilo.Profilo;
import it.milato.repubblica.sfoglio.andr.Splash;
import it.milato.caldalin.CaldalinHandler;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

public class PreferitoSingolo extends Activity {

    private ImageView btn_indietro, btn_elimina_preferito, btn_font_size, btn_profilo, btn_speech, btn_mail;
    private WebView webview;
    private SeekBar seekbar;
    /**
     * Slider value from 0 to 100, read from and saved to the "fontsize" preference; getPercentage
     * turns it into a scale factor.
     */
    private int progress = 50;
    private TextView txtCategoria, txtTitolo;
    private RelativeLayout lay_progress, container_seekbar;
    private SharedPreferences preferences;
    /**
     * Keys read from this map: titolo, sezione, testo, occhiello, testata, edizione, issue, pagina
     * and art_id.
     */
    private HashMap<String, String> preferito = new HashMap<String, String>();
    private Activity activity;
    private ConfigurationDB configurationDB;
    private String content, titolo;
    private TextToSpeech tts;
    /**
     * Static, so it is shared across instances; it is shown when speech starts and dismissed in
     * listener.onInit.
     */
    private static ProgressDialog dialog;
    /**
     * chunk is the index of the next piece of getArticolo's result to speak. default_dimension is
     * the base font size in pixels, and it stays 0 until the first page finishes loading.
     */
    private int chunk = 0, default_dimension;

    /**
     * Opens a CaldalinHandler session while the activity is visible; onStop closes it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        CaldalinHandler.startSession(this, Splash.jsonLogin);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CaldalinHandler.stopSession();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(R.anim.move_in_bottom,
                R.anim.move_in_bottom);
        setContentView(R.layout.activity_preferito_singolo);

        // The extra must be a HashMap of strings, or the cast fails; the font preference defaults
        // to 50 when none was saved.
        preferito = (HashMap<String, String>) getIntent().getSerializableExtra("preferito_item");
        activity = this;
        configurationDB = new ConfigurationDB(getApplicationContext());
        preferences = getSharedPreferences("font_pref", MODE_PRIVATE);
        progress = preferences.getInt("fontsize", 50);

        // createLayout must run before setArticolo, because setArticolo writes to the views and
        // the slider that createLayout looks up.
        createLayout();

        try {
            setArticolo();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header views, loads the body into the WebView, sets the slider to the stored value
     * and reports the selection. The ParseException in the signature is never thrown by the shown
     * body.
     */
    private void setArticolo() throws ParseException {
        titolo = Html.fromHtml(preferito.get("titolo")).toString();
        txtCategoria.setText(Html.fromHtml(preferito.get("sezione").toUpperCase()));
        txtTitolo.setText(titolo);

        content = preferito.get("testo");
        // The body is passed as text, not as a data URL, so "%" and "#" in it are kept; the
        // charset is UTF-8 so accented text in the body is decoded right.
        webview.loadDataWithBaseURL(null, "<!doctype html><html><head></head><body>" + content + "</body></html>", "text/html", "UTF-8", null);

        // The seek listener is already attached here, so setProgress can fire onProgressChanged
        // while default_dimension is still 0, giving a "0.0px" size. onPageFinished then
        // recomputes the size once the real base is known.
        seekbar.setProgress(progress);
        seekbar.setMax(100);

        CaldalinHandler.preferiti_selezione_articolo(preferito.get("testata"), preferito.get("edizione"), preferito.get("issue"), preferito.get("pagina"), preferito.get("sezione"), preferito.get("art_id"));
    }

    /**
     * Looks up all views and wires their listeners. Until this has run, the fields holding views
     * are null.
     */
    private void createLayout() {
        container_seekbar = (RelativeLayout) findViewById(R.id.container_seekbar);
        // Tapping the slider panel's background hides it, and so does the back key in
        // onBackPressed.
        container_seekbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                container_seekbar.setVisibility(View.GONE);
            }
        });

        btn_speech = (ImageView) findViewById(R.id.btn_img_speech);
        btn_speech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button toggles. While speech is playing it stops the engine; otherwise it
                // shuts down the finished engine, if any, and starts a new one, and playback begins
                // in listener.onInit, which also dismisses the loading dialog.
                if (tts != null && tts.isSpeaking()) {
                    tts.shutdown();
                    tts = null;

                    btn_speech.setImageResource(R.drawable.btn_text_speech);
                } else {
                    if (tts != null)
                        tts.shutdown();
                    tts = new TextToSpeech(activity, listener);
                    // The dialog shows "Caricamento..." until the engine finishes initialising.
                    dialog = ProgressDialog.show(activity, "", "Caricamento...", true);
                    btn_speech.setImageResource(R.drawable.btn_text_speech_stop);
                }
            }
        });


        btn_font_size = (ImageView) findViewById(R.id.btn_img_fontsize);
        seekbar = (SeekBar) findViewById(R.id.seekbar_font);
        webview = (WebView) findViewById(R.id.webview_articolo);
        btn_indietro = (ImageView) findViewById(R.id.btn_articolo_indietro);
        btn_indietro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        lay_progress = (RelativeLayout) findViewById(R.id.lay_progress);
        txtCategoria = (TextView) findViewById(R.id.txt_articolo_categoria);
        txtTitolo = (TextView) findViewById(R.id.txt_articolo_titolo);

        // JavaScript must be on, or the fontSize snippets injected below have no effect.
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);


        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {


                // The base size is read from the article_pixel dimension, then scaled by the
                // slider. For example, a 40 px base at progress 50 gives 0.5 × 40 = 20.0, so the
                // page receives fontSize '20.0px'.
                default_dimension = (int) view.getResources().getDimension(R.dimen.article_pixel);
                double dimension = getPercentage() * default_dimension;
                String JS = "javascript:(document.body.style.fontSize ='" + dimension + "px');";

                // evaluateJavascript exists from KitKat on; older versions run the same snippet
                // through a javascript: URL instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webview.evaluateJavascript(JS, null);
                } else {
                    webview.loadUrl(JS);
                }

                webview.requestLayout();
                super.onPageFinished(view, url);
            }
        });

        webview.setWebChromeClient(new WebChromeClient());

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                progress = seekbar.getProgress();

                double dimension = getPercentage() * default_dimension;
                String JS = "javascript:(document.body.style.fontSize ='" + dimension + "px');";

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webview.evaluateJavascript(JS, null);
                } else {
                    webview.loadUrl(JS);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                CaldalinHandler.preferiti_articolo_dimensionitesto(preferito.get("testata"), preferito.get("edizione"), preferito.get("issue"), preferito.get("pagina"), preferito.get("sezione"), preferito.get("art_id"));
                preferences.edit().putInt("fontsize", progress).commit();
            }
        });

        // This button only opens the panel; it never closes it.
        btn_font_size.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (container_seekbar.getVisibility() == View.GONE) {
                    container_seekbar.setVisibility(View.VISIBLE);
                }

            }
        });

        // This id comes from the it.taldalor.sfogliatore R class, not the app's own R.
        btn_profilo = (ImageView) findViewById(it.taldalor.sfogliatore.R.id.btn_profilo);
        btn_profilo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, Profilo.class);
                startActivity(intent);

            }
        });


        btn_elimina_preferito = (ImageView) findViewById(R.id.btn_delete_preferito);
        btn_elimina_preferito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("la Repubblica+");
                builder.setMessage("Eliminare questo articolo?");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                // Confirming deletes only if the favourite is still stored under issue, testata,
                // edizione and art_id. If it is not, the dialog closes and the activity stays
                // open.
                builder.setPositiveButton("Conferma", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();


                        if (configurationDB.isPreferito(preferito.get("issue"), preferito.get("testata"), preferito.get("edizione"), preferito.get("art_id"))) {

                            configurationDB.deletePreferito(preferito.get("issue"), preferito.get("testata"), preferito.get("edizione"), preferito.get("art_id"));
                            CaldalinHandler.preferiti_articolo_elimina(preferito.get("testata"), preferito.get("edizione"), preferito.get("issue"), preferito.get("pagina"), preferito.get("sezione"), preferito.get("art_id"));

                            // After a deletion the activity closes, because the article it shows
                            // no longer exists as a favourite.
                            finish();
                        }
                    }
                });
                builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });

                builder.setCancelable(true);
                builder.show();

            }
        });

    }

    /**
     * Maps progress to a factor clamped to 0.01–1. Progress 0 gives 0.01 rather than 0, so the
     * text never shrinks to nothing, and progress 100 gives 1.0, the full base size.
     */
    private double getPercentage() {
        double percentage = progress / 100.0;
        return Math.min(Math.max(percentage, 0.01), 1);
    }

    @Override
    public void onBackPressed() {
        if (container_seekbar.getVisibility() == View.VISIBLE)
            container_seekbar.setVisibility(View.GONE);
        else {
            if (tts != null) {
                tts.shutdown();
                tts = null;
            }
            finish();
            overridePendingTransition(R.anim.move_out_left,
                    R.anim.move_out_left);
        }
    }

    /**
     * Runs once per new engine, which the speech button creates. The status argument is not
     * checked.
     */
    TextToSpeech.OnInitListener listener = new TextToSpeech.OnInitListener() {

        @Override
        public void onInit(int status) {

            // The engine is set to Italian, with a pitch of 0.8 and a rate of 1.2.
            tts.setLanguage(Locale.ITALIAN);
            tts.setPitch(0.8f);
            tts.setSpeechRate(1.2f);

            final Vector<String> articolo = getArticolo();

            // chunk restarts at 0 so each new engine reads from the beginning.
            chunk = 0;


            HashMap<String, String> map = new HashMap<String, String>();
            // An utterance id is passed with each speak call; completion callbacks are tied to
            // utterances that carry one.
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "preferito");
            dialog.dismiss();
            // The first chunk is spoken here, and each later chunk is started from the completion
            // callback. Each call uses QUEUE_FLUSH, so only one chunk is queued at a time.
            tts.speak(articolo.get(chunk), TextToSpeech.QUEUE_FLUSH, map);
            chunk++;


            // From ICE_CREAM_SANDWICH_MR1 on, UtteranceProgressListener is used; older versions
            // fall back to OnUtteranceCompletedListener. Both branches follow the same chaining
            // logic.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

                tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

                    @Override
                    public void onStart(String utteranceId) {
                    }

                    @Override
                    public void onError(String utteranceId) {
                    }

                    @Override
                    public void onDone(String utteranceId) {

                        // The callback is handed to the UI thread, where the next speak call, the
                        // chunk counter and the button image are changed.
                        runOnUiThread(new Runnable() {

                            public void run() {
                                // For three chunks, onInit speaks chunk 0 and sets chunk to 1. The
                                // first and second callbacks speak chunks 1 and 2, leaving chunk
                                // at 3. The third callback finds chunk no longer below the size,
                                // so it resets chunk to 0 and shows the play icon again.
                                if (chunk < articolo.size()) {


                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "preferito");
                                    tts.speak(articolo.get(chunk), TextToSpeech.QUEUE_FLUSH, map);
                                    chunk++;

                                } else {

                                    chunk = 0;
                                    btn_speech.setImageResource(R.drawable.btn_text_speech);
                                }
                            }
                        });

                    }
                });
            } else {
                tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                    @Override
                    public void onUtteranceCompleted(String utteranceId) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (chunk < articolo.size()) {


                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "preferito");
                                    tts.speak(articolo.get(chunk), TextToSpeech.QUEUE_FLUSH, map);
                                    chunk++;

                                } else {

                                    chunk = 0;
                                    btn_speech.setImageResource(R.drawable.btn_text_speech);
                                }
                            }
                        });
                    }
                });
            }

        }
    };


    /**
     * Builds the text to read: the title, the lead ("occhiello") and the body, each stripped of
     * HTML, trimmed and ended with a period. The text is then split into pieces for the speech
     * engine.
     */
    private Vector<String> getArticolo() {

        Vector<String> vTts = new Vector<String>();
        String temp_articolo = "";

        // A part is added only when its converted text is not the literal string "null".
        if (Html.fromHtml(preferito.get("titolo")).toString() != null && !Html.fromHtml(preferito.get("titolo")).toString().equals("null")) {
            temp_articolo += Html.fromHtml(preferito.get("titolo")).toString().trim() + ". ";
        }

        if (Html.fromHtml(preferito.get("occhiello")).toString() != null && !Html.fromHtml(preferito.get("occhiello")).toString().equals("null")) {
            temp_articolo += Html.fromHtml(preferito.get("occhiello")).toString().trim() + ". ";
        }

        if (Html.fromHtml(preferito.get("testo")).toString() != null && !Html.fromHtml(preferito.get("testo")).toString().equals("null")) {
            temp_articolo += Html.fromHtml(preferito.get("testo")).toString().trim() + ".";
        }


        DSLog.e("Lunghezza articolo: ", temp_articolo.length() + " caratteri.");


        // Long texts are split into 2000-character chunks for the speech engine
        if (temp_articolo.length() > 4000) {

            // divisioni counts the full 2000-character pieces and resto the characters left over.
            // For 4500 characters they are 2 and 500: the loop takes 0–2000 and 2000–4000, and the
            // step after it takes 4000–4500.
            int divisioni = temp_articolo.length() / 2000;
            int resto = temp_articolo.length() % 2000;
            int begin = 0;
            int end = 2000;


            for (int i = 0; i < divisioni; i++) {

                String articolo_temp = temp_articolo.substring(begin, end);
                vTts.add(articolo_temp);

                begin += 2000;

                if (i == (divisioni - 1)) {
                    end += resto;
                } else {
                    end += 2000;
                }

            }

            // The last piece is recomputed from divisioni and resto. When the length is an exact
            // multiple of 2000, such as 6000, this piece is the empty string from 6000 to 6000.
            begin = divisioni * 2000;
            end = resto + begin;
            String articolo_temp = temp_articolo.substring(begin, end);
            vTts.add(articolo_temp);


        } else {
            vTts.add(temp_articolo);
        }

        return vTts;
    }

}
