/*
 * Shows one bar chart per machine of its daily utilization, built from the host activity's daily
 * result. renderListView picks the machines, taking them from a query parameter stored as JSON in
 * shared preferences or else from the activity's static machine list. It then calls generateData
 * for each machine to turn the matching result rows into bar data plus a parallel list of date
 * labels. ChartDataAdapter styles one BarChart per list row and maps each bar's x index back to
 * its label. Rendering depends on the host set in onAttach and on the views inflated in
 * onCreateView.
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

public class DailyFragment extends Fragment {

    private static final String SELECT_ALL_ZONE = "All";

    private View rootView;
    private ListView listView;
    /**
     * Host captured in onAttach. renderListView and generateData read dailyResult and the machines
     * from it on every render.
     */
    private UtilizationTabsActivity utilizationTabsActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException under any other activity, so this fragment only works
        // inside UtilizationTabsActivity.
        utilizationTabsActivity = (UtilizationTabsActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_device_list, container, false);
        listView = (ListView) rootView.findViewById(android.R.id.list);

        // Rendering runs here, after rootView and listView are assigned, because renderListView
        // finds its views through rootView.
        renderListView();
        return rootView;
    }

    /**
     * Public so the list can be rebuilt later. It needs onCreateView to have run first, because
     * rootView and listView are used without null checks.
     */
    public void renderListView() {
        // With no daily result yet, the method returns before touching any view, so the list keeps
        // whatever it last showed.
        if(utilizationTabsActivity.dailyResult == null) return;

        String currentSelectedZoneId = null;

        List<Machine> machines = new ArrayList<>();

        QueryDeviceListParam queryDeviceListParam = null;
        SharedPreferences sharedPref = getActivity().getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        // A stored query parameter takes precedence, and its machine list replaces the empty one
        // outright. The fallback copies the activity's static list into the fresh list instead.
        if(sharedPref.contains("currentQueryDeviceListParam")) {
            String json = sharedPref.getString("currentQueryDeviceListParam", "");
            queryDeviceListParam = new Gson().fromJson(json, QueryDeviceListParam.class);
            currentSelectedZoneId = queryDeviceListParam.getZoneId();
            machines = queryDeviceListParam.getMachines();
        } else if(UtilizationTabsActivity.machines != null) {
            machines.addAll(UtilizationTabsActivity.machines);
        }

        TextView zoneIdTv = (TextView) rootView.findViewById(R.id.zone_id);
        // The label shows the All text whenever no parameter is stored, and the stored zone id
        // otherwise.
        if(queryDeviceListParam == null) zoneIdTv.setText(getString(R.string.cell_text) + ":" + SELECT_ALL_ZONE);
        else zoneIdTv.setText(getString(R.string.cell_text) + ":" + currentSelectedZoneId);

        ArrayList<BarDataAndXAxis> list = new ArrayList<>();
        for (Machine machine : machines) {
            BarDataAndXAxis barDataAndXAxis = generateData(machine);
            // Machines with no rows in the daily result get null from generateData and are left
            // out, so the chart list can be shorter than machines.
            if(barDataAndXAxis != null) list.add(barDataAndXAxis);
        }

        // INVISIBLE hides the empty-state view but still reserves its layout space.
        if (list.isEmpty()) rootView.findViewById(R.id.no_device).setVisibility(View.VISIBLE);
        else rootView.findViewById(R.id.no_device).setVisibility(View.INVISIBLE);

        ChartDataAdapter adapter = new ChartDataAdapter(getActivity().getApplicationContext(), list);
        listView.setAdapter(adapter);
    }

    /**
     * Scans every row of the daily packet data, in row order, for rows whose device column equals
     * the machine id. Each match yields one bar and one date label, and the method returns null
     * when nothing matches.
     */
    private BarDataAndXAxis generateData(Machine machine) {
        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<String> days = new ArrayList<>();

        ServCustData servCustData = utilizationTabsActivity.dailyResult.getPacketData();
        int entryIndex = 0;
        for (List<String> row: servCustData.getData()) {
            if (row.get(servCustData.getColumnIndex("device")).equals(machine.getId())) {
                // The oeeGenByPower fraction is scaled to a percent, so "0.85" becomes 85.0. A
                // non-numeric value makes parseDouble throw.
                float effOee = (float) (Double.parseDouble(row.get(servCustData.getColumnIndex("oeeGenByPower"))) * 100.0);
                // Bars take consecutive x positions 0, 1, 2 in match order, so bar i lines up with
                // days.get(i) in the axis formatter.
                entries.add(new BarEntry(entryIndex++, effOee));

                //get the date
                String date = row.get(servCustData.getColumnIndex("date"));
                // The date must be at least eight characters long. For example, "20170315" becomes
                // "03/15" by joining characters 4-5 and 6-7 with a slash.
                days.add(date.substring(4, 6) + "/" + date.substring(6, 8));
            }
        }


        if(entries.isEmpty()) return null;
        else {

            // The machine name becomes the data set label, which getView later shows as the row
            // title.
            BarDataSet d = new BarDataSet(entries, machine.getName());
            d.setColors(Constants.COLORS);
            d.setBarShadowColor(Color.WHITE);

            ArrayList<IBarDataSet> sets = new ArrayList<>();
            sets.add(d);

            BarData cd = new BarData(sets);
            // Bars sit one x unit apart, so a width of 0.9 leaves a gap of 0.1 between neighbours.
            cd.setBarWidth(0.9f);

            return new BarDataAndXAxis(days, cd);
        }
    }

    /**
     * Binds each BarDataAndXAxis to a row holding a BarChart and a name TextView. Resource id 0 is
     * passed because getView inflates its own layout.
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

            ViewHolder holder;

            // New rows are inflated and their views cached in a ViewHolder tag, while recycled
            // rows reuse that holder. For that reason every chart setting below is reapplied on
            // each bind.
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
            xAxis.setGranularity(1f); // only intervals of 1 day
            xAxis.setDrawGridLines(false);
            // The formatter closes over this item's label list, so a recycled chart gets the
            // labels of the item now bound.
            xAxis.setValueFormatter(new IAxisValueFormatter(){
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    int index = (int) value;
                    // Positions outside 0..size-1 get an empty label instead of causing an
                    // IndexOutOfBoundsException.
                    if (index < 0 || xAxises.size()<=index)
                        return "";
                    else return xAxises.get(index);
                }
            });

            //Y axis
            YAxis leftAxis = holder.chart.getAxisLeft();
            leftAxis.setLabelCount(5);
            leftAxis.setSpaceTop(15f);
            // Both axes start at zero with the same label count and top space, so their scales
            // match.
            leftAxis.setAxisMinimum(0f);

           YAxis rightAxis = holder.chart.getAxisRight();
            rightAxis.setLabelCount(5);
            rightAxis.setSpaceTop(15f);
            rightAxis.setAxisMinimum(0f);

            // set data
            holder.chart.setData(data);
            holder.chart.setFitBars(true);

            holder.chart.getLegend().setEnabled(false);
            // Data set 0 is the only one generateData builds, and its label is the machine name.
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
     * Pairs one chart's bar data with the labels for its x positions. Label i belongs to the bar
     * at x = i.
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
