/*
 * Fixed set of page kinds, each carrying the string that KruxHandler.trackPage sends as pagetype.
 */
package it.taldalor.utility.krux;

public enum KruxPageType {
    HOMEPAGE("homepage"),
    ARTICLE("dettaglio_articolo_carta"),
    PHOTOGALLERY("dettaglio_foto"),
    VIDEO("dettaglio_video");


    KruxPageType(String pageType) {
        this.pageType = pageType;
    }

    private final String pageType;

    String getPageType() {
        return pageType;
    }
}
