/*
 * Holds a newspaper code, an edition code and the two string values giorni_trascorsi and giorni,
 * all set by the only constructor. The fields are public, so they can be read directly or through
 * the accessors.
 */
package it.taldalor.utility.db.models;

public class ToCancel {
	
	public String newspaper;
	public String edition;
	/**
	 * Kept as strings with no parsing or check here, so any numeric comparison is left to callers.
	 */
	public String giorni_trascorsi;
	public String giorni;

	/**
	 * No no-argument constructor exists, so each instance gets all four values, possibly null, at
	 * creation.
	 */
	public ToCancel(String newspaper, String edition, String giorni_trascorsi,
			String giorni) {
		super();
		this.newspaper = newspaper;
		this.edition = edition;
		this.giorni_trascorsi = giorni_trascorsi;
		this.giorni = giorni;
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
	public String getGiorni_trascorsi() {
		return giorni_trascorsi;
	}
	public void setGiorni_trascorsi(String giorni_trascorsi) {
		this.giorni_trascorsi = giorni_trascorsi;
	}
	public String getGiorni() {
		return giorni;
	}
	public void setGiorni(String giorni) {
		this.giorni = giorni;
	}

}
