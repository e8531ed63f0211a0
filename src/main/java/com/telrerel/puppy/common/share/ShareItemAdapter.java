/*
 * Shows share targets in a list. Each array item is cast to ResolveInfo and displayed as its
 * activity's icon and label, both loaded through the package manager. The array must hold only
 * ResolveInfo objects, or getView throws ClassCastException.
 */
package com.telrerel.puppy.common.share;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrerel.puppy.R;

public class ShareItemAdapter extends ArrayAdapter {
    Activity context;
    /**
     * The same array given to the ArrayAdapter; getView indexes it directly by position.
     */
    Object[] itemArr;
    int resourceId;

    public ShareItemAdapter(Activity context, int resource, Object[] itemArr) {
        super(context, resource, itemArr);
        this.context = context;
        this.itemArr = itemArr;
        this.resourceId = resource;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View v = inflater.inflate(this.resourceId, null);

        // The inflated layout must contain app_logo_share and app_name_share, or findViewById
        // returns null and the next call throws.
        ImageView logo = (ImageView) v.findViewById(R.id.app_logo_share);
        logo.setImageDrawable(((ResolveInfo) itemArr[pos]).activityInfo.loadIcon(context.getPackageManager()));

        TextView content = (TextView) v.findViewById(R.id.app_name_share);
        content.setText(((ResolveInfo) itemArr[pos]).activityInfo.loadLabel(context.getPackageManager()).toString());

        return v;
    }
}
