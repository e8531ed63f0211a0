/*
 * Builds a settings row with an icon, a label and an optional info string. The two-argument
 * constructor sets info to an empty string, so the info text view is cleared rather than left
 * holding a recycled row's text.
 */
package com.telrerel.puppy.list;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telrerel.puppy.R;

public class SettingItem implements Item {

    private int iconResourceId;
    private String text;
    private String info;

    public SettingItem(int iconResourceId, String text) {
        this.iconResourceId = iconResourceId;
        this.text = text;
        info = "";
    }

    public SettingItem(int iconResourceId, String text, String info) {
        this.iconResourceId = iconResourceId;
        this.text = text;
        this.info = info;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_item_setting, null);
        } else {
            view = convertView;
        }

        view.findViewById(R.id.setting_item_icon).setBackgroundResource(iconResourceId);
        ((TextView) view.findViewById(R.id.setting_item_text)).setText(text);
        ((TextView) view.findViewById(R.id.setting_item_info_text)).setText(info);

        return view;
    }

    /**
     * Equality and hashCode both use only text, so two items with the same label but different
     * icons or info are equal. Both are null-safe and agree with each other, so items behave
     * consistently in hash-based collections.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SettingItem)) return false;

        SettingItem that = (SettingItem) o;

        return !(text != null ? !text.equals(that.text) : that.text != null);
    }

    @Override
    public int hashCode() {
        return text != null ? text.hashCode() : 0;
    }
}
