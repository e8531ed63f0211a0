/*
 * Shows power, operation and idle time for a chosen machine as three text values and three bar
 * charts. The query dialog opens on creation and calls back query(). query() either parses a fixed
 * demo summary or starts GetWorkIdleTimeDataTask, whose result arrives in processWorkIdleTime().
 * Both paths store the summary in machineIdleTimeSummary and then run renderTimeValue and the
 * three draw methods, which all read that field, so it must be set first. A local logout receiver
 * lives from onCreate to onDestroy.
 */
package com.telrerel.puppy.machineidle;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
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
import com.telrerel.puppy.bean.MachineIdleTime;
import com.telrerel.puppy.bean.QueryParam;
import com.telrerel.puppy.bean.ServCustData;
import com.telrerel.puppy.common.AsyncTask.GetWorkIdleTimeCallback;
import com.telrerel.puppy.common.AsyncTask.GetWorkIdleTimeDataTask;
import com.telrerel.puppy.common.BroadcastReceiver.LogoutReceiver;
import com.telrerel.puppy.common.Constants;
import com.telrerel.puppy.common.Util;
import com.telrerel.puppy.common.share.Sharer;
import com.telrerel.puppy.dialog.QueryCallback;
import com.telrerel.puppy.dialog.QueryDialog;
import com.telrerel.puppy.exception.DataTypeIncorrectException;
import com.telrerel.puppy.exception.NoDataException;

import java.util.ArrayList;
import java.util.List;

public class MachineIdleActivity extends AppCompatActivity implements QueryCallback, GetWorkIdleTimeCallback {
    private QueryDialog queryDialog;
    private Sharer sharer;

    private TextView tvPowerTime, tvOperationTime, tvIdleTime;

    private BarChart timeBarChart;
    private HorizontalBarChart operationTimeBarChart, idleTimeBarChart;

    private BroadcastReceiver logoutReceiver = new LogoutReceiver();

