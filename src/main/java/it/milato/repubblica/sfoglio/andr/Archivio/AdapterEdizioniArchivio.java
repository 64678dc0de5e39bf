/*
 * Lists newspapers as groups and their editions as children for an Android ExpandableListView.
 * Each Newspaper in the list is a group, and its editions are fetched by position through
 * getEditionCount and getEdition. Group rows show the newspaper description in bold, upper case
 * and a fixed blue colour. Child rows show the edition description in title case, built by
 * toTitleCase and, when the text holds "&", by eCommerciale. Both row kinds inflate the same
 * layout and fill the same TextView, so a recycled view of either kind can be reused for the
 * other.
 */
package it.milato.repubblica.sfoglio.andr.Archivio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import it.taldalor.utility.db.models.Edition;
import it.taldalor.utility.db.models.Newspaper;
import it.milato.android.sfoglio.smartphone.R;

import java.util.List;

public class AdapterEdizioniArchivio extends BaseExpandableListAdapter {

	/**
	 * Only used to get the LayoutInflater service when a row has no view to recycle.
	 */
	private Activity activity;
	/**
	 * One entry per group, read by position on every count, lookup and row bind.
	 */
	private List<Newspaper> items;

	public AdapterEdizioniArchivio(List<Newspaper> items, Activity activity) {
		this.items = items;
		this.activity = activity;
	}

	@Override
	public int getGroupCount() {
		// A null or empty list gives zero groups, so the list simply shows nothing.
		if (items != null && items.size() > 0) {
			return items.size();
		} else {
			return 0;
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A count of zero or below is reported as 0 children.
		if (items.get(groupPosition).getEditionCount() > 0) {
			return items.get(groupPosition).getEditionCount();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (items.get(groupPosition) != null && items.size() > 0) {
			return items.get(groupPosition);
		}
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition).getEdition(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		// All ids are 0, so they cannot identify a group or child.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Newspaper item = (Newspaper) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated only when the list has no recycled row to hand over.
			convertView = inflater.inflate(R.layout.item_lista_edicola, parent,
					false);
		}
		TextView txt_item_lista_edicola = (TextView) convertView
				.findViewById(R.id.txt_item_lista_edicola);
		// The whole string is upper-cased, tags included, so the description is shown in capitals,
		// e.g. "Edizione nazionale" becomes "EDIZIONE NAZIONALE".
		txt_item_lista_edicola.setText(Html.fromHtml(("<b>"
				+ item.getNewspaper_description() + "</b>").toUpperCase()));
		txt_item_lista_edicola.setTextColor(Color.parseColor("#0088c0"));
		return convertView;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Edition item = (Edition) getChild(groupPosition, childPosition);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_lista_edicola, parent,
					false);
		}
		TextView txt_item_lista_edicola = (TextView) convertView
				.findViewById(R.id.txt_item_lista_edicola);

		if (item.getEdition_description() != null
				&& item.getEdition_description().length() > 0) {
			// Lower-casing first means only the first letter of each word ends up capitalised,
			// e.g. "EDIZIONE DI ROMA" becomes "Edizione Di Roma".
			txt_item_lista_edicola.setText(toTitleCase(item
					.getEdition_description().toLowerCase()));
		} else {
			// A recycled row must not keep the previous edition's label.
			txt_item_lista_edicola.setText("");
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Capitalises the first character of every space-separated word, e.g. "edizione di roma" ->
	 * "Edizione Di Roma". The empty piece left by a leading space or two adjacent spaces keeps its
	 * space.
	 */
	public static String toTitleCase(String givenString) {
		String[] arr = givenString.split(" ");
		StringBuffer sb = new StringBuffer();

		for (int cont = 0; cont < arr.length; cont++) {
			if (arr[cont].length() == 0) {
				sb.append(" ");
				continue;
			}
			char primeraLetra = (arr[cont].charAt(0));
			@SuppressWarnings("static-access")
			char letraMayuscula = (Character.valueOf(primeraLetra)
					.toUpperCase(primeraLetra));
			// Each word gets a trailing space, and the last one is removed by trim below.
			sb.append(letraMayuscula + arr[cont].substring(1) + " ");
		}
		// Only text with "&" takes a second pass, e.g. "b&b" becomes "B&b" here and "B&B" after
		// eCommerciale.
		if (sb.toString().trim().contains("&")) {
			return eCommerciale(sb.toString().trim());
		} else {
			return sb.toString().trim();
		}
	}

	/**
	 * Capitalises the character after each "&", e.g. "a&b" -> "A&B". In "a & b" the piece after
	 * "&" starts with a space, so it stays as it is. The empty piece before a leading "&" or
	 * between two adjacent ones keeps its "&".
	 */
	public static String eCommerciale(String givenString) {
		String[] arr = givenString.split("&");
		StringBuffer sb = new StringBuffer();

		for (int cont = 0; cont < arr.length; cont++) {
			if (arr[cont].length() == 0) {
				sb.append("&");
				continue;
			}
			char primeraLetra = (arr[cont].charAt(0));
			@SuppressWarnings("static-access")
			char letraMayuscula = (Character.valueOf(primeraLetra)
					.toUpperCase(primeraLetra));
			sb.append(letraMayuscula + arr[cont].substring(1) + "&");
		}
		String testo = sb.toString().trim();
		// drop the trailing "&"
		return testo.substring(0, testo.length() - 1);
	}

}
