/*
 * Shows a detail screen for one machine's status and keeps it current. onCreate reads the status
 * JSON, display name and brand from the launching intent, and reads the current platform id and
 * platform list from shared preferences. It then binds the views and runs three render steps in
 * order: text values, alarm or no-alarm layout, and a one-slice status ring. A local broadcast
 * receiver swaps in a newer status for the same device and runs the same three steps again. Both
 * receivers registered in onCreate are unregistered in onDestroy.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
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
import java.util.List;
import java.util.Map;

public class JlDeviceStatusDetailActivity extends AppCompatActivity {

    /**
     * The status on screen; every render method reads it, and DeviceStatusReceiver replaces it
     * when a matching update arrives.
     */
    private DeviceStatus deviceStatus;
    private String machineName;
    private PieChart deviceStatusPieChart;

    private ImageView deviceIconIV;
    private MachineBrand machineBrand;

    private TextView alarmTimeValueTV;
    private TextView alarmCodeValueTV;
    private TextView cellTextView;

    private TextView statusKeepValTV;
    private TextView outputFrequencyValTV;
    private TextView outputVoltageValTV;
    private TextView outputElectricCurrentValTV;
    private TextView motorAxisSpeedValTV;

    private TextView outputPowerValTV;

    private Sharer sharer;

    /**
     * Static, so every instance shares these two objects; renderDeviceStatusView assigns one to
     * each of the two status views to flip which one gets the weight.
     */
    private static final LinearLayout.LayoutParams LAYOUT_WEIGHT_ONE = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT, 1);
    private static final LinearLayout.LayoutParams LAYOUT_WEIGHT_ZERO = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT, 0);

    private LinearLayout noAlarmDeviceView;
    private LinearLayout alarmDeviceView;
    /**
     * Created with the activity so the same instance can be registered in onCreate and
     * unregistered in onDestroy.
     */
    private DeviceStatusReceiver deviceStatusReceiver = new DeviceStatusReceiver();
    private LogoutReceiver logoutReceiver = new LogoutReceiver();

    /**
     * Checked by both chart methods before invalidating; only renderRingChart starts an animation
     * when it is true.
     */
    private boolean chartAnimate = true;

    Map<String,Machine> machinesMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter("com.telrerel.puppy.log_out"));

        SharedPreferences sharedPref = getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        // Defaults to an empty id when none is stored; the lookup below then decides whether a
        // cell id is shown.
        String platformId = sharedPref.getString("currPlatformId","");

        PlatformDataList platformDataList = PlatformDataList.unmarshalSharedPref(sharedPref.getString("platformDatas",""));

        // Parsed before any rendering; the render methods dereference deviceStatus without null
        // checks, so this extra must be present and parseable.
        deviceStatus = DeviceStatus.unmarshal(getIntent().getStringExtra("device_status_msg"));
        machineName = getIntent().getStringExtra("device_status_name_msg");


        LocalBroadcastManager.getInstance(this).registerReceiver(
                deviceStatusReceiver, new IntentFilter("com.telrerel.puppy.machine_status"));

        // Must run before the findViewById calls below, which return views from this layout.
        setContentView(R.layout.activity_jl_device_status_detail);
        cellTextView = (TextView)findViewById(R.id.cell_id_text_view);
        int platformIdx = platformDataList.indexByPlatformId(platformId);
        platformDataList.getMachinesMapByPlatformId(platformId);

        // A negative index leaves the cell text as the layout defines it; otherwise the cell id of
        // this device's machine on the current platform is shown.
        if(platformIdx >= 0)
            cellTextView.setText(
                    platformDataList.getPlatformDataByIndex(platformIdx).getMachine(deviceStatus.getDevice()).getCellId());

        noAlarmDeviceView = (LinearLayout)findViewById(R.id.no_alarm_device_view);
        alarmDeviceView = (LinearLayout)findViewById(R.id.alarm_device_view);

        deviceStatusPieChart = (PieChart)findViewById(R.id.complete_part_piechart);

        alarmTimeValueTV = (TextView)findViewById(R.id.alarm_time_value);
        alarmCodeValueTV = (TextView)findViewById(R.id.alarm_code_value);
        statusKeepValTV = (TextView)findViewById(R.id.status_keep_val);
        outputFrequencyValTV = (TextView)findViewById(R.id.output_frequency_val);
        outputVoltageValTV = (TextView)findViewById(R.id.output_voltage_val);
        outputElectricCurrentValTV = (TextView)findViewById(R.id.output_electric_current_val);
        motorAxisSpeedValTV = (TextView)findViewById(R.id.motor_axis_speed_val);
        outputPowerValTV = (TextView)findViewById(R.id.output_power_val);

        deviceIconIV = (ImageView)findViewById(R.id.deviceIcon1);
        // equals is called on the extra, so the brand must be supplied; only JL_GRINDER_HM
        // replaces the icon, and other brands keep the layout's default drawable.
        machineBrand = (MachineBrand)getIntent().getSerializableExtra("device_status_brand_msg");
        if(machineBrand.equals(MachineBrand.JL_GRINDER_HM))
            deviceIconIV.setImageDrawable(getResources().getDrawable(R.drawable.grinder_mill_hm));

        setTitle(machineName);
        // Same three-step order the receiver uses on refresh; all views must already be bound.
        renderTextView();
        renderDeviceStatusView();
        renderDeviceStatusRingChart();
        // The share menu items below call this object, so it must exist before the menu is used.
        sharer = new Sharer(this);
    }

    @Override
    protected void onDestroy() {
        // Both receivers are unregistered before super.onDestroy so no broadcast reaches a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceStatusReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem itemClose;

        // All three items use group 0 and order 1 and are always shown as action icons; the braces
        // only group the setup of each item, and the variable is reused.
        itemClose = menu.add(0, R.id.share_img, 1, R.string.share);{
            MenuItemCompat.setShowAsAction(itemClose, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            itemClose.setIcon(R.drawable.jpg_icon);
        }

        itemClose = menu.add(0, R.id.share_pdf, 1, R.string.share);{
            MenuItemCompat.setShowAsAction(itemClose, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            itemClose.setIcon(R.drawable.pdf_icon);
        }

        itemClose = menu.add(0, R.id.logout, 1, R.string.close_text);{
            MenuItemCompat.setShowAsAction(itemClose, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            itemClose.setIcon(R.drawable.close);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The close item only finishes this activity and returns to the previous screen.
        if (id == R.id.logout) {
            finish();
        } else if (id == R.id.share_img) {
            // share as image
            sharer.share(0);
        } else if (id == R.id.share_pdf) {
            // share as PDF
            sharer.share(1);
        } else {
            // Unhandled ids defer to the superclass result; the three handled ids report the event
            // as consumed.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the slide-out pair applies to the transition of the
        // finishing activity.
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private void renderTextView(){
        // The alarm time shows the raw duration, including Constants.NO_DATA_CODE, unlike the
        // status duration field below, which swaps that code for "---".
        alarmTimeValueTV.setText(deviceStatus.getStatusDuringTime());
        // Strips quotes and brackets from a list-like code, e.g. ["E1","E2"] becomes E1,E2. A null
        // code leaves the previous text, so a refresh can keep an older code on screen.
        if(deviceStatus.getAlarmCode() != null)
            alarmCodeValueTV.setText(deviceStatus.getAlarmCode().replaceAll("\"", "").replace("[","").replace("]",""));
        // Each metric below shows "---" for Constants.NO_DATA_CODE and the raw string otherwise;
        // equals is called on the getter result, so these getters must not return null.
        if(!deviceStatus.getStatusDuringTime().equals(Constants.NO_DATA_CODE))
            statusKeepValTV.setText(deviceStatus.getStatusDuringTime());
        else
            statusKeepValTV.setText("---");
        if(!deviceStatus.getDriverMotorFrequencyOutput().equals(Constants.NO_DATA_CODE))
            outputFrequencyValTV.setText(deviceStatus.getDriverMotorFrequencyOutput());
        else
            outputFrequencyValTV.setText("---");
        if(!deviceStatus.getDriverMotorVoltOutput().equals(Constants.NO_DATA_CODE))
            outputVoltageValTV.setText(deviceStatus.getDriverMotorVoltOutput());
        else
            outputVoltageValTV.setText("---");
        if(!deviceStatus.getDriverMotorCurrentOutput().equals(Constants.NO_DATA_CODE))
            outputElectricCurrentValTV.setText(deviceStatus.getDriverMotorCurrentOutput());
        else
            outputElectricCurrentValTV.setText("---");
        if(!deviceStatus.getAxesSpindleSpeedActual().equals(Constants.NO_DATA_CODE))
            motorAxisSpeedValTV.setText(deviceStatus.getAxesSpindleSpeedActual());
        else
            motorAxisSpeedValTV.setText("---");
        if(!deviceStatus.getDriverMotorWaltOutput().equals(Constants.NO_DATA_CODE))
            outputPowerValTV.setText(deviceStatus.getDriverMotorWaltOutput());
        else
            outputPowerValTV.setText("---");
    }

    private void renderDeviceStatusView(){
        // The constant is on the left so that a null status selects the no-alarm view instead of
        // throwing. Only status "13" (alarm) shows the alarm view.
        if(Constants.ALARM_CODE.equals(deviceStatus.getStatus())){
            // Both views fill the parent, so the weight-0 view keeps the whole row and the
            // weight-1 view gets none.
            noAlarmDeviceView.setLayoutParams(LAYOUT_WEIGHT_ONE);
            alarmDeviceView.setLayoutParams(LAYOUT_WEIGHT_ZERO);
        } else {
            noAlarmDeviceView.setLayoutParams(LAYOUT_WEIGHT_ZERO);
            alarmDeviceView.setLayoutParams(LAYOUT_WEIGHT_ONE);
        }
    }

    private void renderDeviceStatusRingChart(){
        final List<String> xVals = new ArrayList<>();
        xVals.add("隨便不重要");

        // a single full slice colored by the current status
        ArrayList<PieEntry> yVals1 = new ArrayList<>();
        // A single entry fills the whole ring, so the value 100 only has to be positive; the ring
        // shows just the status color.
        yVals1.add(new PieEntry(100, ""));

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(1);

        ArrayList<Integer> colors = new ArrayList<Integer>();
        // One color for one slice: the whole ring takes the status color.
        colors.add(deviceStatus.getStatusColorRgb());
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(12f);
        // Values are not drawn, so the formatter, text size and text color set here do not show.
        data.setDrawValues(false);
        data.setValueTextColor(Color.BLACK);
        deviceStatusPieChart.setData(data);
        // Clears any highlight left from an earlier render before the new data is drawn.
        deviceStatusPieChart.highlightValues(null);

        deviceStatusPieChart.setDrawSliceText(false);


        Description description = new Description();
        // An empty description keeps the chart's corner label blank.
        description.setText("");

        deviceStatusPieChart.setDescription(description);
        // The status name in the hole is what tells the user the state; the ring itself only
        // carries color.
        deviceStatusPieChart.setCenterText(getString(deviceStatus.getStatusTextResourceId()));
        deviceStatusPieChart.setCenterTextSize(14);
        deviceStatusPieChart.setHoleRadius(50);

        // Touch and legend are off, so the chart is display-only.
        deviceStatusPieChart.setTouchEnabled(false);
        deviceStatusPieChart.getLegend().setEnabled(false);

        if(chartAnimate) {
        }

        // Forces a redraw so that updates applied from the receiver appear at once.
        deviceStatusPieChart.invalidate();
    }

    /**
     * Draws a three-slice ring comparing xVal with target on a scale of maxVal. For xVal 40,
     * target 60 and max 100: the slices are 40, 20 and 40, the first is IDLE_COLOR (0.4) and the
     * gap is OFFLINE_COLOR. For xVal 80, target 50: the slices are 50, 30 and 20, with ALARM_COLOR
     * and then ALARM_COLOR_TRANSLUCENT.
     */
    private void renderRingChart(PieChart pieChart, String centerText, float xVal, float target, float maxVal){

        // With maxVal 0 the float division gives Infinity or NaN; both fail the two < tests below
        // and select the alarm colors.
        float xValPercentage = xVal/maxVal;
        // True only when xVal is strictly above target; equal values give a zero-width gap slice
        // colored OFFLINE_COLOR.
        boolean isOverMedian = false;
        float bigGap;
        float smallGap;

        if(target < xVal) {
            isOverMedian = true;
            bigGap = xVal - target;
            smallGap = target;
        } else {
            bigGap = target - xVal;
            smallGap = xVal;
        }

        // Clamped at zero when value or target passes the maximum, e.g. xVal 120, target 50, max
        // 100 gives slices of 50, 70 and 0.
        float restXVal = Math.max(0, maxVal-smallGap-bigGap);

        /* Chart data order
         * 1. Smaller of value and target
         * 2. Gap between value and target
         * 3. Rest up to the maximum
         */
        final List<String> xVals = new ArrayList<>();
        xVals.add("隨便");
        xVals.add("不重要");
        xVals.add("青菜拉");

        ArrayList<PieEntry> yVals1 = new ArrayList<>();
        yVals1.add(new PieEntry(smallGap, ""));
        yVals1.add(new PieEntry(bigGap, ""));
        yVals1.add(new PieEntry(restXVal, ""));


        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(2);

        ArrayList<Integer> colors = new ArrayList<Integer>();

        Integer overThresholdColor = Color.TRANSPARENT;

        // The first slice's color comes from xVal's share of maxVal: below 0.3 online, below 0.7
        // idle, otherwise alarm.
        if(xValPercentage < 0.3){
            colors.add(Constants.ONLINE_COLOR);
            if(isOverMedian)
                overThresholdColor = Constants.ONLINE_COLOR_TRANSLUCENT;
        }
        else if(xValPercentage < 0.7){
            colors.add(Constants.IDLE_COLOR);
            if(isOverMedian)
                overThresholdColor = Constants.IDLE_COLOR_TRANSLUCENT;
        }
        else {
            colors.add(Constants.ALARM_COLOR);
            if(isOverMedian)
                overThresholdColor = Constants.ALARM_COLOR_TRANSLUCENT;
        }

        // The gap slice reads as overshoot, a translucent version of the first color, when xVal
        // exceeds target, and as shortfall, OFFLINE_COLOR, otherwise.
        if(isOverMedian) {
            colors.add(overThresholdColor);
        } else {
            colors.add(Constants.OFFLINE_COLOR);
        }

        // Add a color for surplus
        colors.add(Color.WHITE);

        // Colors are applied in entry order: the lower part, the gap, then the white remainder.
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


        pieChart.setHoleRadius(50);
        // A white hole over the white remainder slice blends the unused part of the ring into the
        // background.
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setCenterText(centerText);

        pieChart.setTouchEnabled(false);
        pieChart.getLegend().setEnabled(false);

        if(chartAnimate) {
            // Both axes use the same duration, so the ring sweeps and fades in together.
            pieChart.animateXY(Constants.CHART_ANIMATE_SPEED, Constants.CHART_ANIMATE_SPEED);
        }

        pieChart.invalidate();
    }

    /**
     * An inner class, so it can replace the outer deviceStatus and call the outer render methods.
     */
    private class DeviceStatusReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            //get payload from intent
            Bundle bundle = intent.getExtras();
            // The payload uses the same key as the launch intent but holds a list of statuses for
            // many devices.
            String deviceStatusJson = bundle.getString("device_status_msg");
            List<DeviceStatus> deviceStatuses;

            try {
                deviceStatuses = DeviceStatus.newDeviceStatusList(deviceStatusJson);
                // Only the first status whose device matches the shown device is used; updates for
                // other devices are ignored, and break stops after re-rendering once.
                for(DeviceStatus ds : deviceStatuses){
                    if(deviceStatus.getDevice().equals(ds.getDevice())){
                        deviceStatus = ds;
                        renderTextView();
                        renderDeviceStatusView();
                        renderDeviceStatusRingChart();
                        break;
                    }
                }
            } catch (DataFormatInvalidException e) {
                // A malformed payload is only logged, so the screen keeps the last good status.
                e.printStackTrace();
            }
        }
    }
}
