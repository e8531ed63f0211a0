/*
 * Contract each list row meets: report a view type and build its view.
 */
package com.telrerel.puppy.list;

import android.view.LayoutInflater;
import android.view.View;

public interface Item {

    public int getViewType();

    public View getView(LayoutInflater inflater, View convertView);

}
