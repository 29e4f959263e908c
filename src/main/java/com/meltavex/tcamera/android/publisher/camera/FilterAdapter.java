/*
 * Feeds a list view the filters given to setFilters, each row showing only the filter's name, and
 * keeps one selected row that getView marks selected; setFilters and setSelectedIndex both refresh
 * the list.
 */
package com.meltavex.tcamera.android.publisher.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.tcamera.mx.R;
import com.meltavex.filter.gpuimage.VideoType;
import com.meltavex.tcamera.android.publisher.FilterItem;

import java.util.ArrayList;

/**
 * The filter list's items, one of them selected (at first the original picture, R000).
 */
public class FilterAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList filters = new ArrayList();
    private int selectedIndex;

    public FilterAdapter(Context context) {
        this.context = context;
    }

    public void setFilters(ArrayList list) {
        filters = list;
        // The selection goes back to 0, then moves to the last R000 item found, so with [A, R000,
        // B] it becomes 1; with no R000 it stays on the first item.
        selectedIndex = 0;
        for (int i = 0; i < filters.size(); i++) {
            if (((FilterItem) filters.get(i)).type == VideoType.R000) {
                selectedIndex = i;
            }
        }
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The index is kept as given; one outside the list leaves no row selected.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < filters.size();
    }

    /** The filter at index, null when there is none. */
    public FilterItem getFilter(int index) {
        // getItem answers through here too, so an out-of-range position gives null there as well.
        return isValidIndex(index) ? (FilterItem) filters.get(index) : null;
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object getItem(int position) {
        return getFilter(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.camera_list_item, parent, false);
        // The icon is hidden on every bind, reused rows included, so every row shows only a name.
        view.findViewById(R.id.camera_list_item_icon).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.camera_list_item_name)).setText(getFilter(position).name);
        view.setSelected(position == selectedIndex);
        return view;
    }
}
