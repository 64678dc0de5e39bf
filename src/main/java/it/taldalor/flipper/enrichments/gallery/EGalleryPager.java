package it.taldalor.flipper.enrichments.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager utilizzato nel caso di arricchimenti di tipo Gallery
 */
public class EGalleryPager extends ViewPager {

	/**
	 * True by default, so the pager acts like a plain ViewPager until paging is turned off.
	 */
	private boolean pagingEnabled = true;

	public EGalleryPager(Context context) {
		super(context);
	}

	public EGalleryPager(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	/**
	 * getter per {@link #pagingEnabled}
	 * @return {@code true} se è possibile effettuare scrolling orizzontale sulla pager {@code false} altrimenti
	 */
	public boolean isPagingEnabled() {
		return pagingEnabled;
	}

	/**
	 * Setter per {@link #pagingEnabled}
	 * @param paging attiva/disattiva lo scroll orizzontale
	 */
	public void setPagingEnabled(boolean paging) {
		this.pagingEnabled = paging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When paging is off, returning false leaves touches to the child views, so swipes never
		// change the page.
		return this.isPagingEnabled() ? super.onInterceptTouchEvent(event) : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When paging is off, the pager consumes no touch events either, so it cannot be dragged.
		return this.isPagingEnabled() ? super.onTouchEvent(event) : false;
	}

}
