/*
 * Backs the tool-usage expandable list: each group is one work id, drawn as a horizontal bar chart
 * of its tools, and each child is one tool record showing its accumulated and average times. The
 * constructor takes the grouped map and the ordered id index from the caller, and reads the alarm
 * threshold, the current platform id and the platform machine list from shared preferences once.
 * Group and child views both find their list through workIdIndex. They pick border colours by
 * alarm state from ToolUsed.isAlarm and isAnyToolAlarm, and turn machine ids into names through
 * machinesMap, showing "---" when a machine is unknown.
 */
package com.telrerel.puppy.toolused.list;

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
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.google.gson.Gson;
import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.Machine;
import com.telrerel.puppy.bean.PlatformDataList;
import com.telrerel.puppy.bean.ToolUsed;
import com.telrerel.puppy.common.Constants;
import com.telrerel.puppy.common.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ToolUsedExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private Map<String, List<ToolUsed>> toolUsedGroupByWorkId;
    /**
     * Machines of the current platform keyed by machine id; built once in the constructor and used
     * only for display names.
     */
    private Map<String, Machine> machinesMap;
    /**
     * Maps group position to work id; getGroupCount counts the map while every lookup indexes this
     * array, so the two must have the same size.
     */
    private String[] workIdIndex;
    /**
     * Alarm fraction read once from "toolTimePercent", 0.7 when unset; a changed preference takes
     * effect only in a new adapter.
     */
    private double alarmThreshold;

    public ToolUsedExpandableListAdapter(Context context, Map<String, List<ToolUsed>> toolUsedGroupByWorkId, String[] workIdIndex){
        this.context = context;
        SharedPreferences sharedPref = context.getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        alarmThreshold = sharedPref.getFloat("toolTimePercent", 0.7F);

        this.toolUsedGroupByWorkId = toolUsedGroupByWorkId;
        this.workIdIndex = workIdIndex;
        sharedPref = context.getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        String currentPlatformId = sharedPref.getString("currPlatformId", "no_way");
        // Platform data is stored as JSON under "platformDatas" and parsed again each time an
        // adapter is built; only the current platform's machines are kept.
        PlatformDataList platformDataList = new Gson().fromJson(sharedPref.getString("platformDatas", ""), PlatformDataList.class);
        this.machinesMap = platformDataList.getMachinesMapByPlatformId(currentPlatformId);
    }

    @Override
    public int getGroupCount() {
        return toolUsedGroupByWorkId.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children keep the stored list's order, so child n is element n of that work id's list.
        return toolUsedGroupByWorkId.get(workIdIndex[groupPosition]).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The alarm flag covers the whole group, so the header stripe takes the alarm colour if
        // any one of its tools reaches the threshold.
        List<ToolUsed> groupToolUsedList = toolUsedGroupByWorkId.get(workIdIndex[groupPosition]);
        boolean isAnyToolAlarm = ToolUsed.isAnyToolAlarm(groupToolUsedList, alarmThreshold);
        // A recycled view is reused as it is; the text, chart size, chart data and all three
        // backgrounds are overwritten below, so nothing from an earlier group stays.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.tool_used_list_parent, null);
        }

        TextView tvWorkId = (TextView) convertView.findViewById(R.id.work_id);
        tvWorkId.setText(workIdIndex[groupPosition]);

        HorizontalBarChart timeBarChart = (HorizontalBarChart) convertView.findViewById(R.id.tool_used_bar_chart);


        // Chart height grows with the tool count, one row per tool; the per-row constant differs
        // for a single tool, so three tools give 3 × TOOL_USED_BAR_HEIGHT_MORE_THAN_ONE.
        timeBarChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (groupToolUsedList.size() > 1 ? Constants.TOOL_USED_BAR_HEIGHT_MORE_THAN_ONE : Constants.TOOL_USED_BAR_HEIGHT_ONE) * groupToolUsedList.size()));

        drawBarChart(timeBarChart, groupToolUsedList);

        View workItemView = (View) convertView.findViewById(R.id.work_item);
        View leftColorView = (View) convertView.findViewById(R.id.work_left_color);
        ImageView workExpandImage = (ImageView) convertView.findViewById(R.id.work_expand_arrow);

        // Expanded and collapsed headers get different border drawables, stripe colours and arrow
        // images, so the header's look follows its open state.
        if(isExpanded) {
            workItemView.setBackgroundResource(R.drawable.black_border_tr_white_bg);
            leftColorView.setBackgroundResource(Util.getTRLBgColor(isAnyToolAlarm));
            workExpandImage.setBackgroundResource(R.drawable.arrow_up);
        }else{
            workItemView.setBackgroundResource(R.drawable.black_border_trb_white_bg);
            leftColorView.setBackgroundResource(Util.getTRBLBgColor(isAnyToolAlarm));
            workExpandImage.setBackgroundResource(R.drawable.arrow_down);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The left stripe uses this group-wide flag to match the header, while the tool head
        // colour below uses this tool's own flag.
        List<ToolUsed> groupToolUsedList = toolUsedGroupByWorkId.get(workIdIndex[groupPosition]);
        ToolUsed toolUsed = groupToolUsedList.get(childPosition);
        boolean isAnyToolAlarm = ToolUsed.isAnyToolAlarm(groupToolUsedList, alarmThreshold);

        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.tool_used_list_child, null);
        }

        TextView tvToolAndMachineId = (TextView) convertView.findViewById(R.id.tool_and_machine_id);
        Machine machine = machinesMap.get(toolUsed.getMachineId());
        // For tool "4" the label is "4 - " followed by the machine name, or "4 - ---" when the id
        // is missing from machinesMap.
        tvToolAndMachineId.setText(toolUsed.getToolNumber() + " - " + (machine == null ? "---" : machine.getName()));

        LinearLayout workHeadColorLinearLayout = (LinearLayout) convertView.findViewById(R.id.tool_head_color);
        workHeadColorLinearLayout.setBackgroundResource(Util.getTRLBgColor(toolUsed.isAlarm(alarmThreshold)));

        TextView tvAccumulativeTimeValue = (TextView) convertView.findViewById(R.id.tool_accumulative_time_value);
        tvAccumulativeTimeValue.setText("" + Util.formatMilliseconds(toolUsed.getAccumulativeMillisecond(), true));

        TextView tvAverageTimeValue = (TextView) convertView.findViewById(R.id.tool_average_time_value);
        tvAverageTimeValue.setText("" + Util.formatMilliseconds(toolUsed.getAverageMillisecond(), true));

        LinearLayout toolUsedChildLinearLayout = (LinearLayout) convertView.findViewById(R.id.tool_used_child);
        LinearLayout leftColorLinearLayout = (LinearLayout) convertView.findViewById(R.id.work_left_color);
        // The last child of a group gets a different border drawable and stripe colour from the
        // children above it.
        if(isLastChild){
            toolUsedChildLinearLayout.setBackgroundResource(R.drawable.black_border_rb_white_bg);
            leftColorLinearLayout.setBackgroundResource(Util.getRBLBgColor(isAnyToolAlarm));
        }else{
            toolUsedChildLinearLayout.setBackgroundResource(R.drawable.black_border_r_white_bg);
            leftColorLinearLayout.setBackgroundResource(Util.getRLBgColor(isAnyToolAlarm));
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children only display data; tapping them selects nothing.
        return false;
    }

    /**
     * Sets up a static chart: touch off, empty description, no grid, hidden left-axis labels and
     * the right axis off, so only tool labels and bars show; setData then fills it.
     */
    private void drawBarChart(HorizontalBarChart horizontalBarChart, List<ToolUsed> toolUsedList){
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

        XAxis xAxis = horizontalBarChart.getXAxis();
        xAxis.setGranularity(1f);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setGridLineWidth(0.3f);


        // LargeValueFormatter shortens large millisecond values, although the left-axis labels are
        // turned off a few lines below.
        LargeValueFormatter custom = new LargeValueFormatter();

        YAxis leftAxis = horizontalBarChart.getAxisLeft();
        leftAxis.setValueFormatter(custom);
        leftAxis.setDrawGridLines(false);
        leftAxis.setSpaceTop(35f);
        leftAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(false);

        horizontalBarChart.getAxisRight().setEnabled(false);


        horizontalBarChart.setTouchEnabled(false);
        // animate calls invalidate()...
        horizontalBarChart.invalidate();

        setData(horizontalBarChart, toolUsedList);
        // A duration of 0 makes the bars appear at once, with no visible animation.
        horizontalBarChart.animateY(0);
        horizontalBarChart.invalidate();
    }


    /**
     * Builds one group of two bars per tool, accumulated time and average time, at x positions 0
     * to n-1, and labels each position with its tool and machine.
     */
    private void setData(HorizontalBarChart horizontalBarChart, List<ToolUsed> toolUsedList) {
        float groupSpace = 0.08f;
        float barSpace = 0.06f; // x2 dataset
        float barWidth = 0.4f; // x2 dataset
        // (0.4 + 0.06) * 2 + 0.08 = 1.00 -> interval per "group"

        String[] titles = new String[toolUsedList.size()];
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        ArrayList<BarEntry> yVals2 = new ArrayList<>();
        // i walks the list backwards while j counts up, so position 0 holds the last tool: for
        // three tools the pairs are (i=2, j=0), (1, 1), (0, 2), which reverses the list's order
        // along the axis.
        for(int i = titles.length - 1, j = 0; i >= 0; i--, j++){
            titles[i] = toolUsedList.get(i).getWorkId();
            ToolUsed toolUsed = toolUsedList.get(i);
            Machine machine = machinesMap.get(toolUsed.getMachineId());

            // A "* " prefix marks a tool at or past its alarm threshold, for example "* 7 - "
            // followed by the machine name.
            xVals.add((toolUsed.isAlarm(alarmThreshold) ? "* " : "") + toolUsed.getToolNumber() + " - " + (machine == null ? "---" : machine.getName()));
            // Both data sets use j as the x value, so a tool's two bars fall into the same group.
            yVals1.add(new BarEntry(j, (float) toolUsed.getAccumulativeMillisecond()));
            yVals2.add(new BarEntry(j, (float) toolUsed.getAverageMillisecond()));
        }


        XAxis xAxis = horizontalBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setCenterAxisLabels(true);
        xAxis.setAxisMinimum(0);
        // The axis spans 0 to n with one label per tool, and centred labels sit inside each unit
        // rather than on its edges.
        xAxis.setAxisMaximum(xVals.size());
        xAxis.setLabelCount(xVals.size());
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Casting truncates, so a centred position such as 1.5 shows label 1; positions
                // outside 0 to n-1 get an empty label.
                int index = (int) value;
                return (index < 0 || xVals.size() <= index) ? "" : xVals.get(index);
            }
        });

        // Groups start at x = 0, and with the 1.00 group interval group j covers j to j+1, which
        // matches the 0 to n axis range and the truncating label lookup.
        float start = 0f;
        BarDataSet set1, set2;
        set1 = new BarDataSet(yVals1, context.getString(R.string.tool_used_tool_accumulative_time_title));

        // Colours come from fixed indices 1 and 3, so Constants.COLORS needs at least four
        // entries.
        set1.setColor(Constants.COLORS[1]);
        set2 = new BarDataSet(yVals2, context.getString(R.string.tool_used_tool_average_time_title));
        set2.setColor(Constants.COLORS[3]);

        set1.setDrawValues(false);
        set2.setDrawValues(false);

        // The order of the data sets fixes which bar comes first within each group.
        BarData data = new BarData(set1, set2);

        horizontalBarChart.setData(data);
        // The width can only be set after setData, because getBarData returns the data just set;
        // groupBars below relies on both being in place.
        horizontalBarChart.getBarData().setBarWidth(barWidth);

        // restrict the x-axis range
        horizontalBarChart.getXAxis().setAxisMinimum(start);

        // groupWidth also restricts the x-axis range
        horizontalBarChart.groupBars(start, groupSpace, barSpace);
        horizontalBarChart.invalidate();
    }
}
