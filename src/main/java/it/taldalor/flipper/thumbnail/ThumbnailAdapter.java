/*
 * Supplies one thumbnail view for each page of a Timone. The layout alternates by whether the
 * position is even or odd. Each view shows the page number above an image decoded from the page's
 * thumbnail file in the Timone's version folder. The selected and bookmarked positions are set
 * before binding; they decide the label background and whether the bookmark icon shows.
 */
package it.taldalor.flipper.thumbnail;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.taldalor.models.Page;
import it.taldalor.models.Timone;
import it.taldalor.sfogliatore.R;

public class ThumbnailAdapter extends BaseAdapter {

	private Timone timone;
	private int selected_page=0;
	/**
	 * With -1 no position matches, so no bookmark icon shows until a real page is set.
	 */
	private int bookmark_page=-1;

	public ThumbnailAdapter(Timone timone) {
		super();
		this.timone = timone;
	}

	public void setSelected_page(int selected_page) {
		this.selected_page=selected_page;
	}

	public void setBookmark_page(int bookmark_page) {
		this.bookmark_page=bookmark_page;
	}


	@Override
	public int getCount() {
		return timone.getPages().size();
	}

	@Override
	public Object getItem(int position) {
		// The modulo keeps any position inside the page list; for example, with 10 pages, position
		// 12 gives the page at index 2.
		return timone.getPages().get(position%timone.getPages().size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled view is reused only when it was inflated for the same parity; otherwise a new
		// one is inflated. For example, position 3 needs the left layout, so a recycled right-hand
		// view is not used for it.
		if(convertView==null || ((TagHolder)convertView.getTag()).orientation!=position%2){
			LayoutInflater Infllr=LayoutInflater.from(parent.getContext());

			if( position%2==0){ //DESTRA
				convertView=Infllr.inflate(R.layout.activity_sfogliatore_thumbnail_right, null);
			}else{ //SINISTRA
				convertView=Infllr.inflate(R.layout.activity_sfogliatore_thumbnail_left, null);
			}
			
			TagHolder tag=new TagHolder();
			tag.imageView=(ImageView)convertView.findViewById(R.id.thumbnail_image);
			tag.textView=(TextView)convertView.findViewById(R.id.thumbnail_text);
			tag.imagebookmark=(ImageView)convertView.findViewById(R.id.image_bookmark);
			tag.orientation=position%2;
			convertView.setTag(tag);
		}


		Page page=(Page) getItem(position);
		TagHolder tag=(TagHolder)convertView.getTag();
		tag.textView.setText(page.getPgnum());
		// The thumbnail is read from disk and decoded again each time the view is bound.
		tag.imageView.setImageBitmap(BitmapFactory.decodeFile(page.getPathThumbnail(timone.getPathFolderVersion(parent.getContext()))));
		// The highlight depends only on the position number, so a selected_page of -1 highlights
		// nothing.
		if(selected_page==position){
			tag.textView.setBackgroundColor(Color.parseColor("#5d82b0"));
		}else
		{
			tag.textView.setBackgroundColor(Color.parseColor("#99333333"));
		}

		if(position==bookmark_page)
			tag.imagebookmark.setVisibility(View.VISIBLE);
		else
			tag.imagebookmark.setVisibility(View.GONE);

		return convertView;
	}

	class TagHolder{

		public ImageView imageView;
		public TextView textView;
		public ImageView imagebookmark;
		/**
		 * Parity of the position this view was inflated for; getView compares it to decide whether
		 * the view can be reused.
		 */
		public int orientation=0;
	}

}
