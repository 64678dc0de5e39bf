package it.milato.repubblica.sfoglio.andr.Utility;

/**
 * The app's name for the network checks: isConnected(Context) and getConnection(Context) are
 * those of {@link it.milato.caldalin.Connectivity}.
 */
public class Connectivity extends it.milato.caldalin.Connectivity {

}
