/*
 * List row that renders one machine's status: its name, OEE text, how long the current status has
 * lasted, and a status light image. The caller supplies an inflater and possibly a recycled view.
 * getView rewrites every field on each call, so a reused row never keeps text, image or colour
 * from the item it showed before.
 */
package com.telrerel.puppy.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrerel.puppy.MachineBrand;
import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.DeviceStatus;
import com.telrerel.puppy.common.Constants;

public class DeviceStatusItem implements Item {

    private DeviceStatus deviceStatus;
    private String machineName;
    private Context context;
    /**
     * Decides whether the row adds a second OEE figure.
     */
    private MachineBrand machineBrand;

    public DeviceStatusItem(DeviceStatus deviceStatus, String machineName, Context context, MachineBrand machineBrand) {
        this.deviceStatus = deviceStatus;
        this.machineName = machineName;
        // Used only to look up the label strings.
        this.context = context;
        this.machineBrand = machineBrand;
    }

    public DeviceStatus getDeviceStatus() {
        return deviceStatus;
    }

    public String getMachineName() {
        return machineName;
    }

    @Override
    public int getViewType() {
        return ItemListArrayAdapter.RowType.LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {

        View view;
        if (convertView == null) {
            view = (View) inflater.inflate(R.layout.list_item_machine_status, null);
        } else {
            view = convertView;
        }

        // 設定 機台名稱
        TextView tvDeviceName = (TextView)view.findViewById(R.id.deviceName);
        tvDeviceName.setText(machineName);

        // 設定 OEE
        TextView tvOee = (TextView)view.findViewById(R.id.oee);
        String oeeMsg = context.getString(R.string.general_oee) + ": " + deviceStatus.getGeneralOeeString();   // 一般 OEE
        // OEE: 一般 OEE | 耗電 OEE
        if (machineBrand.equals(MachineBrand.FANUC_CNC_FOCAS)) {
            oeeMsg += " | " + context.getString(R.string.effect_oee) + ": " + deviceStatus.getEffectOeeString();   // 耗電 OEE，只在 FOCAS 出現
        }

        tvOee.setText(oeeMsg);

        // 設定 狀態持續時間
        TextView tvStatusDuringTime = (TextView) view.findViewById(R.id.statusDuringTime);
        tvStatusDuringTime.setText(context.getString(R.string.status_during_time) + " " + deviceStatus.getStatusDuringTime());

        // 設定 背景圖片，與持續時間的字體顏色
        ImageView iv = (ImageView) view.findViewById(R.id.deviceIcon);
        // Checked in order online, idle, alarm; a status matching none of the three codes is drawn
        // as offline. Each branch sets both the light and the duration colour, which keeps
        // recycled rows consistent.
        if (Constants.ONLINE_CODE.equals(deviceStatus.getStatus())) {    // online
            iv.setImageResource(R.drawable.online_light);
            tvStatusDuringTime.setTextColor(Constants.ONLINE_COLOR);
        } else if (Constants.IDLE_CODE.equals(deviceStatus.getStatus())) {     // idle
            iv.setImageResource(R.drawable.idle_light);
            tvStatusDuringTime.setTextColor(Constants.IDLE_COLOR);
        } else if (Constants.ALARM_CODE.equals(deviceStatus.getStatus())) {     // alarm
            iv.setImageResource(R.drawable.alarm_light);
            tvStatusDuringTime.setTextColor(Constants.ALARM_COLOR);
        } else {    // offline
            iv.setImageResource(R.drawable.offline_light);
            tvStatusDuringTime.setTextColor(Constants.OFFLINE_COLOR);
        }

        return view;
    }
}
