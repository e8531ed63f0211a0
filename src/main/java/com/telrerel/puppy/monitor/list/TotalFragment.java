/*
 * Shows a pie chart of device counts by status (online, idle, alarm, offline), limited to the zone
 * and name filter saved in shared preferences, using the status groups and machine map held by the
 * hosting DeviceListTabsActivity. onAttach must run before onCreateView, because renderPieChart
 * reads the activity's fields. onCreateView inflates the layout and draws once, and renderPieChart
 * can be called again to redraw from the activity's current data. Each slice is labelled with its
 * status name and percentage, and tapping a slice asks the activity to switch to that status's tab
 * through ringMapToTabIndex.
 */
package com.telrerel.puppy.monitor.list;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.Gson;
import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.DeviceStatus;
import com.telrerel.puppy.bean.Machine;
import com.telrerel.puppy.bean.QueryDeviceListParam;
import com.telrerel.puppy.common.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TotalFragment extends Fragment {
    /**
     * Zone value that, like a missing zone, puts no zone restriction on the counts in size.
     */
    private static final String SELECT_ALL_ZONE = "All";

    /**
     * Prints slice values as whole numbers, so 7.0 shows as "7"; renderPieChart sets it and then
     * replaces it with a formatter that also hides zeros.
     */
    private static final IValueFormatter VALUE_FORMATTER = new IValueFormatter() {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return String.valueOf((int) value);
        }
    };

    private View rootView;
    private DeviceListTabsActivity deviceListTabsActivity;
    private TextView oeeMsg;
    private ProgressDialog progressDialog;
    /**
     * Maps a slice index to the tab index passed to changeTab, in the order renderPieChart adds
     * slices: slice 0 (online) goes to tab 1 through slice 3 (offline) to tab 4. renderPieChart
     * writes the same values again on each call.
     */
    private int[] ringMapToTabIndex = new int[]{1, 2, 3, 4};
    /**
     * True until the first render, so the entry animation plays only once for this fragment
     * instance.
     */
    private boolean isAnimate = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast ties this fragment to DeviceListTabsActivity; any other host activity throws
        // ClassCastException here.
        deviceListTabsActivity = (DeviceListTabsActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.machine_status_pie, container, false);

        oeeMsg = (TextView) rootView.findViewById(R.id.oee_msg);
        oeeMsg.setVisibility(View.GONE);

        // Drawing here needs rootView and deviceListTabsActivity, which the inflate above and
        // onAttach have set.
        renderPieChart();

        return rootView;
    }

    public void renderPieChart() {
        // Closes any progress dialog still showing before the chart is redrawn.
        dismissDialog();

        TextView updateTimeTv = (TextView) rootView.findViewById(R.id.update_time);
        // The time shown is the datetime of the first status in the first non-empty group, or
        // "---" when no group has entries.
        updateTimeTv.setText(getString(R.string.update_time) + ": " + getDateTime(deviceListTabsActivity.deviceStatusGroupByStatus));

        PieChart pieChart = (PieChart) rootView.findViewById(R.id.machine_status_piechart);

        Legend legend = pieChart.getLegend();
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        legend.setXEntrySpace(1);
        legend.setYEntrySpace(1);
        legend.setTextSize(10);
        legend.setWordWrapEnabled(true);

        List<String> pieEntities = new ArrayList<>();

        // y value
        ArrayList<PieEntry> yVals = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        String currentSelectedZoneId = null;
        String filter = null;

        // Zone and name filter come from the last saved query JSON; without that key both stay
        // null, which means all zones and no name filter.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        if (sharedPref.contains("currentQueryDeviceListParam")) {
            String json = sharedPref.getString("currentQueryDeviceListParam", "");
            QueryDeviceListParam queryDeviceListParam = new Gson().fromJson(json, QueryDeviceListParam.class);

            currentSelectedZoneId = queryDeviceListParam.getZoneId();
            filter = queryDeviceListParam.getFilter();
        }

        TextView zoneIdTv = (TextView) rootView.findViewById(R.id.zone_id);
        if (currentSelectedZoneId == null) {
            zoneIdTv.setText(getString(R.string.cell_text) + ":All");
        } else {
            zoneIdTv.setText(getString(R.string.cell_text) + ":" + currentSelectedZoneId);
        }

        // Each count runs size over one status group with the same zone and filter.
        int onlineSize = size(deviceListTabsActivity.deviceStatusGroupByStatus, Constants.ONLINE_CODE, currentSelectedZoneId, deviceListTabsActivity.machinesMap, filter);
        int idleSize = size(deviceListTabsActivity.deviceStatusGroupByStatus, Constants.IDLE_CODE, currentSelectedZoneId, deviceListTabsActivity.machinesMap, filter);
        int alarmSize = size(deviceListTabsActivity.deviceStatusGroupByStatus, Constants.ALARM_CODE, currentSelectedZoneId, deviceListTabsActivity.machinesMap, filter);
        int offlineSize = size(deviceListTabsActivity.deviceStatusGroupByStatus, Constants.OFFLINE_CODE, currentSelectedZoneId, deviceListTabsActivity.machinesMap, filter);

        // totalSize is the base for every percentage; with counts 3, 2, 1 and 2 it is 8, so the
        // online label reads 37.50%.
        int totalSize = onlineSize + idleSize + alarmSize + offlineSize;

        // seq is both the label's position in pieEntities and the slice index stored in each
        // PieEntry. It must advance once per slice so ringMapToTabIndex lines up with the order in
        // which slices are added.
        int seq = 0;

        pieEntities.add(getString(R.string.online) + " - " + statusPercentage(onlineSize, totalSize));
        yVals.add(new PieEntry(onlineSize, pieEntities.get(seq), seq));
        colors.add(Constants.ONLINE_COLOR);
        ringMapToTabIndex[seq++] = 1;

        pieEntities.add(getString(R.string.idle) + " - " + statusPercentage(idleSize, totalSize));
        yVals.add(new PieEntry(idleSize, pieEntities.get(seq), seq));
        colors.add(Constants.IDLE_COLOR);
        ringMapToTabIndex[seq++] = 2;

        pieEntities.add(getString(R.string.alarm) + " - " + statusPercentage(alarmSize, totalSize));
        yVals.add(new PieEntry(alarmSize, pieEntities.get(seq), seq));
        colors.add(Constants.ALARM_COLOR);
        ringMapToTabIndex[seq++] = 3;

        pieEntities.add(getString(R.string.offline) + " - " + statusPercentage(offlineSize, totalSize));
        yVals.add(new PieEntry(offlineSize, pieEntities.get(seq), seq));
        colors.add(Constants.OFFLINE_COLOR);
        ringMapToTabIndex[seq++] = 4;

        PieDataSet dataSet = new PieDataSet(yVals, "");
        dataSet.setSliceSpace(4);
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(VALUE_FORMATTER);
        data.setValueTextSize(20);
        data.setValueTextColor(Color.WHITE);

        // Replaces VALUE_FORMATTER set above: a value of 0 prints as empty text, so an empty
        // status shows no "0" on the chart.
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return value == 0 ? "" : String.valueOf((int) value);
            }
        });

        pieChart.setData(data);
        // Clears any slice highlighted before the redraw.
        pieChart.highlightValues(null);
        pieChart.setDrawSliceText(false);
        pieChart.setUsePercentValues(false);
        pieChart.setCenterText(getString(R.string.device_total_status));
        pieChart.setCenterTextSize(20);

        Description description = new Description();
        description.setText("");
        pieChart.setDescription(description);

        pieChart.setRotationEnabled(false);

        // animateXY runs only on the first render; later refreshes redraw without animation.
        if (isAnimate) {
            pieChart.animateXY(1000, 1000);
            isAnimate = false;
        }

        pieChart.setRotationEnabled(true);

        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The highlight's x is the slice index, 0 to 3; a tap on the alarm slice gives 2
                // and switches to tab 3.
                final int x = (int) h.getX();

                deviceListTabsActivity.changeTab(ringMapToTabIndex[x]);
            }

            @Override
            public void onNothingSelected() {
            }
        });

        // Forces the chart view to redraw with the new data and settings.
        pieChart.invalidate();
    }

    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Counts devices in the key's status group that also appear in machinesMap and pass the zone
     * and name checks; a missing group or an unknown device id adds nothing. A device is counted
     * when the zone is null or "All", or when its cell id equals the zone. With a non-empty filter
     * its name must also contain the filter, ignoring case, so filter "lat" matches "Lathe-02".
     */
    private int size(Map<String, List<DeviceStatus>> map, String key, String currentSelectedZoneId, Map<String, Machine> machinesMap, String filter) {
        List<DeviceStatus> list = map.get(key);
        int deviceCount = 0;

        if (list != null) {
            for (DeviceStatus deviceStatus : list) {
                String deviceId = deviceStatus.getDevice();

                if (machinesMap.containsKey(deviceId)) {
                    Machine machine = machinesMap.get(deviceId);

                    if (currentSelectedZoneId == null || currentSelectedZoneId.equals(SELECT_ALL_ZONE)) {
                        if(filter == null || filter.isEmpty()){
                            deviceCount++;
                        } else if(machine.getName().toLowerCase().contains(filter.toLowerCase())){
                            deviceCount++;
                        }
                    }

                    if (machine.getCellId().equals(currentSelectedZoneId)) {
                        if(filter == null || filter.isEmpty()){
                            deviceCount++;
                        } else if(machine.getName().toLowerCase().contains(filter.toLowerCase())){
                            deviceCount++;
                        }
                    }
                }
            }
        }
        return deviceCount;
    }

    /**
     * Scans the groups in the map's iteration order and returns the datetime of the first entry in
     * the first non-empty list; an empty map or all-empty lists give "---".
     */
    private String getDateTime(Map<String, List<DeviceStatus>> map) {
        for (List<DeviceStatus> deviceStatuses : map.values()) {
            if (!deviceStatuses.isEmpty()) {
                return deviceStatuses.get(0).getDatetime();
            }
        }

        return "---";
    }

    /**
     * Width 2 with two decimals, so (3, 8) gives 3 * 100 / 8 = "37.50%". A total of 0 gives
     * "0.00%".
     */
    private String statusPercentage(int target, int total) {
        return String.format("%2.2f%%", total == 0 ? 0F : target * 100F / total);
    }
}
