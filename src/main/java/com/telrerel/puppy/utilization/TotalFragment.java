/*
 * Draws a pie chart of how the selected machines' time splits among online, idle, alarm and
 * offline minutes, and shows an utilization percentage. renderPieChart reads the zone id and name
 * filter from the JSON parameter in shared preferences and passes them to filterMachineIds, which
 * picks machine ids from the host's machine map. It then sums the four minute columns of the
 * host's invalidResult over those ids to build both the percentage text and the slices. Tapping a
 * slice asks the host to switch to the daily report tab.
 */
package com.telrerel.puppy.utilization;

import android.app.Activity;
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
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.Machine;
import com.telrerel.puppy.bean.QueryDeviceListParam;
import com.telrerel.puppy.bean.ServCustData;
import com.telrerel.puppy.common.Constants;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TotalFragment extends Fragment {


    private static final String SELECT_ALL_ZONE = "All";

    private View rootView;
    private UtilizationTabsActivity utilizationTabsActivity;
    /**
     * Cleared after the first animated render, so later calls to renderPieChart redraw without
     * animating.
     */
    private boolean isAnimate = true;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casting here ties the fragment to UtilizationTabsActivity. Another host causes
        // ClassCastException.
        utilizationTabsActivity = (UtilizationTabsActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.machine_status_pie, container, false);
        // Runs after rootView is inflated, since renderPieChart looks up every view through it.
        renderPieChart();
        return rootView;
    }

    /**
     * Public so the chart can be rebuilt, but only once onCreateView has set rootView.
     */
    public void renderPieChart() {
        // Without a result the method returns before any view is touched.
        if(utilizationTabsActivity.invalidResult == null) return;

        String currentSelectedZoneId = null;
        String filter = null;

        SharedPreferences sharedPref = getActivity().getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        // With no stored parameter, zone and filter stay null, which filterMachineIds treats as
        // every machine with no name filter.
        if(sharedPref.contains("currentQueryDeviceListParam")) {
            String json = sharedPref.getString("currentQueryDeviceListParam", "");
            QueryDeviceListParam queryDeviceListParam = new Gson().fromJson(json, QueryDeviceListParam.class);
            currentSelectedZoneId = queryDeviceListParam.getZoneId();
            filter = queryDeviceListParam.getFilter();
        }

        TextView zoneIdTv = (TextView) rootView.findViewById(R.id.zone_id);
        if(currentSelectedZoneId == null) zoneIdTv.setText(getString(R.string.cell_text) + ":" + SELECT_ALL_ZONE);
        else zoneIdTv.setText(getString(R.string.cell_text) + ":" + currentSelectedZoneId);

        Set<String> machineIds = filterMachineIds(currentSelectedZoneId, utilizationTabsActivity.machinesMap, filter);

        PieChart pieChart = (PieChart) rootView.findViewById(R.id.machine_status_piechart);
        Legend legend = pieChart.getLegend();
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        legend.setXEntrySpace(1f);
        legend.setYEntrySpace(1f);
        legend.setTextSize(10f);

        ArrayList<PieEntry> yVals = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();

        double onlineTime = 0;
        double idleTime = 0;
        double alarmTime = 0;
        double offlineTime = 0;

        ServCustData servCustData = utilizationTabsActivity.invalidResult.getPacketData();
        // Only rows whose device is among the selected ids add to the four minute totals. Each
        // column value must parse as a double.
        for (List<String> row: servCustData.getData()) {
            String machineId = row.get(servCustData.getColumnIndex("device"));

            if(machineIds.contains(machineId)) {
                onlineTime += Double.parseDouble(row.get(servCustData.getColumnIndex("onlineMinute")));
                idleTime += Double.parseDouble(row.get(servCustData.getColumnIndex("idleMinute")));
                alarmTime += Double.parseDouble(row.get(servCustData.getColumnIndex("alarmMinute")));
                offlineTime += Double.parseDouble(row.get(servCustData.getColumnIndex("offlineMinute")));
            }

        }

        double oee = 0.0;
        // Offline minutes are left out of the ratio. For example, online 300, idle 60 and alarm 40
        // give 300 / 400 * 100 = 75. With no online minutes the value stays 0, which also avoids
        // dividing by zero.
        if(onlineTime > 0) oee = onlineTime / (onlineTime + idleTime + alarmTime) * 100.0;
        TextView oeeMsgTv = (TextView) rootView.findViewById(R.id.oee_msg);
        // The "#.#" pattern keeps at most one decimal, so 66.666 prints as "66.7" and 75.0 as
        // "75".
        oeeMsgTv.setText(getText(R.string.oee_msg) + new DecimalFormat("#.#").format(oee) + "%");

        // Each category gets a slice only with at least one minute, and its value is truncated to
        // whole minutes. Colors are appended in step so slice i gets colors.get(i).
        if(onlineTime >= 1) {
            yVals.add(new PieEntry((int)onlineTime, getString(R.string.online_percentage)));
            colors.add(Constants.ONLINE_COLOR);
        }
        if(idleTime >= 1) {
            yVals.add(new PieEntry((int)idleTime, getString(R.string.idle_percentage)));
            colors.add(Constants.IDLE_COLOR);
        }
        if(alarmTime >= 1) {
            yVals.add(new PieEntry((int)alarmTime, getString(R.string.alarm_percentage)));
            colors.add(Constants.ALARM_COLOR);
        }
        if(offlineTime >= 1) {
            yVals.add(new PieEntry((int)offlineTime, getString(R.string.offline_percentage)));
            colors.add(Constants.OFFLINE_COLOR);
        }
        // When every total is zero, a single offline slice of value 1 is drawn, so the chart shows
        // a full circle rather than no data.
        if(onlineTime +idleTime+ alarmTime+offlineTime <=0)
        {
            yVals.add(new PieEntry(1f, getString(R.string.offline_percentage)));
            colors.add(Constants.OFFLINE_COLOR);
        }


        PieDataSet dataSet = new PieDataSet(yVals, "");
        dataSet.setSliceSpace(4f);
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        // With percent values enabled below, each slice shows its share of the total with a
        // percent sign.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(18f);
        data.setValueTextColor(Color.WHITE);

        pieChart.setData(data);
        pieChart.highlightValues(null);
        pieChart.setDrawSliceText(false);
        pieChart.setUsePercentValues(true);
        Description description = new Description();
        description.setText("");
        pieChart.setDescription(description);
        pieChart.setRotationEnabled(false);
        // The center text is today's date on the device, not a date from the data.
        pieChart.setCenterText(new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
        pieChart.setCenterTextSize(20f);

        if(isAnimate) {
            pieChart.animateXY(1000, 1000);
            isAnimate = false;
        }

        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Selecting any slice switches the host to the daily report, whichever slice was
                // tapped.
                utilizationTabsActivity.changeTabToDailyReport();
            }

            @Override
            public void onNothingSelected() {

            }
        });

        pieChart.invalidate();
    }

    /**
     * Returns the keys of machines in the selected zone whose names contain the filter, ignoring
     * case. A null or "All" zone selects every machine, and a null or empty filter matches every
     * name. Keys satisfying both checks are added once, because the result is a set.
     */
    private Set<String> filterMachineIds(String currentSelectedZoneId, Map<String, Machine> machinesMap, String filter) {
        Set<String> machineIds = new HashSet<>();

        for (String key : machinesMap.keySet()) {
            Machine machine = machinesMap.get(key);

            // This branch covers the all-zones case. The cell id check below covers a specific
            // zone.
            if(currentSelectedZoneId == null || currentSelectedZoneId.equals(SELECT_ALL_ZONE)) {

                if(filter != null && !filter.isEmpty()) {
                    if (machine.getName().toLowerCase().contains(filter.toLowerCase()))
                        machineIds.add(key);
                } else {
                    machineIds.add(key);
                }
            }

            // When the zone id is null, equals returns false, so only the branch above can add the
            // key.
            if(machine.getCellId().equals(currentSelectedZoneId)) {
                if(filter != null && !filter.isEmpty()) {
                    if (machine.getName().toLowerCase().contains(filter.toLowerCase()))
                        machineIds.add(key);
                } else {
                    machineIds.add(key);
                }
            }
        }

        return machineIds;
    }
}
