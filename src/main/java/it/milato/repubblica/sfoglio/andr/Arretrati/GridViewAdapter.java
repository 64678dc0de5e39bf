/*
 * Fills a grid with back issues: each cell shows an issue's low-resolution cover, handed to
 * MainActivity.imageLoader, and its date formatted by Utility.getDataIssue. The adapter reads
 * straight from the Vector given to its constructor. Cells are recycled, and a ViewHolderItem kept
 * as each view's tag holds its two child views.
 */
package it.milato.repubblica.sfoglio.andr.Arretrati;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.MainActivity;
import it.milato.repubblica.sfoglio.andr.Utility.Utility;

import java.text.ParseException;
import java.util.Vector;

public class GridViewAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * The constructor replaces this empty Vector with the caller's list, which may be null;
     * getCount treats null as an empty grid.
     */
    private Vector<ArretratiItem.Edition.Issue> items = new Vector<>();
    LayoutInflater inflater;

    // * Constructor */
    public GridViewAdapter(Activity activity,
                              Vector<ArretratiItem.Edition.Issue> items) {
        this.activity = activity;
        this.items = items;
        // The inflater is looked up once here, not on every getView call.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder;

        // A new cell is inflated only when the grid has no recycled view to hand back; recycled
        // views already carry their holder in the tag.
        if (convertView == null) {
            // With a null parent, the layout_* attributes on the item layout's root are not
            // applied.
            convertView = inflater.inflate(
                    R.layout.item_arretrati, null);

            viewHolder = new ViewHolderItem();
            viewHolder.imgCover = (ImageView) convertView
                    .findViewById(R.id.img_item_arretrati);
            viewHolder.txtData = (TextView) convertView
                    .findViewById(R.id.txt_item_arretrati);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        ArretratiItem.Edition.Issue item = (ArretratiItem.Edition.Issue) getItem(position);

        // Clearing the bitmap first keeps a recycled cell from showing the previous issue's cover
        // until the new one is set.
        viewHolder.imgCover.setImageBitmap(null);
        MainActivity.imageLoader.DisplayImage(item.getCover_low_2x(), viewHolder.imgCover);
        // Data copertina.
        try {
            // If the date cannot be parsed, the stack trace is printed and the text is left as it
            // was.
            viewHolder.txtData.setText(Utility.getDataIssue(item.getDttm()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // A null or empty list gives a count of 0, so getItem is never asked for a position.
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
        // The id is the position itself, so ids change whenever the list order changes.
        return position;
    }

    static class ViewHolderItem {
        ImageView imgCover;
        TextView txtData;
    }
}
