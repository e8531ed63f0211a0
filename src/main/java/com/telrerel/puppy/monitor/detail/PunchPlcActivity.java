/*
 * Shows a live detail screen for one punch-press controller. onCreate reads the current platform
 * id and platform list from shared preferences and the initial DeviceStatus from the launching
 * intent, binds the views, and then fills the value fields, the status panels and a one-slice
 * status ring. A local broadcast receiver later swaps in the matching entry from each
 * machine-status broadcast and runs the same three render methods again, which read nothing but
 * the deviceStatus field for their data. Tapping the alarm panel opens an alarm list. The menu
 * offers image or PDF sharing and closing, and both receivers are unregistered in onDestroy.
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

public class PunchPlcActivity extends AppCompatActivity {
    /**
     * Two shared layout parameter objects, both MATCH_PARENT, that differ only in weight (1 or 0);
     * renderDeviceStatusView gives one to each status panel and swaps them when the status
     * changes.
     */
    private static final LinearLayout.LayoutParams LAYOUT_WEIGHT_ONE = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
    private static final LinearLayout.LayoutParams LAYOUT_WEIGHT_ZERO = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0);
    /**
     * Nine value fields that renderTextView fills in order from DeviceStatus fields, plus the
     * alarm time, alarm code and cell labels.
     */
    private TextView punch_plc0_ValueTV,punch_plc1_ValueTV,punch_plc2_ValueTV,punch_plc3_ValueTV,punch_plc4_ValueTV,punch_plc5_ValueTV,punch_plc6_ValueTV,punch_plc7_ValueTV,punch_plc8_ValueTV,
            alarmTimeValueTV,alarmCodeValueTV, cellTextView;
    private LinearLayout noAlarmDeviceView, alarmDeviceView;

    private PieChart deviceStatusPieChart;
    private HorizontalBarChart timeBarChart;

    /**
     * cellText is set only when the current platform id is found in the stored list; otherwise it
     * stays null and is passed as null to the alarm list.
     */
    private String machineName, cellText;
    private MachineBrand machineBrand;
    /**
     * Current status shown on screen; the receiver replaces it whole, and its device id is the key
     * used to pick this machine out of each broadcast.
     */
    private DeviceStatus deviceStatus;
    private Sharer sharer;

    private DeviceStatusReceiver deviceStatusReceiver = new DeviceStatusReceiver();
    private LogoutReceiver logoutReceiver = new LogoutReceiver();
    /**
     * The status ring animates only on its first draw (both flags true), so later broadcast
     * redraws appear without animation; renderRingChart checks chartAnimate alone.
     */
    private boolean chartAnimate = true, isFirstDrawChart = true;
    private ImageView deviceIconIV;

    Map<String, Machine> machinesMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the layout is set so a logout broadcast reaches this screen for its
        // whole life; it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter("com.telrerel.puppy.log_out"));

        SharedPreferences sharedPref = getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        String platformId = sharedPref.getString("currPlatformId", "");
        PlatformDataList platformDataList = PlatformDataList.unmarshalSharedPref(sharedPref.getString("platformDatas", ""));
        // The render methods and the receiver all dereference deviceStatus, so this extra is
        // expected to produce a status.
        deviceStatus = DeviceStatus.unmarshal(getIntent().getStringExtra("device_status_msg"));
        machineName = getIntent().getStringExtra("device_status_name_msg");

        // LocalBroadcastManager delivers on the main thread, and onCreate itself runs there, so
        // the receiver cannot run before the views below are bound.
        LocalBroadcastManager.getInstance(this).registerReceiver(deviceStatusReceiver, new IntentFilter("com.telrerel.puppy.machine_status"));
        setContentView(R.layout.activity_punch_plc);

        //region find views
        cellTextView = (TextView)findViewById(R.id.cell_id_text_view);
        // A negative index means the current platform id is not in the stored list, and the cell
        // label is then left as the layout has it.
        int platformIdx = platformDataList.indexByPlatformId(platformId);
        platformDataList.getMachinesMapByPlatformId(platformId);
        if(platformIdx >= 0)
        {
            // Looks up this device's Machine in the matched platform to get its cell id, which is
            // also forwarded to the alarm list.
            cellText = platformDataList.getPlatformDataByIndex(platformIdx).getMachine(deviceStatus.getDevice()).getCellId();
            cellTextView.setText(cellText);
        }

        noAlarmDeviceView = (LinearLayout) findViewById(R.id.no_alarm_device_view);
        alarmDeviceView = (LinearLayout) findViewById(R.id.alarm_device_view);

        deviceStatusPieChart = (PieChart)findViewById(R.id.complete_part_piechart);

        punch_plc0_ValueTV = (TextView)findViewById(R.id.kw_punch_plc0_value);
        punch_plc1_ValueTV = (TextView)findViewById(R.id.kw_punch_plc1_value);
        punch_plc2_ValueTV = (TextView)findViewById(R.id.kw_punch_plc2_value);
        punch_plc3_ValueTV = (TextView)findViewById(R.id.kw_punch_plc3_value);
        punch_plc4_ValueTV = (TextView)findViewById(R.id.kw_punch_plc4_value);
        punch_plc5_ValueTV = (TextView)findViewById(R.id.kw_punch_plc5_value);
        punch_plc6_ValueTV = (TextView)findViewById(R.id.kw_punch_plc6_value);
        punch_plc7_ValueTV = (TextView)findViewById(R.id.kw_punch_plc7_value);
        punch_plc8_ValueTV = (TextView)findViewById(R.id.kw_punch_plc8_value);

        alarmTimeValueTV = (TextView)findViewById(R.id.alarm_time_value);
        alarmCodeValueTV = (TextView)findViewById(R.id.alarm_code_value);
        deviceIconIV = (ImageView)findViewById(R.id.deviceIcon1);

        timeBarChart = (HorizontalBarChart) findViewById(R.id.tool_used_bar_chart);
        //endregion

        machineBrand = (MachineBrand) getIntent().getSerializableExtra("device_status_brand_msg");

        // Only the Makino FOCAS brand swaps the icon; for other brands or a missing extra the
        // layout's default icon stays.
        if(machineBrand != null && machineBrand.equals(MachineBrand.MAKINO_CNC_FOCAS))
        {
            deviceIconIV.setImageDrawable(getResources().getDrawable(R.drawable.makino_focas));
        }

        setTitle(machineName);

        // Same render order the receiver uses, so the first draw and every broadcast update go
        // through one path.
        renderTextView();
        renderDeviceStatusView();
        renderDeviceStatusRingChart();

        // Created after setContentView, so the Sharer is built once the layout exists.
        sharer = new Sharer(this);

        //警報細節資訊
        alarmDetail();
    }

    /**
     * The click listener reads deviceStatus when tapped, not when registered, so it always sends
     * the newest status a broadcast has put in. With an empty alarm list the tap does nothing;
     * otherwise the alarms travel as Gson JSON together with cell, machine id, name and status
     * duration.
     */
    private void alarmDetail()
    {
        alarmDeviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deviceStatus.getAlarmCodeDetailJsonStr().size() > 0)
                {
                    Intent intent = new Intent(PunchPlcActivity.this, AlarmListActivity.class);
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
        // Both receivers are unregistered here so neither keeps a reference to this finished
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceStatusReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds three always-visible action items in this order: image share, PDF share and close.
        // The one variable is reused for each item.
        MenuItem itemClose = menu.add(0, R.id.share_img, Menu.FIRST, R.string.share);
        MenuItemCompat.setShowAsAction(itemClose, MenuItem.SHOW_AS_ACTION_ALWAYS);
        itemClose.setIcon(R.drawable.jpg_icon);
        itemClose = menu.add(0, R.id.share_pdf, Menu.FIRST, R.string.share);
        MenuItemCompat.setShowAsAction(itemClose, MenuItem.SHOW_AS_ACTION_ALWAYS);
        itemClose.setIcon(R.drawable.pdf_icon);
        itemClose = menu.add(0, R.id.logout, Menu.FIRST, R.string.close_text);
        MenuItemCompat.setShowAsAction(itemClose, MenuItem.SHOW_AS_ACTION_ALWAYS);
        itemClose.setIcon(R.drawable.close);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean isActionHandled = true;

        if(id == R.id.logout)
        {
            finish();
        }
        else if (id == R.id.share_img)
        {
            sharer.share(0);
        }
        else if(id == R.id.share_pdf)
        {
            sharer.share(1);
        }
        else
        {
            isActionHandled = super.onOptionsItemSelected(item);
        }

        return isActionHandled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after the superclass finishes the activity so the left-to-right slide replaces the
        // default exit transition.
        overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
    }

    /**
     * Handles machine-status broadcasts holding a JSON list of statuses for many devices. Only the
     * first entry whose device id matches the shown one is used: it replaces deviceStatus and the
     * screen is rendered again, while entries for other devices are ignored. Malformed JSON is
     * logged, and the screen keeps the last good status.
     */
    private class DeviceStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String deviceStatusJson = intent.getExtras().getString("device_status_msg");
            try {
                List<DeviceStatus> deviceStatuses = DeviceStatus.newDeviceStatusList(deviceStatusJson);
                for(DeviceStatus ds : deviceStatuses)
                {
                    if(deviceStatus.getDevice().equals(ds.getDevice()))
                    {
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
    }//end of DeviceStatusReceiver

    private void renderTextView()
    {
        // Copies DeviceStatus string fields straight into the value fields; there is no conversion
        // except for the operation mode below.
        punch_plc0_ValueTV.setText(deviceStatus.axesSpindleCurrentCommand);
        punch_plc1_ValueTV.setText(deviceStatus.controllerProductionSpeed);

        String ss = "";

        // operation mode code to display text
        if(deviceStatus.controllerOperationMode.equals("0"))
        {
            ss = ss + "切";
        }
        else if(deviceStatus.controllerOperationMode.equals("1"))
        {
            ss = ss + "寸動";
        }
        else if(deviceStatus.controllerOperationMode.equals("2"))
        {
            ss = ss + "安一";
        }
        else if(deviceStatus.controllerOperationMode.equals("3"))
        {
            ss = ss + "連續";
        }

        punch_plc2_ValueTV.setText(ss);
        punch_plc3_ValueTV.setText(deviceStatus.controllerMaintainCounter);
        punch_plc4_ValueTV.setText(deviceStatus.controllerLifeCounter);
        punch_plc5_ValueTV.setText(deviceStatus.controllerHourCounter);
        punch_plc6_ValueTV.setText(deviceStatus.controllerBreakerCounter);
        punch_plc7_ValueTV.setText(deviceStatus.controllerSlideCurrent);
        punch_plc8_ValueTV.setText(deviceStatus.controllerOverloadCounter);

        alarmTimeValueTV.setText(deviceStatus.getStatusDuringTime());

        List<Alarm> alarms;

        // With a null alarm code the alarm field keeps whatever text it had before. When alarm
        // details exist their codes are joined with ", " and cut to 10 characters plus "...", so
        // codes E101, E202 and E303 give "E101, E202...". Without details the raw code string is
        // shown with quotes and brackets removed, so ["A1","B2"] becomes A1,B2.
        if(deviceStatus.getAlarmCode() != null)
        {
            if(deviceStatus.getAlarmCodeDetailJsonStr().size() > 0)
            {
                alarms = deviceStatus.getAlarmCodeDetailJsonStr();

                StringBuilder sb = new StringBuilder();

                for(int i=0; i<alarms.size(); i++)
                {
                    if(i>0)
                    {
                        sb.append(", ");
                    }

                    sb.append(alarms.get(i).getAlarmCode());
                }

                if(sb.toString().length() > 10)
                {
                    alarmCodeValueTV.setText(sb.subSequence(0, 10) + "...");
                }
                else
                {
                    alarmCodeValueTV.setText(sb.toString());
                }
            }
            else
            {
                alarmCodeValueTV.setText(deviceStatus.getAlarmCode().replaceAll("\"", "").replace("[", "").replace("]", ""));
            }
        }

        try{
            Long.parseLong(deviceStatus.getPowerMilliSeconds());
        }catch (Exception e){}

        try{
            Long.parseLong(deviceStatus.getOperationMilliSeconds());
        }catch (Exception e){}
    }


    private void renderDeviceStatusView()
    {
        // In alarm status the no-alarm panel gets weight 1 and the alarm panel weight 0; every
        // other status gives the alarm panel weight 1 instead.
        if(Constants.ALARM_CODE.equals(deviceStatus.getStatus()))
        {
            noAlarmDeviceView.setLayoutParams(LAYOUT_WEIGHT_ONE);
            alarmDeviceView.setLayoutParams(LAYOUT_WEIGHT_ZERO);
        }
        else
        {
            noAlarmDeviceView.setLayoutParams(LAYOUT_WEIGHT_ZERO);
            alarmDeviceView.setLayoutParams(LAYOUT_WEIGHT_ONE);
        }
    }

    /**
     * Draws a one-slice ring holding the value 100, so it is always a full circle in the status
     * colour with the status label in a 50% hole. Values, slice text, legend and touch are all
     * off, so the ring shows only colour and centre text.
     */
    private void renderDeviceStatusRingChart()
    {
        ArrayList<String> xVals = new ArrayList<>();
        xVals.add("隨便不重要");

        ArrayList<PieEntry> yVals1 = new ArrayList<>();

        yVals1.add(new PieEntry(100, ""));

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(1f);


        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(deviceStatus.getStatusColorRgb());

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(12f);
        data.setDrawValues(false);
        data.setValueTextColor(Color.BLACK);



        deviceStatusPieChart.setData(data);
        // Clears any highlight left from the previous data set before the chart is redrawn.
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

        if(chartAnimate && isFirstDrawChart)
        {
            deviceStatusPieChart.animateXY(Constants.CHART_ANIMATE_SPEED, Constants.CHART_ANIMATE_SPEED);
            isFirstDrawChart = false;
        }

        deviceStatusPieChart.invalidate();
    }

    /**
     * Draws a three-slice ring of xVal, the gap between xVal and yVal, and what is left of
     * totalVal. For example, x=30, y=50, total=100 gives slices 30, 20, 50 with an
     * offline-coloured gap. With y=10 and x=30 the values swap and isOverMedian is set, giving 10,
     * 20, 70 with a translucent gap.
     */
    private void renderRingChart(PieChart pieChart, String centerText, float xVal, float yVal, float totalVal)
    {
        // The ratio is taken before any swap, so the colour band follows the original xVal. A zero
        // total gives Infinity or NaN, which fails both checks below and picks the alarm colour.
        float xValPercentage = xVal/totalVal;
        boolean isOverMedian = false;
        if(yVal < xVal){
            float temp = yVal;
            yVal = xVal - yVal;
            xVal = temp;
            isOverMedian = true;
        }
        else
        {
            yVal = yVal - xVal;
        }

        // Clamped at zero so the third slice never goes negative when the first two slices add up
        // to more than the total.
        float restXVal = Math.max(0, totalVal - xVal - yVal);

        ArrayList<String> xVals = new ArrayList<>();
        xVals.add("隨便");
        xVals.add("不重要");
        xVals.add("青菜拉");

        ArrayList<PieEntry> yVals = new ArrayList<>();

        yVals.add(new PieEntry(xVal, ""));
        yVals.add(new PieEntry(yVal, ""));
        yVals.add(new PieEntry(restXVal, ""));

        PieDataSet dataSet = new PieDataSet(yVals, "");
        dataSet.setSliceSpace(2f);


        ArrayList<Integer> colors = new ArrayList<>();
        Integer overThresholdColor;
        // Colour bands: a ratio below 0.3 gives online, below 0.7 gives idle, and anything else
        // gives alarm. The same band's translucent shade is kept for an over-median gap.
        if(xValPercentage < 0.3)
        {
            colors.add(Constants.ONLINE_COLOR);
            overThresholdColor = Constants.ONLINE_COLOR_TRANSLUCENT;
        }
        else if(xValPercentage < 0.7)
        {
            colors.add(Constants.IDLE_COLOR);
            overThresholdColor = Constants.IDLE_COLOR_TRANSLUCENT;
        }
        else
        {
            colors.add(Constants.ALARM_COLOR);
            overThresholdColor = Constants.ALARM_COLOR_TRANSLUCENT;
        }

        if(isOverMedian)
        {
            colors.add(overThresholdColor);
        }
        else
        {
            colors.add(Constants.OFFLINE_COLOR);
        }




        // The white remainder slice blends into the white hole set below, so only the first two
        // slices stand out as a thin arc.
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
        // A hole radius of 90 percent leaves a narrow ring around the centre text.
        pieChart.setHoleRadius(90);
        pieChart.setHoleColor(Color.WHITE);

        pieChart.setCenterText(centerText);

        pieChart.setTouchEnabled(false);
        pieChart.getLegend().setEnabled(false);
        if(chartAnimate)
            pieChart.animateXY(Constants.CHART_ANIMATE_SPEED, Constants.CHART_ANIMATE_SPEED);
        pieChart.invalidate();
    }

    //draw chart
    private void drawBarChart(HorizontalBarChart horizontalBarChart, long powerUpTime, long operatingTime)
    {
        // Sets up a one-bar horizontal stacked chart with every axis line, grid and Y label
        // hidden, then fills it through setData. animateY(0) triggers a draw with no visible
        // animation, and touch and legend are turned off.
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
        yl.setAxisMinimum(0f); // this replaces setStartAtZero(true)

        YAxis yr = horizontalBarChart.getAxisRight();
        yr.setDrawAxisLine(false);
        yr.setDrawGridLines(false);
        yr.setDrawLabels(false);
        yr.setAxisMinimum(0f); // this replaces setStartAtZero(true)

        setData(horizontalBarChart, powerUpTime, operatingTime);

        horizontalBarChart.animateY(0);
        horizontalBarChart.getLegend().setEnabled(false);
        horizontalBarChart.setTouchEnabled(false);
    }

    /**
     * Builds one stacked bar of [operating time, power-up time minus operating time]: power 100
     * and operating 40 give [40, 60]. If operating time is larger than power-up time, say 80
     * against 50, the bar becomes [0, 100] and is drawn fully in the offline colour.
     */
    private void setData(HorizontalBarChart chart, long powerUpTime, long operatingTime) {

        ArrayList<BarEntry> yVals1 = new ArrayList<>();

        float remainX = powerUpTime - operatingTime;
        if(remainX < 0)
        {
            operatingTime = 0;
            remainX = 100;
        }

        float[] val = {operatingTime,remainX};

        yVals1.add(new BarEntry(0, val));

        BarDataSet set1;

        set1 = new BarDataSet(yVals1, "DataSet");
        // Colours follow the stack order: the operating segment uses the online colour and the
        // remainder the offline colour.
        set1.setColors(Constants.ONLINE_COLOR, Constants.OFFLINE_COLOR);
        set1.setDrawValues(false);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);

        chart.setData(data);

        XAxis xl = chart.getXAxis();
        xl.setLabelCount(1);
        // A single X label that always formats to an empty string, so the bar has no category
        // text.
        xl.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axisBase) {
                return "";
            }
        });

    }
}
