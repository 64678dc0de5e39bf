/*
 * Loads a Google Publisher banner into a new PublisherAdView and reports the outcome through the
 * callback passed to the AdView superclass. loadBanner builds the view and picks its sizes from
 * sizeList, falling back to BANNER. It builds a request with optional "cliente" targeting from
 * event, wires an app-event listener and an AdListener, and then starts the load. The view reaches
 * the caller only through loadSuccess or loadFailed; nothing here attaches it to a layout.
 * loadInterstitial does nothing.
 */
package it.taldalor.utility.adv;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.List;

public class GoogleAdv<AdSize> extends AdView implements AdvInterface {

	private static final String TEST_ADV_UNIT_ID = "/6499/example/banner";
	private static final String testDeviceId = "B3EEABB8EE11C2BE770B684D95219ECB";
	public static final boolean TEST_ADV_MODE = false;
	public static final String ADV_UNIT_ID = "ADVGoogle.ADV_UNIT_ID";
	/**
	 * Set only by the five-argument constructor; when null, the request carries no custom
	 * targeting.
	 */
	private String event;

	public GoogleAdv(Context context, String unitId, List sizeList, AdvCallBack listener) {
		super(context, unitId, sizeList, listener);
	}	

	public GoogleAdv(Context context, String unitId, List<AdSize> sizeList, String event, AdvCallBack listener) {
		super(context, unitId, sizeList, listener);
		this.event  = event;
	}


	@Override
	public void loadBanner() {
		// Each call creates and loads a separate PublisherAdView, so repeated calls produce
		// separate views and callbacks.
		getAdvBanner();
	}

	@Override
	public void loadInterstitial() {
	}

	// forwards "cliente" app events from the ad to the callback
	private AppEventListener eventListener = new AppEventListener() {

		@Override
		public void onAppEvent(String name, String info) {
			if("cliente".equals(name) && listener != null){
				listener.onEventReceived(info);
			}
		}
	};
	private void getAdvBanner() {
		final PublisherAdView adView = new PublisherAdView(context);
		List<com.google.android.gms.ads.AdSize> adSizes = new ArrayList<com.google.android.gms.ads.AdSize>();
		// A null list gives one standard BANNER size; an empty list is kept as it is and yields an
		// empty size array.
		if(sizeList != null){
			// Unchecked cast. Elements that are not Google AdSize objects fail with
			// ArrayStoreException when the sizes are set below.
			adSizes.addAll((List<com.google.android.gms.ads.AdSize>)sizeList);
		}else{
			adSizes.add(com.google.android.gms.ads.AdSize.BANNER);
		}
		// Both branches end in getRequest(String): a non-null event such as "abc" adds targeting
		// cliente=abc, and null builds a plain request.
		PublisherAdRequest request = null;
		if(event != null){
			request = getRequest(event);
		}else{
			request = getRequest();
		}

		adView.setAdSizes(adSizes.toArray(new com.google.android.gms.ads.AdSize[adSizes.size()]));
		adView.setAdUnitId(unitId);
		adView.setAppEventListener(eventListener);
		adView.setAdListener(new AdListener() {

			// A click on the ad opens it: this SDK has no click callback of its own.
			@Override
			public void onAdOpened() {
				super.onAdOpened();
				if(listener!= null)listener.onAdClicked();
			}
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// A view with no parent has not yet been added to a layout by the caller, so only
				// loads before that point report success.
				if(adView.getParent() == null){
					if(listener!= null)listener.loadSuccess(adView);
				}
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// The view is destroyed before loadFailed receives it, so the callback gets a view
				// that must not be shown.
				adView.destroy();
				if(listener!= null)listener.loadFailed(adView);
			}
		});

		// Sizes and unit id are set above this call, as the SDK requires before loading.
		adView.loadAd(request);
	}

	private static PublisherAdRequest getRequest(){
		return getRequest(null);
	}

	private static PublisherAdRequest getRequest(String event){
		return event != null ? 
				new PublisherAdRequest.Builder().addCustomTargeting("cliente", event).build() :
					new PublisherAdRequest.Builder().build();
	}
}
