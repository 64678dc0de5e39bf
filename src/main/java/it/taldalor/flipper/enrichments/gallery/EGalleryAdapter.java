package it.taldalor.flipper.enrichments.gallery;

import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import it.taldalor.models.enrichments.Enrichment;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.VolleyHandler;

import java.util.Vector;

/**
 * Adapter utilizzato per la gestione degli arricchimenti di tipo Gallery all'interno del {@link it.taldalor.flipper.enrichments.gallery.EGalleryPager}
 */
public class EGalleryAdapter extends PagerAdapter {

	private Vector<Enrichment.Item> items;

	/**
	 * Costruttore
	 * @param items Items da inserire nell'adapter, ovvero le immagini della gallery
	 */
	public EGalleryAdapter(Vector<Enrichment.Item> items)
	{
		// The vector is kept as given. Page count and contents follow whatever it holds.
		this.items = items;
	}

	public int getCount() {
		// One page per item. An empty vector gives a pager with no pages.
		return items.size();
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view that instantiateItem added and returned as its key object.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) 
	{
		LayoutInflater inflater = LayoutInflater.from(container.getContext());
		// Inflated without a parent and then added to the container by hand below.
		View gallery_item = inflater.inflate(R.layout.activity_egallery_item, null);

		EGalleryNetwork galleryNetwork = (EGalleryNetwork)gallery_item.findViewById(R.id.image_gallery);
		final TextView galleryDescription = (TextView)gallery_item.findViewById(R.id.gallery_description);

		// estraggo item
		Enrichment.Item item = items.get(position);
		// setto l'immagine
		galleryNetwork.setImageUrl(item.getUrl(),VolleyHandler.getImageLoader(container.getContext()));
		// setto la descrizione
		galleryDescription.setText(Html.fromHtml(item.getDescription()));
		// tag che identifica se la descrizione è stata espansa o no (per la visibilità delle righe)
		galleryDescription.setTag(false);
		// click per espandere la descrizione e mostrare tutte le righe, o per tornare a 4 righe di base
		galleryDescription.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				TextView descriptionTV = (TextView)v;
				// se il testo è troncato o la descrizione è espansa
				if(isEllipsed(descriptionTV) || (Boolean)descriptionTV.getTag())
				{
					// animazione per il click
					v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.abc_fade_in));
					// se la descrizione era non espansa
					if(!(Boolean)descriptionTV.getTag())
					{
						// la espandiamo completamente
						descriptionTV.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						// Integer.MAX_VALUE lifts the line limit, so the full description shows.
						descriptionTV.setMaxLines(Integer.MAX_VALUE);
						descriptionTV.setTag(true);
					}
					else // se la descrizione era espansa
					{
						// la riportiamo a 4 righe
						descriptionTV.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						// Back to 4 lines. A later tap expands again only if the text is
						// ellipsized at this height.
						descriptionTV.setMaxLines(4);
						descriptionTV.setTag(false);
					}
				}
			}
		});
		container.addView(gallery_item);

		// The page view is its own key object, which is what isViewFromObject compares by
		// identity.
		return gallery_item;
	}

	/**
	 * verifica se il testo della descrizione è troncato sull'ultima riga visibile
	 * @param textView la view in cui verificare
	 * @return {@code true} se l'ultima riga è troncata, {@code false} altrimenti
	 */
	private boolean isEllipsed(TextView textView)
	{
		// Before the first layout pass there is no Layout, so the text counts as not truncated and
		// a tap does nothing until it is expanded.
		Layout l = textView.getLayout();
		if ( l != null )
		{
			int lines = l.getLineCount();
			if ( lines > 0 )
				if ( l.getEllipsisCount(lines-1) > 0 )
					return true;
		}

		return false;
	}

	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
