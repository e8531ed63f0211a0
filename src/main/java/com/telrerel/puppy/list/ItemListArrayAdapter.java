package com.telrerel.puppy.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Shows a list of Items; each row builds its own view. The caller's list is kept, so later
 * changes to it show after notifyDataSetChanged.
 */
public class ItemListArrayAdapter extends ArrayAdapter<Item> {

    public enum RowType {
        LIST_ITEM
    }

    private LayoutInflater inflater;

    public ItemListArrayAdapter(Context context, List<Item> items) {
        super(context, 0, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    /**
     * The item's hashCode, so a click listener can tell which item was clicked by its id.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(inflater, convertView);
    }
}
