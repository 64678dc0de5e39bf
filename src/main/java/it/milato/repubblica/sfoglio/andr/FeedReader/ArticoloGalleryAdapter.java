/*
 * Serves the pages of a photo ViewPager. Each page is a new view inflated for its position,
 * showing images[position] through Volley's image loader with captions[position] as HTML text
 * below it. The view itself is the key object of the page: instantiateItem adds it to the
 * container and returns it, destroyItem removes it, and isViewFromObject matches them by identity.
 */
package it.milato.repubblica.sfoglio.andr.FeedReader;

import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.taldalor.flipper.enrichments.gallery.EGalleryNetwork;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.VolleyHandler;

/**
 * Pages of a photo gallery of the news: one page per image, with its caption.
 */
public class ArticoloGalleryAdapter extends PagerAdapter {

	private String[] images;
	private String[] captions;

	public ArticoloGalleryAdapter(String[] images, String[] captions) {
		this.images = images;
		this.captions = captions;
	}

	@Override
	public int getCount() {
		// The page count comes from images only. captions must be at least as long, or
		// instantiateItem throws for the missing indexes.
		return images.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = LayoutInflater.from(container.getContext());
		// The page is inflated with no parent. It gets its layout when addView below puts it in
		// the container.
		View gallery_item = inflater.inflate(R.layout.activity_egallery_item, null);

		EGalleryNetwork galleryNetwork = (EGalleryNetwork) gallery_item.findViewById(R.id.image_gallery);
		TextView galleryDescription = (TextView) gallery_item.findViewById(R.id.gallery_description);

		galleryNetwork.setImageUrl(images[position], VolleyHandler.getImageLoader(container.getContext()));
		// The caption is parsed as HTML, so its tags become formatting and are not shown as text.
		galleryDescription.setText(Html.fromHtml(captions[position]));

		// The page has to be in the container before it is returned. destroyItem later removes
		// this same view.
		container.addView(gallery_item);

		return gallery_item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
