/*
 * List row showing one mold-tracking detail record: sequence, workpiece, required quantity,
 * current position, remaining process and expected hours. After filling the six values, it
 * recolours the row's text red or black from the record's flag. It reuses a recycled view when one
 * is given.
 */
package com.telrerel.puppy.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.MoldTrackingInfoDetail;

public class MoldInfoDetailItem implements Item {
    private MoldTrackingInfoDetail moldTrackingInfoDetail;
    private Context context;

    public MoldInfoDetailItem(MoldTrackingInfoDetail moldTrackingInfoDetail, Context context) {
        this.moldTrackingInfoDetail = moldTrackingInfoDetail;
        this.context = context;

    }

    public MoldTrackingInfoDetail getMoldTrackingInfoDetail() {
        return moldTrackingInfoDetail;
    }

    @Override
    public int getViewType() {
        return ItemListArrayAdapter.RowType.LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        if(convertView == null){
            view = inflater.inflate(R.layout.list_item_mold_info_detail, null);
        }else{
            view = convertView;
        }

        // Views are looked up by id on every bind, since this row caches no holder.
        TextView tvSequence = (TextView)view.findViewById(R.id.sequence_val);
        tvSequence.setText(moldTrackingInfoDetail.getSequence());

        TextView tvWorkpieceId = (TextView)view.findViewById(R.id.workpiece_id_val);
        tvWorkpieceId.setText(moldTrackingInfoDetail.getWorkpieceId());

        TextView tvRequiredQuantity = (TextView)view.findViewById(R.id.required_quantity_val);
        tvRequiredQuantity.setText(moldTrackingInfoDetail.getRequiredQuantity());

        TextView tvCurrentPosition = (TextView)view.findViewById(R.id.current_position_val);
        tvCurrentPosition.setText(moldTrackingInfoDetail.getCurrentPosition());

        TextView tvRemainingProcess = (TextView)view.findViewById(R.id.remaining_process_val);
        tvRemainingProcess.setText(moldTrackingInfoDetail.getRemainingProcess());

        TextView tvExpectedWorkHours = (TextView)view.findViewById(R.id.expected_wor_hours_val);
        tvExpectedWorkHours.setText(moldTrackingInfoDetail.getExpectedWorkHours());


        // Only direct children of this layout are visited; a TextView nested inside a child layout
        // keeps its previous colour.
        LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.list_linear_layout);
        for(int i=0; i<linearLayout.getChildCount(); i++){
            View aView = linearLayout.getChildAt(i);
            if(aView instanceof TextView){
                TextView textView = (TextView)aView;
                // Black is set explicitly in the else branch, so a recycled row that was red for
                // an earlier record turns back to black.
                if(moldTrackingInfoDetail.isRedText()){
                    // Colours come from the app's colour resources, resolved through the row
                    // view's resources.
                    textView.setTextColor(view.getResources().getColor(R.color.red));
                }else{
                    textView.setTextColor(view.getResources().getColor(R.color.black));
                }
            }
        }


        return view;
    }
}
