/*
 * Shows the alarm details of one machine. onCreate reads the machine id, the header labels and a
 * JSON alarm list from the launching intent, fills the header views and binds the shared alarms
 * list to an AlarmAdapter. A local broadcast receiver is registered in onCreate and unregistered
 * in onDestroy. It parses each status broadcast, picks the entry whose device matches the stored
 * id, replaces deviceStatus with it and refills alarms in place so the same adapter redraws. init
 * must bind the views before initAlarms writes into them, and the adapter must exist before a
 * broadcast reaches renderAlarmList.
 */
package com.telrerel.puppy.monitor.detail.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.Alarm;
import com.telrerel.puppy.bean.DeviceStatus;
import com.telrerel.puppy.exception.DataFormatInvalidException;
import com.telrerel.puppy.list.AlarmAdapter;

import java.util.ArrayList;
import java.util.List;

public class AlarmListActivity extends AppCompatActivity {

    /**
     * Holds only the device id until the first matching broadcast replaces it with a full status;
     * the receiver matches incoming devices against this id.
     */
    private DeviceStatus deviceStatus;
    private TextView cellIdTv;
    private TextView machineNameTv;
    private TextView alarmNotifyDateValueTv;
    private TextView alarmNotifyTimeValueTv;
    private TextView alarmKeepingTimeValueTv;
    private ListView alarmList;
    private AlarmAdapter alarmAdapter;
    private DeviceStatusReceiver deviceStatusReceiver = new DeviceStatusReceiver();
    /**
     * Shared by the adapter and both render paths; it is cleared and refilled in place, never
     * reassigned, so the adapter always sees the current contents.
     */
    private List<Alarm> alarms = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_list);

        this.deviceStatus = new DeviceStatus();
        // Only the id is set here, and it stays the key the receiver compares against.
        deviceStatus.setDevice(getIntent().getExtras().getString("machineId"));

        init();
        initAlarms();

        // Registration comes after the views and adapter are set up, so a broadcast that arrives
        // at once finds them ready.
        LocalBroadcastManager.getInstance(AlarmListActivity.this).registerReceiver(deviceStatusReceiver,
                new IntentFilter("com.telrerel.puppy.machine_status"));
    }

    private void init() {
        cellIdTv = (TextView) this.findViewById(R.id.cell_id_text_view);
        machineNameTv = (TextView) this.findViewById(R.id.machine_name);
        alarmNotifyDateValueTv = (TextView) this.findViewById(R.id.alarm_notify_date_value);
        alarmNotifyTimeValueTv = (TextView) this.findViewById(R.id.alarm_notify_time_value);
        alarmKeepingTimeValueTv = (TextView) this.findViewById(R.id.alarm_keeping_time_value);
        alarmList = (ListView) this.findViewById(R.id.alarm_list);
        if (getIntent().getExtras() != null) {
            cellIdTv.setText(getIntent().getExtras().getString("cellText"));
            machineNameTv.setText(getIntent().getExtras().getString("machineName"));
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering drops this activity from the process-wide LocalBroadcastManager; without
        // it, later broadcasts would still call into a destroyed activity.
        LocalBroadcastManager.getInstance(AlarmListActivity.this).unregisterReceiver(deviceStatusReceiver);
        super.onDestroy();
    }

    private void initAlarms() {
        String alarmsStr = getIntent().getExtras().getString("alarms");
        // Gson returns null for a null string, and the null and size check below covers that case.
        List<Alarm> temps = new Gson().fromJson(alarmsStr, new TypeToken<List<Alarm>>(){}.getType());
        // The adapter holds the alarms list from the start, so live updates show even when the
        // intent carried none.
        alarmAdapter = new AlarmAdapter(alarms, (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE), this);
        alarmList.setAdapter(alarmAdapter);
        if (temps != null && temps.size() > 0) {
            alarms.addAll(temps);
            String timestamp = alarms.get(0).getAlarmTime();
            // The length check guards both substrings: characters 0 to 9 become the date and 11 to
            // 18 the time, skipping index 10 as the separator, so a 19-character stamp splits
            // exactly into these two parts.
            if (timestamp != null && timestamp.length() >= 19) {
                alarmNotifyDateValueTv.setText(timestamp.substring(0, 10));
                alarmNotifyTimeValueTv.setText(timestamp.substring(11, 19));
            }
            if (getIntent().getExtras() != null) {
                String statusDuringTime = getIntent().getExtras().getString("statusDuringTime");
                // A stamp containing "---" shows "---" as the keeping time instead of the intent's
                // duration; when there are no extras, the keeping time is left untouched.
                if (timestamp != null && timestamp.contains("---")) {
                    alarmKeepingTimeValueTv.setText("---");
                } else {
                    alarmKeepingTimeValueTv.setText(statusDuringTime);
                }
            }
        }
    }

    private void renderTextView() {
        // Cleared first so the list mirrors only the latest status; if that status has no alarms,
        // the list empties but the header texts keep their earlier values.
        alarms.clear();
        alarms.addAll(deviceStatus.getAlarmCodeDetailJsonStr());
        if (alarms.size() > 0) {
            String timestamp = alarms.get(0).getAlarmTime();
            if (timestamp != null && timestamp.length() >= 19) {
                alarmNotifyDateValueTv.setText(timestamp.substring(0, 10));
                alarmNotifyTimeValueTv.setText(timestamp.substring(11, 19));
            }
            if (timestamp != null && timestamp.contains("---")) {
                alarmKeepingTimeValueTv.setText("---");
            } else {
                // Here the duration comes from the broadcast status, not from the intent as in
                // initAlarms.
                alarmKeepingTimeValueTv.setText(deviceStatus.getStatusDuringTime());
            }
        }
    }

    private void renderAlarmList() {
        // Guards against a call made before initAlarms has created the adapter.
        if (alarmAdapter != null && alarmList != null) {
            alarmAdapter.notifyDataSetChanged();
        }
    }

    private class DeviceStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The payload can carry the statuses of many devices in one JSON string.
            String deviceStatusJson = intent.getExtras().getString("device_status_msg");
            try {
                List<DeviceStatus> deviceStatuses = DeviceStatus.newDeviceStatusList(deviceStatusJson);
                for (DeviceStatus ds : deviceStatuses) {
                    // Only the first matching entry is used, since the loop breaks after rendering
                    // it; a parse failure is only logged and leaves the screen unchanged.
                    if (AlarmListActivity.this.deviceStatus.getDevice().equals(ds.getDevice())) {
                        AlarmListActivity.this.deviceStatus = ds;
                        renderTextView();
                        renderAlarmList();
                        break;
                    }
                }
            } catch (DataFormatInvalidException e) {
                e.printStackTrace();
            }
        }
    }
}
