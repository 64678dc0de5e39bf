/*
 * Ad type that stores its arguments and an optional ImageView but loads nothing: both load methods
 * return at once and never call the callback.
 */
package it.taldalor.utility.adv;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

public class StandardAdv<T> extends AdView implements AdvInterface {

	/**
	 * Null when built through the constructor without an ImageView.
	 */
	private ImageView view;
	
	public StandardAdv(ImageView view, Context context, String unitId,
			List<T> sizeList, AdvCallBack listener) {
		super(context, unitId, sizeList, listener);
		this.view = view;
	}
	
	public StandardAdv(Context context, String unitId, List sizeList,
			AdvCallBack listener) {
		super(context, unitId, sizeList, listener);
	}

	@Override
	public void loadBanner() {
	}

	@Override
	public void loadInterstitial() {
	}

}
