/*
 * Fragment that shows the back issues of one newspaper edition in a grid, taken from the archive
 * list Splash holds. The selection is a pair of indexes, group then edition, both 0 at start.
 * Tapping the header opens ScegliArretrati with the whole list and the current pair, and the pair
 * it sends back rebuilds the grid. Tapping a cover opens that issue. With no connection, either
 * tap opens Splash and finishes the host activity instead.
 */
package it.milato.repubblica.sfoglio.andr.Arretrati;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.MainActivity;
import it.milato.repubblica.sfoglio.andr.Splash;
import it.milato.repubblica.sfoglio.andr.Utility.Connectivity;
import it.milato.caldalin.CaldalinHandler;

import java.util.Vector;

public class Arretrati extends Fragment {

	private View view;
	private ProgressBar progress;
	private RelativeLayout lay_lista;
	private GridView lista_arretrati;

	private Vector<ArretratiItem> items = new Vector<ArretratiItem>();
	private Activity activity;
	private int sezione_selezionata = 0, edizione_selezionata = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view= inflater.inflate(R.layout.fragment_arretrati, container, false);
		
		// Reports that the back-issues section was opened, passing the login data Splash holds.
		CaldalinHandler.apertura_sezione("arretrati", Splash.jsonLogin);
		activity= getActivity();
		
		// impostaContenuti below needs each newspaper here to hold at least one edition. Without
		// the archive list (a failed download) or with no newspaper in it, the grid stays empty.
		if(Splash.items_arretrati!=null){
			// Copies the references into this fragment's own Vector. That Vector is Serializable,
			// so it can go into the chooser's intent whole.
			items.addAll(Splash.items_arretrati);
		}
		

		
		
		creaLayout();
		impostaContenuti();
		
		return view;
	}

	private void creaLayout(){
		lay_lista=(RelativeLayout) view.findViewById(R.id.lay_lista_arretrati);
		lay_lista.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Connectivity.isConnected(activity)){
					Intent intent = new Intent(getActivity(), ScegliArretrati.class);
					intent.putExtra("edizioni", items);
					intent.putExtra("sezione_selezionata", sezione_selezionata);
					intent.putExtra("edizione_selezionata", edizione_selezionata);

					// onActivityResult checks for 23, so the two values must change together.
					startActivityForResult(intent, 23);
				}else{
					Intent i = new Intent(activity, Splash.class);
					startActivity(i);
					activity.finish();
				}
			}
		});
		
		progress=(ProgressBar) view.findViewById(R.id.progress_arretrati);
		
		lista_arretrati=(GridView) view.findViewById(R.id.gridview_arretrati);
		lista_arretrati.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if(Connectivity.isConnected(activity)){
					// The grid position is used as an index into the same issue Vector handed to
					// the adapter. The grid must therefore show issues in that Vector's order.
					MainActivity.apriIssue(items.get(sezione_selezionata).getEditions().get(edizione_selezionata).getNewspaper(),
							items.get(sezione_selezionata).getEditions().get(edizione_selezionata).getEdition(),
							items.get(sezione_selezionata).getEditions().get(edizione_selezionata).getIssues().get(position).getIssue(),
							true, false);
				}else{
					Intent i = new Intent(activity, Splash.class);
					startActivity(i);
					activity.finish();
				}
			}
		});
	}
	
	private void impostaContenuti(){
		if(items.isEmpty()){
			progress.setVisibility(View.GONE);
			return;
		}
		// This runs again after each new choice, and a fresh adapter replaces the old one, so no
		// grid state carries over between editions.
		GridViewAdapter adapter = new GridViewAdapter(getActivity(), items.get(sezione_selezionata).getEditions().get(edizione_selezionata).getIssues());
		lista_arretrati.setAdapter(adapter);
		
		
		progress.setVisibility(View.GONE);
		
		// Reports the newspaper of the group's first edition, not of the chosen edition.
		CaldalinHandler.arretrati_selezione_testata(items.get(sezione_selezionata).getEditions().get(0).getNewspaper());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and cancelled choices leave both the selection and the grid
		// unchanged.
		if (resultCode == Activity.RESULT_OK && requestCode == 23) {
			sezione_selezionata = data.getIntExtra("sezione_selezionata", 0);
			edizione_selezionata = data.getIntExtra("edizione_selezionata", 0);
			
			impostaContenuti();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
