/*
 * Holds one article's data: an id, a signature, text elements kept in the order they are added,
 * and images indexed by priority; every value is set from outside through the setters and add
 * methods.
 */
package it.taldalor.models;

import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Articolo letto dal database dell'edizione: elementi in ordine di priorita', firma e immagini.
 */
public class Article {

	/**
	 * The type code is stored as given, with no check on its range.
	 */
	private static class Element {
		private int type;
		private String content;
	}

	private static class Image {
		private String path;
		private String caption;
	}

	private int id;
	private String signature;
	/**
	 * Each addElement call appends to the end, so the order of the calls is the order of the
	 * elements.
	 */
	private LinkedList<Element> elements = new LinkedList<Element>();
	/**
	 * Keyed by the image's priority.
	 */
	private LinkedHashMap<Integer, Image> images = new LinkedHashMap<Integer, Image>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void addElement(int type, String content) {
		Element element = new Element();
		element.type = type;
		element.content = content;
		elements.add(element);
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * Re-using a priority replaces that image, but the entry keeps the iteration position it had
	 * when it was first inserted.
	 */
	public void addImage(int priority, String path, String caption) {
		Image image = new Image();
		image.path = path;
		image.caption = caption;
		images.put(priority, image);
	}
}