    /**
     * Rows from the last server response that parsed, and their aggregate. If unmarshalling or
     * summarizing throws, the summary keeps its previous value and the views are not redrawn.
     */
    private List<MachineIdleTime> machineIdleTimeList;
    private MachineIdleTime.MachineIdleTimeSummary machineIdleTimeSummary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machine_idle);

        queryDialog = new QueryDialog(this, this);

        // Registered here and unregistered in onDestroy, so LogoutReceiver handles the log_out
        // local broadcast only while this activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver,
                new IntentFilter("com.telrerel.puppy.log_out"));

        getSupportActionBar().setTitle(R.string.machine_idle_text);

        tvPowerTime = (TextView) findViewById(R.id.power_time_value);
        tvOperationTime = (TextView) findViewById(R.id.operation_time_value);
        tvIdleTime = (TextView) findViewById(R.id.idle_time_value);

        timeBarChart = (BarChart) findViewById(R.id.time_bar_chart);
        operationTimeBarChart = (HorizontalBarChart) findViewById(R.id.operation_time_bar_chart);
        idleTimeBarChart = (HorizontalBarChart) findViewById(R.id.idle_time_bar_chart);

        // Only the operation chart shows the please-query hint before data arrives, so a single
        // prompt appears on the empty screen.
        timeBarChart.setNoDataText("");
        operationTimeBarChart.setNoDataText(getString(R.string.please_query));
        idleTimeBarChart.setNoDataText("");

        // Opens the query dialog at once; nothing is drawn until query() is called back with the
        // chosen parameters.
        queryDialog.show();
        sharer = new Sharer(this);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.machine_idle, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled ids return true; unknown ids go to the superclass, and its result is returned.
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.share_img:
                sharer.share(0);
                break;
            case R.id.share_pdf:
                sharer.share(1);
                break;
            case R.id.query:
                queryDialog.show();
                break;
            case R.id.logout:
                Util.logout(this);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, which finishes the activity, so the slide animation
        // applies to that closing transition.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void query(QueryParam queryParam) {
        // queryParam.machine must be non-null. Its name goes into the title in every branch,
        // including the no-network one.
        getSupportActionBar().setTitle(getString(R.string.machine_idle_text) + " - " + queryParam.machine.getName());

        // Demo mode parses a fixed JSON summary with Gson and renders it at once, with no network
        // call.
        if (Util.isDemo(this)) {
            // fixed sample data for demo mode
            machineIdleTimeSummary = new Gson().fromJson("{\"mnachineId\":\"沁蔡\",\"startDate\":\"沁蔡\",\"endDate\":\"沁蔡\"," +
                    "\"powerMinute\":1440.0," +
                    "\"operationMinute\":1166.0," +
                    "\"cutMinute\":1008.6," +
                    "\"idleMinute\":274.0," +
                    "\"totalMinute\":1440.0," +
                    "\"setTime\":209.3," +
                    "\"changeTool\":21.7," +
                    "\"pieceMeasure\":21.1," +
                    "\"waitRepair\":0.0," +
                    "\"waiMaterial\":0.0," +
                    "\"waitTool\":0.0," +
                    "\"waitPersonSet\":5.7," +
                    "\"waitAgentTest\":0.0," +
                    "\"cleanMachine\":5.8," +
                    "\"machineReady\":10.4}",
                    MachineIdleTime.MachineIdleTimeSummary.class);

            renderTimeValue();
            drawTimeBarChart();
            drawOperationTimeHorizontalBarChart();
            drawIdleTimeHorizontalBarChart();
        } else if (Util.isNetworkConnected(this)) {
            // Reads the platform id from the sharedPrefKey preferences; when none was saved, the
            // literal "no_way" is passed to the task.
            String platformId = getSharedPreferences("sharedPrefKey", MODE_PRIVATE).getString("currPlatformId", "no_way");
            // The task runs in the background and returns its result through processWorkIdleTime,
            // together with the same queryParam.
            new GetWorkIdleTimeDataTask(platformId, this, queryParam).execute();
        } else {
            Util.showNoNetwork(this);
        }
    }

    /**
     * Fills the three text values from the summary's minute totals through Util.formatMinutes,
     * passing the same flag for each.
     */
    private void renderTimeValue() {
        tvPowerTime.setText(Util.formatMinutes(machineIdleTimeSummary.getPowerMinute(), true));
        tvOperationTime.setText(Util.formatMinutes(machineIdleTimeSummary.getOperationMinute(), true));
        tvIdleTime.setText(Util.formatMinutes(machineIdleTimeSummary.getIdleMinute(), true));
    }

    private void drawTimeBarChart() {
        ArrayList<BarEntry> entries = new ArrayList<>();

        double opeMin = machineIdleTimeSummary.getOperationMinute();
        double idleMin = machineIdleTimeSummary.getIdleMinute();

        // Each bar is a whole-number percentage of operation plus idle minutes, and the int cast
        // truncates. The demo's 1166 and 274 minutes give 80.97 and 19.03, drawn as 80 and 19, so
        // the two bars can sum to less than 100. If both totals are zero, the division gives NaN
        // and the cast gives 0.
        entries.add(new BarEntry(0, (int) (opeMin / (opeMin + idleMin) * 100)));
        entries.add(new BarEntry(1, (int) (idleMin / (opeMin + idleMin) * 100)));

        int[] colors = new int[]{Constants.COLORS[1], Constants.COLORS[3]};

        BarDataSet d = new BarDataSet(entries, "");
        d.setColors(colors);
        d.setBarShadowColor(Color.WHITE);
        d.setValueFormatter(Constants.CHART_PERCENT_STRING_FORMATTER);

        ArrayList<IBarDataSet> barDataSets = new ArrayList<>();
        barDataSets.add(d);

        final String[] xVals = new String[]{getString(R.string.machine_idle_operation_time), getString(R.string.machine_idle_idle_time)};

        BarData barData = new BarData(barDataSets);

        Description description = new Description();
        description.setText("");
        timeBarChart.setDescription(description);
        timeBarChart.setDrawGridBackground(false);

        barData.setValueTextColor(Color.BLACK);
        barData.setBarWidth(0.9f);

        XAxis xAxis = timeBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelCount(2);

        // The bars sit at x 0 and 1, and the formatter truncates each axis value to an index into
        // the two-label xVals array.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return xVals[(int) value];
            }
        });

        YAxis leftAxis = timeBarChart.getAxisLeft();
        leftAxis.setLabelCount(3);
        leftAxis.setSpaceTop(15f);
        leftAxis.setDrawGridLines(false);
        leftAxis.setValueFormatter(Constants.CHART_PERCENT_STRING_FORMATTER_AXIS);
        // Anchoring the axis at zero keeps bar heights proportional, and setSpaceTop leaves 15
        // percent headroom above the tallest bar.
        leftAxis.setAxisMinimum(0f);

        // Right-axis labels are hidden, so the percentage scale appears once, on the left.
        timeBarChart.getAxisRight().setDrawLabels(false);
        timeBarChart.setTouchEnabled(false);
        timeBarChart.setData(barData);
        timeBarChart.getLegend().setEnabled(false);
        timeBarChart.animateY(Constants.CHART_ANIMATE_SPEED);
        timeBarChart.invalidate();
    }

    /**
     * Configures the operation breakdown as horizontal bars: one bar per title, labelled by index.
     * The left axis is hidden, and the right axis starts at zero with grid lines.
     */
    private void drawOperationTimeHorizontalBarChart() {
        operationTimeBarChart.setDrawBarShadow(false);
        operationTimeBarChart.setDrawValueAboveBar(true);

        Description description = new Description();
        description.setText("");
        operationTimeBarChart.setDescription(description);

        operationTimeBarChart.setMaxVisibleValueCount(60);
        operationTimeBarChart.setPinchZoom(false);
        operationTimeBarChart.setDrawGridBackground(false);

        // These titles feed the label formatter, and setData fetches them again, so both calls
        // must return arrays of the same length for labels to match bars.
        final String[] titles = machineIdleTimeSummary.operationChartDataTitle(this);

        XAxis xl = operationTimeBarChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawAxisLine(true);
        xl.setDrawGridLines(false);
        xl.setGridLineWidth(0.3f);
        xl.setLabelCount(titles.length);

        xl.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return titles[(int) value];
            }
        });

        YAxis yl = operationTimeBarChart.getAxisLeft();
        yl.setDrawAxisLine(false);
        yl.setDrawGridLines(false);
        yl.setDrawLabels(false);
        yl.setAxisMinimum(0f);

        YAxis yr = operationTimeBarChart.getAxisRight();
        yr.setDrawAxisLine(true);
        yr.setDrawGridLines(true);
        yr.setAxisMinimum(0f);

        setData(operationTimeBarChart, machineIdleTimeSummary.operationChartDataTitle(this), machineIdleTimeSummary.operationChartDatas(), Constants.COLORS[1]);

        operationTimeBarChart.animateY(Constants.CHART_ANIMATE_SPEED);
        operationTimeBarChart.getLegend().setEnabled(false);
        operationTimeBarChart.setTouchEnabled(false);
    }

    /**
     * Mirrors the operation chart for the idle breakdown, using idleChartDataTitles,
     * idleChartDatas and COLORS[3], the idle bar color of the time chart.
     */
    private void drawIdleTimeHorizontalBarChart() {
        idleTimeBarChart.setDrawBarShadow(false);
        idleTimeBarChart.setDrawValueAboveBar(true);

        Description description = new Description();
        description.setText("");
        idleTimeBarChart.setDescription(description);

        idleTimeBarChart.setMaxVisibleValueCount(60);
        idleTimeBarChart.setPinchZoom(false);
        idleTimeBarChart.setDrawGridBackground(false);

        final String[] titles = machineIdleTimeSummary.idleChartDataTitles(this);

        XAxis xl = idleTimeBarChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawAxisLine(true);
        xl.setDrawGridLines(false);
        xl.setGridLineWidth(0.3f);
        xl.setLabelCount(titles.length);

        xl.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return titles[(int) value];
            }
        });

        YAxis yl = idleTimeBarChart.getAxisLeft();
        yl.setDrawAxisLine(false);
        yl.setDrawGridLines(false);
        yl.setDrawLabels(false);
        yl.setAxisMinimum(0f);

        YAxis yr = idleTimeBarChart.getAxisRight();
        yr.setDrawAxisLine(true);
        yr.setDrawGridLines(true);
        yr.setAxisMinimum(0f);

        setData(idleTimeBarChart, machineIdleTimeSummary.idleChartDataTitles(this), machineIdleTimeSummary.idleChartDatas(), Constants.COLORS[3]);

        idleTimeBarChart.animateY(Constants.CHART_ANIMATE_SPEED);
        idleTimeBarChart.getLegend().setEnabled(false);
        idleTimeBarChart.setTouchEnabled(false);
    }

    /**
     * Builds one bar per title at x = i with height val[i] cast to float. val must hold at least
     * titles.length values or the loop throws; any extra values are ignored. The single set gets
     * one color and 10-point value text, and it replaces whatever data the chart held.
     */
    private void setData(HorizontalBarChart chart, String[] titles, double[] val, int color) {
        ArrayList<String> xVals = new ArrayList<>();

        for (int i = 0; i < titles.length; i++) {
            xVals.add(titles[i % titles.length]);
        }

        ArrayList<BarEntry> yVals1 = new ArrayList<>();

        for (int i = 0; i < titles.length; i++) {
            yVals1.add(new BarEntry(i, (float) val[i]));
        }

        BarDataSet set1 = new BarDataSet(yVals1, "DataSet");
        set1.setColor(color);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);

        chart.setData(data);
    }

    @Override
    public void processWorkIdleTime(ServCustData servCustData, QueryParam queryParam) {
        // Each of the three parse failure types shows its own alert and skips the redraw, so the
        // screen keeps what it showed before. Other runtime exceptions are not caught here.
        try {
            machineIdleTimeList = MachineIdleTime.unmarshalFromServCustData(servCustData);
            machineIdleTimeSummary = MachineIdleTime.summary(machineIdleTimeList);

            renderTimeValue();
            drawTimeBarChart();
            drawOperationTimeHorizontalBarChart();
            drawIdleTimeHorizontalBarChart();
        } catch (DataTypeIncorrectException exception) {
            Util.showMessage(this, getString(R.string.alert_message), getString(R.string.alert_data_type_error));
        } catch (NoDataException exception) {
            Util.showMessage(this, getString(R.string.alert_message), getString(R.string.alert_no_data));
        } catch (NumberFormatException exception) {
            Util.showMessage(this, getString(R.string.alert_message), getString(R.string.alert_data_format_error));
        }
    }
}
