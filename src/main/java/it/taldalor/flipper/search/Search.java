/*
 * Full-screen activity that searches the articles of an issue in its SQLite database while the
 * user types, and returns the chosen article to the caller. The issue's Timone arrives as the
 * "timone" intent extra and supplies both the database path and the newspaper, edition and issue
 * values passed to CaldalinHandler. Each text change reruns SQLiteTimoneHelper.searchArticles and
 * replaces the list adapter. Tapping a row sets RESULT_OK with PAGE and ARTICLE_ID and finishes. A
 * CaldalinHandler session is started in onStart and stopped in onDestroy.
 */
package it.taldalor.flipper.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.taldalor.flipper.Starter;
import it.taldalor.models.Timone;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.SQLiteTimoneHelper;
import it.taldalor.utility.Utility;
import it.taldalor.utility.db.models.Favorite;
import it.milato.caldalin.CaldalinHandler;

import java.util.LinkedList;

public class Search extends Activity {

    private final static String TAG = "Search";

    private Timone timone;
    private SearchAdapter searchAdapter;
    private ImageView btn_close;
    private EditText editText;
    private ListView searchList;
    private String pathDB;

    /**
     * Keys of the extras put on the result intent; REQUEST_CODE is a request code exposed for
     * callers.
     */
    public static final String PAGE = "PAGE";
    public static final String ARTICLE_ID = "ARTICLE_ID";
    public static final int REQUEST_CODE = 107;

    @Override
    protected void onStart()
    {
        super.onStart();
        CaldalinHandler.startSession(this, Starter.jsonLogin);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        CaldalinHandler.stopSession();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Android requires requestWindowFeature to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_search);

        btn_close = (ImageView) findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The fade plays on the button while the activity closes.
                        v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.abc_fade_in));

                        chiudiMaschera();
                    }
                }
        );

        editText = (EditText)findViewById(R.id.search_edittext);
        searchList = (ListView) findViewById(R.id.search_list);

        // The search key only hides the keyboard and consumes the action, since the query already
        // runs on every text change.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utility.hideSoftKeyboard(Search.this);
                    return true;
                }
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A new query runs on every change, deletions included. When it returns null, the
                // previous adapter (null before any result) is set again. Each change is also
                // reported to CaldalinHandler.
                LinkedList<Favorite> lista = SQLiteTimoneHelper.searchArticles(pathDB, editText.getText().toString());
                if(lista != null && lista.size() >= 0)
                    searchAdapter = new SearchAdapter(timone, lista);
                searchList.setAdapter(searchAdapter);

                CaldalinHandler.sfoglio_cerca_search(timone.getNewspaper(), timone.getEdition(), timone.getIssue());
            }
        });

        // timone and pathDB are assigned after the listeners above are registered; the text
        // listener reads them only when the text changes.
        timone = (Timone) getIntent().getSerializableExtra("timone");

        CaldalinHandler.sfoglio_cerca_open(timone.getNewspaper(), timone.getEdition(), timone.getIssue());

        pathDB = timone.getPathSQLite(timone.getPathFolderVersion(getApplicationContext()));
        searchList.setOnItemClickListener(onItemClickListener);

        overridePendingTransition(R.anim.move_in_bottom, R.anim.move_in_bottom);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
        {
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.abc_fade_in));

            // getItemAtPosition returns SearchAdapter.getItem, so every row is a Favorite.
            Favorite select = (Favorite) parent.getItemAtPosition(position);

            final Intent returnIntent = new Intent();

            returnIntent.putExtra(PAGE, select.getPage_number());
            returnIntent.putExtra(ARTICLE_ID, select.getArticle_id());

            // The result is set before finish so the caller receives the page number and article
            // id.
            setResult(RESULT_OK, returnIntent);

            CaldalinHandler.sfoglio_cerca_click(select.getSubheading(), String.valueOf(select.getPage_number()), timone.getNewspaper(), timone.getEdition(), timone.getIssue(), editText.getText().toString());

            Search.this.finish();
        }
    };

    @Override
    public void onBackPressed()
    {
        chiudiMaschera();
    }

    private void chiudiMaschera()
    {
        finish();
        // Called right after finish, so the exit animation replaces the default transition.
        overridePendingTransition(R.anim.move_out_left, R.anim.move_out_left);
    }

}
