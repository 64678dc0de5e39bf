package it.taldalor.models.geometry;

/**
 * Geometry that points to another page, read from the issue database.
 */
public class GeometryJump extends Geometry {

	private int to_page;

	public void setTo_page(int to_page) {
		this.to_page = to_page;
	}
}
