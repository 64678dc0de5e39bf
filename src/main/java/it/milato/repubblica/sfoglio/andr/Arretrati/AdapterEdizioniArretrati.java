package it.milato.repubblica.sfoglio.andr.Arretrati;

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
import it.milato.repubblica.sfoglio.andr.Arretrati.ArretratiItem.Edition;

import java.util.List;

/**
 * Expandable list where each group is an ArretratiItem (a newspaper) and its children are that
 * item's Editions.
 */
public class AdapterEdizioniArretrati extends BaseExpandableListAdapter {
	
	private List<ArretratiItem> items;
	private Activity activity;

	public AdapterEdizioniArretrati(List<ArretratiItem> items, Activity activity){
		this.items= items;
		this.activity=activity;
		
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getGroupCount()
	 */
	@Override
	public int getGroupCount() {
		// A null list counts as no groups.
		if(items!=null){
			if(items.size()>0){
				return items.size();
			}else{
				return 0;
			}
		}else{
			return 0;
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// A null or empty edition list gives no children. The items list itself must be non-null
		// here.
		if(items.get(groupPosition).getEditions()!=null){
			if(items.get(groupPosition).getEditions().size()>0){
				return items.get(groupPosition).getEditions().size();
			}else{return 0;}
		}else{return 0;}

	}

	/* (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getGroup(int)
	 */
	@Override
	public Object getGroup(int groupPosition) {
		if(items.get(groupPosition)!=null){
			if(items.size()>0){
				return items.get(groupPosition);
			}else{return null;}
		}else{return null;}
	}

	/* (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getChild(int, int)
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if(items.get(groupPosition).getEditions()!=null){
			if(items.get(groupPosition).getEditions().size()>0){
				return items.get(groupPosition).getEditions().get(childPosition);
			}else{return null;}
		}else{return null;}
	}

	/* (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getGroupId(int)
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getChildId(int, int)
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#hasStableIds()
	 */
	@Override
	public boolean hasStableIds() {
		// All ids are 0, so they cannot identify a group or child.
		return false;
	}

	/* (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
							 ViewGroup parent) {
		
	    ArretratiItem group = (ArretratiItem) getGroup(groupPosition);

	    if(convertView == null) {
	        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(R.layout.item_lista_edicola, parent, false);
	    }

	    TextView tv = ((TextView) convertView.findViewById(R.id.txt_item_lista_edicola));
		// The name is wrapped in bold and then uppercased along with the tags. Html.fromHtml still
		// treats <B> as bold: "la repubblica" renders as bold "LA REPUBBLICA".
		tv.setText(Html.fromHtml(("<b>"+group.getName()+"</b>").toUpperCase()));
		tv.setTextColor(Color.parseColor("#0088c0"));


	    
	    
	    return convertView;
	}

	
	
	
	/* (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
							 View convertView, ViewGroup parent) {
		
	    Edition child = (Edition) getChild(groupPosition, childPosition);

	    if(convertView == null) {
	        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(R.layout.item_lista_edicola, parent, false);
	    }
	    TextView tv = ((TextView) convertView.findViewById(R.id.txt_item_lista_edicola));
	    // An empty or missing description clears the text, so a recycled view does not keep the
	    // previous edition's name.
	    tv.setText("");
	    if(child.getEdition_description()!= null) {
			if(child.getEdition_description().length()>0) {
				// The text is lowercased before title-casing, so "ROMA CENTRO" becomes "Roma
				// Centro".
				tv.setText(toTitleCase(child.getEdition_description().toLowerCase()));

			}
		}


	    return convertView;
	}



	/**
	 * Capitalises the first letter of each space-separated word and joins the words with spaces.
	 * The empty token left by a leading space or two spaces in a row keeps its space.
	 */
	public static String toTitleCase(String givenString) {
		String[] arr = givenString.split(" ");
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < arr.length; i++) {
			if (arr[i].length() > 0)
				sb.append(Character.toUpperCase(arr[i].charAt(0))).append(arr[i].substring(1));
			sb.append(" ");
		}
		// Letters right after '&' are not reached by the space split. "Bari&foggia" goes on to
		// become "Bari&Foggia".
		if(sb.toString().trim().contains("&")){
			return eCommerciale(sb.toString().trim());
		}else{
			return sb.toString().trim();
		}
	}

	// capitalizes each part separated by '&'
	public static String eCommerciale(String givenString) {
		String[] arr = givenString.split("&");
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < arr.length; i++) {
			// Each part gets a trailing '&', and the last one is cut below: "Bari&foggia" becomes
			// "Bari&Foggia&", then "Bari&Foggia". A part that is empty in the middle or at the
			// start, as in "a&&b", keeps just its '&'.
			if (arr[i].length() > 0)
				sb.append(Character.toUpperCase(arr[i].charAt(0))).append(arr[i].substring(1));
			sb.append("&");
		}
		String ecommerciale=sb.toString().trim();
		// Removing the last character strips the '&' appended to the final part. A trailing '&' in
		// the input is lost, because split drops trailing empty parts.
		return ecommerciale.substring(0,ecommerciale.length()-1);
	}
	
	
	/* (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
