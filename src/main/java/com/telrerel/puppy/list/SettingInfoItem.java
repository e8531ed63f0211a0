/*
 * Displays a title and a value as one settings list row, inflating list_item_setting_info when no
 * view is given and otherwise reusing convertView. Both text views are rewritten on each call, and
 * the row reports the LIST_ITEM view type.
 */
package com.telrerel.puppy.list;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telrerel.puppy.R;

public class SettingInfoItem implements Item {

    private String title;
    private String value;

    public SettingInfoItem(String title, String value) {
        this.title = title;
        this.value = value;
    }

    @Override
    public int getViewType() {
        return ItemListArrayAdapter.RowType.LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;

        if (convertView == null) {
            view = inflater.inflate(R.layout.list_item_setting_info, null);
        } else {
            view = convertView;
        }

        ((TextView) view.findViewById(R.id.setting_info_text_title)).setText(title);
        ((TextView) view.findViewById(R.id.setting_info_text_view)).setText(value);

        return view;
    }
}
