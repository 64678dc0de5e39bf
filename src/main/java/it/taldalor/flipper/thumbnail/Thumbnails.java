/*
 * Full-screen activity that shows the page thumbnails of one Timone next to a list of its
 * sections, and returns the page the user taps. onCreate reads the Timone and the current and
 * bookmark pages from the starting Intent and builds the section entries with caricaSezioni. It
 * then attaches a ThumbnailAdapter and, when there are sections, a SezioniAdapter. Tapping a
 * thumbnail or a section sets an OK result with a one-based page under SELECTED_PAGE and finishes.
 * Tapping the background or pressing Back finishes without setting a result.
 */
package it.taldalor.flipper.thumbnail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import it.taldalor.models.Timone;
import it.taldalor.sfogliatore.R;
import it.milato.caldalin.CaldalinHandler;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class Thumbnails extends Activity {
	
	public static final String TAG = "Thumbnails";
    private Timone timone;
    public static final String IPAGINE="pagine";
    public static final String ICURRENT_PAGE = "current_page";
    public static final String IBOOKMARK_PAGE = "bookmark_page";
    public static final int REQUEST_CODE = 100;
    public static final String SELECTED_PAGE="selected_page";
    
    /**
     * Static, so these lists outlive any one activity; caricaSezioni clears and rebuilds them on
     * each creation.
     */
    private static TreeMap<String, Integer> sezioni ;
    private static Vector<SezioniThumbItem> sezioni_item = new Vector<SezioniThumbItem>();
 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires requestWindowFeature to be called before setContentView, so the order
        // of these calls must stay.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN );
        setContentView(R.layout.activity_sfogliatore_thumbnails);
        super.onCreate(savedInstanceState);
        
        findViewById(R.id.container_thumbnail).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.abc_fade_out, R.anim.abc_fade_out);
			}
		});
        
        // The Timone must be read before caricaSezioni runs, because that method walks its pages.
        timone = (Timone) getIntent().getSerializableExtra("timone");
        caricaSezioni();
        
        // Both pages default to -1 when the caller sends none; the adapters then match no
        // position, so nothing is highlighted or bookmarked.
        final int converted_page=getIntent().getIntExtra(ICURRENT_PAGE, -1);
        final int bookmarkPage=getIntent().getIntExtra(IBOOKMARK_PAGE, -1);
        final HListView hlv = (HListView) findViewById(R.id.thumbnail_container);
        final ThumbnailAdapter adapter = new ThumbnailAdapter(timone);
        
        HListView hls= (HListView) findViewById(R.id.scrollview_sezioni);
        
        adapter.setSelected_page(converted_page);
        adapter.setBookmark_page(bookmarkPage);
        hlv.setAdapter(adapter);
        
        hlv.setSelector(android.R.color.transparent);

		if (savedInstanceState == null) {
			overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_in);
		}
		
        
        // These steps run 100 ms later on the list's queue. Only then does the list get its
        // selection, become visible and fade in, and it is nudged 5 pixels sideways.
        hlv.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				hlv.setSelectionInt(converted_page);
				adapter.notifyDataSetChanged();
				hlv.postInvalidate();
				final Animation animationFadeIn = AnimationUtils.loadAnimation(hlv.getContext(),R.anim.abc_fade_in);
				hlv.startAnimation(animationFadeIn);
				hlv.setVisibility(View.VISIBLE);
				hlv.scrollBy(5,0);
			}
		},100);
       
        
        hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent resultData = new Intent();
				// Returns a one-based page number under SELECTED_PAGE. Position 0 is sent as 1.
				resultData.putExtra(SELECTED_PAGE, position+1);
				setResult(Activity.RESULT_OK,resultData);
				// The tap is logged with the same one-based number that goes into the result.
				CaldalinHandler.sfoglio_click_thumb(timone.getNewspaper(), timone.getEdition(), timone.getIssue(), String.valueOf(position+1));
				finish();
				overridePendingTransition(R.anim.abc_fade_out, R.anim.abc_fade_out);
			}
		});
		
    	// The section list gets an adapter only when caricaSezioni produced entries.
    	if(sezioni_item!=null && sezioni_item.size()>0){
    		SezioniAdapter adapter_sezioni=new SezioniAdapter(sezioni_item, this, timone.getNewspaper(), timone.getEdition(), timone.getIssue());
    		hls.setAdapter(adapter_sezioni);
    	}
        
        CaldalinHandler.sfoglio_open_thumb(timone.getNewspaper(), timone.getEdition(), timone.getIssue());
    }

    @Override
    public void onBackPressed() {
    	finish();
    	overridePendingTransition(R.anim.abc_fade_out, R.anim.abc_fade_out);
    }
    
    /**
     * Walks the pages in order and records, keyed by description, the index at which each run of
     * equal section descriptions begins. A description that returns in a later run overwrites its
     * earlier index. For example, descriptions A, A, B, A give A→3 and B→2. ValueComparator sorts
     * these by index from high to low (A, B), and the final reverse leaves them in rising start
     * order: B at 2, then A at 3.
     */
    private void caricaSezioni(){
    	Map<String,Integer> sezioni_non_ordinate=new HashMap<String,Integer>();
    	
    	sezioni_non_ordinate.put(timone.getPage(0).getSection_description(), 0);
    	String str_cmp=timone.getPage(0).getSection_description();
    	
    	for(int i=1;i<timone.getPages().size();i++){
    		
    		if(!str_cmp.equals(timone.getPage(i).getSection_description())){
    			str_cmp=timone.getPage(i).getSection_description();
    			sezioni_non_ordinate.put(timone.getPage(i).getSection_description(), i);
    		}
    	}
    	
    	if(sezioni!=null && sezioni.size()>0)
    		sezioni.clear();
    	
    	
    	// The comparator looks up indexes in sezioni_non_ordinate, so it must be built on that map
    	// before the TreeMap is filled.
    	ValueComparator bvc =  new ValueComparator(sezioni_non_ordinate);
        sezioni = new TreeMap<String,Integer>(bvc);
        sezioni.putAll(sezioni_non_ordinate);
    	
    	if(sezioni_item!=null && sezioni_item.size()>0)
    		sezioni_item.clear();
    		
    	for (Map.Entry<String, Integer> entry : sezioni.entrySet()) {
    		
    		sezioni_item.add(new SezioniThumbItem(entry.getKey(),entry.getValue()));
    	}
    	
    	//INVERTO ORDINE
    	
    	Collections.reverse(sezioni_item);
    }
    
    
    
    
	/**
	 * Orders section names by their start index in base, higher index first; ties also return -1.
	 */
	class ValueComparator implements Comparator<String> {

	    Map<String, Integer> base;
	    public ValueComparator(Map<String, Integer> base) {
	        this.base = base;
	    }

	    // Note: this comparator imposes orderings that are inconsistent with equals.    
	    public int compare(String a, String b) {
	        if (base.get(a) >= base.get(b)) {
	            return -1;
	        } else {
	            return 1;
	        } // returning 0 would merge keys
	    }
	}

}
