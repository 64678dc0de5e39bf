/*
 * Serializable record of one downloaded issue. It holds the newspaper, edition and issue codes,
 * each paired with a description, plus two cover paths and a version string. All values come in
 * through the constructor or the setters. The ID is set only through setID. toString prints the
 * codes, descriptions and version but leaves out the ID and the cover paths.
 */
package it.taldalor.utility.db.models;

import java.io.Serializable;

public class DownloadedIssue implements Serializable{
	
	/**
	 * Not set by either constructor, so it stays 0 until setID is called.
	 */
	private int ID;
	private String cover_path;
	/**
	 * Second cover path, stored next to cover_path and read through its own getter and setter at
	 * the end of the class.
	 */
	private String cover_path_low;
	private String newspaper;
	private String newspaper_description;
	private String issue;
	private String issue_description;
	private String edition;
	private String edition_description;
	private String version;

	
	public DownloadedIssue() {
		super();
	}

	/**
	 * Fills every field except ID, which keeps its default of 0.
	 */
	public DownloadedIssue(String cover_path, String cover_path_low, String newspaper, String newspaper_description, 
			String issue, String issue_description, String edition, 
			String edition_description, String version) {
		super();
		this.cover_path = cover_path;
		this.cover_path_low = cover_path_low;
		this.newspaper = newspaper;
		this.newspaper_description = newspaper_description;
		this.issue = issue;
		this.issue_description = issue_description;
		this.edition = edition;
		this.edition_description = edition_description;
		this.version = version;
	}
	
	
	public int getID() {
		return ID;
	}


	public String getCover_path() {
		return cover_path;
	}


	public String getNewspaper() {
		return newspaper;
	}


	public String getNewspaper_description() {
		return newspaper_description;
	}


	public String getIssue() {
		return issue;
	}


	public String getIssue_description() {
		return issue_description;
	}


	public String getEdition() {
		return edition;
	}


	public String getEdition_description() {
		return edition_description;
	}


	public String getVersion() {
		return version;
	}


	public void setID(int iD) {
		ID = iD;
	}


	public void setCover_path(String cover_path) {
		this.cover_path = cover_path;
	}


	public void setNewspaper(String newspaper) {
		this.newspaper = newspaper;
	}


	public void setNewspaper_description(String newspaper_description) {
		this.newspaper_description = newspaper_description;
	}


	public void setIssue(String issue) {
		this.issue = issue;
	}


	public void setIssue_description(String issue_description) {
		this.issue_description = issue_description;
	}


	public void setEdition(String edition) {
		this.edition = edition;
	}


	public void setEdition_description(String edition_description) {
		this.edition_description = edition_description;
	}


	public void setVersion(String version) {
		this.version = version;
	}		
	
	public String getCover_path_low() {
		return cover_path_low;
	}

	public void setCover_path_low(String cover_path_low) {
		this.cover_path_low = cover_path_low;
	}
	
	/**
	 * Newspaper A/"Alpha", edition E/"East", issue 5/"Mon", version 2 give "[A, Alpha, E, East, 5,
	 * Mon, 2]"; null fields print as "null".
	 */
	@Override
	public String toString() {
		return "[" + getNewspaper() + ", " + getNewspaper_description()+ ", "  + getEdition() + ", " + getEdition_description()+ ","
				+ " " + getIssue() + ", " + getIssue_description() + ", " + getVersion() + "]";
	
	}
	

	
}
