/*
 * Shows a live status screen for one machine. onCreate reads the saved platform data and the
 * status JSON passed in the intent, binds the views, then runs three render steps. renderTextView
 * fills the text fields, renderDeviceStatusView decides which of two panels gets the free space,
 * and renderDeviceStatusRingChart draws a single-slice ring. All three read the shared
 * deviceStatus field, so it and the view references must be set before any render runs. A local
 * broadcast receiver swaps in a newer status for the same device and reruns the same three steps.
 * The menu offers image or PDF sharing through Sharer, plus a close item.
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
import com.telrerel.puppy.MachineBrand;
import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.DeviceStatus;
import com.telrerel.puppy.bean.Machine;
import com.telrerel.puppy.bean.PlatformDataList;
import com.telrerel.puppy.common.BroadcastReceiver.LogoutReceiver;
import com.telrerel.puppy.common.Constants;
import com.telrerel.puppy.common.share.Sharer;
import com.telrerel.puppy.exception.DataFormatInvalidException;

import java.util.ArrayList;
import java.util.Map;

public class EdmDeviceStatusDetailActivity extends AppCompatActivity {
    /**
     * Registered in onCreate and unregistered in onDestroy, so status updates reach this screen
     * only while the activity exists.
     */
    private DeviceStatusReceiver deviceStatusReceiver = new DeviceStatusReceiver();
    private TextView cellTextView;
    private String machineName;
    private MachineBrand machineBrand;
    /**
     * Read by every render method and replaced by DeviceStatusReceiver. Its device id is also the
     * key used to pick the matching entry out of each broadcast.
     */
    private DeviceStatus deviceStatus;
    private PieChart deviceStatusPieChart;
    Map<String,Machine> machinesMap;
    private TextView programNameValueTV ;
    private TextView feedRateValueTV ;
    private TextView alarmTimeValueTV ;
    private TextView alarmCodeValueTV ;
    private TextView onlinePercentage2ValTV ;
    private TextView processingTimeValTV ;
    private LinearLayout noAlarmDeviceView;
    private LinearLayout alarmDeviceView;

    private TextView mainPowerVoltageValTV ;
    private TextView serverSpeedValTV ;
    private TextView electricCurrentCrestValTV ;
    private TextView param1TitleTV;
    private TextView param2TitleTV;
    private TextView param3TitleTV;

    /**
     * Both params are static, so the same two objects are handed to whichever panel views
     * renderDeviceStatusView chooses. The only difference between them is the layout weight, 0 or
     * 1.
     */
    private static final LinearLayout.LayoutParams LAYOUT_WEIGHT_ZERO =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,0);
    private static final LinearLayout.LayoutParams LAYOUT_WEIGHT_ONE =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,1);
    private LogoutReceiver logoutReceiver = new LogoutReceiver();
    /**
     * Checked by both chart renderers and never changed in the code shown, so it stays true.
     */
    private boolean chartAnimate = true;

    private Sharer sharer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(logoutReceiver, new IntentFilter(
                        "com.telrerel.puppy.log_out"));
        SharedPreferences sharedPref = getSharedPreferences(
                "sharedPrefKey", MODE_PRIVATE);
        // An empty default is used when nothing is stored. If the platform lookup below then
        // returns a negative index, the cell text keeps whatever the layout gives it.
        String platformId = sharedPref.getString("currPlatformId", "");

        PlatformDataList platformDataList = PlatformDataList
                .unmarshalSharedPref(sharedPref.getString("platformDatas",
                        ""));
        // Must be parsed before the cell lookup and the renders, because both read it.
        deviceStatus = DeviceStatus.unmarshal(getIntent().getStringExtra("device_status_msg"));
        machineName = getIntent().getStringExtra("device_status_name_msg");
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(deviceStatusReceiver,
                        new IntentFilter("com.telrerel.puppy.machine_status"));

        setContentView(R.layout.activity_edm_device_status_detail);

        cellTextView = (TextView) findViewById(R.id.cell_id_text_view);
        int platformIdx = platformDataList.indexByPlatformId(platformId);
        platformDataList.getMachinesMapByPlatformId(platformId);
        // The cell id is shown only when the current platform is found. The chained call expects
        // that platform to hold a machine for this status's device.
        if (platformIdx >= 0) {
            cellTextView.setText(platformDataList.getPlatformDataByIndex(
                    platformIdx).getMachine(deviceStatus.getDevice())
                    .getCellId());
        }

        //noAlarmDeviceView,alarmDeviceView
        this.noAlarmDeviceView = (LinearLayout)findViewById(R.id.no_alarm_device_view);
        this.alarmDeviceView = (LinearLayout)findViewById(R.id.alarm_device_view);
        //deviceStatus
        this.deviceStatusPieChart = (PieChart) findViewById(R.id.complete_part_piechart);
        //CurrentProgram
        this.programNameValueTV = (TextView)findViewById(R.id.program_name_value);
        this.feedRateValueTV = (TextView)findViewById(R.id.feed_rate_value);
        this.alarmTimeValueTV = (TextView)findViewById(R.id.alarm_time_value);
        this.alarmCodeValueTV = (TextView)findViewById(R.id.alarm_code_value);
        this.onlinePercentage2ValTV = (TextView)findViewById(R.id.online_percentage2_val);
        this.processingTimeValTV = (TextView)findViewById(R.id.processing_time_val);

        this.mainPowerVoltageValTV = (TextView)findViewById(R.id.main_power_voltage_val);
        this.serverSpeedValTV = (TextView)findViewById(R.id.server_speed_val);
        this.electricCurrentCrestValTV = (TextView)findViewById(R.id.electric_current_crest_val);

        this.param1TitleTV = (TextView)findViewById(R.id.param1);
        this.param2TitleTV = (TextView)findViewById(R.id.param2);
        this.param3TitleTV = (TextView)findViewById(R.id.param3);

        // renderTextView compares this brand with SODICK_EDM_MC to choose which three condition
        // keys to show. A missing extra leaves it null, so that comparison throws inside the try
        // and is logged, and the three parameter rows keep their layout text.
        this.machineBrand = (MachineBrand) getIntent().getSerializableExtra("device_status_brand_msg");

        // Order matters: the views and the brand must already be set before these three renders
        // read deviceStatus.
        this.setTitle(machineName);
        renderTextView();
        renderDeviceStatusView();
        renderDeviceStatusRingChart();

        // Used by the share menu items.
        sharer = new Sharer(this);

    }

    @Override
    protected void onDestroy() {
        // Both receivers are removed before super.onDestroy, so no broadcast re-renders views of a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                deviceStatusReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                logoutReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // All three items have order 1 and are always shown as actions. onOptionsItemSelected
        // tells them apart only by their ids.
        MenuItem itemClose = menu.add(Menu.NONE, R.id.share_img, 1, R.string.share);
        MenuItemCompat.setShowAsAction(itemClose, MenuItem.SHOW_AS_ACTION_ALWAYS);
        itemClose.setIcon(R.drawable.jpg_icon);

        itemClose = menu.add(Menu.NONE, R.id.share_pdf, 1, R.string.share);
        MenuItemCompat.setShowAsAction(itemClose, MenuItem.SHOW_AS_ACTION_ALWAYS);
        itemClose.setIcon(R.drawable.pdf_icon);

        itemClose = menu.add(Menu.NONE, R.id.logout, 1, R.string.close_text);
        MenuItemCompat.setShowAsAction(itemClose, MenuItem.SHOW_AS_ACTION_ALWAYS);
        itemClose.setIcon(R.drawable.close);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        // The logout id only finishes this activity. Argument 0 goes with the item that has the
        // jpg icon, and 1 with the item that has the pdf icon.
        if (id == R.id.logout) {
            finish();
        } else if (id == R.id.share_img) {
            sharer.share(0);
        } else if (id == R.id.share_pdf) {
            sharer.share(1);
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set right after super.onBackPressed, so the closing transition slides in from the left
        // and out to the right.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }



    private void renderTextView(){
        //CurrentProgram
        programNameValueTV.setText(deviceStatus.getProgramName());
        // NO_DATA_CODE is shown as "---". Otherwise the feed rate appears on the first line and
        // its unit on a second line, e.g. value "120" and unit "u" display as "120" above "u".
        if (!deviceStatus.getControllerPathFeedrateActual().equals(Constants.NO_DATA_CODE))
            feedRateValueTV.setText(deviceStatus.getControllerPathFeedrateActual()+"\n"+deviceStatus.getControllerPathFeedrateUnit());
        else
            feedRateValueTV.setText("---");

        // Shown as received, with no no-data check.
        alarmTimeValueTV.setText(deviceStatus.getStatusDuringTime());

        // Quotes and square brackets are stripped, so a JSON array like ["E1","E2"] displays as
        // E1,E2. A null code leaves the previous text in place, which includes text from an
        // earlier update.
        if (deviceStatus.getAlarmCode()!=null){
            alarmCodeValueTV.setText(deviceStatus.getAlarmCode().replaceAll("\"", "").replace("[", "").replace("]", ""));
        }

        //details
        //onlinePercentage2ValTV,processingTimeValTV
        if (!deviceStatus.getControllerPathWorkRateComplete().equals(Constants.NO_DATA_CODE))
            onlinePercentage2ValTV.setText(deviceStatus.getControllerPathWorkRateComplete()+"%");
        else
            onlinePercentage2ValTV.setText("---");
        // Shown as received. The work-rate value above, by contrast, gets "%" appended, or "---"
        // when it equals NO_DATA_CODE.
        processingTimeValTV.setText(deviceStatus.getControllerTimeCycle());




        // All double quotes are removed before parsing, so {"V":"5","SF":"2"} becomes {V:5,SF:2}.
        // Gson's lenient fromJson reads that as the map V→"5", SF→"2". Any failure, such as a null
        // condition string, a null brand or unparsable text, jumps to the catch and skips the
        // remaining rows.
        try {
            //mainPowerVoltageValTV,serverSpeedValTV,electricCurrentCrestValTV

            Map<String, String> controllerPathWorkConditionMap = new Gson().fromJson(deviceStatus.getControllerPathWorkCondition().replaceAll("\"",""), new TypeToken<Map<String, String>>() {
            }.getType());
            //V,SF,IP
            if (machineBrand.equals(MachineBrand.SODICK_EDM_MC)){
                // Each row's title and value are set only when its key is present. An absent key
                // leaves that row showing its earlier title and value, even after a live update.
                if (controllerPathWorkConditionMap.containsKey("V")) {
                    param1TitleTV.setText(getString(R.string.main_power_voltage));
                    mainPowerVoltageValTV.setText(controllerPathWorkConditionMap.get("V"));
                }
                if (controllerPathWorkConditionMap.containsKey("SF")) {
                    param2TitleTV.setText(getString(R.string.server_speed));
                    serverSpeedValTV.setText(controllerPathWorkConditionMap.get("SF"));
                }
                if (controllerPathWorkConditionMap.containsKey("IP")) {
                    param3TitleTV.setText(getString(R.string.electric_current_crest));
                    electricCurrentCrestValTV.setText(controllerPathWorkConditionMap.get("IP"));
                }
            }else {
                //OV(open circuit voltage),SV(server voltage),WF(wire feed speed)
                if (controllerPathWorkConditionMap.containsKey("OV")) {
                    // Brands other than SODICK_EDM_MC reuse the same three value views but give
                    // them different titles and keys: OV, SV and WF instead of V, SF and IP.
                    param1TitleTV.setText(getString(R.string.open_circuit_voltage));
                    mainPowerVoltageValTV.setText(controllerPathWorkConditionMap.get("OV"));
                }
                if (controllerPathWorkConditionMap.containsKey("SV")) {
                    param2TitleTV.setText(getString(R.string.server_voltage));
                    serverSpeedValTV.setText(controllerPathWorkConditionMap.get("SV"));
                }
                if (controllerPathWorkConditionMap.containsKey("WF")) {
                    param3TitleTV.setText(getString(R.string.wire_feed_speed));
                    electricCurrentCrestValTV.setText(controllerPathWorkConditionMap.get("WF"));
                }
            }

        } catch (Exception ex){
            // Only logged. The fields set before the exception keep their new values.
            Log.w("*** G_EDM01", ex);
        }


    }

    private void renderDeviceStatusView(){
        // When the status equals ALARM_CODE, noAlarmDeviceView gets weight 1 and alarmDeviceView
        // gets weight 0. Any other status, including null, swaps the weights.
        if (Constants.ALARM_CODE.equals(deviceStatus.getStatus())){
            this.noAlarmDeviceView.setLayoutParams(LAYOUT_WEIGHT_ONE);

            this.alarmDeviceView.setLayoutParams(LAYOUT_WEIGHT_ZERO);
        }else {
            this.noAlarmDeviceView.setLayoutParams(LAYOUT_WEIGHT_ZERO);

            this.alarmDeviceView.setLayoutParams(LAYOUT_WEIGHT_ONE);
        }
    }

    /**
     * A single slice of value 100 fills the whole ring with the status colour. The status text
     * sits in a hole of radius 50, and the chart has no labels, legend or touch.
     */
    private void renderDeviceStatusRingChart() {
        ArrayList<String> xVals = new ArrayList<String>();
        xVals.add("隨便不重要");
        // a single full slice coloured by the device status
        ArrayList<PieEntry> yVals1 = new ArrayList<PieEntry>();
        yVals1.add(new PieEntry(100,""));


        PieDataSet set1 = new PieDataSet(yVals1, "");
        set1.setSliceSpace(1);
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(deviceStatus.getStatusColorRgb());
        set1.setColors(colors);

        PieData data = new PieData(set1);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(12f);
        data.setDrawValues(false);
        data.setValueTextColor(Color.BLACK);
        deviceStatusPieChart.setData(data);
        deviceStatusPieChart.highlightValues(null);
        deviceStatusPieChart.setDrawSliceText(false);
        Description description = new Description();
        description.setText("");
        deviceStatusPieChart.setDescription(description);
        deviceStatusPieChart.setCenterText(getString(deviceStatus.getStatusTextResourceId()));
        deviceStatusPieChart.setCenterTextSize(14f);
        deviceStatusPieChart.setHoleRadius(50f);
        deviceStatusPieChart.setTouchEnabled(false);
        deviceStatusPieChart.getLegend().setEnabled(false);
        if (chartAnimate) {

        }
        // Forces a redraw, which matters when the receiver replaces the data on a chart that is
        // already shown.
        deviceStatusPieChart.invalidate();
    }


    /**
     * Splits maxVal into three slices: x up to the threshold, yVal as the gap between the value
     * and the threshold, and zVal as the rest. Example: xVal 40, threshold 60, maxVal 100 gives
     * slices 40, 20 and 40. The ratio 0.4 picks IDLE_COLOR, and the second slice is OFFLINE_COLOR.
     * With xVal 80, the result is 60, 20 and 20, a ratio of 0.8, and ALARM_COLOR followed by its
     * translucent variant.
     */
    private void renderRingChart(PieChart pieChart, String centerText, float xVal, float threshold, float maxVal) {

        float xValPercentage = xVal/maxVal;
        float yVal;
        Integer overThresholdColor = 0;
        float x;
        boolean over;

        // At exactly the threshold, not over holds: x equals xVal and yVal is 0.
        if (threshold < xVal) {
            over = true;
            x = threshold;
            yVal = xVal - threshold;
        }
        else {
            over = false;
            x = xVal;
            yVal = threshold - xVal;
        }

        // Clamped at 0 when the first two slices already exceed maxVal. For example, xVal 50,
        // threshold 120 and maxVal 100 give 50, 70 and 0.
        float zVal = Math.max(0, maxVal-x-yVal);

        ArrayList<String> xVals = new ArrayList<String>();
        xVals.add("隨便");
        xVals.add("不重要");
        xVals.add("青菜拉");

        ArrayList<PieEntry> yVals = new ArrayList<PieEntry>();
        yVals.add(new PieEntry(x,""));
        yVals.add(new PieEntry(yVal,""));
        yVals.add(new PieEntry(zVal,""));

        PieDataSet set1 = new PieDataSet(yVals, "");
        set1.setSliceSpace(2);
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // Bands are below 0.3, below 0.7, and everything else. A maxVal of 0 makes the ratio
        // Infinity or NaN, both of which fail the first two tests and fall into the alarm colour.
        if (xValPercentage < 0.3) {
            colors.add(Constants.ONLINE_COLOR);
            if (over) overThresholdColor = Constants.ONLINE_COLOR_TRANSLUCENT;
        }
        else if (xValPercentage < 0.7) {
            colors.add(Constants.IDLE_COLOR);
            if (over) overThresholdColor = Constants.IDLE_COLOR_TRANSLUCENT;
        }
        else {
            colors.add(Constants.ALARM_COLOR);
            if (over) overThresholdColor = Constants.ALARM_COLOR_TRANSLUCENT;
        }

        // The second slice shows the excess in a translucent form of the band colour when over the
        // threshold. Otherwise it shows the remaining room up to the threshold in OFFLINE_COLOR.
        // The third slice is always white.
        if (over) colors.add(overThresholdColor);
        else colors.add(Constants.OFFLINE_COLOR);
        colors.add(Color.WHITE);
        set1.setColors(colors);

        PieData data = new PieData(set1);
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
        // Animation runs only in this renderer. The status ring above never calls an animate
        // method.
        if (chartAnimate) {
            pieChart.animateXY(Constants.CHART_ANIMATE_SPEED, Constants.CHART_ANIMATE_SPEED);
        }
        pieChart.invalidate();
    }



    /**
     * Runs each time a machine_status broadcast arrives while the activity is registered.
     */
    private class DeviceStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String deviceStatusJson = intent.getExtras().getString("device_status_msg");
            try {
                // The broadcast may carry a list of many devices. Only the first entry whose
                // device id matches the current status replaces it and triggers a re-render. If
                // nothing matches, or parsing throws DataFormatInvalidException, the screen is
                // left unchanged.
                for (DeviceStatus ds : DeviceStatus.newDeviceStatusList(deviceStatusJson)) {
                    if (deviceStatus.getDevice().equals(ds.getDevice())) {
                        deviceStatus = ds;
                        renderTextView();
                        renderDeviceStatusView();
                        renderDeviceStatusRingChart();
                        break;
                    }
                }
            } catch (DataFormatInvalidException e) {
                e.printStackTrace();
            }
        }
    }
}
