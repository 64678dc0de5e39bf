/*
 * One side-menu row: a display name, an action string, and optional links to an EdicolaItem or a
 * NewsItem.Item. AdapterMenu reads only the name and the action here, choosing the row's icon by
 * name first and by action second.
 */
package it.milato.repubblica.sfoglio.andr.Edicola.Menu;

import it.milato.repubblica.sfoglio.andr.Edicola.EdicolaItem;

public class MenuItem {

	private String nome;
	private String action;
	private EdicolaItem edicola_item;
	private NewsItem.Item news_item;
	

	/**
	 * Either linked item may be null; nothing here checks the arguments.
	 */
	public MenuItem(String nome, String action, EdicolaItem edicola_item, NewsItem.Item news_item) {
	
		this.setNome(nome);
		this.setAction(action);
		this.setEdicola_item(edicola_item);
		this.setNews_item(news_item);
	}
	
	
	public EdicolaItem getEdicola_item() {
		return edicola_item;
	}


	public void setEdicola_item(EdicolaItem edicola_item) {
		this.edicola_item = edicola_item;
	}


	public NewsItem.Item getNews_item() {
		return news_item;
	}


	public void setNews_item(NewsItem.Item news_item) {
		this.news_item = news_item;
	}


	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}

	
}
