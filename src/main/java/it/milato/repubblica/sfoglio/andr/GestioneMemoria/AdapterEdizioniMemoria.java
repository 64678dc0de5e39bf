/*
 * Adapts a list of newspapers to an expandable list. Each ArretratiItem is a group, and its
 * Edition entries are the children. Group rows show the name as bold uppercase white text on a
 * blue background; child rows show the edition description in title case. Both kinds of row use
 * the same item_gestione_memoria layout. The static helpers toTitleCase and eCommerciale
 * capitalise the first letter after each space and after each "&".
 */
package it.milato.repubblica.sfoglio.andr.GestioneMemoria;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.Arretrati.ArretratiItem;

import java.util.List;

public class AdapterEdizioniMemoria extends BaseExpandableListAdapter {

	private List<ArretratiItem> items;
	private Activity activity;

	public AdapterEdizioniMemoria(List<ArretratiItem> items, Activity activity) {
		super();

		this.items = items;
		this.activity = activity;
	}

	public int getGroupCount() {

		// A null list yields zero groups, so the view shows nothing rather than failing.
		if (items != null && items.size() > 0)
			return items.size();
		else
			return 0;
	}

	public int getChildrenCount(int group) {

		// A group whose editions list is null or empty has no children.
		if (items.get(group).getEditions() != null && items.get(group).getEditions().size() > 0)
			return items.get(group).getEditions().size();
		else
			return 0;
	}

	public Object getGroup(int group) {

		// Returns null only when the stored entry itself is null, and getGroupView would then fail
		// on it.
		if (items.get(group) != null && items.size() > 0)
			return items.get(group);
		else
			return null;
	}

	public Object getChild(int group, int child) {

		if (items.get(group).getEditions() != null && items.get(group).getEditions().size() > 0)
			return items.get(group).getEditions().get(child);
		else
			return null;

	}

	public long getGroupId(int groupPosition) {
		return 0;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	public boolean hasStableIds() {
		// All ids are 0, so they cannot identify a group or child.
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ArretratiItem group = (ArretratiItem) getGroup(groupPosition);
		// A recycled row is reused as is; a new one is inflated only when none is offered.
		if (convertView == null) {
			LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inf.inflate(R.layout.item_gestione_memoria, parent, false);
		}

		TextView tv = (TextView) convertView.findViewById(R.id.txt_item_lista_edicola);

		// The markup and the name are uppercased together, so "Milano" becomes "<B>MILANO</B>".
		tv.setText(Html.fromHtml(("<b>" + group.getName() + "</b>").toUpperCase()));
		tv.setTextColor(Color.parseColor("#ffffff"));
		convertView.setBackgroundColor(Color.parseColor("#0088c0"));

		return convertView;
	}

	/**
	 * All children are selectable, so the activity's child-click listener receives every tap.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// funzione per mettere la prima lettera maiuscola
	public static String toTitleCase(String input) {

		// A leading or doubled space yields an empty word, which keeps just its space. Example:
		// "la repubblica milano" → "La Repubblica Milano".
		String[] parole = input.split(" ");
		// Each word is followed by a space, and the final trim removes the trailing one; empty
		// input returns "" without calling eCommerciale.
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < parole.length; i++) {
			if (parole[i].length() > 0)
				sb.append(Character.toUpperCase(parole[i].charAt(0))).append(parole[i].substring(1));
			sb.append(" ");
		}

		// The "&" pass runs only when the text contains one, so "Arte&cultura" is capitalised
		// after the "&" as well.
		if (sb.toString().trim().contains("&"))
			return eCommerciale(sb.toString().trim());
		else
			return sb.toString().trim();
	}

	// controllo se c'è il carattere & nel nome e gli assegno una lettera
	// maiuscola quando è presente
	public static String eCommerciale(String input) {
		// An empty part (a leading or doubled "&") keeps just its "&". Example: "Arte&cultura" →
		// "Arte&Cultura".
		String[] parole = input.split("&");

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < parole.length; i++) {
			if (parole[i].length() > 0)
				sb.append(Character.toUpperCase(parole[i].charAt(0))).append(parole[i].substring(1));
			sb.append("&");
		}

		String s = sb.toString().trim();

		// Drops the "&" appended after the last part. Because split discards trailing empty parts,
		// an input ending in "&" also loses that character, so "Arte&" becomes "Arte".
		return s.substring(0, s.length() - 1);
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		ArretratiItem.Edition child = (ArretratiItem.Edition) this.getChild(groupPosition, childPosition);
		if (convertView == null) {
			LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inf.inflate(R.layout.item_gestione_memoria, parent, false);
		}

		TextView tv = (TextView) convertView.findViewById(R.id.txt_item_lista_edicola);

		// The description is lowercased first so only word starts end up capital, turning "LA
		// REPUBBLICA" into "La Repubblica".
		if (child.getEdition_description() != null && child.getEdition_description().length() > 0)
			tv.setText(toTitleCase(child.getEdition_description().toLowerCase()));
		else
			tv.setText("");

		return convertView;
	}
}
