/*
 * Shows every item of an enrichment as a swipeable page in an EGalleryPager filled by an
 * EGalleryAdapter, with a close button. onCreate finishes at once when there are no items;
 * otherwise it hands the item vector to the adapter. The close button and the back key both end
 * the screen through chiudiMaschera.
 */
package it.taldalor.flipper.enrichments.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import it.taldalor.models.enrichments.Enrichment;
import it.taldalor.sfogliatore.R;

/**
 * Classe che gestisce gli arricchimenti di tipo Gallery
 */
public class EGallery extends Activity {

	private static final String TAG = "EGallery";

	private EGalleryAdapter galleryAdapter;
	private EGalleryPager eGalleryPager;
	private ImageView btn_close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Enrichment enrichment = (Enrichment)getIntent().getSerializableExtra("enrichment");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_egallery);

		// Returning before the pager is bound means an empty adapter is never attached.
		if(enrichment.getItemCount() == 0)
		{
			finish();
			return;
		}

		String url = enrichment.getItem(0).getUrl();

		btn_close = (ImageView)findViewById(R.id.btn_close);
		eGalleryPager = (EGalleryPager)findViewById(R.id.gallery_pager);

		// The adapter keeps this vector itself; its page count is the vector's size.
		galleryAdapter = new EGalleryAdapter(enrichment.getItems());
		eGalleryPager.setAdapter(galleryAdapter);

		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.abc_fade_in));
				chiudiMaschera();
			}
		});

		this.overridePendingTransition(R.anim.move_in_bottom, R.anim.move_in_bottom);
	}

	@Override
	public void onBackPressed()
	{
		// The back key closes the gallery with the same animation as the close button.
		chiudiMaschera();
	}

	/**
	 * Chiude l'activity corrente
	 */
	private void chiudiMaschera()
	{
		this.finish();
		// Called right after finish so the slide-out animation applies to this closing.
		overridePendingTransition(R.anim.move_out_left, R.anim.move_out_left);
	}
}
