/*
 * Feeds an expandable list with one group per product and one child per work entry, read from a
 * map of product id to a map of work id to ProductWork. Group rows show the product id and a
 * stacked horizontal bar chart of each work's active and idle minutes. Child rows show one work's
 * total, idle and set-time minutes. Alarm colours compare idle time with a threshold read once in
 * the constructor, so a changed preference only shows up in a new adapter. Groups are found by
 * indexing productIds, and children and bars follow the order from
 * ProductWork.sequenceGroupWorkId.
 */
package com.telrerel.puppy.workidle.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.ProductWork;
import com.telrerel.puppy.common.Constants;
import com.telrerel.puppy.common.Util;

import java.util.ArrayList;
import java.util.Map;

public class WorkIdleExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * The outer key is the product id from productIds, and the inner key is the work id.
     */
    private Map<String, Map<String, ProductWork>> productWorkMap;
    /**
     * Array index equals group position, so the entries must be the map's keys in display order
     * and as many as the map has.
     */
    private String[] productIds;
    private String macro2Text;
    private double alarmThreshold;

    public WorkIdleExpandableListAdapter(Context context, Map<String, Map<String, ProductWork>> productWorkMap, String[] productIds) {
        this.context = context;
        SharedPreferences sharedPref = context.getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        // Falls back to 0.7 when the key is absent; the stored float is widened to double and
        // passed to the ProductWork idle checks.
        alarmThreshold = sharedPref.getFloat("idleTimePercent", 0.7f);
        // Label for the set-time row in every child, defaulting to a string resource when no
        // preference is stored.
        this.macro2Text = sharedPref.getString(Constants.MACRO_SET_TIME_CODE, context.getString(R.string.machine_idle_set_time_title));
        this.productWorkMap = productWorkMap;
        this.productIds = productIds;
    }

    @Override
    public int getGroupCount() {
        // The count comes from the map, not from productIds, so both must hold the same number of
        // products.
        return productWorkMap.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every productIds entry is expected to be a key of productWorkMap; the child count is the
        // size of that product's work map.
        return productWorkMap.get(productIds[groupPosition]).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null because both view methods look up their data directly by position.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String productId = productIds[groupPosition];
        Map<String, ProductWork> workMap = productWorkMap.get(productId);
        // True when at least one work of the product is over the threshold; it picks the colour of
        // the group's left strip.
        boolean isAlarm = ProductWork.anyIdleTimeGreatThan(workMap, alarmThreshold);

        // A recycled row is reused, so every field below is set again on each call to clear values
        // from the product it showed before.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.work_idle_list_parent, null);
        }

        TextView tvProductId = convertView.findViewById(R.id.product_id);
        tvProductId.setText(productId);

        HorizontalBarChart timeBarChart = convertView.findViewById(R.id.work_idle_bar_chart);
        // The chart is rebuilt on every bind because a recycled row may have charted another
        // product.
        drawBarChart(timeBarChart, workMap);

        View productItemView = convertView.findViewById(R.id.product_item);
        View leftColorView = convertView.findViewById(R.id.product_left_color);
        ImageView productExpandImage = convertView.findViewById(R.id.product_expand_arrow);
        // Expanded and collapsed states use different border and strip resources and flip the
        // arrow image.
        if (isExpanded) {
            productItemView.setBackgroundResource(R.drawable.black_border_tr_white_bg);
            leftColorView.setBackgroundResource(Util.getTRLBgColor(isAlarm));
            productExpandImage.setBackgroundResource(R.drawable.arrow_up);
        } else {
            productItemView.setBackgroundResource(R.drawable.black_border_trb_white_bg);
            leftColorView.setBackgroundResource(Util.getTRBLBgColor(isAlarm));
            productExpandImage.setBackgroundResource(R.drawable.arrow_down);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Map<String, ProductWork> workMap = productWorkMap.get(productIds[groupPosition]);
        // Same ordering as the chart, so child position n matches the n-th work id in that
        // sequence.
        String[] workIds = ProductWork.sequenceGroupWorkId(workMap);
        ProductWork productWork = workMap.get(workIds[childPosition]);
        boolean isWorkAlarm = productWork.idleTimeGreatThan(alarmThreshold);
        // The left strip uses the product-level alarm, so it carries the same colour as the
        // group's strip, while the header uses this work's own alarm.
        boolean isProductAlarm = ProductWork.anyIdleTimeGreatThan(workMap, alarmThreshold);

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = layoutInflater.inflate(R.layout.work_idle_list_child, null);
        }

        // header color
        LinearLayout workHeadColorLinearLayout = convertView.findViewById(R.id.work_head_color);
        workHeadColorLinearLayout.setBackgroundResource(Util.getTRLBgColor(isWorkAlarm));

        // Work ID
        TextView tvWorkId = convertView.findViewById(R.id.work_id);
        tvWorkId.setText(productWork.getWorkId());

        // Work operation time
        TextView tvTimeValue = convertView.findViewById(R.id.work_operation_time_value);
        tvTimeValue.setText(Util.formatMinutesBySemicolon(productWork.getTotalMinute(), true));

        // Work idle time
        TextView tvIdleTimeValue = convertView.findViewById(R.id.work_idle_time_value);
        tvIdleTimeValue.setText(Util.formatMinutesBySemicolon(productWork.getIdleMinute(), true));

        // Work Macro title and time
        TextView tvSettingTimeTitle = convertView.findViewById(R.id.work_idle_macro_2);
        TextView tvSettingTimeValue = convertView.findViewById(R.id.work_setting_time_value);
        tvSettingTimeTitle.setText(macro2Text);
        // The minutes come from the macro entry under the same code used as the preference key for
        // the title.
        tvSettingTimeValue.setText(Util.formatMinutesBySemicolon(productWork.getMacroIdleMinuteByCode(Constants.MACRO_SET_TIME_CODE), true));

        LinearLayout workIdleChildLinearLayout = convertView.findViewById(R.id.work_idle_child);
        LinearLayout leftColorLinearLayout = convertView.findViewById(R.id.work_left_color);

        // The last child gets its own border resources, separate from the middle children.
        if (isLastChild) {
            workIdleChildLinearLayout.setBackgroundResource(R.drawable.black_border_rb_white_bg);
            leftColorLinearLayout.setBackgroundResource(Util.getRBLBgColor(isProductAlarm));
        } else {
            workIdleChildLinearLayout.setBackgroundResource(R.drawable.black_border_r_white_bg);
            leftColorLinearLayout.setBackgroundResource(Util.getRLBgColor(isProductAlarm));
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Sets the chart up as a static picture: no description, legend or touch, and value labels
     * hidden on both Y axes. Data is loaded last through setData.
     */
    private void drawBarChart(HorizontalBarChart horizontalBarChart, Map<String, ProductWork> workMap) {

        horizontalBarChart.setDrawBarShadow(false);
        horizontalBarChart.setDrawValueAboveBar(false);

        Description description = new Description();
        description.setText("");
        horizontalBarChart.setDescription(description);

        horizontalBarChart.setMaxVisibleValueCount(60);
        // scaling can now only be done on x- and y-axis separately
        horizontalBarChart.setPinchZoom(false);

        horizontalBarChart.setDrawGridBackground(false);

        XAxis xl = horizontalBarChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawAxisLine(false);
        xl.setDrawGridLines(false);
        xl.setGridLineWidth(0.3f);
        // A granularity of 1 keeps one label per whole bar index, which the formatter in setData
        // relies on.
        xl.setGranularity(1f);

        YAxis yl = horizontalBarChart.getAxisLeft();
        yl.setDrawAxisLine(false);
        yl.setDrawGridLines(false);
        yl.setDrawLabels(false);
        // Both value axes start at zero so each stacked bar is measured from 0 minutes.
        yl.setAxisMinimum(0f);

        YAxis yr = horizontalBarChart.getAxisRight();
        yr.setDrawAxisLine(false);
        yr.setDrawGridLines(false);
        yr.setDrawLabels(false);
        yr.setAxisMinimum(0f);

        setData(horizontalBarChart, workMap);

        // Zero duration, so the bars show at once without an animation.
        horizontalBarChart.animateY(0);

        Legend legend = horizontalBarChart.getLegend();
        legend.setEnabled(false);

        horizontalBarChart.setTouchEnabled(false);
    }

    private void setData(HorizontalBarChart chart, Map<String, ProductWork> workMap) {
        String[] workIds = ProductWork.sequenceGroupWorkId(workMap);
        String[] titles = new String[workMap.size()];
        final ArrayList<String> xVals = new ArrayList<>();
        ArrayList<BarEntry> yVals1 = new ArrayList<>();

        // The loop walks work ids backwards while the bar index j counts up. With ordered ids A,
        // B, C: i=2 gives C at x 0, i=1 gives B at x 1, i=0 gives A at x 2. xVals is filled in the
        // same order, so label index equals x.
        for (int i = titles.length - 1, j = 0; i >= 0; i--, j++) {
            ProductWork productWork = workMap.get(workIds[i]);
            titles[i] = productWork.getWorkId();
            // A "* " prefix marks works whose idle time is over the threshold.
            xVals.add((productWork.idleTimeGreatThan(alarmThreshold)?"* ":"") + productWork.getWorkId());
            // Stacked values are active then idle minutes. For example, total 120 and idle 30 give
            // [90, 30].
            float[] val = {(float)(productWork.getTotalMinute() - productWork.getIdleMinute()), (float)productWork.getIdleMinute()};
            yVals1.add(new BarEntry(j, val));
        }

        BarDataSet set1;

        set1 = new BarDataSet(yVals1, "DataSet");
        // The two colours apply to the stack segments in order: the active part first, then the
        // idle part.
        set1.setColors(new int[]{Constants.ONLINE_COLOR, Constants.IDLE_COLOR});
        set1.setDrawValues(false);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);

        chart.setData(data);

        XAxis xl = chart.getXAxis();
        // One axis label is asked for per bar.
        xl.setLabelCount(xVals.size());

        xl.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int index = (int) value;
                // The axis value is truncated to a bar index, for example 2.0 gives xVals.get(2).
                // An index at or beyond the list size returns ";".
                return xVals.size() > index ? xVals.get(index) : ";";
            }
        });
    }
}
