/*
 * Shows a list of section entries as rows that display each section name in upper case. Tapping a
 * row logs the tap with the newspaper, edition and issue codes and sets an OK result on the given
 * activity. The result carries the section's page index plus one under Thumbnails.SELECTED_PAGE;
 * the activity then finishes with a fade. The list sits in a static field, so building a new
 * adapter replaces the list that every instance reads.
 */
package it.taldalor.flipper.thumbnail;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.taldalor.sfogliatore.R;
import it.milato.caldalin.CaldalinHandler;

import java.util.Vector;

public class SezioniAdapter extends BaseAdapter {
	
	private static Vector<SezioniThumbItem> sezioni;
	/**
	 * The activity that built this adapter, which its clicks finish.
	 */
	private Activity activity;
	private String newspaper;
	private String edition;
	private String issue;

	public SezioniAdapter(Vector<SezioniThumbItem> sezioni, Activity activity, String newspaper, String edition, String issue) {
		super();
		SezioniAdapter.sezioni = sezioni;
		this.activity = activity;
		this.newspaper=newspaper;
		this.edition=edition;
		this.issue=issue;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		if(sezioni!=null && sezioni.size()>0)
			return sezioni.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Null comes back only for a null or empty list; an index outside a non-empty list makes
		// Vector.get throw.
		if(sezioni!=null && sezioni.size()>0)
			return sezioni.get(position);
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A recycled row already carries its TagHolder, so inflating and the view lookup happen
		// only for new rows.
		if(convertView==null){
			LayoutInflater Infllr=LayoutInflater.from(parent.getContext());
			convertView=Infllr.inflate(R.layout.item_section_sfoglio, null);
			TagHolder tag=new TagHolder();
			tag.txtSezione=(TextView)convertView.findViewById(R.id.txt_item_section_sfoglio);
			convertView.setTag(tag);
				
		}
		
		final SezioniThumbItem item=(SezioniThumbItem)getItem(position);
		TagHolder tag=(TagHolder)convertView.getTag();
		tag.txtSezione.setText(item.getNome_sezione().toUpperCase());
		
		
		// The listener is set again on every bind, so a recycled row reports the item it shows now
		// and not the one it was first built for. For example, a section that starts at page index
		// 4 returns 5.
		convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						CaldalinHandler.sfoglio_click_thumb_section(newspaper, edition, issue, item.getNome_sezione());
						Intent resultData = new Intent();
						resultData.putExtra(Thumbnails.SELECTED_PAGE, item.getNumero_pagina()+1);
						activity.setResult(Activity.RESULT_OK,resultData);
						activity.finish();
						activity.overridePendingTransition(R.anim.abc_fade_out, R.anim.abc_fade_out);
					}
				});	
		
		return convertView;
		
	}
	
	class TagHolder{
		@SuppressWarnings("unused")
		public SezioniThumbItem item;
		public TextView txtSezione;
		
	}

}
