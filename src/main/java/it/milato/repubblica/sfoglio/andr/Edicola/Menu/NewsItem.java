package it.milato.repubblica.sfoglio.andr.Edicola.Menu;

import android.app.Activity;
import android.util.Log;

import it.milato.repubblica.sfoglio.andr.Config;
import it.milato.repubblica.sfoglio.andr.Utility.Utility;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group of news sections for the side menu. Read from {"news":[{"items":[{"name","visibility"}]}]}.
 */
public class NewsItem {

	private Vector<Item> items;

	public NewsItem(Vector<Item> items) {
		this.items = items;
	}

	public Vector<Item> getItems() {
		return items;
	}

	/**
	 * Downloads the news menu. An empty vector when nothing was downloaded.
	 */
	public static Vector<NewsItem> parseMenu(Activity activity) throws JSONException {

		Vector<NewsItem> result = new Vector<NewsItem>();

		JSONObject json = Utility.getJSONObjectFromUrl(Config.getUrlApiNews(activity), activity);

		if (json != null) {
			JSONArray news = json.getJSONArray("news");
			for (int i = 0; i < news.length(); i++) {
				JSONArray items = news.getJSONObject(i).getJSONArray("items");

				Vector<Item> items_news = new Vector<Item>(items.length());
				for (int j = 0; j < items.length(); j++) {
					JSONObject item = items.getJSONObject(j);
					// Letta con get().toString(): la visibilità può arrivare come numero o come stringa.
					items_news.add(new Item(item.getString("name"), item.get("visibility").toString()));
				}

				result.add(new NewsItem(items_news));
			}
		}

		Log.e("Parse News", "DOWNLOAD OK");

		return result;
	}

	public static class Item {

		private String name;
		private String visibility;

		public Item(String name, String visibility) {
			this.name = name;
			this.visibility = visibility;
		}

		public String getName() {
			return name;
		}

		/**
		 * "1" when the section is shown in the menu.
		 */
		public String getVisibility() {
			return visibility;
		}
	}

}
