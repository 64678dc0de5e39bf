/*
 * Downloads XML through Utility.getStringXML and reads it with the DOM parser, either into a list
 * of feed items or into one video stream URL. parseFeed reads the fixed cover RSS address and
 * turns each "item" element into a FeedReaderItem. parseVideo walks
 * response/asset/medium/media/media-formats and keeps the text of a format whose template is
 * "video-iphone". Each method returns its default (the list so far, or "") when the status is not
 * "OK" or the text fails to parse.
 */
package it.milato.repubblica.sfoglio.andr.FeedReader;

import android.app.Activity;

import it.milato.repubblica.sfoglio.andr.Utility.Utility;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FeedReaderRSSParser {

	private String pathXML = "https://m.repubblica.it/mobile/r/rss-feed/copertina";
	/**
	 * Created once per parser and never cleared, so calling parseFeed twice on the same instance
	 * appends the feed's items a second time.
	 */
	private Vector<FeedReaderItem> items = new Vector<FeedReaderItem>();
	private Activity activity;

	/**
	 * PARSER PER IL FEED COPERTINA
	 */
	public Vector<FeedReaderItem> parseFeed() {

		String[] xmlDoc = Utility.getStringXML(pathXML);
		Document doc = null;
		
		// Index 0 holds the status and index 1 the body. Any status other than "OK", or a body that
		// is not well-formed XML, returns the list unchanged.
		if(xmlDoc[0].equals("OK")){

			try {

				doc = loadXMLFromString(xmlDoc[1]);

			} catch (Exception e) {
				e.printStackTrace();
				return items;
			}

			// getElementsByTagName matches all descendants in document order, so items come out in
			// feed order.
			NodeList nodes = doc.getElementsByTagName("item");

			for (int i = 0; i < nodes.getLength(); i++) {

				Element node = (Element) nodes.item(i);

				// Only the first enclosure is used; with none, the image URL stays "".
				Element enclosure = (Element) node.getElementsByTagName("enclosure").item(0);

				String urlImage;

				if (enclosure != null)
					urlImage = enclosure.getAttribute("url");
				else
					urlImage = "";

				// Every item is expected to contain title, description, pubDate, guid and link; the
				// category is optional, and without it the category is "".
				Element category = (Element) node.getElementsByTagName("category").item(0);
				String categoria = category != null ? category.getTextContent() : "";
				String titolo = node.getElementsByTagName("title").item(0).getTextContent();
				String descrizione = node.getElementsByTagName("description").item(0).getTextContent();
				String data = node.getElementsByTagName("pubDate").item(0).getTextContent();
				String guid = node.getElementsByTagName("guid").item(0).getTextContent();
				String link = node.getElementsByTagName("link").item(0).getTextContent();

				if (titolo == null)
					titolo = "";
				if (descrizione == null)
					descrizione = "";
				if (data == null)
					data = "";
				if (guid == null)
					guid = "";
				if (link == null)
					link = "";

				FeedReaderItem item = new FeedReaderItem(urlImage, categoria, titolo, descrizione, data, guid, link);
				items.add(item);
			}
		}
		
		return items;
	}

	/**
	 * PARSER PER IL VIDEO
	 */
	public String parseVideo(String urlXML) {

		String url = "";

		String[] xmlDoc = Utility.getStringXML(urlXML);
		Document doc = null;
		
		if(xmlDoc[0].equals("OK")){

			try {

				doc = loadXMLFromString(xmlDoc[1]);

			} catch (Exception e) {
				e.printStackTrace();
				return url;
			}

			// Each step takes the first matching element, so the response must contain this whole
			// chain of elements.
			Element response = (Element) doc.getElementsByTagName("response").item(0);
			Element asset = (Element) response.getElementsByTagName("asset").item(0);
			Element medium = (Element) asset.getElementsByTagName("medium").item(0);
			Element media = (Element) medium.getElementsByTagName("media").item(0);
			Element media_formats = (Element) media.getElementsByTagName("media-formats").item(0);
			NodeList formats = media_formats.getElementsByTagName("format");

			// With several "video-iphone" formats the last one wins; with none, url stays "".
			for (int i = 0; i < formats.getLength(); i++) {

				Element format = (Element) formats.item(i);

				String template = format.getAttribute("template");

				if (template.equals("video-iphone"))
					url = format.getTextContent().toString();
			}
		}
		
		return url;
	}

	/**
	 * Builds a fresh factory and builder on each call and reads the string through a StringReader;
	 * any parse error is thrown to the caller, which both parse methods catch.
	 */
	public static org.w3c.dom.Document loadXMLFromString(String xml) throws Exception {
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// le entità definite nel documento non vengono espanse
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		InputSource is = new InputSource(new StringReader(xml));
		return builder.parse(is);
	}
}
