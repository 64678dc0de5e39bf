/*
 * A ViewPager that blocks swiping while the current page is zoomed, so drags pan the enlarged page
 * instead of turning it. Once attached to a window, it jumps to a preset item. Zoom is read from
 * the primary surface recorded by the adapter, so the adapter must be a FlipperAdapter.
 */
package it.taldalor.flipper.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Flipper Pager personalizzato
 */
public class FlipperPager extends ViewPager {

    private static final String TAG = "FlipperPager";

    private int startingPosition;

    public FlipperPager(Context context) {
        super(context);
    }

    public FlipperPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be set before the pager is attached, because it is applied in onAttachedToWindow.
     */
    public void setStartingPosition(int position) {
        this.startingPosition = position;
    }

    private FlipperSurface getCurrentSurface() {
        return ((FlipperAdapter) getAdapter()).getCurrent_surface();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while zoomed leaves the touch stream to the FlipperSurface child, which
        // pans and zooms.
        return isPagingEnabled() && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isPagingEnabled()) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setCurrentItem(startingPosition);
    }

    private boolean isPagingEnabled() {
        FlipperSurface currentSurface = getCurrentSurface();
        if (currentSurface == null) {
            return true;
        }
        // A scale below 1.05 counts as unzoomed, so a little drift left by a pinch still allows
        // swiping: 1.04 swipes, 1.05 does not.
        if (getCurrentSurface().getScale() < 1 + 0.05) {
            return true;
        } else {
            return false;
        }
    }

}
