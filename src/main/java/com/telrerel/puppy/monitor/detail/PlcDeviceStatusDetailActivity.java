/*
 * Shows a detail screen for one device whose status arrives as JSON in the launching Intent, and
 * keeps it current by listening for local status broadcasts. onCreate decodes that status, looks
 * up the machine's cell id from platform data saved in shared preferences, binds the views, then
 * runs renderTextView, renderDeviceStatusView and renderDeviceStatusRingChart. The receiver
 * replaces the shared deviceStatus field with a newer status for the same device and repeats those
 * three renders. renderTextView also feeds power and operation milliseconds into a stacked
 * horizontal bar chart. Tapping the alarm panel opens an alarm list, and the menu offers image or
 * PDF sharing and closing.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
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

public class PlcDeviceStatusDetailActivity extends AppCompatActivity {
    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy; those two
     * calls must stay paired.
     */
    private DeviceStatusReceiver deviceStatusReceiver = new DeviceStatusReceiver();
    private LogoutReceiver logoutReceiver = new LogoutReceiver();
    private LinearLayout noAlarmDeviceView;
    private LinearLayout alarmDeviceView;
    /**
     * Every render method and the alarm click listener read this field, so it has to be set before
     * any of them runs; the receiver swaps it for newer data.
     */
    private DeviceStatus deviceStatus;
    private Sharer sharer;

    private PieChart deviceStatusPieChart;

    private ImageView deviceIconIV;

    private HorizontalBarChart timeBarChart;

    private TextView programNameValueTV;
    private TextView partcountValueTV;
    private TextView powerTimeValueTV;
    private TextView operationTimeValueTV;
    private TextView alarmTimeValueTV;
    private TextView alarmCodeValueTV;

    /**
     * renderDeviceStatusView hands these two shared instances to the two panels, swapping which
     * panel gets weight 1 and which gets weight 0.
     */
    private static final LinearLayout.LayoutParams LAYOUT_WEIGHT_ONE = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
    private static final LinearLayout.LayoutParams LAYOUT_WEIGHT_ZERO = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0);
    private String machineName;
    private String cellText;
    private MachineBrand machineBrand;
    private TextView cellTextView;
    Map<String, Machine> machinesMap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens for the app's logout action through the local broadcast manager so a logout
        // elsewhere reaches this screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter("com.telrerel.puppy.log_out"));

        // Missing keys fall back to an empty string for both the platform id and the platform list
        // JSON.
        SharedPreferences sharedPref = getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        String platformId = sharedPref.getString("currPlatformId", "");
        PlatformDataList platformDataList = PlatformDataList.unmarshalSharedPref(sharedPref.getString("platformDatas", ""));
        // The status must be decoded here, before setContentView and the render calls, because
        // they all read deviceStatus.
        deviceStatus = DeviceStatus.unmarshal(getIntent().getStringExtra("device_status_msg"));
        machineName = getIntent().getStringExtra("device_status_name_msg");
        LocalBroadcastManager.getInstance(this).registerReceiver(deviceStatusReceiver, new IntentFilter("com.telrerel.puppy.machine_status"));

        setContentView(R.layout.activity_plc_device_status_detail);

        cellTextView = (TextView) findViewById(R.id.cell_id_text_view);
        // A negative index means the platform id was not found; the cell text then stays null and
        // is passed as null to the alarm list.
        int platformIdx = platformDataList.indexByPlatformId(platformId);
        platformDataList.getMachinesMapByPlatformId(platformId);
        if(platformIdx >= 0){
            // Finds the machine by the status's device id within the current platform and shows
            // its cell id.
            cellText = platformDataList.getPlatformDataByIndex(platformIdx).getMachine(deviceStatus.getDevice()).getCellId();
            cellTextView.setText(cellText);
        }

        noAlarmDeviceView = (LinearLayout) findViewById(R.id.no_alarm_device_view);
        alarmDeviceView = (LinearLayout) findViewById(R.id.alarm_device_view);
        deviceStatusPieChart = (PieChart) findViewById(R.id.complete_part_piechart);

        programNameValueTV = (TextView) findViewById(R.id.program_name_value);
        partcountValueTV = (TextView) findViewById(R.id.partcount_value);
        powerTimeValueTV = (TextView) findViewById(R.id.power_time_value);
        operationTimeValueTV = (TextView) findViewById(R.id.operation_time_value);
        alarmTimeValueTV = (TextView) findViewById(R.id.alarm_time_value);
        alarmCodeValueTV = (TextView) findViewById(R.id.alarm_code_value);
        deviceIconIV = (ImageView) findViewById(R.id.deviceIcon1);

        timeBarChart = (HorizontalBarChart) findViewById(R.id.tool_used_bar_chart);

        // The brand extra may be absent; only MAKINO_CNC_FOCAS swaps the icon, and every other
        // case keeps the layout's own drawable.
        machineBrand = (MachineBrand) getIntent().getSerializableExtra("device_status_brand_msg");
        if(machineBrand != null) {
            if (machineBrand.equals(MachineBrand.MAKINO_CNC_FOCAS)) {
                deviceIconIV.setImageDrawable(getResources().getDrawable(R.drawable.makino_focas));
            }
        }

        setTitle(machineName);

        // Runs after every view above is bound; the receiver repeats these same three renders on
        // each update.
        renderTextView();
        renderDeviceStatusView();
        renderDeviceStatusRingChart();

        // Built after rendering; the share menu items hand it 0 for the image icon and 1 for the
        // PDF icon.
        sharer = new Sharer(this);
        alarmDetail();
    }

    private void alarmDetail() {
        alarmDeviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // deviceStatus is read at click time, so after a broadcast the newest alarms are
                // sent; an empty alarm list makes the tap do nothing.
                if(deviceStatus.getAlarmCodeDetailJsonStr().size() > 0) {
                    Intent intent = new Intent(PlcDeviceStatusDetailActivity.this, AlarmListActivity.class);

                    // Gson turns the alarm list into a JSON string, since the list itself is not
                    // put into the Intent.
                    intent.putExtra("alarms", new Gson().toJson(deviceStatus.getAlarmCodeDetailJsonStr()));
                    intent.putExtra("cellText", cellText);
                    intent.putExtra("machineId", deviceStatus.getDevice());
                    intent.putExtra("machineName", machineName);
                    intent.putExtra("statusDuringTime", deviceStatus.getStatusDuringTime());

                    startActivity(intent);
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Both receivers are removed before super.onDestroy so neither can reach this finished
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceStatusReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // All three items share group 0 and order 1 and reuse resource ids as item ids, which
        // onOptionsItemSelected matches against.
        MenuItem itemClose = menu.add(0, R.id.share_img, 1, R.string.share);
        MenuItemCompat.setShowAsAction(itemClose, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        itemClose.setIcon(R.drawable.jpg_icon);

        itemClose = menu.add(0, R.id.share_pdf, 1, R.string.share);
        MenuItemCompat.setShowAsAction(itemClose, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        itemClose.setIcon(R.drawable.pdf_icon);

        itemClose = menu.add(0, R.id.logout, 1, R.string.close_text);
        MenuItemCompat.setShowAsAction(itemClose, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        itemClose.setIcon(R.drawable.close);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = true;

        int id = item.getItemId();
        // The logout item carries the close label and only finishes this activity.
        if (id == R.id.logout) {
            finish();
        } else if (id == R.id.share_img) {
            sharer.share(0);
        } else if (id == R.id.share_pdf) {
            sharer.share(1);
        } else {
            // Items not added here, such as the home button, go to the default handling, whose
            // result is returned.
            b = super.onOptionsItemSelected(item);
        }

        return b;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity first, then the slide-out transition replaces
        // the default one.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private void renderTextView(){
        programNameValueTV.setText(deviceStatus.getProgramName());
        partcountValueTV.setText(deviceStatus.getPartcount());
        powerTimeValueTV.setText(deviceStatus.getPowerTime());
        operationTimeValueTV.setText(deviceStatus.getOperationTime());
        alarmTimeValueTV.setText(deviceStatus.getStatusDuringTime());

        // With no alarm code the alarm code text is left as it was, so a broadcast update does not
        // clear it.
        if (deviceStatus.getAlarmCode() != null){
            if (deviceStatus.getAlarmCodeDetailJsonStr().size() > 0) {
                List<Alarm> alarms = deviceStatus.getAlarmCodeDetailJsonStr();
                StringBuilder alarmCodes = new StringBuilder();
                // Joins codes with commas; codes 1001, 1002 and 1003 give "1001, 1002, 1003",
                // which is over 10 characters and shows as "1001, 1002...".
                for (int index = 0; index < alarms.size(); index++) {
                    if (index > 0) {
                        alarmCodes.append(", ");
                    }
                    alarmCodes.append(alarms.get(index).getAlarmCode());
                }
                if(alarmCodes.toString().length() > 10)
                    alarmCodeValueTV.setText(alarmCodes.subSequence(0,10) + "...");
                else
                    alarmCodeValueTV.setText(alarmCodes.toString());

            } else {
                // Without a detail list, the raw code string is stripped of quotes and brackets,
                // so ["A1","B2"] becomes A1,B2.
                alarmCodeValueTV.setText(deviceStatus.getAlarmCode().replaceAll("\"", "").replace("[", "").replace("]", ""));
            }
        }

        // A null or non-numeric value makes parseLong throw; the catch keeps the value at 0 so the
        // bar still draws.
        long pow = 0;
        try{
            pow = Long.parseLong(deviceStatus.getPowerMilliSeconds());
        }catch (Exception e){}
        long ope = 0;
        try{
            ope = Long.parseLong(deviceStatus.getOperationMilliSeconds());
        }catch (Exception e){}
        drawBarChart(timeBarChart, pow, ope);
    }

    private void renderDeviceStatusView() {
        // A status equal to Constants.ALARM_CODE gives the no-alarm-named panel weight 1 and the
        // alarm-named panel weight 0; any other status gives the reverse.
        if (Constants.ALARM_CODE.equals(deviceStatus.getStatus())) {
            noAlarmDeviceView.setLayoutParams(LAYOUT_WEIGHT_ONE);
            alarmDeviceView.setLayoutParams(LAYOUT_WEIGHT_ZERO);
        } else {
            noAlarmDeviceView.setLayoutParams(LAYOUT_WEIGHT_ZERO);
            alarmDeviceView.setLayoutParams(LAYOUT_WEIGHT_ONE);
        }
    }

    /**
     * Draws a full ring as one 100-value slice in the status color, with the status label in the
     * center.
     */
    private void renderDeviceStatusRingChart() {
        ArrayList<String> xVal = new ArrayList<>();;
        xVal.add("隨便不重要");
        ArrayList<PieEntry> yVals1 = new ArrayList<PieEntry>();
        yVals1.add(new PieEntry(100, ""));

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(1);

        ArrayList<Integer> colors = new ArrayList<>();
        // The single color matches the single slice, so the whole ring takes the status color.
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
        deviceStatusPieChart.setCenterText(getString(deviceStatus.getStatusTextResourceId()));
        deviceStatusPieChart.setCenterTextSize(14f);
        deviceStatusPieChart.setHoleRadius(50);
        deviceStatusPieChart.setTouchEnabled(false);
        deviceStatusPieChart.getLegend().setEnabled(false);

        // animate only the first time the chart is drawn
        if(chartAnimate && isFirstDrawChart) {
            deviceStatusPieChart.animateXY(Constants.CHART_ANIMATE_SPEED, Constants.CHART_ANIMATE_SPEED);
            // Clearing the flag means redraws triggered by the receiver only invalidate the chart.
            isFirstDrawChart = false;
        }
        deviceStatusPieChart.invalidate();
    }

    private boolean chartAnimate = true;
    /**
     * This flag lives on the activity instance, so a newly created activity animates the ring
     * again.
     */
    private boolean isFirstDrawChart = true;

    /**
     * Splits a ring into value, median gap and remainder. With percent=40, median=60, max=100:
     * slices are 40/20/40, the color comes from ratio 0.4 (idle), and the gap is offline. With
     * percent=80, median=60: slices are 60/20/20, the ratio is 0.8 (alarm), and the gap is the
     * translucent alarm color. With maxValue 0 the ratio is not finite, so it falls to the alarm
     * branch.
     */
    private void renderRingChart(PieChart pieChart, String text, float percent, float medianValue, float maxValue){
        float xValPercentage = percent/maxValue;
        float xVal = 0;
        float medianX = 0;
        float restXVal = 0;
        boolean isOverMedian = false;

        if(medianValue < percent){
            medianX = percent - medianValue;
            xVal = medianValue;
            isOverMedian = true;
        }else{
            medianX = medianValue - percent;
            xVal = percent; // 0~percent
        }
        // Clamped at zero when percent or median already exceeds maxValue.
        restXVal = Math.max(0, maxValue-xVal-medianX);

        ArrayList<String> xVals = new ArrayList<>();
        xVals.add("隨便");
        xVals.add("不重要");
        xVals.add("青菜拉");

        ArrayList<PieEntry> yVals = new ArrayList<PieEntry>();
        yVals.add(new PieEntry(xVal, ""));
        yVals.add(new PieEntry(medianX, ""));
        yVals.add(new PieEntry(restXVal, ""));

        PieDataSet dataSet = new PieDataSet(yVals, "");
        dataSet.setSliceSpace(2);

        ArrayList<Integer> colors = new ArrayList<Integer>();

        Integer xValColor = 0;
        // Upper bounds are exclusive: a ratio of exactly 0.3 picks the idle color and exactly 0.7
        // picks the alarm color.
        if(xValPercentage < 0.3) {
            colors.add(Constants.ONLINE_COLOR);
            if(isOverMedian){
                xValColor = Constants.ONLINE_COLOR_TRANSLUCENT;
            }
        } else if(xValPercentage < 0.7) {
            colors.add(Constants.IDLE_COLOR);
            if(isOverMedian){
                xValColor = Constants.IDLE_COLOR_TRANSLUCENT;
            }
        } else {
            colors.add(Constants.ALARM_COLOR);
            if(isOverMedian){
                xValColor = Constants.ALARM_COLOR_TRANSLUCENT;
            }
        }
        if(isOverMedian){
            colors.add(xValColor); //mid
        }else{
            colors.add(Constants.OFFLINE_COLOR); //mid
        }

        // Colors are listed in the same order as the three entries: value, gap, rest.
        colors.add(Color.WHITE); //rest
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
        pieChart.setHoleRadius(90);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setCenterText(text); //in the blank
        pieChart.setTouchEnabled(false);

        pieChart.getLegend().setEnabled(false);

        if(chartAnimate) {
            pieChart.animateXY(Constants.CHART_ANIMATE_SPEED, Constants.CHART_ANIMATE_SPEED);
        }
        pieChart.invalidate();
    }

    /**
     * Configures a chart with no labels, grid lines, legend or touch, then loads the power and
     * operation values through setData.
     */
    private void drawBarChart(HorizontalBarChart horizontalBarChart, long pow, long ope) {
        horizontalBarChart.setDrawBarShadow(false);
        horizontalBarChart.setDrawValueAboveBar(false);

        Description description = new Description();
        description.setText("");
        horizontalBarChart.setDescription(description);

        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        horizontalBarChart.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        horizontalBarChart.setPinchZoom(false);

        horizontalBarChart.setDrawGridBackground(false);

        XAxis xl = horizontalBarChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawAxisLine(false);
        xl.setDrawGridLines(false);
        xl.setGridLineWidth(0.3f);
        xl.setGranularity(1f);

        YAxis yl = horizontalBarChart.getAxisLeft();
        yl.setDrawAxisLine(false);
        yl.setDrawGridLines(false);
        yl.setDrawLabels(false);
        // Both value axes start at zero so the stacked segments are measured from the chart's
        // edge.
        yl.setAxisMinimum(0);


        YAxis yr = horizontalBarChart.getAxisRight();
        yr.setDrawAxisLine(false);
        yr.setDrawGridLines(false);
        yr.setDrawLabels(false);
        yr.setAxisMinimum(0);

        setData(horizontalBarChart, pow, ope);

        horizontalBarChart.animateY(0);
        horizontalBarChart.getLegend().setEnabled(false);
        horizontalBarChart.setTouchEnabled(false);
    }

    private void setData(HorizontalBarChart mChart, long pow, long ope) {
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        // The long difference is stored as a float; with power 3,600,000 and operation 2,700,000
        // the segments are 2,700,000 and 900,000, a 75/25 split.
        float rest = pow - ope;
        // When operation exceeds power the bar falls back to operation 0 and rest 100, so it is
        // drawn wholly in the offline color.
        if(rest<0) {
            rest = 100;
            ope = 0;
        }
        float[] val = {ope, rest};
        // One stacked entry at position 0; stack order matches the colors below, operation in
        // online color and the remainder in offline color.
        yVals1.add(new BarEntry(0, val));

        BarDataSet set1;

        set1 = new BarDataSet(yVals1, "DataSet");
        set1.setColors(new int[]{Constants.ONLINE_COLOR, Constants.OFFLINE_COLOR});
        set1.setDrawValues(false);


        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set1);

        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);

        mChart.setData(data);
        XAxis xl = mChart.getXAxis();
        // With one label and a formatter that returns an empty string, the category axis shows no
        // text.
        xl.setLabelCount(1);

        xl.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String ret = "";
                return ret;
            }
        });
    }

    /**
     * Inner class so it can read and replace the activity's deviceStatus and call its render
     * methods on the main thread.
     */
    private class DeviceStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String deviceStatusJson = intent.getExtras().getString("device_status_msg");
            try {
                // A malformed payload throws DataFormatInvalidException, which is only printed,
                // leaving the screen unchanged.
                List<DeviceStatus> deviceStatuses = DeviceStatus.newDeviceStatusList(deviceStatusJson);
                for (DeviceStatus ds : deviceStatuses) {

                    // Matches on device id; statuses for other devices are skipped, and break
                    // stops at the first match.
                    if (deviceStatus.getDevice().equals(ds.getDevice())) {
                        // Replacing the field also changes what a later tap on the alarm panel
                        // sends to the alarm list.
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
