/*
 * Shows one machine's live status screen, fed by a JSON status passed in the launching intent and
 * then by local status broadcasts. onCreate reads the status and the platform list from extras and
 * shared preferences, binds every view, and then runs renderTextView, renderDeviceStatusView and
 * renderDeviceStatusRingChart. DeviceStatusReceiver swaps in a newer status for the same device
 * and runs the same three render calls again. All of them, and the alarm click listener, read the
 * shared deviceStatus field. The menu offers two share actions through Sharer and a close action,
 * and both local receivers are registered in onCreate and unregistered in onDestroy.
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

public class FanucRobitActivity extends AppCompatActivity {

    /**
     * The same receiver instance must be handed to unregisterReceiver in onDestroy, so it is
     * created once per activity and kept in a field.
     */
    private DeviceStatusReceiver deviceStatusReceiver = new DeviceStatusReceiver();
    private LogoutReceiver logoutReceiver = new LogoutReceiver();

    /**
     * These two containers trade the weight-one and weight-zero layout params in
     * renderDeviceStatusView, depending on the status.
     */
    private LinearLayout noAlarmDeviceView ;
    private LinearLayout alarmDeviceView ;
    /**
     * Static, so one params object is shared by every view and activity instance it is assigned
     * to; it must not be mutated per view.
     */
    private static final LinearLayout.LayoutParams LAYOUT_WEIGHT_ONE = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
    private static final LinearLayout.LayoutParams LAYOUT_WEIGHT_ZERO = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT, 0f);
    private PieChart deviceStatusPieChart;
    private HorizontalBarChart timeBarChart;

    /**
     * The current status. It is set from the intent in onCreate and replaced by
     * DeviceStatusReceiver. Every render method and the alarm click listener read it at call time,
     * so they always see the latest broadcast.
     */
    private DeviceStatus deviceStatus;
    /**
     * Comes from an intent extra. It is used as the screen title and forwarded to the alarm list.
     */
    private String machineName;
    private TextView fanuc_robot_3_ValueTV ;
    private TextView fanuc_robot_4_ValueTV ;
    private TextView fanuc_robot_5_ValueTV ;
    private TextView fanuc_robot_6_ValueTV ;
    private TextView fanuc_robot_7_ValueTV ;

    /**
     * Six positional title/value slots for the coordinate lists. renderTextView fills them in
     * order until the shortest list runs out.
     */
    private TextView fanuc_robot_ValueTV_1_1 ;
    private TextView fanuc_robot_ValueTV_1_2 ;
    private TextView fanuc_robot_ValueTV_1_3 ;
    private TextView fanuc_robot_ValueTV_1_4 ;
    private TextView fanuc_robot_ValueTV_1_5 ;
    private TextView fanuc_robot_ValueTV_1_6 ;

    private TextView fanuc_robot_TitleTV_1_1 ;
    private TextView fanuc_robot_TitleTV_1_2 ;
    private TextView fanuc_robot_TitleTV_1_3 ;
    private TextView fanuc_robot_TitleTV_1_4 ;
    private TextView fanuc_robot_TitleTV_1_5 ;
    private TextView fanuc_robot_TitleTV_1_6 ;

    private TextView alarmTimeValueTV;
    private TextView alarmCodeValueTV;
    private TextView cellTextView;


    private ImageView deviceIconIV;
    /**
     * Stays null when the current platform id is not found in the stored list, and is then
     * forwarded as a null extra.
     */
    private String cellText;
    private MachineBrand machineBrand;

    private boolean chartAnimate = true;
    /**
     * Cleared after the first ring-chart animation, so redraws triggered by broadcasts do not
     * animate again.
     */
    private boolean isFirstDrawChart = true;

    Map<String,Machine> machinesMap;

    private Sharer sharer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listens only on the app-local broadcast bus for this action string. The registration is
        // undone in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter("com.telrerel.puppy.log_out"));

        // Missing preferences fall back to empty strings, which are handed to the platform lookup
        // and unmarshalling as they are.
        SharedPreferences sharedPref = this.getSharedPreferences("sharedPrefKey", MODE_PRIVATE);
        String platformId = sharedPref.getString("currPlatformId", "");
        PlatformDataList platformDataList = PlatformDataList.unmarshalSharedPref(sharedPref.getString("platformDatas", ""));

        // Later lines call methods on this object (getDevice below), so onCreate depends on the
        // intent carrying a parseable status.
        this.deviceStatus = DeviceStatus.unmarshal(this.getIntent().getStringExtra("device_status_msg"));
        this.machineName = this.getIntent().getStringExtra("device_status_name_msg");
        //Register DeviceStatusReceiver
        LocalBroadcastManager.getInstance(this).registerReceiver(deviceStatusReceiver, new IntentFilter("com.telrerel.puppy.machine_status"));
        // Must come before every findViewById call, or the lookups would find no views.
        setContentView(R.layout.activity_fanuc_robit);
        cellTextView = (TextView) findViewById(R.id.cell_id_text_view);
        int platformIdx = platformDataList.indexByPlatformId(platformId);
        platformDataList.getMachinesMapByPlatformId(platformId);
        // A negative index is treated as "platform not found", and in that case the cell text view
        // keeps its layout text.
        if (platformIdx >= 0) {
            // Looks up the machine by this status's device id within the matched platform, and
            // takes its cell id.
            cellText = platformDataList.getPlatformDataByIndex(platformIdx).getMachine(deviceStatus.getDevice()).getCellId();
            cellTextView.setText(cellText);
        }

        noAlarmDeviceView = (LinearLayout) findViewById(R.id.no_alarm_device_view);
        alarmDeviceView = (LinearLayout) findViewById(R.id.alarm_device_view);

        this.deviceStatusPieChart = (PieChart)findViewById(R.id.complete_part_piechart);

        fanuc_robot_3_ValueTV = (TextView) findViewById(R.id.kw_fanuc_robot_3_value);
        fanuc_robot_4_ValueTV = (TextView) findViewById(R.id.kw_fanuc_robot_4_value);
        fanuc_robot_5_ValueTV = (TextView) findViewById(R.id.kw_fanuc_robot_5_value);
        fanuc_robot_6_ValueTV = (TextView) findViewById(R.id.kw_fanuc_robot_6_value);
        fanuc_robot_7_ValueTV = (TextView) findViewById(R.id.kw_fanuc_robot_7_value);

        fanuc_robot_ValueTV_1_1 = (TextView) findViewById(R.id.kw_fanuc_robot_1_1_value);
        fanuc_robot_ValueTV_1_2 = (TextView) findViewById(R.id.kw_fanuc_robot_1_2_value);
        fanuc_robot_ValueTV_1_3 = (TextView) findViewById(R.id.kw_fanuc_robot_1_3_value);
        fanuc_robot_ValueTV_1_4 = (TextView) findViewById(R.id.kw_fanuc_robot_1_4_value);
        fanuc_robot_ValueTV_1_5 = (TextView) findViewById(R.id.kw_fanuc_robot_1_5_value);
        fanuc_robot_ValueTV_1_6 = (TextView) findViewById(R.id.kw_fanuc_robot_1_6_value);

        fanuc_robot_TitleTV_1_1 = (TextView) findViewById(R.id.kw_fanuc_robot_1_1_title);
        fanuc_robot_TitleTV_1_2 = (TextView) findViewById(R.id.kw_fanuc_robot_1_2_title);
        fanuc_robot_TitleTV_1_3 = (TextView) findViewById(R.id.kw_fanuc_robot_1_3_title);
        fanuc_robot_TitleTV_1_4 = (TextView) findViewById(R.id.kw_fanuc_robot_1_4_title);
        fanuc_robot_TitleTV_1_5 = (TextView) findViewById(R.id.kw_fanuc_robot_1_5_title);
        fanuc_robot_TitleTV_1_6 = (TextView) findViewById(R.id.kw_fanuc_robot_1_6_title);



        alarmTimeValueTV = (TextView) findViewById(R.id.alarm_time_value);
        alarmCodeValueTV = (TextView) findViewById(R.id.alarm_code_value);
        deviceIconIV = (ImageView)findViewById(R.id.deviceIcon1);
        timeBarChart = (HorizontalBarChart)findViewById(R.id.tool_used_bar_chart);
        machineBrand = (MachineBrand)this.getIntent().getSerializableExtra("device_status_brand_msg");
        // The null check guards activities started without a brand extra. Only this one brand
        // constant swaps the icon; every other brand keeps the layout's icon.
        if(machineBrand != null && machineBrand.equals(MachineBrand.MAKINO_CNC_FOCAS)) {
            deviceIconIV.setImageDrawable(getResources().getDrawable(R.drawable.makino_focas));
        }
        setTitle(machineName);

        // This is the first render from the intent status. DeviceStatusReceiver repeats the same
        // three calls for each accepted update.
        renderTextView();
        renderDeviceStatusView();
        renderDeviceStatusRingChart();

        sharer = new Sharer(this);

        alarmDetail();

    }

    /**
     * Attaches the tap handler to the container shown for the non-alarm weight arrangement. The
     * alarm list is read when the tap happens, not when the handler is attached.
     */
    private void alarmDetail(){

        alarmDeviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判斷有無alarm再接下去
                List<Alarm> alarms = deviceStatus.getAlarmCodeDetailJsonStr();
                // An empty alarm list makes the tap do nothing.
                if(alarms.size() > 0) {
                    Intent intent = new Intent(FanucRobitActivity.this, AlarmListActivity.class);
                    Gson gson =  new Gson();
                    // The alarm list is re-serialised with Gson, because intent extras here carry
                    // it as a JSON string. The other extras identify the cell, the machine and the
                    // status duration for the next screen.
                    intent.putExtra("alarms", gson.toJson(deviceStatus.getAlarmCodeDetailJsonStr()));
                    intent.putExtra("cellText", cellText);
                    intent.putExtra("machineId",deviceStatus.getDevice());
                    intent.putExtra("machineName", machineName);
                    intent.putExtra("statusDuringTime",deviceStatus.getStatusDuringTime());

                    startActivity(intent);

                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Mirrors the two registrations in onCreate. Unregistering before super.onDestroy stops
        // further broadcasts from reaching views that are being torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceStatusReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Both share items use the same title string and are told apart only by their icon and
        // item id.
        MenuItem itemClose = menu.add(Menu.NONE, R.id.share_img, 1, R.string.share);
        MenuItemCompat.setShowAsAction(itemClose, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        itemClose.setIcon(R.drawable.jpg_icon);
        itemClose = menu.add(Menu.NONE, R.id.share_pdf, 1, R.string.share);
        MenuItemCompat.setShowAsAction(itemClose, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        itemClose.setIcon(R.drawable.pdf_icon);
        // Despite the logout id, this item only finishes this activity (see
        // onOptionsItemSelected).
        itemClose = menu.add(Menu.NONE, R.id.logout, 1, R.string.close_text);
        MenuItemCompat.setShowAsAction(itemClose, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        itemClose.setIcon(R.drawable.close);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        int id = item.getItemId();

        if (id == R.id.logout) {
            finish();
            result = true;
        } else if (id == R.id.share_img) {
            // The share image item passes 0 and the share pdf item passes 1 to Sharer.share.
            sharer.share(0);
            result = true;
        } else if (id == R.id.share_pdf) {
            sharer.share(1);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the finishing transition uses the slide animations
        // instead of the default.
        this.overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
    }



    /**
     * Runs for each local status broadcast while the activity is alive. It updates the screen only
     * when the broadcast contains this screen's device.
     */
    private class DeviceStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // One broadcast may hold statuses for many devices as a JSON list under this extra.
            String deviceStatusJson = intent.getExtras().getString("device_status_msg");
            try {
                List<DeviceStatus> deviceStatusList = DeviceStatus.newDeviceStatusList(deviceStatusJson);
                for (DeviceStatus ds : deviceStatusList) {
                    // only the first status of this device is rendered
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




    /**
     * Writes the five scalar fields, then fills the coordinate slots, the status duration and the
     * alarm code summary from deviceStatus.
     */
    private void renderTextView(){

        fanuc_robot_3_ValueTV.setText(deviceStatus.controllerPathProgramRunno);
        fanuc_robot_4_ValueTV.setText(deviceStatus.controllerPathProgramRowno);
        fanuc_robot_5_ValueTV.setText(deviceStatus.controllerPathOutputEst);
        fanuc_robot_6_ValueTV.setText(deviceStatus.controllerPathOutputGo);
        fanuc_robot_7_ValueTV.setText(deviceStatus.controllerPathOutputNg);


        // Strips only the quote-bracket wrappers and then splits on commas. For example
        // "\"[X,Y,Z]\"" becomes the array X, Y, Z. An empty field still gives one empty element,
        // so the first slot can show a title of "()".
        String[]  controllerPathPosCartesianNames = deviceStatus.controllerPathPosCartesianNames.replace("\"[","").replace("]\"","").split(",");
        String[]  controllerPathPosCuruser = deviceStatus.controllerPathPosCuruser.replace("\"[","").replace("]\"","").split(",");
        String[]  controllerPathPosUnitCartesian = deviceStatus.controllerPathPosUnitCartesian.replace("\"[","").replace("]\"","").split(",");
        String titleText;

        // i only advances when a slot is filled, so each block fills the next slot only if all
        // three arrays still have an element at i. For example, names X, Y, Z, W with units mm,
        // mm, mm and values 1, 2, 3 fill three slots titled X(mm), Y(mm) and Z(mm). Slots that are
        // not reached keep their previous text.
        int i = 0;

        if(i < controllerPathPosCartesianNames.length && i < controllerPathPosCuruser.length && i < controllerPathPosUnitCartesian.length){
            titleText = controllerPathPosCartesianNames[i] + "(" + controllerPathPosUnitCartesian[i] + ")";
            fanuc_robot_TitleTV_1_1.setText(titleText);
            fanuc_robot_ValueTV_1_1.setText(controllerPathPosCuruser[i++]);
        }

        if(i < controllerPathPosCartesianNames.length && i < controllerPathPosCuruser.length && i < controllerPathPosUnitCartesian.length){
            titleText = controllerPathPosCartesianNames[i] + "(" + controllerPathPosUnitCartesian[i] + ")";
            fanuc_robot_TitleTV_1_2.setText(titleText);
            fanuc_robot_ValueTV_1_2.setText(controllerPathPosCuruser[i++]);
        }

        if(i < controllerPathPosCartesianNames.length && i < controllerPathPosCuruser.length && i < controllerPathPosUnitCartesian.length){
            titleText = controllerPathPosCartesianNames[i] + "(" + controllerPathPosUnitCartesian[i] + ")";
            fanuc_robot_TitleTV_1_3.setText(titleText);
            fanuc_robot_ValueTV_1_3.setText(controllerPathPosCuruser[i++]);
        }

        if(i < controllerPathPosCartesianNames.length && i < controllerPathPosCuruser.length && i < controllerPathPosUnitCartesian.length){
            titleText = controllerPathPosCartesianNames[i] + "(" + controllerPathPosUnitCartesian[i] + ")";
            fanuc_robot_TitleTV_1_4.setText(titleText);
            fanuc_robot_ValueTV_1_4.setText(controllerPathPosCuruser[i++]);
        }

        if(i < controllerPathPosCartesianNames.length && i < controllerPathPosCuruser.length && i < controllerPathPosUnitCartesian.length){
            titleText = controllerPathPosCartesianNames[i] + "(" + controllerPathPosUnitCartesian[i] + ")";
            fanuc_robot_TitleTV_1_5.setText(titleText);
            fanuc_robot_ValueTV_1_5.setText(controllerPathPosCuruser[i++]);
        }

        if(i < controllerPathPosCartesianNames.length && i < controllerPathPosCuruser.length && i < controllerPathPosUnitCartesian.length){
            titleText = controllerPathPosCartesianNames[i] + "(" + controllerPathPosUnitCartesian[i] + ")";
            fanuc_robot_TitleTV_1_6.setText(titleText);
            fanuc_robot_ValueTV_1_6.setText(controllerPathPosCuruser[i++]);
        }

        alarmTimeValueTV.setText(deviceStatus.getStatusDuringTime());
        // When there is no alarm code, the alarm code view is left unchanged, so it can still show
        // text from an earlier status.
        if(deviceStatus.getAlarmCode() != null) {
            if(deviceStatus.getAlarmCodeDetailJsonStr().size() > 0) {
                List<Alarm> alarms = deviceStatus.getAlarmCodeDetailJsonStr();
                // Joins the detail codes with ", ". For example A1, B22 and C333 give the
                // 13-character string "A1, B22, C333".
                StringBuilder alarmCodes = new StringBuilder();
                for (int j = 0; j < alarms.size(); j++) {
                    if (j > 0) {
                        alarmCodes.append(", ");
                    }
                    alarmCodes.append(alarms.get(j).getAlarmCode());
                }
                // Anything longer than 10 characters is cut to the first 10 and marked with "...",
                // so the example above shows "A1, B22, C...".
                if(alarmCodes.toString().length()>10){
                    alarmCodeValueTV.setText(alarmCodes.subSequence(0,10) + "...");
                }else {
                    alarmCodeValueTV.setText(alarmCodes.toString());
                }
            }else{
                // Without detail entries, the raw code string is shown with all double quotes and
                // square brackets removed, so "[\"E1\",\"E2\"]" becomes E1,E2.
                alarmCodeValueTV.setText(deviceStatus.getAlarmCode().replaceAll("\"","").replace("[","").replace("]",""));
            }
        }

        try {
            Long.parseLong(deviceStatus.getPowerMilliSeconds());
        }catch (Exception e){
        }

        try {
            Long.parseLong(deviceStatus.getOperationMilliSeconds());
        }catch (Exception e){
        }

    }

    private void renderDeviceStatusView(){

        // The constant is on the left, so a null status does not throw; it takes the else branch
        // like any non-alarm status.
        if (Constants.ALARM_CODE.equals(deviceStatus.getStatus())) {
            noAlarmDeviceView.setLayoutParams(LAYOUT_WEIGHT_ONE);
            alarmDeviceView.setLayoutParams(LAYOUT_WEIGHT_ZERO);
        } else {
            noAlarmDeviceView.setLayoutParams(LAYOUT_WEIGHT_ZERO);
            alarmDeviceView.setLayoutParams(LAYOUT_WEIGHT_ONE);
        }

    }

    /**
     * Draws a full ring of one 100-valued slice in the status colour, with the status text in the
     * centre. Values, slice labels, legend and touch are all turned off, so only the colour and
     * the centre text carry information.
     */
    private void renderDeviceStatusRingChart() {

        List<String> xValues = new ArrayList<>();
        xValues.add("隨便不重要");
        ArrayList<PieEntry> yVals1 = new ArrayList<PieEntry>();
        PieEntry pieEntry = new PieEntry(100f,"");
        yVals1.add(pieEntry);
        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(1);

        ArrayList<Integer> colors = new ArrayList<Integer>();
        int color = deviceStatus.getStatusColorRgb();
        colors.add(color);
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(12f);
        data.setDrawValues(false);
        data.setValueTextColor(Color.BLACK);

        deviceStatusPieChart.setData(data);
        // Passing null clears any highlight left over from the previous data.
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

        // Both flags must be true, and the second is cleared here, so only the first render after
        // onCreate animates.
        if (chartAnimate && isFirstDrawChart) {
            deviceStatusPieChart.animateXY(Constants.CHART_ANIMATE_SPEED, Constants.CHART_ANIMATE_SPEED);
            isFirstDrawChart = false;
        }

        // Forces a redraw, so data set again by a broadcast appears without waiting for another
        // layout pass.
        deviceStatusPieChart.invalidate();

    }

    /**
     * Draws a three-slice ring. The first slice is the part up to the threshold, the second is the
     * gap to the threshold or the amount over it, and the third is the remainder of the total. The
     * colour band comes from level1XVal / totalXVal. Unlike the status ring, it animates on every
     * call while chartAnimate is set.
     */
    private void renderRingChart(PieChart pieChart, String centerText,float level1XVal, float level2XVal, float totalXVal) {

        float rate = level1XVal / totalXVal;
        float fineVal= level1XVal;
        float excessVal = 0;
        boolean level1More =false;
        // value above the threshold: split into threshold part and excess part
        if (level2XVal < level1XVal) {
            fineVal = level2XVal;
            excessVal = level1XVal - level2XVal;
            level1More =true;
        }else{
            excessVal = level2XVal - level1XVal;
        }
        // Clamped so the filler slice is never negative when fine plus excess exceeds the total.
        // In both examples above it is 50 and 60.
        float lazyXVal = Math.max(0, totalXVal - fineVal - excessVal);


        ArrayList<String> xValues = new ArrayList<String>();
        xValues.add("隨便");
        xValues.add("不重要");
        xValues.add("青菜拉");

        ArrayList<PieEntry> yVals1 = new ArrayList<PieEntry>();
        PieEntry pieEntry1 = new PieEntry(fineVal,"");
        yVals1.add(pieEntry1);


        PieEntry pieEntry2= new PieEntry(excessVal,"");
        yVals1.add(pieEntry2);

        PieEntry pieEntry3 = new PieEntry(lazyXVal,"");
        yVals1.add(pieEntry3);
        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(2);

        ArrayList<Integer> colors = new ArrayList<Integer>();


        int overThresholdColor=0;
        // Bands: rate below 0.3 uses the online colour, below 0.7 the idle colour, and otherwise
        // the alarm colour. A total of zero makes rate NaN or infinite, and both fail every
        // comparison, so they land in the alarm band.
        if (rate < 0.3) {
            colors.add(Constants.ONLINE_COLOR);
            if(level1More){
                overThresholdColor = Constants.ONLINE_COLOR_TRANSLUCENT;
            }
        } else if (rate < 0.7) {
            colors.add(Constants.IDLE_COLOR);
            if(level1More){
                overThresholdColor = Constants.IDLE_COLOR_TRANSLUCENT;
            }
        } else {
            colors.add(Constants.ALARM_COLOR);
            if(level1More){
                overThresholdColor = Constants.ALARM_COLOR_TRANSLUCENT;
            }
        }
        // Over the threshold, the second slice gets a translucent shade of the band colour. Under
        // it, the gap is drawn in the offline colour.
        if(level1More){
            colors.add(overThresholdColor);
        }else{
            colors.add(Constants.OFFLINE_COLOR);
        }

        // The filler slice is white, the same as the hole colour set below, so it reads as empty
        // track.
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
        pieChart.setHoleRadius(90f);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setCenterText(centerText);
        pieChart.setTouchEnabled(false);
        pieChart.getLegend().setEnabled(false);

        if (chartAnimate) {
            pieChart.animateXY(Constants.CHART_ANIMATE_SPEED, Constants.CHART_ANIMATE_SPEED);
        }

        pieChart.invalidate();

    }

    /**
     * Hides the grid, axis lines and labels on all axes, with both value axes starting at zero. It
     * then loads one stacked bar through setData and disables the legend and touch.
     */
    private void drawBarChart(HorizontalBarChart horizontalBarChart, long pow, long ope) {

        horizontalBarChart.setDrawBarShadow(false);
        horizontalBarChart.setDrawValueAboveBar(false);
        Description description = new Description();
        description.setText("");
        horizontalBarChart.setDescription(description);
        horizontalBarChart.setMaxVisibleValueCount(60);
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
        yl.setAxisMinimum(0f);

        YAxis yr = horizontalBarChart.getAxisRight();
        yr.setDrawAxisLine(false);
        yr.setDrawGridLines(false);
        yr.setDrawLabels(false);
        yr.setAxisMinimum(0f);

        setData(horizontalBarChart,pow,  ope);
        horizontalBarChart.animateY(0);

        horizontalBarChart.getLegend().setEnabled(false);
        horizontalBarChart.setTouchEnabled(false);

    }

    /**
     * Builds one stacked bar at x=0: the first segment is ope in the online colour, and the second
     * is pow minus ope in the offline colour.
     */
    private void setData(HorizontalBarChart chart, long pow, long ope) {
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

        // The long difference is computed before converting to float. Example: pow=1000 and
        // ope=600 give segments 600 and 400.
        float value = pow - ope;
        // When ope exceeds pow, for example pow=500 and ope=600, the bar falls back to segments 0
        // and 100, which is a full offline bar.
        if(value < 0.0f){
            value = 100.0f;
            ope =0;
        }
        float val3[] = new float[]{(float) ope, value};
        yVals1.add(new BarEntry(0, val3));
        BarDataSet set1;
        set1 = new BarDataSet(yVals1, "DataSet");
        set1.setColors(new int[]{Constants.ONLINE_COLOR, Constants.OFFLINE_COLOR});
        set1.setDrawValues(false);

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set1);
        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);
        chart.setData(data);
        XAxis xl = chart.getXAxis();
        // With one label and a formatter that always returns an empty string, the category axis
        // shows no text for the single bar.
        xl.setLabelCount(1);

        xl.setValueFormatter(new IAxisValueFormatter(){
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return "";
            }
        });

    }

}
