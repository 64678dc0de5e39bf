/*
 * Binds a list of downloaded issues to grid cells, each showing a cover decoded from its
 * low-resolution file, a date built from the issue code, a delete icon and a selection mark. A
 * static edit flag, shared by every instance, decides whether a cover tap opens the issue or marks
 * it for deletion, and hides the delete icon while edit mode is on. Marking goes through
 * Archivio.showLayDeleteIssue, and the mark shown on a bound cell is read back from
 * Archivio.items_to_delete.
 */
package it.milato.repubblica.sfoglio.andr.Archivio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.taldalor.utility.db.models.DownloadedIssue;
import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.MainActivity;
import it.milato.repubblica.sfoglio.andr.Utility.Utility;

import java.text.ParseException;
import java.util.LinkedList;

public class GridArchivioAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor's list, kept by reference, so later changes to that list show
     * once the grid redraws. It may be null, and getCount then reports zero.
     */
    private LinkedList<DownloadedIssue> items = new LinkedList<DownloadedIssue>();
    private Context ctx;
    LayoutInflater inflater;
    /**
     * Static, so one flag serves every grid. A new value only reaches a cell when getView binds it
     * again, because the delete icon's visibility is set nowhere else.
     */
    private static boolean isEditActive;


    public GridArchivioAdapter(LinkedList<DownloadedIssue> items, Context ctx) {
        this.items = items;
        this.ctx = ctx;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static boolean isEditActive() {
        return isEditActive;
    }

    public static void setIsEditActive(boolean isEditActive) {
        GridArchivioAdapter.isEditActive = isEditActive;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolderItem viewHolder;
        // Only a newly inflated cell runs the findViewById lookups. A recycled cell reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_archivio, null);

            viewHolder = new ViewHolderItem();
            viewHolder.imgCover = (ImageView) convertView.findViewById(R.id.img_item_arretrati);
            viewHolder.txtData = (TextView) convertView.findViewById(R.id.txt_item_arretrati);
            viewHolder.imgDelete = (ImageView) convertView.findViewById(R.id.btn_delete_issue);
            viewHolder.imgSelected = (ImageView) convertView.findViewById(R.id.icon_selected);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        final DownloadedIssue issue = (DownloadedIssue) getItem(position);
        // The cover is decoded on the calling thread each time a cell is bound. A missing or
        // unreadable file gives null, which leaves the image empty.
        Bitmap bmImg = BitmapFactory.decodeFile(issue.getCover_path_low());
        viewHolder.imgCover.setImageBitmap(bmImg);
        try {
            viewHolder.txtData.setText(Utility.getDataFromIssue(issue.getIssue()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The selection mark shows whether this issue is queued for deletion, so a recycled view
        // does not keep the mark of the issue it showed before. Outside edit mode none is queued.
        viewHolder.imgSelected.setVisibility(Archivio.items_to_delete.contains(issue) ? View.VISIBLE : View.GONE);

        if (isEditActive()) {
            viewHolder.imgDelete.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.imgDelete.setVisibility(View.VISIBLE);
        }

        viewHolder.imgCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditActive()) {

                    Archivio.showLayDeleteIssue(issue);
                    // The mark is flipped from its current state rather than read again from
                    // items_to_delete.
                    if (viewHolder.imgSelected.getVisibility() == View.VISIBLE) {
                        viewHolder.imgSelected.setVisibility(View.GONE);
                    } else {
                        viewHolder.imgSelected.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Outside edit mode the tap opens the issue from its three codes. The two
                    // flags are the reverse of those Arretrati passes for a back issue (true,
                    // false).
                    MainActivity.apriIssue(issue.getNewspaper(), issue.getEdition(), issue.getIssue(),
                            false, true);
                }
            }
        });

        viewHolder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike a cover tap, this does not check edit mode. An invisible view gets no
                // touches, though, so in practice it acts only outside edit mode.
                Archivio.showLayDeleteIssue(issue);
                if (viewHolder.imgSelected.getVisibility() == View.VISIBLE) {
                    viewHolder.imgSelected.setVisibility(View.GONE);
                } else {
                    viewHolder.imgSelected.setVisibility(View.VISIBLE);
                }
            }
        });


        return convertView;
    }

    @Override
    public int getCount() {
        if (items != null) {
            if (items.size() > 0) {
                return items.size();
            } else {return 0;}
        } else {return 0;}
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot rather than an issue.
        return position;
    }

    static class ViewHolderItem {
        ImageView imgCover;
        ImageView imgDelete;
        TextView txtData;
        ImageView imgSelected;
    }
}
