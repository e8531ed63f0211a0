/*
 * Fetches mold work-order data for the platform id saved in shared preferences, then shows a bar
 * chart and three tabs that split the orders into overdue, overdue warning and within plan.
 * onCreate prepares the chart and tab specs but adds no tabs; queryData sends the request, and its
 * callback decodes a Base64 JSON map of mold id to MoldData records. render turns each record into
 * a MoldTrackingInfo and sorts them, and initMoldStatisticsInfoMap sorts each into a bucket with
 * decideColor. On the UI thread the chart is drawn, the shared map is filled and only then are the
 * tabs added.
 */
package com.telrerel.puppy.moldstatistics;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.MoldData;
import com.telrerel.puppy.bean.MoldStatisticsInfo;
import com.telrerel.puppy.bean.MoldTrackingInfo;
import com.telrerel.puppy.bean.PacketProcessor;
import com.telrerel.puppy.bean.ServCustData;
import com.telrerel.puppy.common.Constants;
import com.telrerel.puppy.common.SSLHttps;
import com.telrerel.puppy.common.Util;
import com.telrerel.puppy.moldstatistics.tab.OverdueFragment;
import com.telrerel.puppy.moldstatistics.tab.OverdueWarningFragment;
import com.telrerel.puppy.moldstatistics.tab.WithinThePlanFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoldStatisticsActivity extends AppCompatActivity {
    private TextView barChartTitle;
    private BarChart barChart;
    private FragmentTabHost tabHost;
    private TabHost.TabSpec overdueTabSpec;
    private TabHost.TabSpec overdueWarningTabSpec;
    private TabHost.TabSpec withinThePlanTabSpec;
    /**
     * Keyed "overdue", "overdueWarning" and "withinThePlan"; it stays empty until the UI runnable
     * in initMoldStatisticsInfoMap fills it, and each list begins with a shared header row.
     */
    private Map<String, List<MoldStatisticsInfo>> moldStatisticsInfoMap = new HashMap<>();

    /**
     * Codes returned by decideColor; the switch matches only RED and YELLOW, so any other value
     * lands in the within-plan bucket.
     */
    private static final String RED = "3";
    private static final String YELLOW = "2";
    private static final String GREEN = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mold_statistics);
        barChartTitle = (TextView) findViewById(R.id.barchart_title);
        barChart = (BarChart) findViewById(R.id.barchart);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before tab specs are created or tabs added; the fragments are placed in
        // the realtabcontent container.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // Specs are only built here; they are added after data arrives, so no tabs appear unless a
        // response is processed successfully.
        overdueTabSpec = tabHost.newTabSpec(getString(R.string.overdue))
                .setIndicator(getString(R.string.overdue));
        overdueWarningTabSpec = tabHost.newTabSpec(getString(R.string.overdue_warning))
                .setIndicator(getString(R.string.overdue_warning));
        withinThePlanTabSpec = tabHost.newTabSpec(getString(R.string.within_the_plan))
                .setIndicator(getString(R.string.within_the_plan));
        // The request is sent on every onCreate call, and nothing is cached between calls.
        queryData();
    }

    private void queryData() {
        // When no platform id has been saved, the default "no_way" is passed to SSLHttps
        // unchanged.
        final String platformId = getSharedPreferences("sharedPrefKey",
                Context.MODE_PRIVATE).getString("currPlatformId", "no_way");

        // render and initMoldStatisticsInfoMap run on whatever thread calls process; only the view
        // work is posted with runOnUiThread.
        SSLHttps https = new SSLHttps(platformId, new PacketProcessor() {
            @Override
            public void process(ServCustData p) {
                try {
                    // Expects the first data element to be a list whose first item is a Base64
                    // string. Any decode or JSON failure is only logged, so the chart and
                    // tabs then never appear.
                    String base64 = p.getData().get(0).get(0);
                    // The decoded bytes are read as UTF-8 text, which Gson then parses as JSON
                    // despite the variable name.
                    String csvData = new String(Base64.decode(base64, Base64.DEFAULT), "UTF-8");

                    Gson gson = new Gson();
                    // An anonymous TypeToken subclass keeps the generic map type, which a plain
                    // class literal would lose to erasure.
                    Map<String, List<MoldData>> moldDataMap = gson.fromJson(csvData,
                            new TypeToken<Map<String, List<MoldData>>>(){}.getType());
                    render(moldDataMap);
                } catch (Exception e) {
                    Log.w("process get data", e);
                }
            }

            @Override
            public void fail() {
                Log.w("fail get data", "fail");
            }
        });

        List<String> pathList = new ArrayList<>();
        // A single path is requested under "mold_trace"; the trailing 0 is passed to SSLHttps as
        // it stands.
        pathList.add("mold_data.csv");
        https.getDataSendByThread("mold_trace", pathList, 0);
    }

    private void render(Map<String, List<MoldData>> moldDataMap) {
        final List<MoldTrackingInfo> moldTrackingInfos = new ArrayList<>();
        // HashMap key order does not matter here because the combined list is sorted afterwards.
        for (String moldId : moldDataMap.keySet()) {
            List<MoldData> moldDataList = moldDataMap.get(moldId);
            for (MoldData moldData : moldDataList) {
                // Each record has its own try, so one record with a non-numeric due_date,
                // time_left or not_done_time is logged and dropped while the rest are still
                // counted.
                try {
                    // due_date is a count of seconds from now; the deadline is now plus that
                    // offset, and the raw seconds are kept for decideColor.
                    int dueDateSecond = Integer.parseInt(moldData.getDue_date());
                    String estimatedDeadline = Util.nowAddSeconds(dueDateSecond);
                    MoldTrackingInfo moldTrackingInfo = new MoldTrackingInfo(moldId,
                            moldData.getWork_id(),
                            estimatedDeadline,
                            moldData.getStages().designColorStatus(),
                            moldData.getStages().processColorStatus(),
                            moldData.getStages().assemblyColorStatus(),
                            Util.seconds2hour(Double.parseDouble(moldData.getStages().getDesign().getNot_done_time())
                                    + Double.parseDouble(moldData.getStages().getProcess().getNot_done_time())
                                    + Double.parseDouble(moldData.getStages().getAssembly().getNot_done_time())) + "hr",
                            moldData.getCurrent_stage(),
                            Util.nowAddSeconds(Integer.parseInt(moldData.getStages().getProcess().getTime_left())),
                            moldData.getStages().getProcess().getParts(),
                            dueDateSecond);
                    moldTrackingInfos.add(moldTrackingInfo);
                } catch (Exception e) {
                    Log.w("MoldStatisticsActivity", e);
                }
            }
        }

        // Deadlines are compared as strings with compareTo, and equal deadlines fall back to
        // dispatch id; because buckets are filled in this order, each tab list keeps it.
        Collections.sort(moldTrackingInfos, new Comparator<MoldTrackingInfo>() {
            @Override
            public int compare(MoldTrackingInfo m1, MoldTrackingInfo m2) {
                int rst = m1.getEstimatedDeadline().compareTo(m2.getEstimatedDeadline());
                if (rst == 0) {
                    rst = m1.getDispatchId().compareTo(m2.getDispatchId());
                }
                return rst;
            }
        });
        initMoldStatisticsInfoMap(moldTrackingInfos);
    }

    private void initMoldStatisticsInfoMap(final List<MoldTrackingInfo> moldTrackingInfos) {
        // One header object is shared as the first element of all three lists, and the counters
        // below do not include it.
        final MoldStatisticsInfo title = new MoldStatisticsInfo(getString(R.string.module_number),
                getString(R.string.work_order_id),
                getString(R.string.expected_delivery),
                getString(R.string.remaining_work_hours2));
        final List<MoldStatisticsInfo> overdues = new ArrayList<>();
        final List<MoldStatisticsInfo> overdueWarnings = new ArrayList<>();
        final List<MoldStatisticsInfo> withinThePlans = new ArrayList<>();
        overdues.add(title);
        overdueWarnings.add(title);
        withinThePlans.add(title);
        
        int overdueCounter = 0;
        int overdueWarningCounter = 0;
        int withinThePlanCounter = 0;
        for (MoldTrackingInfo moldTrackingInfo : moldTrackingInfos) {
            MoldStatisticsInfo moldStatisticsInfo = new MoldStatisticsInfo(moldTrackingInfo.getMoldId(),
                    moldTrackingInfo.getDispatchId(),
                    moldTrackingInfo.getEstimatedDeadline().substring(0, 10),
                    moldTrackingInfo.getRemainingWorkHours().replace("hr", ""));
            String decide = decideColor(moldTrackingInfo);
            switch (decide) {
                case RED: {
                    overdueCounter++;
                    overdues.add(moldStatisticsInfo);
                    break;
                }
                case YELLOW: {
                    overdueWarningCounter++;
                    overdueWarnings.add(moldStatisticsInfo);
                    break;
                }
                default: {
                    withinThePlanCounter++;
                    withinThePlans.add(moldStatisticsInfo);
                    break;
                }
            }
        }

        // Final copies are required so the anonymous Runnable can capture the counts.
        final int overdueCount = overdueCounter, overdueWarningCount = overdueWarningCounter, withinThePlanCount = withinThePlanCounter;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The total is the sum of the three buckets, so it equals the number of records
                // that survived parsing in render.
                renderBarChart(overdueCount + overdueWarningCount + withinThePlanCount, overdueCount, overdueWarningCount, withinThePlanCount);
                // The lists are put in the map before any addTab call, so the map already holds
                // all three when the tab host starts building tabs.
                moldStatisticsInfoMap.put("overdue", overdues);
                moldStatisticsInfoMap.put("overdueWarning", overdueWarnings);
                moldStatisticsInfoMap.put("withinThePlan", withinThePlans);
                tabHost.addTab(overdueTabSpec, OverdueFragment.class, null);
                tabHost.addTab(overdueWarningTabSpec, OverdueWarningFragment.class, null);
                tabHost.addTab(withinThePlanTabSpec, WithinThePlanFragment.class, null);

                // Tab title views exist only after addTab, which is why the text size is set here,
                // at 10 for each tab.
                TabWidget tw = (TabWidget) tabHost.findViewById(android.R.id.tabs);
                for (int i = 0; i < tw.getChildCount(); i++) {
                    TextView tv = (TextView) tw.getChildTabViewAt(i).findViewById(android.R.id.title);
                    tv.setTextSize(10);
                }
            }
        });
    }

    private String decideColor(MoldTrackingInfo moldTrackingInfo) {
        // Hours until due come from the raw seconds; a negative value means the due date has
        // already passed.
        double dueDate = Util.seconds2hour(moldTrackingInfo.getDueDateSecond());
        double estimate = Double.parseDouble(moldTrackingInfo.getRemainingWorkHours().replace("hr", ""));

        // Example: a due date 10 hours away with 12 remaining work hours returns YELLOW, while 8
        // remaining hours returns GREEN; a due date of exactly 0 fails both tests and returns
        // GREEN.
        if (dueDate < 0) {
            return RED;
        } else if (dueDate > 0 && estimate > dueDate){
            return YELLOW;
        } else {
            return GREEN;
        }
    }

    private void renderBarChart(int total, int overdueCount, int overdueWarningCount, int withinThePlanCount) {
        //初始化
        barChartTitle.setText(getString(R.string.unfinished_work_order) + "(" + getString(R.string.total2) + total + getString(R.string.order) + ")");

        //設定資料
        ArrayList<BarEntry> values = new ArrayList<BarEntry>();
        // X positions 0, 1 and 2 index both xVals and the color array, so all three must stay in
        // the same order.
        values.add(new BarEntry(0, overdueCount));
        values.add(new BarEntry(1, overdueWarningCount));
        values.add(new BarEntry(2, withinThePlanCount));

        int[] color = new int[] {Constants.ALARM_COLOR, Constants.IDLE_COLOR, Constants.ONLINE_COLOR};
        BarDataSet d = new BarDataSet(values, "");
        d.setColors(color);
        d.setBarShadowColor(Color.WHITE);
        // Counts are drawn as whole numbers rather than the chart's default decimal labels.
        d.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "" + Math.round(value);
            }
        });

        ArrayList<IBarDataSet> sets = new ArrayList<>();
        sets.add(d);
        final String[] xVals = {getString(R.string.overdue), getString(R.string.overdue_warning), getString(R.string.within_the_plan)};
        BarData barData = new BarData(sets);
        Description description = new Description();
        description.setText("");
        barChart.setDescription(description);
        barChart.setDrawGridBackground(false);
        barData.setValueTextColor(Color.BLACK);
        // With bars one x unit apart, a width of 0.9 leaves a 0.1 gap between them.
        barData.setBarWidth(0.9f);

        //設定 XAxis
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Three labels match the three bars, and the formatter turns each axis value into an xVals
        // index by casting it to int.
        xAxis.setLabelCount(3);
        xAxis.setValueFormatter(new IAxisValueFormatter(){
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return xVals[(int)value];
            }
        });

        // 設定 YAxis
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setLabelCount(3);
        // Axis minimum 0 anchors bars at zero, and the 15 percent top space leaves room above the
        // tallest bar for its value label.
        leftAxis.setSpaceTop(15f);
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(0f);

        //設定 YAxis ( Right )
        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setDrawLabels(false);

        // The chart is display only: touch and legend are off, and animateY plus invalidate redraw
        // it with the new data.
        barChart.setTouchEnabled(false);
        barChart.setData(barData);
        barChart.getLegend().setEnabled(false);
        barChart.animateY(Constants.CHART_ANIMATE_SPEED);
        barChart.invalidate();
    }

    public Map<String, List<MoldStatisticsInfo>> getMoldStatisticsInfoMap() {
        // Returns the live map rather than a copy; it stays empty until the UI runnable has run.
        return moldStatisticsInfoMap;
    }
}
