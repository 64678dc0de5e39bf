package it.milato.repubblica.sfoglio.andr.SSO;

/**
 * One entry of the services list: a named URL (or value) with its environment and type.
 */
public class ServicesItem {

	private String name;
	private String url;
	private String environment;
	private String type;

	public ServicesItem(String name, String url, String environment, String type) {
		this.name = name;
		this.url = url;
		this.environment = environment;
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

}
