/*
 * Holds app-wide constants: context identifiers, UI switches and service URL templates for the
 * deploy, enrichment and timone endpoints.
 */
package it.taldalor;

public class Config {
    public static final String STR_CONTEXT_EDICOLA = "it.milato.repubblica.sfoglio.andr.Splash";
    public static final String STR_CONTEXT = "it.milato.android.sfoglio.smartphone";


    public static final boolean ANIMATE_FLIPPER = false;

    public static final int LOADER_PAGES=3;


    public static final String URL_DEPLOY = "https://cdn.publisher.example/edition/_deploy/";

    /**
     * The @-prefixed query values are literal tokens in this string, so the template has no real
     * values until something substitutes them.
     */
    public static final String URL_ENRICHMENTS = "https://api.publisher.example/edition/scripts/hydra/api.php?act=enrichment&appname=@APPNAME&appversion=@APPVERSION&newspaper=@NEWSPAPER&edition=@EDITION&issue=@ISSUE&version=@VERSION";
    /**
     * Shares the enrichment template's parameters except that a device id replaces the version
     * token.
     */
    public static final String URL_GET_TIMONE = "https://api.publisher.example/edition/scripts/hydra/api.php?act=timone&appname=@APPNAME&appversion=@APPVERSION&newspaper=@NEWSPAPER&edition=@EDITION&issue=@ISSUE&deviceid=@DEVICEID";
}
