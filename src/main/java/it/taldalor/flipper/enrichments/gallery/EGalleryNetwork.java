package it.taldalor.flipper.enrichments.gallery;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Immagine di una gallery, scaricata con Volley (setImageUrl).
 */
public class EGalleryNetwork extends NetworkImageView {

	public EGalleryNetwork(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
