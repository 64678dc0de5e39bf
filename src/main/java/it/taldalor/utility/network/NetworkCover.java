/*
 * Network image view that reacts only to its first non-null bitmap. It plays the optional entry
 * animation and makes itself visible. When a background cover view has been set, it also animates
 * that view out, hides it and resizes its height to the bitmap's aspect ratio at the width given
 * by setCoverWidth. The width, the animations and the background view are read only at that
 * moment, so they must be set before the image loads.
 */
package it.taldalor.utility.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Semplice estensione di NetworkImageView
 */
public class NetworkCover extends NetworkImageView {

    private ImageView mBackgroundCover;
    private int mMaxWidth;
    private Animation mAnimationIn;
    private Animation mAnimationOut;

    /**
     * Becomes true after the first non-null bitmap, so later bitmaps are shown without animation
     * or resizing.
     */
    private boolean animated = false;

    public NetworkCover(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCoverWidth(int width){
        mMaxWidth = width;
    }

    public void setAnimation(Animation in, Animation out){
        mAnimationIn = in;
        mAnimationOut = out;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (!animated && bm != null){
            if (mAnimationIn != null)
                startAnimation(mAnimationIn);
            setVisibility(VISIBLE);

            if (mBackgroundCover != null){
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams)mBackgroundCover.getLayoutParams();
                if (mAnimationOut != null)
                    mBackgroundCover.startAnimation(mAnimationOut);

                mBackgroundCover.setVisibility(INVISIBLE);
                // Scales the bitmap height to the configured width: width 600 with a 300x400
                // bitmap gives 600/300*400 = 800. The background view must use
                // RelativeLayout.LayoutParams or the cast above fails, and because INVISIBLE keeps
                // the view's space, the new height still shapes the layout.
                params.height = (int)(((double)mMaxWidth / (double)bm.getWidth()) * bm.getHeight());
                mBackgroundCover.setLayoutParams(params);
            }
            animated = true;
        }
    }

    public void setBackgroundCover(ImageView backgroundCover){
        mBackgroundCover = backgroundCover;
    }
}
