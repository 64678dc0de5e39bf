/*
 * Serializable record of one saved article. It holds its newspaper, edition and issue codes with
 * descriptions and a version, plus the article id and page number. It also keeps a signature, an
 * image path and a database path. Four separate text fields hold the text, headline, subhead and
 * subheading. Every value is set through setters after the no-argument constructor, so strings
 * start as null, numbers as 0 and inArchive as false until a caller sets them.
 */
package it.taldalor.utility.db.models;

import java.io.Serializable;

public class Favorite implements Serializable{

	/**
	 * Four distinct codes, 1 to 4, named after the text, headline, subheading and subhead fields.
	 */
	public static final int TEXT = 1;
	public static final int HEADLINE = 2;
	public static final int SUBHEADING = 3;
	public static final int SUBHEAD = 4;
	
	/**
	 * No setter call means the ID stays 0.
	 */
	private int ID;
	/**
	 * Starts false, so a new favorite counts as not archived until setInArchive(true).
	 */
	private boolean inArchive = false;
	
	/**
	 * subhead and subheading are separate fields with separate accessors; one does not fill the
	 * other.
	 */
	private String newspaper, newspaper_description, edition, edition_description, issue, issue_description, version, signature, pathImage, pathDB, text, headline, subhead, subheading;
	/**
	 * Both default to 0 when not set.
	 */
	private int article_id, page_number;
	
	
	public Favorite() {
		super();
	}
	
	public String getNewspaper() {
		return newspaper;
	}

	public void setNewspaper(String newspaper) {
		this.newspaper = newspaper;
	}

	public String getNewspaper_description() {
		return newspaper_description;
	}

	public void setNewspaper_description(String newspaper_description) {
		this.newspaper_description = newspaper_description;
	}

	public String getEdition() {
		return edition;
	}

	public void setEdition(String edition) {
		this.edition = edition;
	}

	public String getEdition_description() {
		return edition_description;
	}

	public void setEdition_description(String edition_description) {
		this.edition_description = edition_description;
	}

	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public String getIssue_description() {
		return issue_description;
	}

	public void setIssue_description(String issue_description) {
		this.issue_description = issue_description;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getArticle_id() {
		return article_id;
	}

	public void setArticle_id(int article_id) {
		this.article_id = article_id;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getPathImage() {
		return pathImage;
	}

	public void setPathImage(String pathImage) {
		this.pathImage = pathImage;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public String getSubhead() {
		return subhead;
	}

	public void setSubhead(String subhead) {
		this.subhead = subhead;
	}

	public String getSubheading() {
		return subheading;
	}

	public void setSubheading(String subheading) {
		this.subheading = subheading;
	}

	public String getPathDB() {
		return pathDB;
	}

	public void setPathDB(String pathDB) {
		this.pathDB = pathDB;
	}

	public boolean isInArchive() {
		return inArchive;
	}

	public void setInArchive(boolean inArchive) {
		this.inArchive = inArchive;
	}

	public int getPage_number() {
		return page_number;
	}

	public void setPage_number(int page_number) {
		this.page_number = page_number;
	}
}
