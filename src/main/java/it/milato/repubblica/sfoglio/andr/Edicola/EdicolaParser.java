/*
 * Fetches the newsstand JSON and turns it into a Vector of EdicolaItem, one per element of the
 * top-level newsstand array, keeping feed order at every level. Three nested loops walk the
 * entries, their editions and each edition's issues. They build Issue objects first and pass the
 * finished Vectors upward into Edition and then EdicolaItem. Required keys are read with throwing
 * getters, so one missing field aborts the whole parse with a JSONException and the caller
 * receives no partial list.
 */
package it.milato.repubblica.sfoglio.andr.Edicola;

import android.app.Activity;
import android.util.Log;

import it.milato.repubblica.sfoglio.andr.Config;
import it.milato.repubblica.sfoglio.andr.Utility.Utility;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EdicolaParser {

    /**
     * Static and stateless; the Activity is used only to build the API URL and as an argument to
     * the fetch helper.
     */
    public static Vector<EdicolaItem> parseEdicola(Activity activity) throws JSONException {

        Vector<EdicolaItem> result = new Vector<EdicolaItem>();

        JSONObject json = Utility.getJSONObjectFromUrl(Config.getUrlApiNewsstand(activity), activity);

        // A null fetch result skips all parsing and returns an empty Vector, so an empty result
        // can mean either no entries or no data.
        if (json != null) {
            JSONArray newsstand = json.getJSONArray("newsstand");
            for (int i = 0; i < newsstand.length(); i++) {
                JSONObject newsstand_item = newsstand.getJSONObject(i);

                String newsstand_id = newsstand_item.getString("newsstand_id");
                String name = newsstand_item.getString("name");
                String type_id = newsstand_item.getString("type_id");
                String type_name = newsstand_item.getString("type_name");
                String icon = newsstand_item.getString("icon");

                //Recupero le edizioni di ogni voce dell'edicola
                JSONArray editions = newsstand_item.getJSONArray("editions");


                //SOLO PER SCIOPERO RECUPERO URL
                EdicolaItem.HtmlSciopero html = null;
                // has() keeps an absent html block from throwing; once the block is present, url,
                // from_dttm and to_dttm are all required.
                if (newsstand_item.has("html")) {
                    JSONObject htmlsc = newsstand_item.getJSONObject("html");
                    html = new EdicolaItem.HtmlSciopero(
                            htmlsc.getString("url"),
                            htmlsc.getString("from_dttm"),
                            htmlsc.getString("to_dttm")
                    );
                }


                // Initial capacity equals the array length because exactly one Edition is added
                // per element.
                Vector<EdicolaItem.Edition> editions_items = new Vector<EdicolaItem.Edition>(editions.length());
                for (int ii = 0; ii < editions.length(); ii++) {
                    JSONObject edition_item = editions.getJSONObject(ii);

                    String newspaper = edition_item.getString("newspaper");
                    String newspaper_desc = edition_item.getString("newspaper_description");
                    String edition = edition_item.getString("edition");
                    String edition_desc = edition_item.getString("edition_description");
                    //Recupero le issue
                    JSONArray issues = edition_item.getJSONArray("issues");
                    Vector<EdicolaItem.Edition.Issue> issues_items = new Vector<EdicolaItem.Edition.Issue>();

                    for (int j = 0; j < issues.length(); j++) {
                        JSONObject issue_item = issues.getJSONObject(j);
                        String issue = issue_item.getString("issue");
                        String issue_desc = issue_item.getString("issue_description");
                        String version = issue_item.getString("version");
                        // The feed gives cover paths relative to a fixed base, and the joined full
                        // URL is what gets stored. The cover's width and height are plain numbers.
                        String cover_low = "https://cdn.covers.example/edition/_deploy/" + issue_item.getString("cover_low");
                        String cover_low_2x = "https://cdn.covers.example/edition/_deploy/" + issue_item.getString("cover_low_2x");
                        String cover_high = "https://cdn.covers.example/edition/_deploy/" + issue_item.getString("cover_high");
                        String cover_high_2x = "https://cdn.covers.example/edition/_deploy/" + issue_item.getString("cover_high_2x");
                        String cover_width = issue_item.getString("cover_width");
                        String cover_height = issue_item.getString("cover_height");
                        String dttm = issue_item.getString("dttm");
                        // get().toString() accepts either a number or a string, so 5 and "5" both
                        // end up stored as "5".
                        String position = issue_item.get("position").toString();

                        issues_items.add(new EdicolaItem.Edition.Issue(issue, issue_desc, version, cover_low, cover_low_2x, cover_high, cover_high_2x, cover_width, cover_height, dttm, position));
                    }

                    editions_items.add(new EdicolaItem.Edition(newspaper, newspaper_desc, edition, edition_desc, issues_items));
                }

                // html is passed even when it is still null, and EdicolaItem stores it as is.
                result.add(new EdicolaItem(newsstand_id, name, type_id, type_name, icon, editions_items, html));
            }
        }

        // Reached on both paths, including when the fetch returned nothing.
        Log.e("Parse NewsStand", "DOWNLOAD OK");

        return result;
    }


}
