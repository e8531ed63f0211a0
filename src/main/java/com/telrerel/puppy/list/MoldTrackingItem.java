/*
 * Builds the list row for one mold tracking record. getView fills in the mold id, the dispatch id
 * and the deadline date, then tints three stage buttons from their status codes. It then picks one
 * row background from all three codes together.
 */
package com.telrerel.puppy.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.MoldTrackingInfo;
import com.telrerel.puppy.common.Constants;

public class MoldTrackingItem implements Item {
    private Context context;
    private MoldTrackingInfo moldTrackingInfo;

    private static final String GREEN = "1";
    private static final String YELLOW = "2";
    private static final String RED = "3";

    public MoldTrackingItem(MoldTrackingInfo moldTrackingInfo, Context context) {
        this.moldTrackingInfo = moldTrackingInfo;
        this.context = context;
    }

    public MoldTrackingInfo getMoldTrackingInfo() {
        return moldTrackingInfo;
    }

    @Override
    public int getViewType() {
        return ItemListArrayAdapter.RowType.LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        // A recycled view is used as it is, so it must come from the same layout. Every field and
        // color is rewritten below, so no old value stays.
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_item_mold_tracking, null);
        } else {
            view = convertView;
        }

        //set all element value
        TextView tvMoldId = (TextView) view.findViewById(R.id.mold_id_val);
        tvMoldId.setText(moldTrackingInfo.getMoldId());
        TextView tvDispatchId = (TextView) view.findViewById(R.id.dispatch_id_val);
        tvDispatchId.setText(moldTrackingInfo.getDispatchId());
        TextView tvEstimatedDeadlineVal = (TextView) view.findViewById(R.id.estimated_deadline_val);
        // Shows only the first ten characters of the deadline; a null deadline or one shorter than
        // ten characters throws.
        tvEstimatedDeadlineVal.setText(moldTrackingInfo.getEstimatedDeadline().substring(0, 10));

        Button dsbtn = (Button) view.findViewById(R.id.design_status_btn);
        Button wsbtn = (Button) view.findViewById(R.id.working_status_btn);
        Button busbtn = (Button) view.findViewById(R.id.build_up_status_btn);

        //設定按鈕顏色
        setColor(dsbtn, moldTrackingInfo.getDesignStatus());
        setColor(wsbtn, moldTrackingInfo.getWorkingStatus());
        setColor(busbtn, moldTrackingInfo.getBuildUpStatus());
        //設定色塊顏色
        setColor(view, moldTrackingInfo.getDesignStatus(), moldTrackingInfo.getWorkingStatus(), moldTrackingInfo.getBuildUpStatus());

        return view;
    }

    /**
     * Multiplies the button background by a status color: "1" gives online, "2" idle, "3" alarm
     * and anything else offline. A null status throws NullPointerException, as switching on a null
     * String does.
     */
    private void setColor(Button button, String status) {
        switch (status) {
            case GREEN:
                button.getBackground().setColorFilter(Constants.ONLINE_COLOR, PorterDuff.Mode.MULTIPLY);
                break;
            case YELLOW:
                button.getBackground().setColorFilter(Constants.IDLE_COLOR, PorterDuff.Mode.MULTIPLY);
                break;
            case RED:
                button.getBackground().setColorFilter(Constants.ALARM_COLOR, PorterDuff.Mode.MULTIPLY);
                break;
            default:
                button.getBackground().setColorFilter(Constants.OFFLINE_COLOR, PorterDuff.Mode.MULTIPLY);
                break;
        }
    }

    /**
     * Checks the stages in order and the first match wins: design "3" or "2" with an empty working
     * status gives red or yellow; if not, working "3" or "2" with an empty build-up status; if
     * not, build-up "3" or "2" alone; if not, white. Example: "1", "2", "" gives yellow, and "1",
     * "1", "1" gives white. All three codes must be non-null.
     */
    private void setColor(View view, String ds, String ws, String bus) {
        int red = Color.rgb(255, 210, 210);
        int yellow = Color.rgb(255, 255, 206);
        int white = Color.WHITE;

        boolean secondRun = false, thirdRun = false;

        if (ds.equals(RED) && ws.equals("")) {
            view.setBackgroundColor(red);
            secondRun = true;
        }
        if (ds.equals(YELLOW) && ws.equals("")) {
            view.setBackgroundColor(yellow);
            secondRun = true;
        }

        // Skips the later stages once the design stage has chosen the color, so they cannot
        // overwrite it.
        if (!secondRun) {
            if (ws.equals(RED) && bus.equals("")) {
                view.setBackgroundColor(red);
                thirdRun = true;
            }
            if (ws.equals(YELLOW) && bus.equals("")) {
                view.setBackgroundColor(yellow);
                thirdRun = true;
            }

            if (!thirdRun) {
                boolean go = false;
                if (bus.equals(RED)) {
                    view.setBackgroundColor(red);
                    go = true;
                }
                if (bus.equals(YELLOW)) {
                    view.setBackgroundColor(yellow);
                    go = true;
                }

                // White is set explicitly so a recycled row loses any earlier red or yellow.
                if (!go) {
                    view.setBackgroundColor(white);
                }
            }
        }
    }
}
