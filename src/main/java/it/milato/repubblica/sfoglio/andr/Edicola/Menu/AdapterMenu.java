/*
 * Feeds the side menu's ListView with MenuItem rows, building each row view from scratch and
 * styling it by comparing its position with a selected index. The item list, the selected index
 * and a one-shot flag for the news header are static. Every adapter instance therefore shares
 * them, and constructing a new adapter replaces the list for all of them. setItem_selected moves
 * the highlight and rearms the header flag. getView then shows the header above the first "news"
 * row it draws after that.
 */
package it.milato.repubblica.sfoglio.andr.Edicola.Menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.milato.android.sfoglio.smartphone.R;

import java.util.Vector;

public class AdapterMenu extends BaseAdapter {

    /*****************************************************************************
     * 															  FIELDS
     *
     *****************************************************************************/
    private static Vector<MenuItem> items;
    private static Activity activity;
    /**
     * Defaults to 0, so the first row is highlighted until setItem_selected is called.
     */
    private static int item_selected;
    /**
     * Set to true once the news header has been shown; only setItem_selected puts it back to
     * false.
     */
    private static boolean newsFirst;

    /*****************************************************************************
     * 															CONSTRUCTORS
     *
     *****************************************************************************/
    public AdapterMenu(Vector<MenuItem> items, Activity activity) {
        AdapterMenu.items = items;
        AdapterMenu.activity = activity;
    }

    /*****************************************************************************
     * 															  METHODS
     *
     *****************************************************************************/
    //imposta l'elemento selezionato e riabilita l'header delle news
    public static void setItem_selected(int item_selected) {
        // Static, so the new index applies to rows drawn by any instance from the next getView
        // call on.
        AdapterMenu.item_selected = item_selected;
        newsFirst = false;
    }

    public int getCount() {

        // A null or empty list yields 0 rows, so the ListView never asks getView for a position.
        if (items != null && items.size() > 0) {
            return items.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        // No bounds check; positions come from the ListView and stay within getCount.
        return items.get(position);
    }


    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }


    public View getView(int position, View convertView, ViewGroup parent) {


        //Recupero gli elementi della lista
        MenuItem item = (MenuItem) getItem(position);
        Context c = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(c);
        // Builds a new row on each call instead of recycling convertView, so no icon, padding or
        // style from another row carries over.
        View view = inflater.inflate(R.layout.item_menu, parent, false);

        //setto il nome
        TextView nome_item = (TextView) view.findViewById(R.id.txt_item_menu);
        nome_item.setText(item.getNome());

        //setto l'icona
        ImageView icon = (ImageView) view.findViewById(R.id.img_item_menu);
        // Icons are matched on the display name first and only then on the action, so an item
        // named "Prodotti" gets the products icon whatever its action. Each branch picks the
        // _selected drawable when this row is the selected one.
        if (item.getNome().equals("Edizione Nazionale")) {
            if (item_selected == position) {
                icon.setImageResource(R.drawable.icon_nazionale_selected);
            } else {
                icon.setImageResource(R.drawable.icon_nazionale);
            }
        } else if (item.getNome().equals("Edizioni Locali")) {
            if (item_selected == position) {
                icon.setImageResource(R.drawable.icon_locali_selected);
            } else {
                icon.setImageResource(R.drawable.icon_locali);
            }
        } else if (item.getNome().equals("Prodotti")) {
            if (item_selected == position) {
                icon.setImageResource(R.drawable.icon_prodotti_selected);
            } else {
                icon.setImageResource(R.drawable.icon_prodotti);
            }
        } else if (item.getAction().equals("arretrati")) {
            if (item_selected == position) {
                icon.setImageResource(R.drawable.icon_arretrati_selected);
            } else {
                icon.setImageResource(R.drawable.icon_arretrati);
            }
        } else if (item.getAction().equals("archivio")) {
            if (item_selected == position) {
                icon.setImageResource(R.drawable.icon_archivio_selected);
            } else {
                icon.setImageResource(R.drawable.icon_archivio);
            }
        } else if (item.getAction().equals("news")) {
            if (item_selected == position) {
                icon.setImageResource(R.drawable.icon_news_selected);
            } else {
                icon.setImageResource(R.drawable.icon_news);
            }
        } else if (item.getAction().equals("refresh")) {
            // The refresh row has the same icon in both states plus 20 px padding on each side; an
            // unmatched action leaves the layout's default icon.
            icon.setImageResource(R.drawable.btn_refresh);
            icon.setPadding(20, 20, 20, 20);
        }

        //GESTISCO LO STATO SELECTED
        View selected = view.findViewById(R.id.view_selected);
        LinearLayout sfondo_item = (LinearLayout) view.findViewById(R.id.lay_item_background);

        // Both branches set visibility, typeface, background and text colour, so the row's look
        // depends only on whether it is the selected one.
        if (item_selected == position) {
            selected.setVisibility(View.VISIBLE);
            nome_item.setTypeface(nome_item.getTypeface(), Typeface.BOLD);
            sfondo_item.setBackgroundColor(Color.parseColor("#33ffffff"));
            nome_item.setTextColor(Color.parseColor("#0088c0"));
        } else {
            selected.setVisibility(View.INVISIBLE);
            nome_item.setTypeface(nome_item.getTypeface(), Typeface.NORMAL);
            sfondo_item.setBackgroundColor(Color.TRANSPARENT);
            nome_item.setTextColor(Color.WHITE);
        }

        //VISUALIZZO L'HEADER
        RelativeLayout header_news = (RelativeLayout) view.findViewById(R.id.header_news);
        // Only the first news row drawn since the last setItem_selected gets the header. With news
        // rows at positions 4 and 5, row 4 is drawn first, shows the header and sets newsFirst,
        // and row 5 hides it. Because the flag stays true, a later redraw of row 4 after scrolling
        // also hides it until setItem_selected runs again.
        if (item.getAction().equals("news") && !newsFirst) {
            header_news.setVisibility(View.VISIBLE);
            newsFirst = true;
        } else {
            header_news.setVisibility(View.GONE);
        }

        return view;
    }


}
