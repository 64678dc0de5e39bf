/*
 * Shows one stored article full screen. onCreate reads a Geometry and a Timone from the launching
 * intent, creaLayout wires the views, and setArticolo queries the issue's SQLite file for the
 * article row and fills the header text views and a WebView with the body. A seek bar scales the
 * body font through injected JavaScript and keeps the level in shared preferences. Toolbar buttons
 * toggle a favourite in ConfigurationDB, share a shortened copy by mail, and read the article
 * aloud through TextToSpeech in chunks. Opening, resizing, sharing, saving and closing are
 * reported to CaldalinHandler, and opening also to KruxHandler.
 */
package it.taldalor.flipper.article;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.TextToSpeech.OnUtteranceCompletedListener;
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
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import it.taldalor.flipper.Starter;
import it.taldalor.models.Timone;
import it.taldalor.models.geometry.Geometry;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.Utility;
import it.taldalor.utility.db.ConfigurationDB;
import it.taldalor.utility.krux.KruxHandler;
import it.taldalor.utility.krux.KruxPageType;
import it.milato.caldalin.CaldalinHandler;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * Most fields hold values from the article row read in setArticolo; the share, favourite, speech
 * and tracking handlers read them again later.
 */
public class Article extends Activity {
    @SuppressWarnings("unused")
    private static final String TAG = "Article";
    private RelativeLayout container_seekbar;

    private ImageView btn_indietro;
    private ImageView btn_mail;
    private ImageView btn_text_speech;
    private ImageView btn_preferiti;
    private ImageView btn_font_size;
    private SeekBar seekbar;
    private WebView webview_testo;

    private String data = "";
    private String categoria = "Esempio";
    private String occhiello = "";
    private String titolo = "";
    private String testo = "";
    private String sezione_descr = "";
    private Activity activity_article;

    private Geometry geometry;

    /**
     * Font level from 0 to 100. onCreate loads it from the "fontsize" preference with a default of
     * 50, the seek bar updates it, and it is saved when a drag ends; getPercentage turns it into a
     * scale factor.
     */
    private int progress = 50;
    private String art_id = "";
    /**
     * Loading dialog shown when the speech button creates a new engine; onInit dismisses it when
     * speaking starts.
     */
    private static ProgressDialog dialog;
    private TextToSpeech tts;
    /**
     * Index of the next speech chunk to hand to the engine; set to 0 at the start of each reading
     * and again after the last chunk.
     */
    private int chunk = 0;

    private TextView txtTitolo;

    private TextView txtOcchiello;

    private TextView txtCategoria;

    private TextView txtData;

    private ConfigurationDB configurationDB;
    private String pathSQL;

    /**
     * Base body font size in pixels, taken from the article_pixel dimension; it is assigned only
     * in onPageFinished, so it is 0 until the WebView finishes a page.
     */
    private int default_dimension;

    private SharedPreferences preferences;

    private Timone timone;

    /**
     * Page number parsed from the row's pagina column; it is passed as text to the tracking calls.
     */
    private int pagina;

    private String id_nitf;

