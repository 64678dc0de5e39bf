/*
 * Picks GoogleAdv or StandardAdv from an AdvType and returns it as an AdvInterface, passing the
 * context, unit id, size list and callback through unchanged.
 */
package it.taldalor.utility.adv;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

public class FactoryAdv {

	/**
	 * The ImageView reaches only StandardAdv; the GOOGLE branch ignores it.
	 */
	public static AdvInterface getAdv(AdvType type, ImageView view, Context context, String unitId, List<?> sizeList, AdvCallBack listener){
		// A null type throws NullPointerException at the switch; any constant other than GOOGLE or
		// STANDARD throws IllegalArgumentException.
		switch (type) {
		case GOOGLE:
			return new GoogleAdv<>(context, unitId, sizeList, listener);
		case STANDARD:
			return new StandardAdv<>(view, context, unitId, sizeList, listener);
		default:
			throw new IllegalArgumentException("unknown adv type");
		}
	}
	public static AdvInterface getAdv(AdvType type, Context context, String unitId, List<?> sizeList, AdvCallBack listener){
		switch (type) {
		case GOOGLE:
			return new GoogleAdv<>(context, unitId, sizeList, listener);
		case STANDARD:
			return new StandardAdv<>(context, unitId, sizeList, listener);
		default:
			throw new IllegalArgumentException("unknown adv type");
		}
	}
	/**
	 * The event targeting value goes only to GoogleAdv; STANDARD drops it and builds the same
	 * object as the overload without event.
	 */
	public static AdvInterface getAdv(AdvType type, Context context, String unitId, List<?> sizeList, String event, AdvCallBack listener){
		switch (type) {
		case GOOGLE:
			return new GoogleAdv<>(context, unitId, sizeList, event, listener);
		case STANDARD:
			return new StandardAdv<>(context, unitId, sizeList, listener);
		default:
			throw new IllegalArgumentException("unknown adv type");
		}
	}
}
