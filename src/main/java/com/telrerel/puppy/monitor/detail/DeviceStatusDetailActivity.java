/*
 * Shows one machine's live status screen: text fields, a one-colour status ring, two threshold
 * rings for spindle speed and feed rate, and a two-bar OEE chart. onCreate reads the current
 * platform id and platform list from shared preferences to find the machine's cell id, decodes the
 * first DeviceStatus from the launching intent, binds every view and renders once. A local
 * broadcast receiver then swaps the shared deviceStatus field for the matching device's newer
 * entry and reruns the same render sequence. The chartAnimate flag limits animation to the first
 * pass, and the menu shares the screen as an image or PDF or closes it.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.gson.Gson;
import com.telrerel.puppy.MachineBrand;
import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.Alarm;
import com.telrerel.puppy.bean.DeviceStatus;
import com.telrerel.puppy.bean.Machine;
import com.telrerel.puppy.bean.PlatformDataList;
import com.telrerel.puppy.common.BroadcastReceiver.LogoutReceiver;
import com.telrerel.puppy.common.Constants;
import com.telrerel.puppy.common.share.Sharer;
import com.telrerel.puppy.exception.DataFormatInvalidException;
import com.telrerel.puppy.monitor.detail.alarm.AlarmListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceStatusDetailActivity extends AppCompatActivity {

    /**
     * Shared static parameters that renderDeviceStatusView swaps between the alarm and no-alarm
     * views; both use MATCH_PARENT and differ only in weight, and this class never mutates them.
     */
    private static final LinearLayout.LayoutParams LAYOUT_WEIGHT_ONE = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);//layout weight is 1
    private static final LinearLayout.LayoutParams LAYOUT_WEIGHT_ZERO = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0);//layout weight is 0

    private TextView alarmCodeValueTV;
    private TextView cutTimeValueTV;
    private TextView operationTimeValueTV;
    private TextView alarmTimeValueTV;
    private TextView programNameValueTV;
    private TextView partcountValueTV;
    private TextView meanSinglePartTimeValueTV;
    private TextView minSinglePartTimeValueTV;
    private TextView maxSinglePartTimeValueTV;
    private TextView powerTimeValueTV;
    private TextView partIdTV;
    private LinearLayout noAlarmDeviceView;
    private LinearLayout alarmDeviceView;
    private PieChart deviceStatusPieChart;
    private PieChart mainAxisSpeedPieChart;
    private PieChart feedRatePieChart;
    private BarChart timeBarChart;
    /**
     * Both receivers are registered on the local broadcast manager in onCreate and unregistered in
     * onDestroy, so they live exactly as long as the activity.
     */
    private DeviceStatusReceiver deviceStatusReceiver = new DeviceStatusReceiver();
    private LogoutReceiver logoutReceiver = new LogoutReceiver();
    /**
     * The snapshot every render method reads; the receiver replaces it wholesale, and its device
     * id is the key used to pick this machine out of each broadcast list.
     */
    private DeviceStatus deviceStatus;
    private String machineName;
    private Sharer sharer;
    private String cellText;
    private TextView cellTextView;
    private MachineBrand machineBrand;
    private ImageView deviceIconIV;
    Map<String, Machine> machinesMap;
    /**
     * Starts true and is cleared only at the end of renderTimeBarChart, which runs last in each
     * render sequence, so every chart animates in the first pass and later broadcast updates
     * redraw without animation.
     */
    private boolean chartAnimate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter("com.telrerel.puppy.log_out"));
        SharedPreferences sharedPref = getSharedPreferences("sharedPrefKey", MODE_PRIVATE);
        // Missing preferences fall back to empty strings rather than null, so the lookups below
        // still receive a String.
        String platformId = sharedPref.getString("currPlatformId", "");
        PlatformDataList platformDataList = PlatformDataList.unmarshalSharedPref(sharedPref.getString("platformDatas", ""));
        // Render methods and the receiver dereference deviceStatus without a null check, so the
        // launching intent must carry this extra in a form unmarshal accepts.
        deviceStatus = DeviceStatus.unmarshal(getIntent().getStringExtra("device_status_msg"));
        machineName = getIntent().getStringExtra("device_status_name_msg");

        LocalBroadcastManager.getInstance(this).registerReceiver(deviceStatusReceiver, new IntentFilter("com.telrerel.puppy.machine_status"));
        setContentView(R.layout.activity_machine_status_detail);
        cellTextView = (TextView) findViewById(R.id.cell_id_text_view);
        // Only a non-negative index is treated as found; otherwise the cell label keeps its layout
        // text and cellText stays null, which is later passed as-is to the alarm list.
        int platformIdx = platformDataList.indexByPlatformId(platformId);
        platformDataList.getMachinesMapByPlatformId(platformId);
        if (platformIdx >= 0) {
            // The machine returned for this device id is dereferenced directly, so the platform
            // entry is expected to contain the device shown.
            cellText = platformDataList.getPlatformDataByIndex(platformIdx).getMachine(deviceStatus.getDevice()).getCellId();
            cellTextView.setText(cellText);
        }
        noAlarmDeviceView = (LinearLayout) findViewById(R.id.no_alarm_device_view);
        alarmDeviceView = (LinearLayout) findViewById(R.id.alarm_device_view);
        deviceStatusPieChart = (PieChart) findViewById(R.id.complete_part_piechart);
        mainAxisSpeedPieChart = (PieChart) findViewById(R.id.main_axis_speed_piechart);
        feedRatePieChart = (PieChart) findViewById(R.id.feed_rate_piechart);
        timeBarChart = (BarChart) findViewById(R.id.time_bar_chart);
        programNameValueTV = (TextView) findViewById(R.id.program_name_value);
        partcountValueTV = (TextView) findViewById(R.id.partcount_value);
        powerTimeValueTV = (TextView) findViewById(R.id.power_time_value);
        cutTimeValueTV = (TextView) findViewById(R.id.cut_time_value);
        operationTimeValueTV = (TextView) findViewById(R.id.operation_time_value);
        alarmTimeValueTV = (TextView) findViewById(R.id.alarm_time_value);
        alarmCodeValueTV = (TextView) findViewById(R.id.alarm_code_value);
        meanSinglePartTimeValueTV = (TextView) findViewById(R.id.mean_single_work_time);
        maxSinglePartTimeValueTV = (TextView) findViewById(R.id.max_single_work_time);
        minSinglePartTimeValueTV = (TextView) findViewById(R.id.min_single_work_time);
        partIdTV = (TextView) findViewById(R.id.part_id_value);
        deviceIconIV = (ImageView) findViewById(R.id.deviceIcon1);
        // Only the MAKINO_CNC_FOCAS brand swaps the icon; a null or any other brand leaves the
        // icon set by the layout.
        machineBrand = (MachineBrand) getIntent().getSerializableExtra("device_status_brand_msg");
        if (machineBrand != null && machineBrand.equals(MachineBrand.MAKINO_CNC_FOCAS)) {
            deviceIconIV.setImageDrawable(getResources().getDrawable(R.drawable.makino_focas));
        }
        setTitle(machineName);
        // Same order as in the receiver; renderTimeBarChart must stay last because it clears
        // chartAnimate, which the earlier chart methods still read.
        renderTextView();
        renderDeviceStatusView();
        renderDeviceStatusRingChart();
        renderMainAxisSpeedRingChart();
        renderFeedRateRingChart();
        renderTimeBarChart();
        // Created after rendering; the menu handlers below are its only users here.
        sharer = new Sharer(this);
        alarmDetail();
    }

    /**
     * The listener reads deviceStatus at click time, not at registration, so after a broadcast it
     * sends the newest alarms. Alarms go as the Gson JSON of the list, with cell text, device id,
     * machine name and status duration; a null or empty list makes the click do nothing.
     */
    private void alarmDetail() {
        alarmDeviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (deviceStatus.getAlarmCodeDetailJsonStr() != null && deviceStatus.getAlarmCodeDetailJsonStr().size() > 0) {
                    Intent intent = new Intent(DeviceStatusDetailActivity.this, AlarmListActivity.class);
                    intent.putExtra("alarms", new Gson().toJson(deviceStatus.getAlarmCodeDetailJsonStr()));
                    intent.putExtra("cellText", cellText);
                    intent.putExtra("machineId", deviceStatus.getDevice());
                    intent.putExtra("machineName", machineName);
                    intent.putExtra("statusDuringTime",deviceStatus.getStatusDuringTime());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Mirrors both registrations in onCreate so no receiver outlives the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceStatusReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // All three items share order 1 and always show as actions; the image and PDF items both
        // use the share label and differ only by icon, and the variable is reused for each.
        MenuItem itemClose = menu.add(Menu.NONE, R.id.share_img, 1, R.string.share);
        MenuItemCompat.setShowAsAction(itemClose, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        itemClose.setIcon(R.drawable.jpg_icon);
        itemClose = menu.add(Menu.NONE, R.id.share_pdf, 1, R.string.share);
        MenuItemCompat.setShowAsAction(itemClose, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        itemClose.setIcon(R.drawable.pdf_icon);
        itemClose = menu.add(Menu.NONE, R.id.logout, 1, R.string.close_text);
        MenuItemCompat.setShowAsAction(itemClose, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        itemClose.setIcon(R.drawable.close);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The logout item only finishes this screen; the share items call the sharer with 0 for
        // the image item and 1 for the PDF item, and any other id falls through to the superclass
        // result.
        boolean flag = true;
        int id = item.getItemId();
        if (id == R.id.logout) {
            finish();
        } else if (id == R.id.share_img) {
            sharer.share(0);
        } else if (id == R.id.share_pdf) {
            sharer.share(1);
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the left-to-right slide replaces the default exit
        // transition of the finishing activity.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Copies DeviceStatus strings straight into the views; it reruns on each broadcast, so every
     * field is overwritten except the alarm code, which is left untouched when getAlarmCode is
     * null and keeps whatever it showed before.
     */
    private void renderTextView() {
        programNameValueTV.setText(deviceStatus.getProgramName());
        partcountValueTV.setText(deviceStatus.getPartcount());
        powerTimeValueTV.setText(deviceStatus.getPowerTime());
        cutTimeValueTV.setText(deviceStatus.getCutTime());
        operationTimeValueTV.setText(deviceStatus.getOperationTime());
        alarmTimeValueTV.setText(deviceStatus.getStatusDuringTime());
        if (deviceStatus.getAlarmCode() != null) {
            if (deviceStatus.getAlarmCodeDetailJsonStr() != null && deviceStatus.getAlarmCodeDetailJsonStr().size() > 0) {
                List<Alarm> alarms = deviceStatus.getAlarmCodeDetailJsonStr();
                StringBuilder alarmCodes = new StringBuilder();
                // Joins the codes with ", " and cuts to ten characters plus "...", e.g. A1, B22,
                // C333 gives the 13-character "A1, B22, C333", shown as "A1, B22, C...".
                for (int index = 0; index < alarms.size(); index++) {
                    if (index > 0) {
                        alarmCodes.append(", ");
                    }
                    alarmCodes.append(alarms.get(index).getAlarmCode());
                }
                if (alarmCodes.toString().length() > 10) {
                    alarmCodeValueTV.setText(alarmCodes.subSequence(0, 10) + "...");
                } else {
                    alarmCodeValueTV.setText(alarmCodes.toString());
                }
            } else {
                // Without a detail list the raw alarm code is shown with double quotes and square
                // brackets removed, e.g. ["E01","E02"] becomes E01,E02, with no length limit.
                alarmCodeValueTV.setText(deviceStatus.getAlarmCode().replaceAll("\"", "").replace("[", "").replace("]", ""));
            }

        }
        meanSinglePartTimeValueTV.setText(deviceStatus.getMeanSinglePartTime());
        maxSinglePartTimeValueTV.setText(deviceStatus.getMaxSinglePartTime());
        minSinglePartTimeValueTV.setText(deviceStatus.getMinSinglePartTime());
        partIdTV.setText(deviceStatus.getPartId());
    }

    private void renderDeviceStatusView() {
        // Both views fill the parent, so the weight-0 view keeps the whole row and the weight-1 view
        // gets none: status "13" (alarm) shows the alarm view, every other status, null included,
        // the no-alarm view.
        if (Constants.ALARM_CODE.equals(deviceStatus.getStatus())) {
            noAlarmDeviceView.setLayoutParams(LAYOUT_WEIGHT_ONE);
            alarmDeviceView.setLayoutParams(LAYOUT_WEIGHT_ZERO);
        } else {
            noAlarmDeviceView.setLayoutParams(LAYOUT_WEIGHT_ZERO);
            alarmDeviceView.setLayoutParams(LAYOUT_WEIGHT_ONE);
        }
    }

    /**
     * Draws a single slice of 100 so the whole ring takes the status colour, with the status text
     * in the centre; values are not drawn, so the percent formatter and text size have no visible
     * effect.
     */
    private void renderDeviceStatusRingChart() {
        //X軸名稱
        List<String> xVals = new ArrayList<String>();
        xVals.add("隨便不重要");

        ArrayList<PieEntry> yVals1 = new ArrayList<>();
        yVals1.add(new PieEntry(100, ""));
        PieDataSet dataSet = new PieDataSet(yVals1, "");
        //設定pie塊的間隔
        dataSet.setSliceSpace(1);
        //設定色系
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(deviceStatus.getStatusColorRgb());
        dataSet.setColors(colors);
        PieData data = new PieData(dataSet);
        //百分比格式
        data.setValueFormatter(new PercentFormatter());
        //pie塊上的字級大小
        data.setValueTextSize(12f);
        data.setDrawValues(false);
        data.setValueTextColor(Color.BLACK);
        //將資料匯入pie圖中
        deviceStatusPieChart.setData(data);
        // Clears any highlight left from the previous data, since the chart is re-fed on each
        // broadcast.
        deviceStatusPieChart.highlightValues(null);
        deviceStatusPieChart.setDrawSliceText(false);
        Description description = new Description();
        description.setText("");
        deviceStatusPieChart.setDescription(description);
        deviceStatusPieChart.setCenterText(getString(deviceStatus.getStatusTextResourceId()));
        deviceStatusPieChart.setCenterTextSize(14);
        deviceStatusPieChart.setHoleRadius(50);
        deviceStatusPieChart.setTouchEnabled(false);
        Legend legend = deviceStatusPieChart.getLegend();
        legend.setEnabled(false);
        if (chartAnimate) {
            deviceStatusPieChart.animateXY(Constants.CHART_ANIMATE_SPEED, Constants.CHART_ANIMATE_SPEED);
        }
        deviceStatusPieChart.invalidate();
    }

    private void renderMainAxisSpeedRingChart() {
        // Spindle speed percentage on a 150 scale with the colour break at 100; feed rate below
        // uses a 250 scale with the same threshold.
        renderRingChart(mainAxisSpeedPieChart, deviceStatus.getMainAxisSpeed(), deviceStatus.getMainAxisSpeedPercentageInt(), 100f, 150f);
    }

    private void renderFeedRateRingChart() {
        renderRingChart(feedRatePieChart, deviceStatus.getFeedRate(), deviceStatus.getFeedRatePercentageInt(), 100f, 250f);
    }

    /**
     * Splits the ring into three slices that sum to maxVal: the value up to the threshold, the
     * part above the threshold or the gap still left up to it, and white space for the rest.
     * Colour band comes from xVal/maxVal: below 0.3, below 0.7, otherwise alarm.
     */
    private void renderRingChart(final PieChart pieChart, final String centerText, final float xVal, final float threshold, final float maxVal) {

        float xValPercentage = xVal / maxVal;
        float aboveThresholdXVal = 0f;
        float belowThresholdXVal = 0f;
        float restXVal = 0f;
        boolean isOverMedian = false;
        // Strictly greater only: at xVal equal to threshold the second slice is 0 and the gap
        // colour path is taken. Example 120 with threshold 100 and max 150 gives slices 100, 20,
        // 30 and ratio 0.8, so alarm colour plus its translucent variant.
        if(threshold < xVal){
            aboveThresholdXVal = xVal-threshold;
            belowThresholdXVal = threshold;
            isOverMedian = true;
        }else{
            // Below the threshold the second slice is the distance still left to it, shown in the
            // offline colour; e.g. 60 with max 150 gives slices 60, 40, 50 and ratio 0.4, the idle
            // colour.
            belowThresholdXVal = xVal;
            aboveThresholdXVal = threshold-xVal;
        }
        restXVal = maxVal-belowThresholdXVal-aboveThresholdXVal;
        // A value above maxVal makes the remainder negative; clamping to 0 leaves a full ring,
        // e.g. 200 on a 150 scale gives slices 100, 100, 0.
        if(restXVal < 0){
            restXVal = 0f;
        }

        List<String> xVals = new ArrayList<>();
        xVals.add("隨便");
        xVals.add("不重要");
        xVals.add("青菜拉");

        ArrayList<PieEntry> yVals = new ArrayList<>();
        yVals.add(new PieEntry(belowThresholdXVal, ""));
        yVals.add(new PieEntry(aboveThresholdXVal, ""));
        yVals.add(new PieEntry(restXVal, ""));
        PieDataSet dataSet = new PieDataSet(yVals, "");
        dataSet.setSliceSpace(2);
        ArrayList<Integer> colors = new ArrayList<>();
        int overThresholdColor = 0;
        if (xValPercentage < 0.3) {
            colors.add(Constants.ONLINE_COLOR);
            if(isOverMedian){
                overThresholdColor = Constants.ONLINE_COLOR_TRANSLUCENT;
            }
        } else if (xValPercentage < 0.7) {
            colors.add(Constants.IDLE_COLOR);
            if(isOverMedian){
                overThresholdColor = Constants.IDLE_COLOR_TRANSLUCENT;
            }
        } else {
            colors.add(Constants.ALARM_COLOR);
            if(isOverMedian){
                overThresholdColor = Constants.ALARM_COLOR_TRANSLUCENT;
            }
        }
        // The second colour depends only on whether the threshold was passed, so a first slice of
        // one band can pair with the translucent shade of the same band, never of another.
        if(isOverMedian) {
            colors.add(overThresholdColor);
        }
        else{
            colors.add(Constants.OFFLINE_COLOR);
        }
        colors.add(Color.WHITE);
        dataSet.setColors(colors);
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(1f);
        data.setDrawValues(false);
        data.setValueTextColor(Color.BLACK);
        pieChart.setData(data);
        pieChart.highlightValues(null);
        pieChart.setDrawSliceText(false);
        Description description = new Description();
        description.setText("");
        pieChart.setDescription(description);
        // A hole radius of 90 leaves a thin ring so the centre text (the raw reading) has room.
        pieChart.setHoleRadius(90);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setCenterText(centerText);
        pieChart.setTouchEnabled(false);
        Legend legend = pieChart.getLegend();
        legend.setEnabled(false);
        if (chartAnimate) {
            pieChart.animateXY(Constants.CHART_ANIMATE_SPEED, Constants.CHART_ANIMATE_SPEED);
        }
        pieChart.invalidate();
    }

    /**
     * Two bars at x 0 and 1 hold the general and effect OEE values, labelled operation time and
     * cut time through the axis formatter, with their own colours from Constants.COLORS.
     */
    private void renderTimeBarChart() {
        ArrayList<BarEntry> entries = new ArrayList<>();
        entries.add(new BarEntry(0, deviceStatus.getGeneralOee()));
        entries.add(new BarEntry(1, deviceStatus.getEffectOee()));

        int[] colors = new int[]{Constants.COLORS[1], Constants.COLORS[3]};

        BarDataSet d = new BarDataSet(entries, "");
        d.setColors(colors);
        d.setBarShadowColor(Color.WHITE);
        d.setValueFormatter(Constants.CHART_PERCENT_STRING_FORMATTER);

        ArrayList<IBarDataSet> barDataSets = new ArrayList<IBarDataSet>();
        barDataSets.add(d);
        final String[] xVals = new String[]{getString(R.string.operation_time), getString(R.string.cut_time)};
        BarData barData = new BarData(barDataSets);
        Description description = new Description();
        description.setText("");
        timeBarChart.setDescription(description);
        timeBarChart.setDrawGridBackground(false);
        barData.setValueTextColor(Color.BLACK);
        barData.setBarWidth(0.9f);

        XAxis xAxis = timeBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelCount(2);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Relies on the axis asking only for positions 0 and 1, which setLabelCount(2) and
                // the two entries are there to ensure; any other position would index outside
                // xVals.
                return xVals[(int) value];
            }
        });

        YAxis leftAxis = timeBarChart.getAxisLeft();
        leftAxis.setGranularity(1f);
        leftAxis.setLabelCount(3);
        leftAxis.setSpaceTop(15f);
        leftAxis.setDrawGridLines(true);
        leftAxis.setValueFormatter(Constants.CHART_PERCENT_STRING_FORMATTER_AXIS);
        // Pins the axis at 0 so bars start from the baseline; 15 percent top space keeps the value
        // labels above the tallest bar visible.
        leftAxis.setAxisMinimum(0f);
        timeBarChart.getAxisRight().setDrawLabels(false);
        timeBarChart.getAxisRight().setDrawGridLines(false);
        timeBarChart.setTouchEnabled(false);
        timeBarChart.setData(barData);
        Legend legend = timeBarChart.getLegend();
        legend.setEnabled(false);
        if (chartAnimate) {
            timeBarChart.animateY(Constants.CHART_ANIMATE_SPEED);
            // Cleared here, after the pie charts of this same pass have already checked the flag,
            // so the first render animates everything and later ones animate nothing.
            chartAnimate = false;
        }
        timeBarChart.invalidate();
    }

    /**
     * Handles each status broadcast: it parses the list from the extra, replaces the snapshot with
     * the first entry whose device equals the current one and reruns the full render sequence.
     * Entries for other devices are ignored, and a DataFormatInvalidException is only logged,
     * leaving the screen as it was.
     */
    private class DeviceStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String deviceStatusJson = intent.getExtras().getString("device_status_msg");
            try {
                List<DeviceStatus> deviceStatusList = DeviceStatus.newDeviceStatusList(deviceStatusJson);
                for (DeviceStatus ds : deviceStatusList) {
                    // Compares using the current snapshot's device id, so deviceStatus must be
                    // non-null when a broadcast arrives, which onCreate establishes before
                    // returning.
                    if (deviceStatus.getDevice().equals(ds.getDevice())) {
                        deviceStatus = ds;
                        renderTextView();
                        renderDeviceStatusView();
                        renderDeviceStatusRingChart();
                        renderMainAxisSpeedRingChart();
                        renderFeedRateRingChart();
                        renderTimeBarChart();
                        break;
                    }
                }
            } catch (DataFormatInvalidException e) {
                e.printStackTrace();
            }
        }
    }

}
