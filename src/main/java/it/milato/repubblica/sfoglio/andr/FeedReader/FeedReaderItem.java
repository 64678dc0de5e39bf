/*
 * Holds the fields of one feed entry. They are set once by the constructor and are only read after
 * that.
 */
package it.milato.repubblica.sfoglio.andr.FeedReader;

/**
 * One <item> of the RSS feed.
 */
public class FeedReaderItem {

	private String url_immagine;
	private String categoria;
	private String titolo;
	private String testo;
	private String data;
	private String guid;
	private String url_web;

	/**
	 * The description is stored as testo and the link as url_web. Their getters are getTesto and
	 * getUrl_web.
	 */
	public FeedReaderItem(String urlImage, String categoria, String titolo, String descrizione, String data, String guid, String link) {
		this.url_immagine = urlImage;
		this.categoria = categoria;
		this.titolo = titolo;
		this.testo = descrizione;
		this.data = data;
		this.guid = guid;
		this.url_web = link;
	}

	public String getCategoria() {
		return categoria;
	}

	public String getTitolo() {
		return titolo;
	}

	public String getTesto() {
		return testo;
	}

	public String getUrl_immagine() {
		return url_immagine;
	}

	public String getUrl_web() {
		return url_web;
	}

}
