/*
 * Shows a full-screen picker over a list of editions and reports the chosen one back to the
 * Activity that started it for a result. The caller must pass the editions as a Serializable List
 * under "edizioni" and may pass the current choice under "edizione_selezionata"; the list is
 * handed to AdapterEdizioni. Tapping a row returns its zero-based position under the same key with
 * RESULT_OK. Tapping the background closes the picker without setting a result, which Android
 * reports as RESULT_CANCELED.
 */
package it.milato.repubblica.sfoglio.andr.Edicola;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import it.milato.android.sfoglio.smartphone.R;

import java.util.List;

public class ScegliEdizione extends Activity {


    private List<EdicolaItem.Edition> items;
    private ListView lista_edizioni;
    private RelativeLayout background_chiudi;
    private int edizione_selezionata = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_scegli_edizione);
        this.background_chiudi = (RelativeLayout) this.findViewById(R.id.background_close);
        this.background_chiudi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        // Defaults to 0 when the caller passes no current choice.
        this.edizione_selezionata = getIntent().getIntExtra("edizione_selezionata", 0);
        this.lista_edizioni = (ListView) this.findViewById(R.id.lista_edicola);
        // Unchecked cast: the extra must deserialize to a List of Edition, such as the Vector held
        // by EdicolaItem.
        this.items = (List< EdicolaItem.Edition>) getIntent().getSerializableExtra("edizioni");
        AdapterEdizioni adapter_edizioni = new AdapterEdizioni(items, this);
        this.lista_edizioni.setAdapter(adapter_edizioni);
        this.lista_edizioni.setSelection(edizione_selezionata - 1);
        this.lista_edizioni.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            /********SETTO QUI LA RISPOSTA PER L'ACTIVITY CHIAMANTE**********/
                Intent selected = new Intent();
                // position is the zero-based index of the tapped row in items.
                selected.putExtra("edizione_selezionata", position);
                setResult(RESULT_OK, selected);
                finish();
            }
        });
    }
}
