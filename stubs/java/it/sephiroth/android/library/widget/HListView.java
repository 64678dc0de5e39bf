// Stand-in for the HListView library (not served): a plain horizontal list. A LinearLayout inside a
// HorizontalScrollView holds the adapter's item views left to right and is filled again whenever the
// adapter's data change; no view is recycled.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {

	private final LinearLayout contenitore;
	private ListAdapter adapter;
	private OnItemClickListener onItemClickListener;
	// posizione da mostrare al prossimo layout, -1 nessuna
	private int selezione = -1;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			riempi();
		}

		@Override
		public void onInvalidated() {
			riempi();
		}
	};

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		contenitore = new LinearLayout(context);
		contenitore.setOrientation(LinearLayout.HORIZONTAL);
		addView(contenitore, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		riempi();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
		collegaClick();
	}

	// il selettore evidenzia la voce premuta: qui le voci non ne hanno
	public void setSelector(int resID) {
	}

	// porta la voce in posizione al bordo sinistro
	public void setSelectionInt(int position) {
		selezione = position;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (selezione >= 0 && selezione < contenitore.getChildCount()) {
			scrollTo(contenitore.getChildAt(selezione).getLeft(), 0);
		}
		selezione = -1;
	}

	private void riempi() {
		contenitore.removeAllViews();
		if (adapter == null)
			return;
		for (int i = 0; i < adapter.getCount(); i++) {
			contenitore.addView(adapter.getView(i, null, contenitore));
		}
		collegaClick();
	}

	// senza listener le voci tengono i propri click (SezioniAdapter)
	private void collegaClick() {
		if (onItemClickListener == null)
			return;
		for (int i = 0; i < contenitore.getChildCount(); i++) {
			final int position = i;
			contenitore.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClickListener.onItemClick(HListView.this, v, position, adapter.getItemId(position));
				}
			});
		}
	}
}
