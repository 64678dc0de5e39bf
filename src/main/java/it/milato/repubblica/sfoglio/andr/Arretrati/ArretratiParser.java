/*
 * Downloads the archive JSON and turns it into ArretratiItem's tree of newspapers, editions and
 * issues, keeping the JSON's order at each level. The result is either a complete list or null. A
 * failed fetch returns null. Any missing key or wrongly typed value throws JSONException out of
 * the whole call, so no partial tree is ever returned.
 */
package it.milato.repubblica.sfoglio.andr.Arretrati;

import android.app.Activity;
import android.util.Log;

import it.milato.repubblica.sfoglio.andr.Config;
import it.milato.repubblica.sfoglio.andr.Utility.Utility;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArretratiParser {

	public static Vector<ArretratiItem> parseArretrati(Activity activity) throws JSONException {
	

        Vector<ArretratiItem> items_edizioni = new Vector<ArretratiItem>();

		// A null here is the only path that leads to the null return.
		JSONObject json = Utility.getJSONObjectFromUrl(Config.getUrlApiArchive(activity), activity);

		if(json != null) {

			// getJSONArray and getString throw when a key is missing, so one malformed issue
			// aborts the entire parse.
			JSONArray archive = json.getJSONArray("archive");

			for (int i = 0; i < archive.length(); i++) {

				JSONObject newspaper = archive.getJSONObject(i);

				String newspaper_name = newspaper.getString("name");

				JSONArray editions = newspaper.getJSONArray("editions");

				// The Vector is sized to the JSON array up front, which avoids regrowth while the
				// editions are added.
				Vector<ArretratiItem.Edition> edition_list = new Vector<>(editions.length());

				for (int e = 0; e < editions.length(); e++) {

					JSONObject edition = editions.getJSONObject(e);

					String newspaper_cod = edition.getString("newspaper");
					String newspaper_desc = edition.getString("newspaper_description");

					String edition_cod = edition.getString("edition");
					String edition_desc = edition.getString("edition_description");

					JSONArray issues = edition.getJSONArray("issues");

					Vector<ArretratiItem.Edition.Issue> issue_list = new Vector<ArretratiItem.Edition.Issue>();

					for (int c = 0; c < issues.length(); c++) {

						JSONObject issue = issues.getJSONObject(c);

						String issue_cod = issue.getString("issue");
						String issue_desc = issue.getString("issue_description");
						String version = issue.getString("version");

						// The JSON holds relative paths. Each is turned into an absolute URL by
						// prefixing the fixed base; the cover's width and height are plain numbers.
						String cover_low = "https://cdn.covers.example/archive/_deploy/" + issue.getString("cover_low");
						String cover_low_2x = "https://cdn.covers.example/archive/_deploy/" + issue.getString("cover_low_2x");
						String cover_high = "https://cdn.covers.example/archive/_deploy/" + issue.getString("cover_high");
						String cover_high_2x = "https://cdn.covers.example/archive/_deploy/" + issue.getString("cover_high_2x");

						// getString also accepts a JSON number and returns its text, so the sizes
						// are kept as strings whatever their JSON type.
						String cover_width = issue.getString("cover_width");
						String cover_height = issue.getString("cover_height");

						String dttm = issue.getString("dttm");
						// get followed by toString accepts any JSON type, such as a number, string
						// or boolean, and keeps its text form.
						String position = issue.get("position").toString();

						issue_list.add(new ArretratiItem.Edition.Issue(issue_cod, issue_desc, version,
								cover_low, cover_low_2x, cover_high, cover_high_2x, cover_width, cover_height, dttm, position));

					}


					edition_list.add(new ArretratiItem.Edition(newspaper_cod, newspaper_desc, edition_cod, edition_desc, issue_list));


				}
				items_edizioni.add(new ArretratiItem(newspaper_name, edition_list	));

			}
			// Both outcomes log at error level under the same tag.
			Log.e("Parse Arretrati", "DOWNLOAD OK");

			return items_edizioni;

		} else {

			Log.e("Parse Arretrati", "DOWNLOAD KO");

			return null;
		}

	}

}
