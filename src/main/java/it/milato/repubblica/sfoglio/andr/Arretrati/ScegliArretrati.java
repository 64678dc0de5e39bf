/*
 * Lets the user pick a back-issue edition from an expandable list whose groups are the
 * ArretratiItem entries passed in the "edizioni" extra, and returns the choice to the caller. The
 * caller's previous section and edition arrive as int extras. Every group is expanded on start,
 * and group clicks are consumed so no group collapses. Tapping a child returns its group and child
 * positions with RESULT_OK, and tapping the background closes without a result, so the caller gets
 * RESULT_CANCELED.
 */
package it.milato.repubblica.sfoglio.andr.Arretrati;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import it.milato.android.sfoglio.smartphone.R;

import java.util.List;

public class ScegliArretrati extends Activity {

	private ExpandableListView lista_edizioni;
	// lista di tutte le edizioni e nazionale
	private List<ArretratiItem> items;
	private int sezione_selezionata = 0;
	private int edizione_selezionata = 0;

	private RelativeLayout background_chiudi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_scegli_arretrati);

		background_chiudi = (RelativeLayout) findViewById(R.id.background_close);
		background_chiudi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		sezione_selezionata = getIntent().getIntExtra("sezione_selezionata", 0);
		edizione_selezionata = getIntent().getIntExtra("edizione_selezionata", 0);

		lista_edizioni = (ExpandableListView) findViewById(R.id.exp_lista_scegli_arretrati);
		// The extra must be present, because the loop below calls items.size() on it.
		items = (List<ArretratiItem>) getIntent().getSerializableExtra("edizioni");

		// The group and child order here is the order of the list sent by the caller, so the
		// positions returned below index that same list.
		AdapterEdizioniArretrati adapter = new AdapterEdizioniArretrati(items, ScegliArretrati.this);
		lista_edizioni.setAdapter(adapter);

		// Every group is opened up front, so all editions are visible without tapping a section
		// header.
		for(int i=0;i< items.size();i++){
			lista_edizioni.expandGroup(i);
		}

		// The earlier choice's section is scrolled to, whatever its edition. A saved section 0
		// leaves the list at the top.
		if(sezione_selezionata != 0) {
			lista_edizioni.setSelectedGroup(sezione_selezionata);
		}

		lista_edizioni.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click, so the default handler never collapses the
				// expanded groups.
				return true;
			}
		});

		lista_edizioni.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Intent intent = new Intent();
				// The result reuses the same extra keys the caller sent, with groupPosition as the
				// section and childPosition as the edition inside it.
				intent.putExtra("sezione_selezionata", groupPosition);
				intent.putExtra("edizione_selezionata", childPosition);
				setResult(RESULT_OK, intent);
				finish();
				return true;
			}
		});

	}

}
