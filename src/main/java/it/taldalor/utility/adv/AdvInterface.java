package it.taldalor.utility.adv;

/**
 * An ad built by FactoryAdv.
 */
public interface AdvInterface {
	void loadBanner();
	void loadInterstitial();
}
