/*
 * Renders one bar chart per machine of its monthly utilization, taken from the host activity's
 * monthly result. renderListView chooses the machines from a JSON query parameter in shared
 * preferences, or failing that from the activity's static machine list. generateData collects each
 * machine's rows into bars at x = 0, 1, 2 with a matching list of year/month labels.
 * ChartDataAdapter then draws each pair in a list row, using the label list to name the x axis
 * positions. The host from onAttach and the views from onCreateView must both exist before
 * rendering.
 */
package com.telrerel.puppy.utilization;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.gson.Gson;
import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.Machine;
import com.telrerel.puppy.bean.QueryDeviceListParam;
import com.telrerel.puppy.bean.ServCustData;
import com.telrerel.puppy.common.Constants;
import com.telrerel.puppy.common.IntegerFormat;

import java.util.ArrayList;
import java.util.List;

public class MonthlyFragment extends Fragment {

    private static final String SELECT_ALL_ZONE = "All";

    private View rootView;
    private ListView listView;
    /**
     * Host set in onAttach. Its monthlyResult and machine list are read on every render.
     */
    private UtilizationTabsActivity utilizationTabsActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a UtilizationTabsActivity.
        utilizationTabsActivity = (UtilizationTabsActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_device_list, container, false);
        listView = (ListView) rootView.findViewById(android.R.id.list);

