/*
 * Adapter that shows search results as list rows: category, a summary stripped of HTML, an
 * optional headline and an optional image. Rows follow the view-holder pattern: a TagHolder
 * holding the child views is attached to each inflated row and read back when Android hands the
 * row in again for reuse. getView rebinds every field, including visibility and background,
 * because a reused row still carries the previous article's state.
 */
package it.taldalor.flipper.search;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import it.taldalor.models.Timone;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.VolleyHandler;
import it.taldalor.utility.db.models.Favorite;

import java.util.LinkedList;

import org.jsoup.Jsoup;

public class SearchAdapter extends BaseAdapter {

    private LinkedList<Favorite> search_result;
    private Timone timone;

    /**
     * The list is kept by reference, so the row count follows it.
     */
    public SearchAdapter(Timone timone, LinkedList<Favorite> search_result) {
        this.search_result = search_result;
        this.timone = timone;
    }

    @Override
    public int getCount() {
        return search_result.size();
    }

    @Override
    public Favorite getItem(int position) {
        return search_result.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.activity_search_item, null);
            TagHolder tag = new TagHolder();
            tag.text_message = (TextView) convertView.findViewById(R.id.search_item_text);
            tag.text_category = (TextView) convertView.findViewById(R.id.search_item_category);
            tag.text_title = (TextView) convertView.findViewById(R.id.search_item_title);
            tag.image = (NetworkImageView) convertView.findViewById(R.id.search_item_image);
            tag.container = convertView.findViewById(R.id.search_item_container);

            convertView.setTag(tag);
        }

        Favorite article = getItem(position);

        TagHolder tag = (TagHolder) convertView.getTag();

        String category = article.getSubheading();
        tag.text_category.setText(category);

        // Jsoup's text() drops markup and keeps only the visible text; null article text gives an
        // empty summary.
        String summary = "";

        if (article.getText() != null)
            summary = Jsoup.parse(article.getText()).text();

        String text = "";
        // Example: a 250-character summary becomes its first 200 characters plus "...", 203 in
        // all; one of exactly 200 is shown unchanged.
        if (summary.length() > 200)
            text = summary.substring(0, 200) + "...";
        else
            text = summary;

        tag.text_message.setText(text);

        tag.container.setBackgroundColor(Color.TRANSPARENT);

        // A non-empty subhead hides the title; otherwise the headline is shown with its HTML
        // stripped.
        if (article.getSubhead() != null && !article.getSubhead().equals("")) {
            tag.text_title.setVisibility(View.GONE);
        } else {
            tag.text_title.setText(Jsoup.parse(article.getHeadline()).text());
            tag.text_title.setVisibility(View.VISIBLE);
        }

        if (article.getPathImage() != null && !article.getPathImage().equals("")) {

            // Built from a fixed base followed by newspaper, issue, edition and the image path, in
            // that order.
            String url = "https://cdn.download.daily-news.example/editions/_deploy/" + timone.getNewspaper() + "/"
                    + timone.getIssue() + "/" + timone.getEdition() + "/" + article.getPathImage();

            // Loads the image through the shared ImageLoader from VolleyHandler; rows without an
            // image path hide the view instead.
            tag.image.setImageUrl(url, VolleyHandler.getImageLoader(parent.getContext()));
            tag.image.setVisibility(View.VISIBLE);
        }
        else
            tag.image.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class TagHolder {
        private TextView text_message;
        private TextView text_category;
        private TextView text_title;
        private NetworkImageView image;
        private View container;
    }

}
