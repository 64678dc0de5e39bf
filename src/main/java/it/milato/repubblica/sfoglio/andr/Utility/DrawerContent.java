/*
 * Attaches an ActionBarDrawerToggle to a DrawerLayout. The toggle slides the content view along
 * with the drawer and forwards open and close events to an optional listener. setDrawer must run
 * before any drawer events arrive. The listener is checked on each event, so it can be set before
 * or after setDrawer.
 */
package it.milato.repubblica.sfoglio.andr.Utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import it.taldalor.sfogliatore.R;

public class DrawerContent {

	private ActionBarDrawerToggle mDrawerToggle;

	private OnDrawerChange OnDrawerChangeListener;

	/**
	 * On pre-Honeycomb devices this holds the offset applied by the last animation. Each new
	 * TranslateAnimation starts from it, so successive frames chain smoothly.
	 */
	private float lastTranslate = 0.0f;


	public void setOnDrawerChangeListener(OnDrawerChange _OnDrawerChangeListener) {
		this.OnDrawerChangeListener = _OnDrawerChangeListener;
	}

	public void setDrawer(DrawerLayout mDrawerLayout, final ListView mDrawerList, final View contentFrame) {
		mDrawerToggle = new ActionBarDrawerToggle(
				(Activity) mDrawerLayout.getContext(),
				mDrawerLayout,
				R.drawable.ic_launcher,
				it.milato.android.sfoglio.smartphone.R.string.acc_drawer_open,
				it.milato.android.sfoglio.smartphone.R.string.acc_drawer_close) {

			@SuppressLint("NewApi")
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) drawerView.getLayoutParams();
				// The offset is the drawer width times the slide fraction, negated for END
				// gravity. For example, width 300 with slideOffset 0.5 at END gives -150. The
				// drawer view must be a ListView or the cast throws ClassCastException.
				float moveFactor = (((ListView) drawerView).getWidth() * slideOffset) * (lp.gravity == Gravity.END ? (-1) : 1);

				// API 11 and above uses setTranslationX. Older devices fake the move with a
				// zero-duration, fill-after animation from the previous position.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					contentFrame.setTranslationX(moveFactor);
				} else {
					TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
					anim.setDuration(0);
					anim.setFillAfter(true);
					contentFrame.startAnimation(anim);

					lastTranslate = moveFactor;
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				if (OnDrawerChangeListener != null) {
					OnDrawerChangeListener.opened();
				}

				super.onDrawerOpened(drawerView);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				if (OnDrawerChangeListener != null) {
					OnDrawerChangeListener.closed();
				}
				super.onDrawerClosed(drawerView);
			}

			@Override
			public void onDrawerStateChanged(int newState) {
				super.onDrawerStateChanged(newState);
			}


		};
		// Registers the toggle as the layout's drawer listener, replacing any listener set
		// earlier.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	public interface OnDrawerChange {
		public void opened();

		public void closed();
	}

}
