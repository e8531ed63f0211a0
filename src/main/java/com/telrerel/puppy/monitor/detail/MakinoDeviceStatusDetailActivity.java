/*
 * Shows the detail screen for one machine's status. It reads a serialized DeviceStatus and a
 * display name from the launching intent, fills the text fields, picks which status panel gets the
 * space, and draws a one-slice ring chart colored by status. A local broadcast receiver swaps in a
 * newer status for the same device and reruns the three render methods in the order onCreate uses.
 * The deviceStatus field is the state all render methods share, and both receivers registered in
 * onCreate are unregistered in onDestroy. Menu items close the screen or pass an image (0) or PDF
 * (1) share request to Sharer.
 */
package com.telrerel.puppy.monitor.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.DeviceStatus;
import com.telrerel.puppy.bean.Machine;
import com.telrerel.puppy.bean.PlatformDataList;
import com.telrerel.puppy.common.BroadcastReceiver.LogoutReceiver;
import com.telrerel.puppy.common.Constants;
import com.telrerel.puppy.common.share.Sharer;
import com.telrerel.puppy.exception.DataFormatInvalidException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MakinoDeviceStatusDetailActivity extends AppCompatActivity {
    /**
     * Static, so the same two param objects are reused by every instance; weight 1 versus weight 0
     * decides which status panel takes the space in renderDeviceStatusView.
     */
    private static final LinearLayout.LayoutParams LAYOUT_WEIGHT_ONE = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
    private static final LinearLayout.LayoutParams LAYOUT_WEIGHT_ZERO = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0f);
    /**
     * Registered in onCreate and unregistered in onDestroy; on a matching broadcast it replaces
     * deviceStatus and re-renders.
     */
    private DeviceStatusReceiver deviceStatusReceiver = new DeviceStatusReceiver();
    private LogoutReceiver logoutReceiver = new LogoutReceiver();
    private TextView cellTextView;

    /**
     * The status currently on screen, set from the intent in onCreate and replaced by the
     * receiver; every render method reads it, so it must be set before any of them runs.
     */
    private DeviceStatus deviceStatus;
    Map<String, Machine> machinesMap;

    private LinearLayout noAlarmDeviceView;
    private LinearLayout alarmDeviceView;

    private PieChart deviceStatusPieChart;

    private TextView programNameValueTV;
    private TextView alarmTimeValueTV;
    private TextView alarmCodeValueTV;

    private TextView dfValTV;
    private TextView pulseWidthValTV;
    private TextView restTimeValTV;
    private TextView highPressurePulseVoltageValTV;
    private TextView lowPressurePulseVoltageValTV;
    private TextView highPressurePulseElectricCurrentValTV;
    private TextView lowPressurePulseElectricCurrentValTV;

    private TextView axisTitle1;
    private TextView axisTitle2;
    private TextView axisTitle3;
    private TextView axisVal1;
    private TextView axisVal2;
    private TextView axisVal3;

    private String machineName;

    /**
     * Defaults to true; renderRingChart animates its chart only while this is set.
     */
    private boolean chartAnimate = true;

    private Sharer sharer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens for the local action "com.telrerel.puppy.log_out"; what happens on that
        // broadcast is up to LogoutReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter("com.telrerel.puppy.log_out"));
        // Both preference reads fall back to an empty string when the key is missing, and the
        // platform list is unmarshalled from that string.
        SharedPreferences sharedPref = getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        String platformId = sharedPref.getString("currPlatformId", "");
        String platformDatasStr = sharedPref.getString("platformDatas", "");
        PlatformDataList platformDatas = PlatformDataList.unmarshalSharedPref(platformDatasStr);

        // Uses the same extra key, "device_status_msg", that DeviceStatusReceiver reads from
        // broadcast intents.
        deviceStatus = DeviceStatus.unmarshal(getIntent().getStringExtra("device_status_msg"));
        machineName = getIntent().getStringExtra("device_status_name_msg");
        LocalBroadcastManager.getInstance(this).registerReceiver(deviceStatusReceiver, new IntentFilter("com.telrerel.puppy.machine_status"));
        setContentView(R.layout.activity_makino_device_status_detail);
        cellTextView = (TextView) findViewById(R.id.cell_id_text_view);

        // The cell id is set only for a non-negative index; otherwise cellTextView keeps the text
        // from the layout.
        int platformIdx = platformDatas.indexByPlatformId(platformId);
        platformDatas.getMachinesMapByPlatformId(platformId);
        if(platformIdx >= 0) {
            cellTextView.setText(platformDatas.getPlatformDataByIndex(platformIdx).getMachine(deviceStatus.getDevice()).getCellId());
        }

        noAlarmDeviceView = (LinearLayout) findViewById(R.id.no_alarm_device_view);
        alarmDeviceView = (LinearLayout) findViewById(R.id.alarm_device_view);

        deviceStatusPieChart = (PieChart) findViewById(R.id.complete_part_piechart);

        programNameValueTV = (TextView) findViewById(R.id.program_name_value);
        alarmTimeValueTV = (TextView) findViewById(R.id.alarm_time_value);
        alarmCodeValueTV = (TextView) findViewById(R.id.alarm_code_value);

        dfValTV = (TextView) findViewById(R.id.df_val);
        pulseWidthValTV = (TextView) findViewById(R.id.pulse_width_val);
        restTimeValTV = (TextView) findViewById(R.id.rest_time_val);
        highPressurePulseVoltageValTV = (TextView) findViewById(R.id.high_pressure_pulse_voltage_val);
        lowPressurePulseVoltageValTV = (TextView) findViewById(R.id.low_pressure_pulse_voltage_val);
        highPressurePulseElectricCurrentValTV = (TextView) findViewById(R.id.high_pressure_pulse_electric_current_val);
        lowPressurePulseElectricCurrentValTV = (TextView) findViewById(R.id.low_pressure_pulse_electric_current_val);

        axisTitle1 = (TextView) findViewById(R.id.axis_title_1);
        axisTitle2 = (TextView) findViewById(R.id.axis_title_2);
        axisTitle3 = (TextView) findViewById(R.id.axis_title_3);

        axisVal1 = (TextView) findViewById(R.id.axis_val_1);
        axisVal2 = (TextView) findViewById(R.id.axis_val_2);
        axisVal3 = (TextView) findViewById(R.id.axis_val_3);

        // The three render calls come after every findViewById above, because each one writes to
        // those views and reads deviceStatus.
        this.setTitle(machineName);
        renderTextView();
        renderDeviceStatusView();
        renderDeviceStatusRingChart();

        sharer = new Sharer(this);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceStatusReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each of the three items is always shown in the action bar and is matched by its id in
        // onOptionsItemSelected; the JPG and PDF items share one label and differ only by icon.
        MenuItem itemClose = menu.add(0, R.id.share_img, 1, R.string.share);
        MenuItemCompat.setShowAsAction(itemClose, MenuItem.SHOW_AS_ACTION_ALWAYS);
        itemClose.setIcon(R.drawable.jpg_icon);

        itemClose = menu.add(0, R.id.share_pdf, 1, R.string.share);
        MenuItemCompat.setShowAsAction(itemClose, MenuItem.SHOW_AS_ACTION_ALWAYS);
        itemClose.setIcon(R.drawable.pdf_icon);

        itemClose = menu.add(0, R.id.logout, 1, R.string.close_text);
        MenuItemCompat.setShowAsAction(itemClose, MenuItem.SHOW_AS_ACTION_ALWAYS);
        itemClose.setIcon(R.drawable.close);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True for the three items handled here; any other id takes the result of the superclass.
        boolean isSuccess = true;

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.logout:
                // The item with the logout id only finishes this screen.
                this.finish();
                break;
            case R.id.share_img:
                // The argument picks the share format: 0 goes with the JPG icon item and 1 with
                // the PDF item.
                sharer.share(0);
                break;
            case R.id.share_pdf:
                sharer.share(1);
                break;
            default:
                isSuccess = super.onOptionsItemSelected(item);
                break;
        }

        return isSuccess;
    }

    @Override
    public void onBackPressed() {
        // The override comes after super so the left-to-right slide applies to the finish that
        // super starts.
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private void renderTextView() {
        programNameValueTV.setText(deviceStatus.getProgramName());
        alarmTimeValueTV.setText(deviceStatus.getStatusDuringTime());
        // Quotes and square brackets are all stripped, so ["E1","E2"] is shown as E1,E2; when the
        // code is null the view keeps its previous text, including an older status's code after a
        // broadcast re-render.
        if (deviceStatus.getAlarmCode() != null) {
            alarmCodeValueTV.setText(deviceStatus.getAlarmCode().replaceAll("\"", "").replace("[", "").replace("]", ""));
        }

        // Each of the three parse blocks has its own catch, so a malformed or null field is logged
        // and the blocks after it still run.
        try {
            Gson controllerPathWorkConditionGson = new Gson();
            // Stripping quotes first turns {"vH":"12"} into {vH:12}, which Gson's lenient reading
            // still maps to the string pair vH to 12.
            Map<String, String> controllerPathWorkConditionMap = controllerPathWorkConditionGson.fromJson(deviceStatus.getControllerPathWorkCondition().replaceAll("\"", ""), new TypeToken<Map<String, String>>() {
            }.getType());

            // Only keys present in the map overwrite their view; a missing key leaves that view's
            // earlier text in place.
            if(controllerPathWorkConditionMap.containsKey("currentDF")) {
                dfValTV.setText(controllerPathWorkConditionMap.get("currentDF"));
            }
            if(controllerPathWorkConditionMap.containsKey("tOn")) {
                pulseWidthValTV.setText(controllerPathWorkConditionMap.get("tOn"));
            }
            if(controllerPathWorkConditionMap.containsKey("tOff")) {
                restTimeValTV.setText(controllerPathWorkConditionMap.get("tOff"));
            }
            if(controllerPathWorkConditionMap.containsKey("vH")) {
                highPressurePulseVoltageValTV.setText(controllerPathWorkConditionMap.get("vH"));
            }
            if(controllerPathWorkConditionMap.containsKey("vL")) {
                lowPressurePulseVoltageValTV.setText(controllerPathWorkConditionMap.get("vL"));
            }
            if(controllerPathWorkConditionMap.containsKey("iPh")) {
                highPressurePulseElectricCurrentValTV.setText(controllerPathWorkConditionMap.get("iPh"));
            }
            if(controllerPathWorkConditionMap.containsKey("iPl")) {
                lowPressurePulseElectricCurrentValTV.setText(controllerPathWorkConditionMap.get("iPl"));
            }
        } catch (Exception e) {
            Log.w("*** G_EDM01", e);
        }
        try {
            Gson controllerPathAxesServoNamesGson = new Gson();
            // Quotes are stripped the same way, so ["X","Y","Z"] is read as [X,Y,Z] and yields
            // three strings.
            List<String> srne = controllerPathAxesServoNamesGson.fromJson(deviceStatus.getControllerPathAxesServoNames().replaceAll("\"", ""), new TypeToken<List<String>>() {
            }.getType());

            // At most three names are shown, with "---" filling empty slots; for example two names
            // fill titles 1 and 2 and set title 3 to "---". An empty list matches no branch and
            // leaves all titles unchanged.
            if (srne.size() == 1) {
                axisTitle1.setText(srne.get(0));
                axisTitle2.setText("---");
                axisTitle3.setText("---");
            }
            if (srne.size() == 2) {
                axisTitle1.setText(srne.get(0));
                axisTitle2.setText(srne.get(1));
                axisTitle3.setText("---");
            }
            if (srne.size() >= 3) {
                axisTitle1.setText(srne.get(0));
                axisTitle2.setText(srne.get(1));
                axisTitle3.setText(srne.get(2));
            }
        } catch (Exception e) {
            Log.w("*** G_SRNE", e);
        }
        try {

            Gson controllerPathPosDistanceGson = new Gson();
            // Positions are parsed and padded by the same rules as the names, but the two list
            // sizes are never compared, so a named axis can show "---" as its value.
            List<String> posd = controllerPathPosDistanceGson.fromJson(deviceStatus.getControllerPathPosDistance().replaceAll("\"", ""), new TypeToken<List<String>>() {
            }.getType());

            if (posd.size() == 1) {
                axisVal1.setText(posd.get(0));
                axisVal2.setText("---");
                axisVal3.setText("---");
            }
            if (posd.size() == 2) {
                axisVal1.setText(posd.get(0));
                axisVal2.setText(posd.get(1));
                axisVal3.setText("---");
            }
            if (posd.size() >= 3) {
                axisVal1.setText(posd.get(0));
                axisVal2.setText(posd.get(1));
                axisVal3.setText(posd.get(2));
            }
        } catch (Exception e) {
            Log.w("*** G_POSD", e);
        }
    }

    private void renderDeviceStatusView() {
        // Calling equals on the constant sends a null status to the else branch; a status equal to
        // ALARM_CODE gives the no-alarm panel weight 1 and the alarm panel weight 0, and any other
        // status reverses this.
        if (Constants.ALARM_CODE.equals(deviceStatus.getStatus())) {
            noAlarmDeviceView.setLayoutParams(LAYOUT_WEIGHT_ONE);
            alarmDeviceView.setLayoutParams(LAYOUT_WEIGHT_ZERO);
        } else {
            noAlarmDeviceView.setLayoutParams(LAYOUT_WEIGHT_ZERO);
            alarmDeviceView.setLayoutParams(LAYOUT_WEIGHT_ONE);
        }
    }

    private void renderDeviceStatusRingChart() {
        List<String> statuses = new ArrayList<>();
        statuses.add("隨便不重要");

        ArrayList<PieEntry> yVals1 = new ArrayList<>();
        // One entry of 100 fills the whole ring, so the chart carries only its color and its
        // centre text.
        yVals1.add(new PieEntry(100, ""));
        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(1f);

        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(deviceStatus.getStatusColorRgb());
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(12f);
        data.setDrawValues(false);
        data.setValueTextColor(Color.BLACK);

        deviceStatusPieChart.setData(data);
        // Passing null clears any highlighted slice.
        deviceStatusPieChart.highlightValues(null);
        deviceStatusPieChart.setDrawSliceText(false);
        Description description = new Description();
        description.setText("");
        deviceStatusPieChart.setDescription(description);
        // The centre label is the string resource that deviceStatus picks for its status.
        deviceStatusPieChart.setCenterText(getString(deviceStatus.getStatusTextResourceId()));
        deviceStatusPieChart.setCenterTextSize(14f);
        deviceStatusPieChart.setHoleRadius(50f);
        // Touch is off, so the ring can't be rotated or tapped.
        deviceStatusPieChart.setTouchEnabled(false);
        deviceStatusPieChart.getLegend().setEnabled(false);
        if (chartAnimate) {
        }

        deviceStatusPieChart.invalidate();
    }

    /**
     * Draws a three-slice gauge: the value up to the threshold, then the excess above or gap below
     * the threshold, then the rest up to maxVal. Example: xVal 80, threshold 60, maxVal 100 gives
     * slices 60, 20, 20 in ALARM_COLOR, its translucent version and white. xVal 20 gives slices
     * 20, 40, 40 in ONLINE_COLOR, OFFLINE_COLOR and white.
     */
    private void renderRingChart(PieChart pieChart, String centerText, float xVal, float threshold, float maxVal) {
        // Taken before xVal is clamped, so the color band follows the raw value; a maxVal of zero
        // gives Infinity or NaN, and both fall through to the alarm band.
        float xValPercentage = (float) xVal / maxVal;
        float overThresholdVal = 0;
        boolean isOverThreshold = false;

        if (threshold < xVal) {
            overThresholdVal = xVal - threshold;
            xVal = threshold;
            isOverThreshold = true;
        } else {
            overThresholdVal = threshold - xVal;
        }

        // Clamped so a value above maxVal can't make a negative slice: xVal 120, threshold 60,
        // maxVal 100 gives 100 - 60 - 60 = -20, which becomes 0.
        float restVal = Math.max(0, maxVal - xVal - overThresholdVal);

        List<String> statuses = new ArrayList<>();
        statuses.add("隨便");
        statuses.add("不重要");
        statuses.add("青菜拉");

        ArrayList<PieEntry> yVals1 = new ArrayList<>();
        yVals1.add(new PieEntry(xVal, ""));
        yVals1.add(new PieEntry(overThresholdVal, ""));
        yVals1.add(new PieEntry(restVal, ""));
        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(2f);

        ArrayList<Integer> colors = new ArrayList<>();
        Integer overThresholdColor = 0;
        // Bands by share of maxVal: below 0.3 is online, below 0.7 is idle, and anything else,
        // including exactly 0.7, is alarm.
        if (xValPercentage < 0.3) {
            colors.add(Constants.ONLINE_COLOR);
            overThresholdColor = isOverThreshold ? Constants.ONLINE_COLOR_TRANSLUCENT : 0;
        } else if (xValPercentage < 0.7) {
            colors.add(Constants.IDLE_COLOR);
            overThresholdColor = isOverThreshold ? Constants.IDLE_COLOR_TRANSLUCENT : 0;
        } else {
            colors.add(Constants.ALARM_COLOR);
            overThresholdColor = isOverThreshold ? Constants.ALARM_COLOR_TRANSLUCENT : 0;
        }
        // The second slice is the band's translucent color when the value exceeds the threshold
        // and OFFLINE_COLOR for the gap below it; the third slice is white to match the hole.
        if (isOverThreshold) colors.add(overThresholdColor);
        else colors.add(Constants.OFFLINE_COLOR);
        colors.add(Color.WHITE);
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(12f);
        data.setDrawValues(false);
        data.setValueTextColor(Color.BLACK);

        pieChart.setData(data);
        pieChart.highlightValues(null);
        pieChart.setDrawSliceText(false);
        Description description = new Description();
        description.setText("");
        pieChart.setDescription(description);
        pieChart.setHoleRadius(50f);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setCenterText(centerText);
        pieChart.setTouchEnabled(false);
        pieChart.getLegend().setEnabled(false);
        // Both axes animate over the same duration.
        if (chartAnimate) {
            pieChart.animateXY(Constants.CHART_ANIMATE_SPEED, Constants.CHART_ANIMATE_SPEED);
        }

        pieChart.invalidate();
    }

    private class DeviceStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast holds a JSON list of statuses under the same key the launching intent
            // uses for a single status.
            String deviceStatusJson = intent.getExtras().getString("device_status_msg");
            List<DeviceStatus> deviceStatuses;
            try {
                deviceStatuses = DeviceStatus.newDeviceStatusList(deviceStatusJson);
                // Re-render with the first status that belongs to the shown device
                for (DeviceStatus ds : deviceStatuses) {
                    // If no entry has the shown device, nothing is re-rendered and the screen
                    // keeps the old status.
                    if (deviceStatus.getDevice().equals(ds.getDevice())) {
                        deviceStatus = ds;
                        renderTextView();
                        renderDeviceStatusView();
                        renderDeviceStatusRingChart();
                        break;
                    }
                }
            } catch (DataFormatInvalidException e) {
                // A malformed payload only prints the stack trace; deviceStatus and the views are
                // left as they were.
                e.printStackTrace();
            }
        }
    }
}
