/*
 * Full-screen chooser that lists the newspapers passed in the "edizioni" extra with every group
 * expanded and locked open. It returns the tapped group and child positions to its caller. Tapping
 * the background closes it without setting a result, which the caller receives as RESULT_CANCELED.
 */
package it.milato.repubblica.sfoglio.andr.Archivio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import it.taldalor.utility.db.models.Newspaper;
import it.milato.android.sfoglio.smartphone.R;

import java.util.List;

public class ScegliArchivio extends Activity {

    private ExpandableListView lista_edizioni;

    private List<Newspaper> items;
    private RelativeLayout background_chiudi;
    private int sezione_selezionata = 0, edizione_selezionata = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // This call must come before setContentView, because the platform rejects window features
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_scegli_archivio);


        background_chiudi = (RelativeLayout) findViewById(R.id.background_close);
        background_chiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // These hold the caller's current choice, and each is 0 when its extra is absent.
        sezione_selezionata = getIntent().getIntExtra("sezione_selezionata", 0);
        edizione_selezionata = getIntent().getIntExtra("edizione_selezionata", 0);


        lista_edizioni = (ExpandableListView) findViewById(R.id.exp_lista_scegli_archivio);
        // The cast is unchecked, so the element type is only tested when the adapter reads an
        // entry as a Newspaper.
        items = (List<Newspaper>) getIntent().getSerializableExtra("edizioni");


        AdapterEdizioniArchivio adapter = new AdapterEdizioniArchivio(items, this);
        lista_edizioni.setAdapter(adapter);

        // Every group is opened at start, and since group clicks are consumed below, none can be
        // closed again.
        for (int lockPosition = 0; lockPosition < items.size(); lockPosition++) {
            lista_edizioni.expandGroup(lockPosition);
        }

        // A previous choice in a later group scrolls its group into view, whatever its child. A
        // choice in group 0 leaves the list at the top.
        if (sezione_selezionata != 0) {
            lista_edizioni.setSelectedGroup(sezione_selezionata);


        }

        // groups stay expanded: consume group clicks
        lista_edizioni.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        lista_edizioni.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The result uses the same two keys this activity reads on start, so a caller can
                // pass the answer straight back next time.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("sezione_selezionata", groupPosition);
                returnIntent.putExtra("edizione_selezionata", childPosition);
                setResult(Activity.RESULT_OK, returnIntent);
                // Because setResult runs first, finishing delivers this intent to the caller's
                // onActivityResult.
                finish();

                return true;
            }
        });


    }
}
