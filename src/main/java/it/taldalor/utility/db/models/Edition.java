/*
 * Serializable grouping of downloaded issues under one newspaper edition, holding the edition and
 * newspaper codes with their descriptions. The issue list is created empty in the constructor, so
 * getIssueCount works at once and returns 0.
 */
package it.taldalor.utility.db.models;

import java.io.Serializable;
import java.util.LinkedList;

public class Edition implements Serializable{
	private String edition;
	private String edition_description;
	private String newspaper;
	private String newspaper_description;
	/**
	 * getDownloadedIssues returns this same list, so callers add to it directly; setting it to
	 * null makes getIssueCount throw NullPointerException.
	 */
	private LinkedList<DownloadedIssue> downloadedIssues;

	
	public Edition() {
		super();
		this.downloadedIssues = new LinkedList<DownloadedIssue>();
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
	
	public int getIssueCount(){
		return downloadedIssues.size();
	}

	public LinkedList<DownloadedIssue> getDownloadedIssues() {
		return downloadedIssues;
	}

	public void setDownloadedIssues(LinkedList<DownloadedIssue> downloadedIssues) {
		this.downloadedIssues = downloadedIssues;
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
}
