package it.taldalor.utility.db.models;

/**
 * The bookmark of an issue (table bookmark). page is the 1-based page number as a string; ID is
 * the row id, -1 when the insert failed.
 */
public class Bookmark {

	private int ID;
	private String newspaper;
	private String edition;
	private String issue;
	private String page;

	public Bookmark() {
		super();
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getNewspaper() {
		return newspaper;
	}

	public void setNewspaper(String newspaper) {
		this.newspaper = newspaper;
	}

	public String getEdition() {
		return edition;
	}

	public void setEdition(String edition) {
		this.edition = edition;
	}

	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	@Override
	public String toString() {
		return "[" + getID() + ", " + getNewspaper() + ", " + getEdition() + ", " + getIssue() + ", " + getPage() + "]";
	}
}
