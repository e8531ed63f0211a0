/*
 * Shows one title and value pair as a list row. getView inflates list_item_product_work when no
 * view is given and otherwise reuses convertView. It writes both strings into their text views on
 * every call, so a recycled row never keeps text from an earlier item.
 */
package com.telrerel.puppy.list;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telrerel.puppy.R;

public class ProductWorkItem implements Item {

    private String productWorkPropertyTitle;
    private String productWorkPropertyValue;

    public ProductWorkItem(String productWorkPropertyTitle, String productWorkPropertyValue) {
        this.productWorkPropertyTitle = productWorkPropertyTitle;
        this.productWorkPropertyValue = productWorkPropertyValue;
    }

    @Override
    public int getViewType() {
        return ItemListArrayAdapter.RowType.LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_item_product_work, null);
        } else {
            view = convertView;
        }

        ((TextView) view.findViewById(R.id.product_work_title)).setText(productWorkPropertyTitle);
        ((TextView) view.findViewById(R.id.product_work_value)).setText(productWorkPropertyValue);

        return view;
    }
}
