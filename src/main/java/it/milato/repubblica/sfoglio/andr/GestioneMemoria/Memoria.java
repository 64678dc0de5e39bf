/*
 * Full-screen activity that lists archived newspapers with their editions and shows how much
 * storage the app folder uses. The list is copied from Splash.items_arretrati when the activity is
 * created. Every group is expanded, and group taps are consumed so the groups stay open. A tap on
 * an edition opens PopUp with that edition's newspaper and edition values. Back closes the screen
 * with a slide-out animation.
 */
package it.milato.repubblica.sfoglio.andr.GestioneMemoria;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import it.taldalor.utility.DSLog;
import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.Arretrati.ArretratiItem;
import it.milato.repubblica.sfoglio.andr.Splash;
import it.milato.repubblica.sfoglio.andr.Utility.FileUtility;

import java.io.File;
import java.util.Vector;

public class Memoria extends Activity {
    
    private ImageView btn_indietro;
    private ExpandableListView lista_edizioni;
    
    private Activity activity_memoria;
    
    /**
     * Filled once in onCreate, so later changes to Splash.items_arretrati do not show here.
     */
    private Vector<ArretratiItem> items = new Vector<ArretratiItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// Window features must be requested before setContentView, which follows.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	setContentView(R.layout.activity_memoria);

	overridePendingTransition(R.anim.move_in_bottom,
		R.anim.move_in_bottom);

	activity_memoria = this;

	btn_indietro = (ImageView) findViewById(R.id.btn_memoria_indietro);
	btn_indietro.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		onBackPressed();
	    }
	});

	// A null source list leaves the screen with no groups.
	if (Splash.items_arretrati != null)
	    items.addAll(Splash.items_arretrati);
	
	lista_edizioni = (ExpandableListView) findViewById(R.id.exp_lista_gestione_memoria);
	AdapterEdizioniMemoria lista_edizioni_adapter = new AdapterEdizioniMemoria(items, activity_memoria);
	
	// imposto il testo della memoria occupata
	setInfoBox(activity_memoria);

	lista_edizioni.setAdapter(lista_edizioni_adapter);

	// Runs after setAdapter, because expanding a group needs the adapter's groups.
	for (int i = 0; i < items.size(); i++)
	    lista_edizioni.expandGroup(i);

	lista_edizioni.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

	    @Override
	    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

		// Returning true consumes the tap, so groups never collapse.
		return true;
	    }
	});

	lista_edizioni.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

	    @Override
	    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
		    long id) {

		Intent intent = new Intent(activity_memoria, PopUp.class);
		// Positions index the same list the adapter shows, so they identify the tapped edition
		// directly.
		intent.putExtra("newspaper", items.get(groupPosition).getEditions().get(childPosition).getNewspaper());
		intent.putExtra("edizione", items.get(groupPosition).getEditions().get(childPosition).getEdition());
		startActivity(intent);

		return true;
	    }
	});
    }

    @Override
    public void onBackPressed() {

	finish();
	// Called right after finish so the exit animation replaces the default one.
	overridePendingTransition(R.anim.move_out_left,
		R.anim.move_out_left);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
    private static void setInfoBox(Activity activity) {

	// Total bytes under the application folder; the log line below walks the folder a second time
	// for its own value.
	long dim = dirSize(new File(FileUtility.getApplicationFolder(activity)));
	DSLog.e("Spazio App: ", (dirSize(new File(FileUtility.getApplicationFolder(activity))) / 1024 / 1024) + " MB");

	TextView txt_memoria = (TextView) activity.findViewById(R.id.txt_memoria);

	// Integer division truncates, so below 1 GB the size shows in whole MB: 524,288,000 bytes
	// gives "500 MB", and 1,610,612,736 bytes gives "1 GB", not 1.5.
	if ((dim / 1024 / 1024 / 1024) == 0) {
	    txt_memoria.setText(Html.fromHtml("<b>" + (dim / 1024 / 1024) + " MB</b> Spazio Occupato<br/>"
		    + activity.getResources().getString(R.string.testo_memoria)));
	} else {
	    txt_memoria.setText(Html.fromHtml("<b>" + (dim / 1024 / 1024 / 1024) + " GB</b> Spazio Occupato<br/>"
		    + activity.getResources().getString(R.string.testo_memoria)));
	}
    }

    /**
     * Sums file lengths recursively through subfolders; a folder that does not exist counts as 0
     * bytes.
     */
    private static long dirSize(File dir) {

	if (dir.exists()) {
	    long result = 0;
	    File[] fileList = dir.listFiles();

	    for (int i = 0; i < fileList.length; i++) {
		if (fileList[i].isDirectory())
		    result += dirSize(fileList[i]);
		else
		    result += fileList[i].length();
	    }

	    return result;
	}

	return 0;
    }
}