    /**
     * ****************************
     * Life Cycle
     *******************************
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Opens the tracking session with the login data held in Starter; onDestroy stops it.
        CaldalinHandler.startSession(this, Starter.jsonLogin);
    }

    @Override
    protected void onDestroy() {
        CaldalinHandler.stopSession();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature is requested before setContentView, as requestWindowFeature must come
        // before any content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // On normal-size screens the activity is held in portrait; other screen sizes keep free
        // rotation.
        if (Utility.isNormalScreen(getApplicationContext())) {
            Utility.lockOrientationPortrait(this);
        }

        // Both extras are used without null checks: timone at once to build the SQLite path, and
        // geometry's id to select the article row.
        geometry = (Geometry) getIntent().getSerializableExtra("geometry");
        timone = (Timone) getIntent().getSerializableExtra("timone");
        pathSQL = timone.getPathSQLite(timone.getPathFolderVersion(getApplicationContext()));
        configurationDB = new ConfigurationDB(getApplicationContext());

        // The layout must be inflated before the lookups that follow. creaLayout runs before
        // setArticolo so the seek bar listener is already in place when setArticolo sets the
        // progress.
        setContentView(R.layout.activity_article);

        activity_article = this;

        // Tasto indietro.
        btn_indietro = (ImageView) findViewById(R.id.btn_articolo_indietro);
        btn_indietro.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The saved level is read before the layout is built so setArticolo can push it into the
        // seek bar.
        preferences = this.getSharedPreferences("font_pref", Context.MODE_PRIVATE);
        progress = preferences.getInt("fontsize", 50);

        creaLayout();
        setArticolo();
    }

    /**
     * ***********************
     * Creo layout.
     **************************
     */
    private void creaLayout() {

        container_seekbar = (RelativeLayout) findViewById(R.id.container_seekbar);
        // Tapping the panel hides it; the font-size button is the only control that shows it.
        container_seekbar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                container_seekbar.setVisibility(View.GONE);
            }
        });

        btn_preferiti = (ImageView) findViewById(R.id.btn_img_preferiti);
        btn_font_size = (ImageView) findViewById(R.id.btn_img_fontsize);

        seekbar = (SeekBar) findViewById(R.id.seekbar_font);

        txtData = (TextView) findViewById(R.id.txt_articolo_data);
        txtCategoria = (TextView) findViewById(R.id.txt_articolo_categoria);
        txtOcchiello = (TextView) findViewById(R.id.txt_articolo_occhiello);
        txtTitolo = (TextView) findViewById(R.id.txt_articolo_titolo);
        webview_testo = (WebView) findViewById(R.id.webview_articolo);
        WebSettings webviewSettings = webview_testo.getSettings();
        webviewSettings.setJavaScriptEnabled(true);

        // Links in the article body are not followed inside the WebView. Each one goes to an
        // ACTION_VIEW intent, and returning true stops the WebView from loading it.
        webview_testo.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Once the body has loaded, the base size is scaled by the current level. For
                // example, level 50 with a 40 px dimension gives 0.5 * 40 = 20.0 px as the body
                // font size.
                default_dimension = (int) view.getResources().getDimension(R.dimen.article_pixel);

                double percentage = getPercentage() * default_dimension;
                // KitKat and later run the script through evaluateJavascript; older versions
                // accept it only as a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webview_testo.evaluateJavascript(
                            "javascript:(document.body.style.fontSize ='" + percentage + "px');", null);
                }
                else {
                    webview_testo
                            .loadUrl("javascript:(document.body.style.fontSize ='" + percentage + "px');");
                }
                webview_testo.requestLayout();

                super.onPageFinished(view, url);
            }
        });
        webview_testo.setWebChromeClient(new WebChromeClient());

        // Dragging rescales the text live; only the end of a drag is tracked and saved.
        seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                CaldalinHandler.sfoglio_arti_dig_textsize(timone.getNewspaper(), timone.getEdition(),
                        timone.getIssue(), String.valueOf(pagina), sezione_descr,
                        String.valueOf(geometry.getId()));

                // commit writes the level synchronously, so the next onCreate reads the same size.
                preferences.edit().putInt("fontsize", progress).commit();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress_, boolean fromUser) {
                // This handler also runs when setArticolo calls setProgress, which applies the
                // saved level to the body.
                progress = seekbar.getProgress();

                double percentage = getPercentage() * default_dimension;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webview_testo.evaluateJavascript(
                            "javascript:(document.body.style.fontSize ='" + percentage + "px');", null);
                }
                else {
                    webview_testo
                            .loadUrl("javascript:(document.body.style.fontSize ='" + percentage + "px');");
                }

            }
        });

        btn_font_size.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button only shows the panel; hiding is done by tapping the panel or pressing
                // back.
                if (container_seekbar.getVisibility() == View.GONE) {
                    container_seekbar.setVisibility(View.VISIBLE);
                }
            }
        });

        btn_preferiti.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                togglePreferito();
            }
        });
    }

    /**
     * ***********************
     * Carico articolo in layout.
     **************************
     */
    private void setArticolo() {

        // If the issue database file is absent, no query runs and the fields keep their initial
        // values, so the category view shows the default text.
        File fileDB = new File(pathSQL);
        if (fileDB.exists()) {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(pathSQL, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            // Rows come in page order and each iteration overwrites the fields. When an id spans
            // several rows, the last page's values remain, and the open-tracking calls run once
            // per row.
            Cursor curs = db.rawQuery("SELECT * FROM articolo WHERE id = " + geometry.getId()
                    + " ORDER BY pagina ASC", null);
            if (curs != null) {
                if (curs.moveToFirst()) {
                    do {
                        data = curs.getString(curs.getColumnIndex("issue"));
                        categoria = curs.getString(curs.getColumnIndex("sezione_descr"));
                        occhiello = curs.getString(curs.getColumnIndex("occhiello"));
                        titolo = curs.getString(curs.getColumnIndex("titolo"));
                        testo = curs.getString(curs.getColumnIndex("testo"));
                        id_nitf = curs.getString(curs.getColumnIndex("nitfid"));
                        art_id = curs.getString(curs.getColumnIndex("id"));
                        sezione_descr = curs.getString(curs.getColumnIndex("sezione_descr"));
                        // The page column is read as a string and parsed into the int used by the
                        // tracking calls.
                        pagina = Integer.valueOf(curs.getString(curs.getColumnIndex("pagina")));
                        
                        CaldalinHandler.sfoglio_artdigitale_open(
                                curs.getString(curs.getColumnIndex("sezione_descr")),
                                curs.getString(curs.getColumnIndex("id")),
                                curs.getString(curs.getColumnIndex("pagina")),
                                curs.getString(curs.getColumnIndex("testata")),
                                curs.getString(curs.getColumnIndex("edizione")),
                                curs.getString(curs.getColumnIndex("issue")));

                        KruxHandler.trackPage(KruxPageType.ARTICLE,
                                timone.getIssue(),
                                timone.getNewspaper(),
                                timone.getEdition(),
                                sezione_descr,
                                pagina,
                                Starter.jsonLogin);
                        
                    } while (curs.moveToNext());
                }
                curs.close();
            }

            db.close();
        }

        // An empty or malformed issue string makes getDataFromIssue throw ParseException, which is
        // caught and leaves the date view unchanged.
        if (data != null) {
            try {
                txtData.setText(getDataFromIssue(data));
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (categoria != null) {
            txtCategoria.setText(categoria);
        }

        // Standfirst and title are stored as HTML and shown as styled text.
        if (occhiello != null)
            txtOcchiello.setText(Html.fromHtml(occhiello));

        if (titolo != null)
            txtTitolo.setText(Html.fromHtml(titolo));

        if (testo != null) {
            // The body is wrapped in a minimal HTML page. Loading it triggers onPageFinished,
            // which applies the font size.
            webview_testo.loadData("<!doctype html><html><head></head><body>" + testo + "</body></html>",
                    "text/html; charset=UTF-8", null);
        }

        // Setting the progress fires onProgressChanged, which applies the saved level to the body.
        seekbar.setProgress(progress);
        seekbar.setMax(100);


        // Favourites are keyed by issue, newspaper, edition and article id, and the button shows
        // the saved or unsaved icon to match.
        if (configurationDB.isPreferito(timone.getIssue(), timone.getNewspaper(), timone.getEdition(),
                String.valueOf(geometry.getId())))
            btn_preferiti.setImageResource(R.drawable.btn_preferito_saved);
        else
            btn_preferiti.setImageResource(R.drawable.btn_preferiti_sfoglio);

        btn_mail = (ImageView) findViewById(R.id.btn_img_mail);
        btn_mail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CaldalinHandler.sfoglio_arti_dig_share_mail(timone.getNewspaper(),
                        timone.getEdition(), timone.getIssue(), String.valueOf(pagina),
                        sezione_descr, String.valueOf(geometry.getId()));
                
                // Builds an HTML share intent whose subject is the title as plain text.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/html");
                i.putExtra(Intent.EXTRA_SUBJECT, Html.fromHtml(titolo).toString());
                String somma = testo;
                // Only the first 800 characters of the raw HTML body go into the excerpt. For
                // example, a 1200-character body is cut to 800, while a 500-character body is sent
                // whole; fromHtml then strips the tags.
                if (testo.length() >= 800) somma = testo.substring(0, 800);
                i.putExtra(
                        Intent.EXTRA_TEXT,
                        Html.fromHtml("Ti segnalo l'articolo <b>" + Html.fromHtml(titolo).toString()
                                + "</b> da la Esempio+ <br/><br/>" + Html.fromHtml(titolo).toString() + "<br/>"
                                + Html.fromHtml(somma).toString()
                                + "...<br/><br/><br/>" + "Vai su <a href='https://news.example'>http://news.example</a>" + " per scoprire come avere "
                                + "sempre con te tutto il mondo de la Esempio+"));
                // The chooser lets the user pick any app that handles ACTION_SEND.
                startActivity(Intent.createChooser(i, "Invia email"));
            }
        });

        btn_text_speech = (ImageView) findViewById(R.id.btn_img_speech);
        btn_text_speech.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap while speaking shuts the engine down. Any other tap builds a new engine,
                // after shutting down an idle one, and reading starts only in onInit.
                if (tts != null && tts.isSpeaking()) {
                    tts.shutdown();
                    tts = null;
                    btn_text_speech.setImageResource(R.drawable.btn_text_speech);
                }
                else {
                    if (tts != null)
                        tts.shutdown();
                    tts = new TextToSpeech(activity_article, listener);
                    dialog = ProgressDialog.show(activity_article, "", "Caricamento...", true);
                    btn_text_speech.setImageResource(R.drawable.btn_text_speech_stop);
                }
            }
        });
    }

    /**
     * ***********************
     * Listener Text To Speech.
     **************************
     */
    OnInitListener listener = new OnInitListener() {

        // Runs when the engine created on the button tap is ready. It sets an Italian voice, a
        // lower pitch and a faster rate, splits the article with getArticolo, and speaks the first
        // chunk.
        @Override
        public void onInit(int status) {
            tts.setLanguage(Locale.ITALIAN);
            tts.setPitch(0.8f);
            tts.setSpeechRate(1.2f);

            final Vector<String> articolo = getArticolo();
            chunk = 0;
            final HashMap<String, String> params = new HashMap<String, String>();
            // The utterance id makes the engine report completion, and those completion callbacks
            // drive the chain of chunks below.
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "preferito");
            dialog.dismiss();
            // QUEUE_FLUSH drops anything already queued; chunk then points at the next piece to
            // speak.
            tts.speak(articolo.get(chunk), TextToSpeech.QUEUE_FLUSH, params);
            chunk++;

            // API 15 and later use UtteranceProgressListener; earlier versions use the completion
            // listener. Both branches do the same work.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

                    @Override
                    public void onStart(String utteranceId) {}

                    @Override
                    public void onError(String utteranceId) {}

                    @Override
                    public void onDone(String utteranceId) {
                        final HashMap<String, String> params = new HashMap<String, String>();
                        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "preferito");
                        // Completion callbacks arrive off the main thread, so the next speak call,
                        // the chunk update and the icon change are posted to the UI thread.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Speaks the next piece while any remain. After the last piece the
                                // index resets and the button returns to the play icon; the engine
                                // stays alive until the next tap or close.
                                if (chunk < articolo.size()) {
                                    tts.speak(articolo.get(chunk), TextToSpeech.QUEUE_FLUSH, params);
                                    chunk++;
                                }
                                else {
                                    chunk = 0;
                                    btn_text_speech.setImageResource(R.drawable.btn_text_speech);
                                }
                            }
                        });

                    }
                });
            }
            else {
                tts.setOnUtteranceCompletedListener(new OnUtteranceCompletedListener() {

                    @Override
                    public void onUtteranceCompleted(String utteranceId) {
                        final HashMap<String, String> params = new HashMap<String, String>();
                        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "preferito");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (chunk < articolo.size()) {
                                    tts.speak(articolo.get(chunk), TextToSpeech.QUEUE_FLUSH, params);
                                    chunk++;
                                }
                                else {
                                    chunk = 0;
                                    btn_text_speech.setImageResource(R.drawable.btn_text_speech);
                                }
                            }
                        });
                    }
                });
            }
        }
    };

    /** calculate the font scale factor, clamped between 0.01 and 1.0
     * @return percentage
     */
    private double getPercentage() {
        // Maps the 0–100 level to a factor clamped to [0.01, 1.0]. For example, 50 gives 0.5, and
        // 0 gives 0.01 so the text never shrinks to zero size.
        double percentage = progress / 100.0;
        double max_factor = 1.0;
        double min_factor = 0.01;
        percentage = Math.max(percentage, min_factor);
        percentage = Math.min(percentage, max_factor);
        return percentage;
    }

    /**
     * Parse string date from issue
     * 
     * @param issue
     * @return pretty string date
     * @throws ParseException
     */
    private static String getDataFromIssue(String issue) throws ParseException {
        // Issue strings are compact year-month-day digits; the output spells out the month name in
        // the device locale.
        SimpleDateFormat src = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        SimpleDateFormat dst = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());

        Date output = src.parse(issue);
        return dst.format(output);
    }

    /**
     * Add to favorite articles or remove it
     */
    public void togglePreferito() {
        // Checks the same key as setArticolo, so the toggle agrees with the icon shown.
        if (configurationDB.isPreferito(timone.getIssue(), timone.getNewspaper(), timone.getEdition(),
                String.valueOf(geometry.getId()))) {
            configurationDB.deletePreferito(timone.getIssue(), timone.getNewspaper(), timone.getEdition(),
                    String.valueOf(geometry.getId()));
            btn_preferiti.setImageResource(R.drawable.btn_preferiti_sfoglio);
            Toast.makeText(getApplicationContext(), "Articolo rimosso dai preferiti.", Toast.LENGTH_SHORT)
                    .show();
        }
        else {
            // Adding a favourite opens the issue database and passes it to inserisciPreferito
            // together with the descriptive fields from timone. Only saving is tracked; removal is
            // not.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(pathSQL, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            configurationDB.inserisciPreferito(db, String.valueOf(geometry.getId()), timone.getIssue(),
                    timone.getIssue_description(), timone.getNewspaper(),
                    timone.getNewspaper_description(), timone.getEdition(),
                    timone.getEdition_description(), String.valueOf(geometry.getPage()),
                    String.valueOf(id_nitf));
            btn_preferiti.setImageResource(R.drawable.btn_preferito_saved);

            Toast.makeText(getApplicationContext(), "Articolo salvato tra i preferiti.", Toast.LENGTH_SHORT)
                    .show();
            // CaldaLin
            CaldalinHandler.sfoglio_artdigitale_save(categoria, String.valueOf(art_id),
                    String.valueOf(geometry.getPage()), timone.getNewspaper(), timone.getEdition(),
                    timone.getIssue());
        }
    }

    @Override
    public void onBackPressed() {
        chiudi();
    }

    /**
     * ***********************
     * Chiudo attivita'.
     **************************
     */
    private void chiudi() {
        // A visible font panel absorbs the first back press; only the next press closes the
        // activity.
        if (container_seekbar.getVisibility() == View.VISIBLE) {
            container_seekbar.setVisibility(View.GONE);
        }
        else {
            // The speech engine is shut down so reading stops when the screen closes.
            if (tts != null) {
                tts.shutdown();
                tts = null;
            }

            // CaldaLin
            if (timone != null && sezione_descr != null && geometry != null) {
                CaldalinHandler.sfoglio_arti_dig_close(timone.getNewspaper(), timone.getEdition(),
                        timone.getIssue(), String.valueOf(pagina), sezione_descr,
                        String.valueOf(geometry.getId()));
            }
            finish();
            // The exit animation is set right after finish so it applies to this transition.
            overridePendingTransition(R.anim.move_out_left, R.anim.move_out_left);
        }
    }

    /**
     * Get article text.
     **************************
     * @return Vector<String> + text
     *
     */
    private Vector<String> getArticolo() {
        // Joins title, standfirst and body as plain text with sentence breaks, so the voice pauses
        // between them. A part whose rendered text is the literal "null" is left out.
        String artic = "";

        Vector<String> articolo = new Vector<String>();
        if (titolo != null && Html.fromHtml(titolo).toString().equals("null") == false)
            artic = Html.fromHtml(titolo).toString().trim() + ". ";
        if (occhiello != null && Html.fromHtml(occhiello).toString().equals("null") == false)
            artic = (artic + Html.fromHtml(occhiello).toString().trim() + ". ");
        if (testo != null && Html.fromHtml(testo).toString().equals("null") == false)
            artic = (artic + Html.fromHtml(testo).toString().trim() + ".");

        DSLog.e("Lunghezza articolo: ", artic.length() + " caratteri.");

        // Texts up to 4000 characters are spoken as one piece. Longer texts are cut into
        // 2000-character pieces plus the remainder; for example, 4500 characters gives 0–2000,
        // 2000–4000 and 4000–4500.
        if (artic.length() > 4000) {
            int parts = artic.length() / 2000;
            int resto = artic.length() % 2000;
            int start = 0;
            int end = 2000;
            for (int i = 0; i < parts; i++) {
                String app = artic.substring(start, end);
                articolo.add(app);
                start += 2000;
                if (i == parts - 1)
                    end += resto;
                else
                    end += 2000;
            }
            int val = parts * 2000;
            String app = artic.substring(val, val + resto);
            articolo.add(app);
        }
        else {
            articolo.add(artic);
        }
        return articolo;
    }
}
