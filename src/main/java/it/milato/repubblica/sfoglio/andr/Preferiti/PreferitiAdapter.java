/*
 * Builds the rows of the favourites list from maps with the keys edizione_descrizione, titolo and
 * issue. The data and the playback state are static, so setting them through one instance or the
 * static setters affects every instance. Preferiti updates selected and isPlaying and then calls
 * notifyDataSetChanged. getView then gives the row at selected an animated play icon while
 * playback is on, and a plain arrow everywhere else.
 */
package it.milato.repubblica.sfoglio.andr.Preferiti;

import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.Utility.Utility;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Vector;

public class PreferitiAdapter extends BaseAdapter{

    /**
     * Static, so creating a new adapter replaces the rows seen by any other instance as well.
     */
    private static Vector<HashMap<String,String>> items;
    
    private static int selected;
    private static boolean isPlaying;

    public PreferitiAdapter(Vector<HashMap<String,String>> items){
	PreferitiAdapter.items = items;
    }
    
    @Override
    public int getCount() {
	// A null or empty vector both produce an empty list.
	if(items!= null && items.size()>0)
	    return items.size();
	else
	    return 0;
    }

    public static void setSelected(int selezionato) {
	selected = selezionato;
    }
    
    public static void setIsPlaying(boolean isPlay) {
	isPlaying = isPlay;
    }
    
    @Override
    public Object getItem(int location) {
	return items.get(location);
    }

    @Override
    public long getItemId(int position) {
	// Every row reports id 0, so ids cannot tell rows apart.
	return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
	
	HashMap<String,String> item = (HashMap<String, String>) getItem(position);
	
	// A new row is inflated on every call, and the recycled view passed in is not used.
	View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preferiti, parent,false);
	TextView txt_categoria = (TextView)inflate.findViewById(R.id.txt_preferiti_item_categoria);
	TextView txt_data = (TextView)inflate.findViewById(R.id.txt_preferiti_item_data);
	TextView txt_titolo = (TextView)inflate.findViewById(R.id.txt_preferiti_item_titolo);
    	final ImageView freccia = (ImageView)inflate.findViewById(R.id.freccia_item_preferito);
    	
    	// Because Preferiti resets selected to 0 whenever it stops, row 0 only shows the animation
    	// while isPlaying is also true.
    	if(position == selected && isPlaying) {
    	    freccia.setImageResource(R.drawable.preferiti_play);
    	    freccia.setBackgroundResource(R.drawable.play_animation);
	    // The play_animation background just set is expected to be an AnimationDrawable, and it is
	    // started right away so the icon animates while the row is being read.
	    AnimationDrawable frameAnimation = (AnimationDrawable) freccia.getBackground();
	    frameAnimation.start();
    	}
    	else {
    	    freccia.setImageResource(R.drawable.freccia_profilo);
    	    freccia.setBackgroundResource(R.drawable.preferiti_play);
    	}
    	
	txt_categoria.setText("- "+Html.fromHtml(item.get("edizione_descrizione")));
	txt_titolo.setText(Html.fromHtml(item.get("titolo")));
	try {
	    // If the issue value cannot be parsed, the date text keeps whatever the layout sets and
	    // the stack trace is printed.
	    txt_data.setText(Utility.getDataFromIssue(item.get("issue")));
	} catch (ParseException e1) {
	    e1.printStackTrace();
	}
	
	return inflate;
    }
}
