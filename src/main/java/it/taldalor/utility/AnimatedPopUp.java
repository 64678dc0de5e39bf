/*
 * Base Activity for a pop-up that slides its container in from the bottom and slides it back out
 * before finishing. A subclass calls init with its background and container view ids, optionally
 * calls setBtnClose, then calls startAnimation. Tapping the background or the close button runs
 * chiudiMaschera, whose closing animation ends in finish(). init must run before the other
 * methods, because they use the views it looks up.
 */
package it.taldalor.utility;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public abstract class AnimatedPopUp extends Activity { 

	private View mBackgroundView; 
	private View mContainerView;
	private View btnClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// Listener per l'apertura dell'animazione
	private Animation.AnimationListener mAnimationOpenListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			mBackgroundView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

		}
	};

	// Listener per la chiusura dell'animazione
	private Animation.AnimationListener mAnimationCloseListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			finish();
		}
	};

	public void init(int idBackView, final int idContainerView) {
		mBackgroundView = findViewById(idBackView);
		mContainerView = findViewById(idContainerView); 
		
		mBackgroundView.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View view) {
				chiudiMaschera(); 
			} 
		});
	}
	
	public void setBtnClose(int idBtnClose) {
		btnClose = findViewById(idBtnClose);
		btnClose.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View view) {
				// The button plays a fade animation as closing begins.
				view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in));
				chiudiMaschera(); 
			} 
		});
	}

	public void startAnimation() {
		animationStarter();
	}

	// Chiusura della maschera
	public void chiudiMaschera() {
		// The background is hidden at once, and the container starts sliding out 50 ms later.
		mBackgroundView.setVisibility(View.INVISIBLE);

		mBackgroundView.postDelayed(new Runnable() {
			@Override
			public void run() {
				Animation slide = AnimationUtils.loadAnimation(AnimatedPopUp.this, R.anim.move_out_bottom);
				slide.setAnimationListener(mAnimationCloseListener);
				mContainerView.startAnimation(slide);
				mContainerView.setVisibility(View.INVISIBLE);
			}
		}, 50);
	}

	// Avvio dell'animazione di apertura
	private void animationStarter() {
		Animation slide = AnimationUtils.loadAnimation(this, R.anim.move_in_bottom);
		slide.setAnimationListener(mAnimationOpenListener);

		mContainerView.startAnimation(slide);
		// The background is hidden here so that it appears only through the open listener's
		// onAnimationStart.
		mBackgroundView.setVisibility(View.INVISIBLE);
	}

}
