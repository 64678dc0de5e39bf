/*
 * Holds one section entry: its name and the zero-based index of the page where it starts.
 * Thumbnails.caricaSezioni fills these and SezioniAdapter reads them.
 */
package it.taldalor.flipper.thumbnail;

public class SezioniThumbItem {
	
	private String nome_sezione;
	private int numero_pagina;
	
	public SezioniThumbItem(String nome_sezione, int numero_pagina) {
		super();
		this.setNome_sezione(nome_sezione);
		this.setNumero_pagina(numero_pagina);
	}

	public String getNome_sezione() {
		return nome_sezione;
	}

	public void setNome_sezione(String nome_sezione) {
		this.nome_sezione = nome_sezione;
	}

	public int getNumero_pagina() {
		return numero_pagina;
	}

	public void setNumero_pagina(int numero_pagina) {
		this.numero_pagina = numero_pagina;
	}

}