        // Called only once rootView and listView are set, since renderListView reads both without
        // null checks.
        renderListView();
        return rootView;
    }

    /**
     * Can be called again to rebuild the list, but only after onCreateView has run.
     */
    public void renderListView() {
        // Without a monthly result nothing is drawn and the views are left as they were.
        if(utilizationTabsActivity.monthlyResult == null) return;

        String currentSelectedZoneId = null;

        List<Machine> machines = new ArrayList<>();

        QueryDeviceListParam queryDeviceListParam = null;
        SharedPreferences sharedPref = getActivity().getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        // The stored parameter, when present, supplies both the zone id and the machines.
        // Otherwise the activity's static list is copied into a new list.
        if(sharedPref.contains("currentQueryDeviceListParam")) {
            String json = sharedPref.getString("currentQueryDeviceListParam", "");
            queryDeviceListParam = new Gson().fromJson(json, QueryDeviceListParam.class);
            currentSelectedZoneId = queryDeviceListParam.getZoneId();
            machines = queryDeviceListParam.getMachines();
        } else if(UtilizationTabsActivity.machines != null) {
            machines.addAll(UtilizationTabsActivity.machines);
        }

        TextView zoneIdTv = (TextView) rootView.findViewById(R.id.zone_id);
        // Shows the All text when there is no stored parameter or its zone id is null.
        if(currentSelectedZoneId == null) zoneIdTv.setText(getString(R.string.cell_text) + ":" + SELECT_ALL_ZONE);
        else zoneIdTv.setText(getString(R.string.cell_text) + ":" + currentSelectedZoneId);

        ArrayList<BarDataAndXAxis> list = new ArrayList<>();
        for (Machine machine : machines) {
            BarDataAndXAxis barDataAndXAxis = generateData(machine);
            // A null from generateData means the machine has no monthly rows, so that machine gets
            // no chart.
            if(barDataAndXAxis != null) list.add(barDataAndXAxis);
        }

        // With no charts the empty-state view is shown. INVISIBLE hides it but keeps its space in
        // the layout.
        if (list.isEmpty()) rootView.findViewById(R.id.no_device).setVisibility(View.VISIBLE);
        else rootView.findViewById(R.id.no_device).setVisibility(View.INVISIBLE);


        ChartDataAdapter adapter = new ChartDataAdapter(getActivity().getApplicationContext(), list);
        listView.setAdapter(adapter);
    }

    /**
     * For each row of the monthly packet data whose device column equals the machine id, adds a
     * bar and a label in row order. Returns null if no row matches.
     */
    private BarDataAndXAxis generateData(Machine machine) {
        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<String> months = new ArrayList<>();

        ServCustData servCustData = utilizationTabsActivity.monthlyResult.getPacketData();
        int entryIndex = 0;
        for (List<String> row: servCustData.getData()) {
            if (row.get(servCustData.getColumnIndex("device")).equals(machine.getId())) {
                // Turns the oeeGenByPower fraction into a percent, so "0.6" gives 60.0.
                // Unparseable text makes parseDouble throw NumberFormatException.
                float effOee = (float) (Double.parseDouble(row.get(servCustData.getColumnIndex("oeeGenByPower"))) * 100.0);
                entries.add(new BarEntry(entryIndex++, effOee));
                // Needs a date of at least six characters. For example, "201703" becomes
                // "2017/03", joining characters 0-3 and 4-5.
                months.add(row.get(servCustData.getColumnIndex("date")).substring(0, 4) + "/" + row.get(servCustData.getColumnIndex("date")).substring(4, 6));
            }
        }


        if(entries.isEmpty()) return null;
        else {

            // The data set label is the machine name, which getView shows above the chart.
            BarDataSet d = new BarDataSet(entries, machine.getName());
            d.setColors(Constants.COLORS);
            d.setBarShadowColor(Color.WHITE);

            ArrayList<IBarDataSet> sets = new ArrayList<>();
            sets.add(d);

            BarData cd = new BarData(sets);
            // A width of 0.9 on a one-unit x spacing leaves a small gap between bars.
            cd.setBarWidth(0.9f);

            return new BarDataAndXAxis(months, cd);
        }
    }

    /**
     * Each list row shows one machine's chart. Layout id 0 goes to the superclass because getView
     * inflates the row itself.
     */
    private class ChartDataAdapter extends ArrayAdapter<BarDataAndXAxis> {
        public ChartDataAdapter(Context context, List<BarDataAndXAxis> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BarDataAndXAxis barDataAndXAxis = getItem(position);
            final BarData data = barDataAndXAxis.getBarData();
            final List<String> xAxises = barDataAndXAxis.getXAxises();

            // Writes this row's label list as JSON to the log at warn level on every bind.
            Log.w("***** xAxises", new Gson().toJson(xAxises));

            ViewHolder holder;

            // Fresh rows are inflated and cache their views in a ViewHolder, while recycled rows
            // reuse it. So all styling and data below are set again on each bind.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.list_item_utilization_barchart, null);

                holder.chart = (BarChart) convertView.findViewById(R.id.barchart);
                holder.deviceNameTV = (TextView) convertView.findViewById(R.id.device_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Description description = new Description();
            description.setText("");
            holder.chart.setDescription(description);


            holder.chart.setDrawGridBackground(false);

            // apply styling
            data.setValueTextColor(Color.BLACK);
            data.setValueFormatter(new IntegerFormat());
            XAxis xAxis = holder.chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setGranularity(1f); // only intervals of 1 month
            xAxis.setDrawGridLines(false);
            // Built per bind, so the formatter reads the labels of the item currently in this row.
            xAxis.setValueFormatter(new IAxisValueFormatter(){
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    int index = (int) value;
                    // Positions before 0 or past the last label return an empty string rather than
                    // indexing out of range.
                    if (index < 0 || xAxises.size()<=index)
                        return "";
                    else return xAxises.get(index);
                }
            });

            YAxis leftAxis = holder.chart.getAxisLeft();
            leftAxis.setLabelCount(5);
            leftAxis.setSpaceTop(15f);
            // Left and right axes both start at zero with five labels and 15% top space, keeping
            // their scales identical.
            leftAxis.setAxisMinimum(0f);

           YAxis rightAxis = holder.chart.getAxisRight();
            rightAxis.setLabelCount(5);
            rightAxis.setSpaceTop(15f);
            rightAxis.setAxisMinimum(0f);

            // set data
            holder.chart.setData(data);

            holder.chart.getLegend().setEnabled(false);
            // The only data set is the one from generateData, labelled with the machine name.
            holder.deviceNameTV.setText(data.getDataSetByIndex(0).getLabel());
            holder.chart.animateY(700);

            return convertView;
        }

        private class ViewHolder {
            BarChart chart;
            TextView deviceNameTV;
        }
    }

    /**
     * Holds a chart's BarData together with its x labels. The label at index i names the bar at x
     * = i.
     */
    private class BarDataAndXAxis {
        List<String> xAxises;
        BarData barData;

        public BarDataAndXAxis(List<String> xAxises, BarData barData) {
            this.xAxises = xAxises;
            this.barData = barData;
        }

        public List<String> getXAxises() {
            return xAxises;
        }

        public BarData getBarData() {
            return barData;
        }
    }

}
