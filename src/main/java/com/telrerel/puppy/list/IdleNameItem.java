/*
 * List row showing one idle macro code beside its name; it reuses a recycled view when given one
 * and inflates the idle-name layout otherwise.
 */
package com.telrerel.puppy.list;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telrerel.puppy.R;

public class IdleNameItem implements Item {

    private String macroCode;
    private String name;

    public IdleNameItem(String macroCode, String name) {

        this.macroCode = macroCode;
        this.name = name;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        // Both text views are rewritten on every call, so a recycled row shows only this item's
        // values.
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_item_idle_name, null);
        } else {
            view = convertView;
        }

        // 設定 idle macro code
        ((TextView)view.findViewById(R.id.macro_code)).setText(macroCode);

        // 設定 idle name
        ((TextView)view.findViewById(R.id.macro_name)).setText(name);

        return view;
    }
}
