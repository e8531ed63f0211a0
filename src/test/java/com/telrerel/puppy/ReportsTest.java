/*
 * Checks the report screens opened from the grid tiles: utilisation, machine idle, work query,
 * work idle and tool used. Each test serves CSV files for platform P1 through Servers.csv, under
 * paths built from dates relative to today by day and month. It then opens the tile with openTile,
 * runs the screen's query dialog, waits for the asynchronously loaded chart or list, and compares
 * the values with sums of the served rows. Shared helpers read chart values and axis labels, pick
 * spinner items, change thresholds through the menu dialog and open a work's detail from an
 * expandable list. The mold tests also use showTab and values.
 */
package com.telrerel.puppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.telrerel.puppy.common.Util;
import com.telrerel.puppy.machineidle.MachineIdleActivity;
import com.telrerel.puppy.toolused.ToolUsedActivity;
import com.telrerel.puppy.utilization.UtilizationTabsActivity;
import com.telrerel.puppy.workidle.WorkIdleActivity;
import com.telrerel.puppy.workquery.WorkQueryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Before
    public void servers() throws Exception {
        // Only the customer and MQTT servers are started here; each test serves its own CSV files.
        Servers.servCust();
        Servers.mqtt();
    }

    /**
     * Shifts today by whole days and formats the result. For example, day(-1, "yyyyMMdd") gives
     * yesterday's stamp, and "yyyy/MM/yyyyMMdd" gives the year and month folders plus the file
     * name used in server paths.
     */
    static String day(int daysFromToday, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromToday);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    /**
     * The month counterpart of day; month(-13, ...) is used for data expected outside the monthly
     * view and month(-2, ...) for data inside it.
     */
    static String month(int monthsFromNow, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, monthsFromNow);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    /** Signs in and opens a grid tile; returns the screen it starts. */
    static <T extends Activity> T openTile(int tile, Class<T> screen) throws Exception {
        // Every call logs in afresh as operator and builds a new grid.
        FunctionGridActivity grid = Robolectric.buildActivity(FunctionGridActivity.class,
                LoginTest.login("operator", "op1234", false)).setup().get();
        grid.findViewById(tile).performClick();
        // The screen is built from the intent the tile started, so any extras the grid adds reach
        // it.
        return Robolectric.buildActivity(screen, shadowOf(grid).getNextStartedActivity()).setup().get();
    }

    static Fragment showTab(FragmentTabHost host, Activity screen, int index) {
        host.setCurrentTab(index);
        // The tab's fragment is attached by a transaction; idling and executing pending
        // transactions makes it findable by tag with its view created.
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager().executePendingTransactions();
        return ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(host.getCurrentTabTag());
    }

    /**
     * Pie entries keep their number in getValue and bar entries in getY, so there are two
     * overloads.
     */
    static List<Float> values(PieDataSet set) {
        List<Float> values = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) values.add(set.getEntryForIndex(i).getValue());
        return values;
    }

    static List<Float> values(BarDataSet set) {
        List<Float> values = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) values.add(set.getEntryForIndex(i).getY());
        return values;
    }

    /** Per machine row of a Daily / Monthly tab: its name and its bars' values and labels. */
    static List<String> barRows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            BarChart chart = (BarChart) row.findViewById(R.id.barchart);
            BarDataSet set = chart.getData().getDataSetByIndex(0);
            StringBuilder bars = new StringBuilder(((TextView) row.findViewById(R.id.device_name)).getText());
            for (int j = 0; j < set.getEntryCount(); j++) {
                // Each bar becomes label=value through the axis and data-set formatters, so Lathe
                // 1's served 0.755 reads as 76.
                bars.append(' ').append(chart.getXAxis().getValueFormatter().getFormattedValue(j, chart.getXAxis()))
                        .append('=').append(set.getValueFormatter().getFormattedValue(set.getEntryForIndex(j).getY(), set.getEntryForIndex(j), 0, null));
            }
            rows.add(bars.toString());
        }
        return rows;
    }

    @Test
    public void utilisationTotalDailyAndMonthly() throws Exception {
        // The expected pie values are the column sums: online 300 + 200 + 100 = 600, idle 60 + 100
        // + 20 = 180, alarm 40 + 0 + 10 = 50, offline 100 + 200 + 370 = 670. The OEE of 72.3 %
        // matches online over online plus idle plus alarm: 600 / 830 = 0.7229.
        Servers.csv("P1", "puppy_invalid_oee", day(0, "yyyy/MM/yyyyMMdd") + ".csv",
                "device,onlineMinute,idleMinute,alarmMinute,offlineMinute",
                "M01,300,60,40,100", "M02,200,100,0,200", "M05,100,20,10,370");
        // Rows give machine, day offset and OEE ratio. The row 40 days back must be left out of
        // the daily tab; the others show as percentages 0.5 → 50, 0.755 → 76 and 0.25 → 25.
        for (String[] d : new String[][]{{"M01", "-40", "0.9"}, {"M01", "-10", "0.5"}, {"M01", "0", "0.755"}, {"M02", "-5", "0.25"}}) {
            int offset = Integer.parseInt(d[1]);
            Servers.csv("P1", "puppy_daily_oee", d[0] + "/" + day(offset, "yyyy/MM/yyyyMMdd") + ".csv",
                    "device,date,oeeGenByPower", d[0] + "," + day(offset, "yyyyMMdd") + "," + d[2]);
        }
        // Pairs of month offset and percent; m[1] / 100.0 stores the ratio. The 13-month-old entry
        // must not appear in the monthly tab.
        for (int[] m : new int[][]{{-13, 10}, {-2, 42}, {0, 61}}) {
            Servers.csv("P1", "puppy_monthly_oee", "M01/" + month(m[0], "yyyy/yyyyMM") + ".csv",
                    "device,date,oeeGenByPower", "M01," + month(m[0], "yyyyMM") + "," + (m[1] / 100.0));
        }

        UtilizationTabsActivity utilization = openTile(R.id.utilization, UtilizationTabsActivity.class);
        FragmentTabHost host = (FragmentTabHost) utilization.findViewById(android.R.id.tabhost);
        PieChart pie = (PieChart) utilization.findViewById(R.id.machine_status_piechart);
        Servers.waitFor(() -> pie.getData() != null);
        assertEquals(List.of(600f, 180f, 50f, 670f), values(pie.getData().getDataSet()));
        assertEquals(utilization.getString(R.string.oee_msg) + "72.3%", ((TextView) utilization.findViewById(R.id.oee_msg)).getText().toString());

        // Selecting the first slice must switch the screen to the daily tab, index 1.
        pie.getOnChartValueSelectedListener().onValueSelected(pie.getData().getDataSet().getEntryForIndex(0), new Highlight(0, 0));
        assertEquals(1, host.getCurrentTab());
        ListView days = (ListView) showTab(host, utilization, 1).getView().findViewById(android.R.id.list);
        // The daily list loads after the tab shows, so the test waits for both machines' rows.
        Servers.waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() == 2);
        assertEquals(List.of("Lathe 1 " + day(-10, "MM/dd") + "=50 " + day(0, "MM/dd") + "=76", "Grinder 2 " + day(-5, "MM/dd") + "=25"), barRows(days));

        ListView months = (ListView) showTab(host, utilization, 2).getView().findViewById(android.R.id.list);
        Servers.waitFor(() -> months.getAdapter() != null);
        assertEquals(List.of("Lathe 1 " + month(-2, "yyyy/MM") + "=42 " + month(0, "yyyy/MM") + "=61"), barRows(months));

        // the device-list filter: zone C is machine M05 alone
        showTab(host, utilization, 0);
        assertTrue(shadowOf(utilization).clickMenuItem(R.id.query));
        Dialog filter = ShadowDialog.getLatestDialog();
        ((Spinner) filter.findViewById(R.id.query_zone_spinner)).setSelection(3);
        filter.findViewById(R.id.query_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PieChart zoneC = (PieChart) utilization.findViewById(R.id.machine_status_piechart);
        // With zone C chosen, the pie holds only M05's served minutes.
        assertEquals(List.of(100f, 20f, 10f, 370f), values(zoneC.getData().getDataSet()));
    }

    /**
     * Column order of the puppy_work_idle files; work() fills the columns in this order.
     */
    static final String WORK_HEADER = "machineId,date,productId,workId,powerMinute,operationMinute,cutMinute,idleMinute,totalMinute,"
            + "stdOperationMinute,startTimestamp,endTimestamp,operationDepartment,operationDevice,operationStep,editPerson,macroMinuteArray,partcount";

    /** One work row of puppy_work_idle (minutes; M1 and M2 idle minutes, the rest 0). */
    static String work(String machine, String date, String product, String work, double total, double idle, double std,
                       double m1, double m2, int parts) {
        // Derived columns: operation = total − idle, cut = 80 % of operation, and start and end at
        // 08:00 and 10:00 of the date. Macro minutes are code-minute pairs joined by "!". The
        // doubles print with a decimal, for example 60.0.
        return String.join(",", machine, date, product, work, "" + total, "" + (total - idle), "" + (total - idle) * 0.8, "" + idle,
                "" + total, "" + std, date + "080000000000", date + "100000000000", "ST-01", machine, "OP-1", "Alex",
                "M1-" + m1 + "!M2-" + m2 + "!M3-0!M4-0!M5-0!M6-0!M7-0!M8-0!M9-0!M999-0", "" + parts);
    }

    /** Two days of machine M01: product P100 (works W1, W2) and P200 (W3); today's W1 also lists idle code M10. */
    static void workData() throws Exception {
        // Expected sums: power 60 + 60 + 40 + 30 = 190, operation 40 + 10 + 20 + 30 = 100, idle 20
        // + 50 + 20 + 0 = 90, M1 5 + 10 + 0 = 15 and M2 15 + 40 + 20 = 75.
        Servers.csv("P1", "puppy_work_idle", "M01/" + day(-1, "yyyy/MM/yyyyMMdd") + ".csv", WORK_HEADER,
                work("M01", day(-1, "yyyyMMdd"), "P100", "W1", 60, 20, 10, 5, 15, 5),
                work("M01", day(-1, "yyyyMMdd"), "P100", "W2", 60, 50, 10, 10, 40, 3));
        // Expected parts match power over standard minutes: W1 60 / 10 + 40 / 10 = 10 and W2 60 /
        // 10 = 6. P100 therefore shows 12/16 of real parts 5 + 4 + 3, and W1's idle total is 20 +
        // 20 = 40.
        Servers.csv("P1", "puppy_work_idle", "M01/" + day(0, "yyyy/MM/yyyyMMdd") + ".csv", WORK_HEADER,
                work("M01", day(0, "yyyyMMdd"), "P100", "W1", 40, 20, 10, 0, 20, 4).replace("M999-0", "M999-0!M10-0"),
                work("M01", day(0, "yyyyMMdd"), "P200", "W3", 30, 0, 0, 0, 0, 2));
    }

    /** Runs the screen's query dialog for machine Lathe 1 from yesterday to today. */
    static void queryLatheFromYesterday() {
        Dialog query = ShadowDialog.getLatestDialog();
        ((Spinner) query.findViewById(R.id.query_type_spinner)).setSelection(0);
        select(query, R.id.start_year_spinner, day(-1, "yyyy"));
        select(query, R.id.start_month_spinner, day(-1, "MM"));
        // The day spinner's items depend on the chosen year and month, so the looper is idled to
        // refill it before a day is picked; otherwise select would search the old list.
        shadowOf(Looper.getMainLooper()).idle();
        select(query, R.id.start_day_spinner, day(-1, "dd"));
        query.findViewById(R.id.query_btn).performClick();
    }

    /**
     * Selects by item text and throws AssertionError when nothing matches, so a year, month or day
     * the dialog lacks fails the test at once.
     */
    static void select(Dialog dialog, int spinnerId, String value) {
        Spinner spinner = (Spinner) dialog.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(value)) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError(value + " is not offered");
    }

    /**
     * Reads the x-axis formatter at each index of the first data set, giving one label per bar.
     */
    static List<String> xLabels(BarChart chart) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < chart.getData().getDataSetByIndex(0).getEntryCount(); i++) {
            labels.add(chart.getXAxis().getValueFormatter().getFormattedValue(i, chart.getXAxis()));
        }
        return labels;
    }

    @Test
    public void machineIdleSumsTheQueriedDaysWithTheStoredIdleNames() throws Exception {
        workData();
        // Stores a display name for idle code M1; M2 has none and falls back to the default title.
        LoginTest.prefs().edit().putString("M1", "Tool change").commit();
        MachineIdleActivity idle = openTile(R.id.machine_idle, MachineIdleActivity.class);
        // the day list follows the chosen month: February offers its own days, whatever today is
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Chooses February whatever the current month is, and idles so the day list can rebuild.
        select(dialog, R.id.start_month_spinner, "02");
        shadowOf(Looper.getMainLooper()).idle();
        int year = Integer.parseInt(((Spinner) dialog.findViewById(R.id.start_year_spinner)).getSelectedItem().toString());
        // YearMonth applies the leap-year rule, so the expected count is 29 in a leap year and 28
        // otherwise.
        assertEquals(java.time.YearMonth.of(year, 2).lengthOfMonth(), ((Spinner) dialog.findViewById(R.id.start_day_spinner)).getCount());
        queryLatheFromYesterday();
        BarChart idleChart = (BarChart) idle.findViewById(R.id.idle_time_bar_chart);
        Servers.waitFor(() -> idleChart.getData() != null);

        // Compared through Util.formatMinutes, so only the sums 190, 100 and 90 are checked, not
        // the text format.
        assertEquals(Util.formatMinutes(190, true), ((TextView) idle.findViewById(R.id.power_time_value)).getText().toString());
        assertEquals(Util.formatMinutes(100, true), ((TextView) idle.findViewById(R.id.operation_time_value)).getText().toString());
        assertEquals(Util.formatMinutes(90, true), ((TextView) idle.findViewById(R.id.idle_time_value)).getText().toString());
        // Shares of power time cut to whole percents: 100 / 190 = 52.6 → 52 and 90 / 190 = 47.4 →
        // 47.
        assertEquals(List.of(52f, 47f), values(((BarChart) idle.findViewById(R.id.time_bar_chart)).getData().getDataSetByIndex(0)));
        // Ten bars, as many as the codes M1 to M9 and M999 in every row; M10 in today's W1 adds
        // none. The last two hold M1's 15 and M2's 75 minutes.
        assertEquals(List.of(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 15f, 75f), values(idleChart.getData().getDataSetByIndex(0)));
        List<String> reasons = xLabels(idleChart);
        assertEquals("Tool change", reasons.get(8));
        assertEquals(idle.getString(R.string.machine_idle_set_time_title), reasons.get(9));
    }

    /** Sets a threshold through the screen's threshold dialog (menu item), as a user does. */
    static void threshold(Activity screen, int menuItem, int percent) {
        // The dialog opens with the button labelled edit. The first click allows editing, and the
        // second saves the picker's percent and must close the dialog.
        assertTrue(shadowOf(screen).clickMenuItem(menuItem));
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.Button button = (android.widget.Button) dialog.findViewById(R.id.threshold_operation_btn);
        assertEquals(screen.getString(R.string.edit), button.getText().toString());
        button.performClick();
        ((android.widget.NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(percent);
        button.performClick();
        assertTrue(!dialog.isShowing());
    }

    static android.view.View child(ExpandableListView list, int group, int child) {
        // Built without a convertView, so each call shows the adapter's current state, for example
        // after a threshold change.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    static int background(android.view.View view) {
        // The drawable resource id the background was created from, for comparison with R.drawable
        // ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static ProductWorkDetailActivity openWork(Activity screen, ExpandableListView list, int group, int child) {
        // Children get flat positions only once their group is expanded; idling lets the expansion
        // apply before the click.
        list.expandGroup(group);
        shadowOf(Looper.getMainLooper()).idle();
        // performItemClick takes a flat list position, so the packed child position is converted
        // first.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        return Robolectric.buildActivity(ProductWorkDetailActivity.class, detail).setup().get();
    }

    static List<String> detailRows(ProductWorkDetailActivity detail) {
        ListView rows = (ListView) detail.findViewById(R.id.product_work_list);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            android.view.View row = rows.getAdapter().getView(i, null, rows);
            // Each row becomes title=value, so checks can find a row by its title string.
            lines.add(((TextView) row.findViewById(R.id.product_work_title)).getText() + "=" + ((TextView) row.findViewById(R.id.product_work_value)).getText());
        }
        return lines;
    }

    @Test
    public void workQueryMarksWorksBelowThePartThresholdAndOpensTheirDetail() throws Exception {
        workData();
        WorkQueryActivity query = openTile(R.id.work_query, WorkQueryActivity.class);
        queryLatheFromYesterday();
        ExpandableListView products = (ExpandableListView) query.findViewById(R.id.product_list);
        Servers.waitFor(() -> products.getExpandableListAdapter() != null);
        // Two groups: products P100 and P200.
        assertEquals(2, products.getExpandableListAdapter().getGroupCount());
        android.view.View p100 = products.getExpandableListAdapter().getGroupView(0, false, null, products);
        assertEquals("P100", ((TextView) p100.findViewById(R.id.product_id)).getText().toString());
        // Real over expected parts for P100: 5 + 4 + 3 = 12 of 10 + 6 = 16.
        assertEquals("12/16", ((TextView) p100.findViewById(R.id.product_count_value)).getText().toString());
        // W1: 9 of 10 parts; W2: 3 of 6, below the default 70 %
        assertEquals(R.drawable.black_border_trl_green_bg, background(child(products, 0, 0).findViewById(R.id.work_head_color)));
        assertEquals(R.drawable.black_border_trl_red_bg, background(child(products, 0, 1).findViewById(R.id.work_head_color)));

        // At 40 %, W2's 50 % passes and turns green; the child view is rebuilt to see it.
        threshold(query, R.id.partcount_threshold, 40);
        assertEquals(R.drawable.black_border_trl_green_bg, background(child(products, 0, 1).findViewById(R.id.work_head_color)));

        // Group 0, child 1 is W2, with 6 parts expected and 3 made.
        List<String> rows = detailRows(openWork(query, products, 0, 1));
        assertTrue(rows.toString(), rows.contains(query.getString(R.string.product_work_detail_work_id) + "=W2"));
        assertTrue(rows.toString(), rows.contains(query.getString(R.string.product_work_detail_expect_part) + "=6"));
        assertTrue(rows.toString(), rows.contains(query.getString(R.string.product_work_detail_real_part) + "=3"));

        // with the server gone the query ends in a message
        Servers.stopServCust();
        // The query dialog has closed after the first query, so it is reopened from the menu.
        assertTrue(shadowOf(query).clickMenuItem(R.id.query));
        queryLatheFromYesterday();
        Servers.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(query.getString(R.string.alert_no_data), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void workIdleMarksWorksOverTheIdleThresholdAndOpensTheirIdleReasons() throws Exception {
        workData();
        // Display name for code M2, which becomes a row title in the idle detail.
        LoginTest.prefs().edit().putString("M2", "Set up").commit();
        WorkIdleActivity idle = openTile(R.id.work_idle, WorkIdleActivity.class);
        queryLatheFromYesterday();
        ExpandableListView products = (ExpandableListView) idle.findViewById(R.id.work_idle_product_list);
        Servers.waitFor(() -> products.getExpandableListAdapter() != null);
        BarChart p100 = (BarChart) products.getExpandableListAdapter().getGroupView(0, false, null, products).findViewById(R.id.work_idle_bar_chart);
        // W1: 40 of 100 minutes idle; W2: 50 of 60, over the default 70 %
        assertEquals(List.of("* W2", "W1"), xLabels(p100));

        // At 30 %, W1's 40 % also gets the star.
        threshold(idle, R.id.idle_time_threshold, 30);
        p100 = (BarChart) products.getExpandableListAdapter().getGroupView(0, false, null, products).findViewById(R.id.work_idle_bar_chart);
        assertEquals(List.of("* W2", "* W1"), xLabels(p100));

        // Group 0, child 0 is W1. Its idle time is 20 + 20 = 40 minutes, and its Set up (M2) time
        // is 15 + 20 = 35.
        List<String> rows = detailRows(openWork(idle, products, 0, 0));
        assertTrue(rows.toString(), rows.contains(idle.getString(R.string.product_work_detail_idle_time) + "=" + Util.formatMinutes(40, true)));
        assertTrue(rows.toString(), rows.contains("Set up=" + Util.formatMinutes(35, true)));
    }

    @Test
    public void toolUsedListsTheProductsToolsAgainstTheirAverages() throws Exception {
        // The product list that fills the query dialog's spinner.
        Servers.csv("P1", "puppy_product_id", "view.csv", "productId", "P100", "P200");
        String header = "productId,date,workId,toolNumber,machineId,accumulativeMillisecond,averageMillisecond";
        // W1 uses tools 1 and 2 and W2 uses tool 3. Accumulated over average milliseconds gives 80
        // %, 50 % and 10 %.
        Servers.csv("P1", "puppy_tool_used", "P100/" + day(0, "yyyy/MM/yyyyMMdd") + ".csv", header,
                "P100," + day(0, "yyyyMMdd") + ",W1,1,M01,8000,10000",
                "P100," + day(0, "yyyyMMdd") + ",W1,2,M02,5000,10000",
                "P100," + day(0, "yyyyMMdd") + ",W2,3,M01,1000,10000");
        FunctionGridActivity grid = Robolectric.buildActivity(FunctionGridActivity.class,
                LoginTest.login("operator", "op1234", false)).setup().get();
        grid.findViewById(R.id.tool_used).performClick();
        // Background work is held until load runs, so the dialog can be tried before the product
        // list arrives.
        Runnable load = Servers.holdBackgroundWork();
        ToolUsedActivity tools = Robolectric.buildActivity(ToolUsedActivity.class, shadowOf(grid).getNextStartedActivity()).setup().get();
        Dialog query = ShadowDialog.getLatestDialog();
        Spinner products = (Spinner) query.findViewById(R.id.query_type_spinner);
        // a query before the product list has loaded does nothing
        query.findViewById(R.id.query_btn).performClick();
        // The dialog stays open, so the query without products did not go through.
        assertTrue(query.isShowing());
        // Releases the held load, after which the spinner fills with both products.
        load.run();
        Servers.waitFor(() -> products.getCount() == 2);
        assertEquals("P100", products.getItemAtPosition(0));
        // Queries P100, the first item.
        query.findViewById(R.id.query_btn).performClick();

        ExpandableListView works = (ExpandableListView) tools.findViewById(R.id.tool_used_work_list);
        Servers.waitFor(() -> works.getExpandableListAdapter() != null);
        assertEquals(2, works.getExpandableListAdapter().getGroupCount());
        BarChart w1 = (BarChart) works.getExpandableListAdapter().getGroupView(0, false, null, works).findViewById(R.id.tool_used_bar_chart);
        // Data set 0 holds the accumulated times and set 1 the averages, with tool 2 before tool
        // 1.
        assertEquals(List.of(5000f, 8000f), values(w1.getData().getDataSetByIndex(0)));
        assertEquals(List.of(10000f, 10000f), values(w1.getData().getDataSetByIndex(1)));
        // tool 1 used 80 % of its average time, over the default 70 %
        assertEquals(List.of("2 - Grinder 2", "* 1 - Lathe 1"), xLabels(w1));

        // At 40 %, tool 2's 50 % is starred as well.
        threshold(tools, R.id.tool_time_threshold, 40);
        w1 = (BarChart) works.getExpandableListAdapter().getGroupView(0, false, null, works).findViewById(R.id.tool_used_bar_chart);
        assertEquals(List.of("* 2 - Grinder 2", "* 1 - Lathe 1"), xLabels(w1));
        // W2's single tool, number 3 on M01, is shown as tool number and machine name.
        assertEquals("3 - Lathe 1", ((TextView) child(works, 1, 0).findViewById(R.id.tool_and_machine_id)).getText().toString());
    }
}
