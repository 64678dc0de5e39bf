/*
 * Turns a JSON enrichments file into Enrichment objects with their items, grouped by the page each
 * one names. parse is the only way the fields get filled, because the class exposes getters only.
 * The page map it returns is the entry point, and callers read items by index or as the whole
 * vector.
 */
package it.taldalor.models.enrichments;

import it.taldalor.utility.DSLog;
import it.taldalor.utility.FileUtility;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Arricchimento di una pagina: 1 video, 2 gallery, 3 link. Serializable because it travels as an
 * Intent extra and inside Timone.
 */
public class Enrichment implements Serializable {

	private static final String TAG = "Enrichment";

	public static class Item implements Serializable {

		private String url;
		private String description;

		public String getUrl() {
			return url;
		}

		/**
		 * HTML.
		 */
		public String getDescription() {
			return description;
		}
	}

	private String id;
	private int page;
	private int type_id;
	private Vector<Item> items = new Vector<Item>();

	/**
	 * Formato: {"enrichments":[{"id":"1","page":1,"type_id":2,"items":[{"url":"...","description":"..."}]}]}.
	 * The key of the map is the 1-based page; a file that cannot be read gives the pages read so far.
	 */
	public static HashMap<Integer, Vector<Enrichment>> parse(File file) {
		HashMap<Integer, Vector<Enrichment>> enrichments = new HashMap<Integer, Vector<Enrichment>>();
		try {
			// The whole file is read into memory before parsing starts, and any exception ends the
			// loop at once.
			JSONArray array = new JSONObject(FileUtility.readFromFile(file)).getJSONArray("enrichments");
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				Enrichment enrichment = new Enrichment();
				// An enrichment is added to the map only after all its items have parsed, so one
				// that fails halfway through is dropped whole.
				enrichment.id = json.getString("id");
				enrichment.page = json.getInt("page");
				enrichment.type_id = json.getInt("type_id");
				JSONArray jsonItems = json.getJSONArray("items");
				for (int j = 0; j < jsonItems.length(); j++) {
					Item item = new Item();
					// url is required, and a missing one throws JSONException, which ends the
					// whole parse.
					item.url = jsonItems.getJSONObject(j).getString("url");
					// optString yields an empty string when description is absent, so an item
					// without one is still kept.
					item.description = jsonItems.getJSONObject(j).optString("description");
					enrichment.items.add(item);
				}
				// Pages are grouped in file order: two entries for page 3 end up in one vector,
				// first entry first.
				if (!enrichments.containsKey(enrichment.page)) {
					enrichments.put(enrichment.page, new Vector<Enrichment>());
				}
				enrichments.get(enrichment.page).add(enrichment);
			}
		} catch (JSONException e) {
			DSLog.e(TAG, "Errore parse enrichments: " + e.getMessage());
		} catch (IOException e) {
			DSLog.e(TAG, "Errore lettura enrichments: " + e.getMessage());
		}
		return enrichments;
	}

	public String getId() {
		return id;
	}

	public int getPage() {
		return page;
	}

	public int getType_id() {
		return type_id;
	}

	public int getItemCount() {
		return items.size();
	}

	public Item getItem(int position) {
		// Vector.get throws for an index outside 0 to getItemCount()-1.
		return items.get(position);
	}

	/**
	 * Returns the live vector, so changes to it are visible through getItem and getItemCount.
	 */
	public Vector<Item> getItems() {
		return items;
	}
}
