/*
 * Serializable newspaper with its code, description and an ordered list of editions, added one at
 * a time through addEdition.
 */
package it.taldalor.utility.db.models;

import java.io.Serializable;
import java.util.LinkedList;

public class Newspaper implements Serializable{
	private String newspaper;
	private String newspaper_description;
	private LinkedList<Edition> editions;
	
	public Newspaper() {
		super();
		this.editions = new LinkedList<Edition>();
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
	/**
	 * Appends without a duplicate check, so the same edition can appear twice and be counted
	 * twice.
	 */
	public void addEdition(Edition e){
		editions.add(e);
	}
	public int getEditionCount(){
		return editions.size();
	}
	/**
	 * Index wraps with modulo: with 3 editions, i=4 gives index 1; a negative i such as -1 gives
	 * -1 and get throws IndexOutOfBoundsException.
	 */
	public Edition getEdition(int i){
		if(editions.size() > 0){
			return editions.get(i%editions.size());
		}else{
			return null;
		}
	}

}
