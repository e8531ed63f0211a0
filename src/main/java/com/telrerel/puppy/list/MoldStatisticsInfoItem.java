/*
 * List row for one mold's statistics: mold id, dispatch id, estimated deadline and remaining work
 * hours. The hours are coloured by whether they parse as a number.
 */
package com.telrerel.puppy.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.MoldStatisticsInfo;
import com.telrerel.puppy.common.Constants;

public class MoldStatisticsInfoItem implements Item {

    private MoldStatisticsInfo moldStatisticsInfo;
    private Context context;
    /**
     * Equal red, green and blue of 0x33, a dark gray, used for hours that do not parse.
     */
    private int GRAY_COLOR = Color.rgb(0x33, 0x33, 0x33);

    public MoldStatisticsInfoItem(MoldStatisticsInfo moldStatisticsInfo, Context context) {
        this.moldStatisticsInfo = moldStatisticsInfo;
        this.context = context;

    }

    public MoldStatisticsInfo getMoldStatisticsInfo() {
        return moldStatisticsInfo;
    }

    @Override
    public int getViewType() {
        return ItemListArrayAdapter.RowType.LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        if(convertView == null){
            // Inflated only when no recycled view is supplied; every field and colour below is
            // reset either way.
            view = inflater.inflate(R.layout.list_item_mold_statistics, null);
        }else{
            view = convertView;
        }

        TextView tvMoldId = (TextView)view.findViewById(R.id.mold_id_val);
        tvMoldId.setText(moldStatisticsInfo.getMoldId());

        TextView tvDispatchId = (TextView)view.findViewById(R.id.dispatch_id_val);
        tvDispatchId.setText(moldStatisticsInfo.getDispatchId());

        TextView tvEstimatedDeadline = (TextView)view.findViewById(R.id.estimated_deadline_val);
        tvEstimatedDeadline.setText(moldStatisticsInfo.getEstimatedDeadline());

        TextView tvRemainingWorkHours = (TextView)view.findViewById(R.id.remaining_work_hours_val);
        tvRemainingWorkHours.setText(moldStatisticsInfo.getRemainingWorkHours());

        // The parsed value is discarded; only success matters. "12.5" parses and gets the alarm
        // colour, while "" or a null value throws and falls back to gray. Float.parseFloat also
        // accepts forms such as "NaN" or "3f", which count as numeric here.
        try{
            // 把值轉換成 Float
            Float.parseFloat(moldStatisticsInfo.getRemainingWorkHours());
            // 剩餘工時為數字
            tvRemainingWorkHours.setTextColor(Constants.ALARM_COLOR);
        }catch (Exception e){
            // 剩餘工時不為數字
            tvRemainingWorkHours.setTextColor(GRAY_COLOR);
        }

        return view;
    }
}
