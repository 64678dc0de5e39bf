/*
 * Callback for ad results: load success, load failure, click, and ad events with their payload.
 */
package it.taldalor.utility.adv;

public interface AdvCallBack<T, R>{
	void loadSuccess(T adv);
	void loadFailed(T adv);
	void onAdClicked();
	void onEventReceived(R result);
}
