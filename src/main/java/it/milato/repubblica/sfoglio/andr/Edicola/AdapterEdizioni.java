/*
 * Feeds a list view with the editions of a newsstand entry. Each row is the item_lista_edicola
 * layout, and a row that is scrolled away is reused for another one. getView fills the row's text
 * view with the edition description, shown in title case. The list given to the constructor is
 * held as it is, so a later change to it reaches the adapter only after the view asks again.
 */
package it.milato.repubblica.sfoglio.andr.Edicola;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.Arretrati.AdapterEdizioniArretrati;

import java.util.List;

/**
 * List of the editions of a newsstand entry, one row per edition with its description.
 */
public class AdapterEdizioni extends BaseAdapter {

	private List<EdicolaItem.Edition> items;
	private Activity activity;

	public AdapterEdizioni(List<EdicolaItem.Edition> items, Activity activity) {
		this.items = items;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null or empty list counts as zero rows, so the view asks for no items at all.
		if (items != null && items.size() > 0) {
			return items.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids follow the rows and not the editions if the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EdicolaItem.Edition item = (EdicolaItem.Edition) getItem(position);

		// A recycled row is reused as it is. A new one is inflated against the parent but not
		// attached to it, because the list view adds it itself.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_lista_edicola, parent, false);
		}

		TextView txt_item_lista_edicola = (TextView) convertView.findViewById(R.id.txt_item_lista_edicola);
		// The description is lowercased first, so toTitleCase gets a uniform input.
		if (item.getEdition_description() != null && item.getEdition_description().length() > 0) {
			// "ROMA CENTRO" -> "Roma Centro"
			txt_item_lista_edicola.setText(AdapterEdizioniArretrati.toTitleCase(item.getEdition_description().toLowerCase()));
		} else {
			// The text is cleared so that a recycled row does not keep the previous edition's
			// description.
			txt_item_lista_edicola.setText("");
		}

		return convertView;
	}

}
