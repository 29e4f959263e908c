package com.meltavex.tcamera.android.publisher.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A scrolling row with one view per item of its adapter, rebuilt when the adapter's data
 * changes; a tap on an item goes to the OnItemClickListener.
 */
public class AdapterView extends HorizontalScrollView {

	private final LinearLayout row;
	private ListAdapter adapter;
	private OnItemClickListener onItemClickListener;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		addView(row, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter listAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = listAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fill();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/** The view shown for the item at position, null when there is none. */
	public View getItemView(int position) {
		return position >= 0 ? row.getChildAt(position) : null;
	}

	/** Lets a subclass dress an item's view. */
	protected void prepareItemView(View view) {
	}

	private void fill() {
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = row.getChildAt(i);
			View view = adapter.getView(i, old, row);
			if (view != old) {
				if (old != null) {
					row.removeViewAt(i);
				}
				row.addView(view, i);
			}
			final int position = i;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(AdapterView.this, v, position, adapter.getItemId(position));
					}
				}
			});
			prepareItemView(view);
		}
		while (row.getChildCount() > count) {
			row.removeViewAt(count);
		}
	}
}
