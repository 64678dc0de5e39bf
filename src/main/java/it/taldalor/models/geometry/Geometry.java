package it.taldalor.models.geometry;

import org.w3c.dom.Element;

import java.io.Serializable;

/**
 * Area of a page that belongs to an article. x, y, width and height are fractions of the page;
 * the real_ values are the same area on the surface, set by FlipperSurface for the hit tests.
 */
public class Geometry implements Serializable {

	private int id;
	private int page;
	private boolean jump;
	private int priority;
	private double x;
	private double y;
	private double width;
	private double height;
	private int real_x;
	private int real_y;
	private int real_width;
	private int real_height;

	/**
	 * Formato: <Geometria id="ID_ARTICOLO" x="0.1" y="0.2" width="0.3" height="0.4"/> (frazioni della pagina).
	 */
	public static Geometry ParseGeometria(Element element, int page) {
		Geometry geometry = new Geometry();
		geometry.setId(Integer.parseInt(element.getAttribute("id")));
		geometry.setPage(page);
		geometry.setX(Double.parseDouble(element.getAttribute("x")));
		geometry.setY(Double.parseDouble(element.getAttribute("y")));
		geometry.setWidth(Double.parseDouble(element.getAttribute("width")));
		geometry.setHeight(Double.parseDouble(element.getAttribute("height")));
		return geometry;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public boolean isJump() {
		return jump;
	}

	public void setJump(boolean jump) {
		this.jump = jump;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public int getReal_x() {
		return real_x;
	}

	public void setReal_x(int real_x) {
		this.real_x = real_x;
	}

	public int getReal_y() {
		return real_y;
	}

	public void setReal_y(int real_y) {
		this.real_y = real_y;
	}

	public int getReal_width() {
		return real_width;
	}

	public void setReal_width(int real_width) {
		this.real_width = real_width;
	}

	public int getReal_height() {
		return real_height;
	}

	public void setReal_height(int real_height) {
		this.real_height = real_height;
	}
}
