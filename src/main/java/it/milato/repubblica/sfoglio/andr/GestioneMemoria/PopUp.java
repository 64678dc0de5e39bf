/*
 * Lets the user turn automatic deletion on or off for one newspaper edition and choose after how
 * many days it happens. The newspaper and edition come from the launching intent, and any existing
 * ToCancel record for that pair presets the checkbox and the day spinner. Cancel just closes the
 * screen. Confirm writes the choice back through ConfigurationDB as an update, insert or delete,
 * then closes.
 */
package it.milato.repubblica.sfoglio.andr.GestioneMemoria;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import it.taldalor.utility.db.ConfigurationDB;
import it.taldalor.utility.db.models.ToCancel;
import it.milato.android.sfoglio.smartphone.R;

import java.util.ArrayList;
import java.util.LinkedList;

public class PopUp extends Activity {

    private CheckBox checkboxAbilita;
    private Spinner spinnerGiorni;

    private ArrayList<String> spinnerArray = new ArrayList<String>();

    private int giorni = 1;

    private Button btn_annulla;
    private Button btn_conferma;
    private boolean checkBoxStatus = false;

    private String newspaper;
    private String edizione;

    private LinkedList<ToCancel> toCancels = new LinkedList<ToCancel>();

    private ConfigurationDB db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Fullscreen is combined with the missing title so the popup covers the whole window.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.fragment_popup);

        // The database helper must exist before the saved record is loaded a few lines below.
        db = new ConfigurationDB(this);

        checkboxAbilita = (CheckBox) findViewById(R.id.checkbox_abilita);
        spinnerGiorni = (Spinner) findViewById(R.id.spinner_giorni);

        newspaper = getIntent().getStringExtra("newspaper");
        edizione = getIntent().getStringExtra("edizione");

        //recupero i dati da db
        toCancels = db.loadToCancel(newspaper, edizione);

        // Only the first record for this newspaper and edition is read. Its presence both checks
        // the box and switches the later save from insert to update.
        if (toCancels.size() > 0) {
            checkBoxStatus = true;
            ToCancel  toCancel= toCancels.get(0);
            // The stored day count is kept as text and parsed here. It becomes the spinner
            // position further down.
            giorni = Integer.valueOf(toCancel.getGiorni());
        }

        btn_annulla = (Button) findViewById(R.id.btn_popup_annulla);
        btn_annulla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_conferma = (Button) findViewById(R.id.btn_popup_conferma);
        btn_conferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confermaPreferenze();
            }
        });

        //checkbox
        checkboxAbilita = (CheckBox) findViewById(R.id.checkbox_abilita);
        if (checkBoxStatus) {
            checkboxAbilita.setChecked(true);
        } else {
            checkboxAbilita.setChecked(false);
        }

        //spinner dei giorni
        for (int i = 1; i <= 365; i++) {
            if (i > 1)
                spinnerArray.add(String.valueOf(i) + " giorni");
            else
                spinnerArray.add(String.valueOf(i) + " giorno");

        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, spinnerArray);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerGiorni.setAdapter(adapter);
        // Converts days back to a zero-based position. For example, a saved value of 30 selects
        // position 29, and with no record the default of 1 selects position 0.
        spinnerGiorni.setSelection(giorni - 1);

    }

    private void confermaPreferenze() {

        // Reverses the mapping used for the spinner: position 29 is saved as "30".
        String giorni = String.valueOf(spinnerGiorni.getSelectedItemPosition() + 1);

        if (checkboxAbilita.isChecked()) {
            // Whether a record existed is decided by what was loaded in onCreate, not by
            // re-reading the database.
            if (toCancels.size() > 0)
                db.updateToCancel(newspaper, edizione, giorni);
            else
                db.insertToCancel(newspaper, edizione, giorni);
        } else {
            // Unchecking the box removes the rule whatever day count is selected.
            db.deleteToCancel(newspaper, edizione);
        }

        finish();

    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }


}
