package it.taldalor.models.geometry;

/**
 * Geometry of one element (text, signature or image) of an article, read from the issue database.
 */
public class GeometryElement extends Geometry {

	private int article_id;
	private int element;

	public void setArticle_id(int article_id) {
		this.article_id = article_id;
	}

	public void setElement(int element) {
		this.element = element;
	}
}
