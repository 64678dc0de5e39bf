package it.taldalor.utility.adv;

/**
 * Kind of ad that FactoryAdv builds.
 */
public enum AdvType {
	GOOGLE,
	STANDARD
}
