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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.telrerel.puppy.utilization.UtilizationTabsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Before
    public void servers() throws Exception {
        Servers.servCust();
        Servers.mqtt();
    }

    static String day(int daysFromToday, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromToday);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    static String month(int monthsFromNow, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, monthsFromNow);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    /** Signs in and opens a grid tile; returns the screen it starts. */
    static <T extends Activity> T openTile(int tile, Class<T> screen) throws Exception {
        FunctionGridActivity grid = Robolectric.buildActivity(FunctionGridActivity.class,
                LoginTest.login("operator", "op1234", false)).setup().get();
        grid.findViewById(tile).performClick();
        return Robolectric.buildActivity(screen, shadowOf(grid).getNextStartedActivity()).setup().get();
    }

    static Fragment showTab(FragmentTabHost host, Activity screen, int index) {
        host.setCurrentTab(index);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager().executePendingTransactions();
        return ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(host.getCurrentTabTag());
    }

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
                bars.append(' ').append(chart.getXAxis().getValueFormatter().getFormattedValue(j, chart.getXAxis()))
                        .append('=').append(set.getValueFormatter().getFormattedValue(set.getEntryForIndex(j).getY(), set.getEntryForIndex(j), 0, null));
            }
            rows.add(bars.toString());
        }
        return rows;
    }

    @Test
    public void utilisationTotalDailyAndMonthly() throws Exception {
        Servers.csv("P1", "puppy_invalid_oee", day(0, "yyyy/MM/yyyyMMdd") + ".csv",
                "device,onlineMinute,idleMinute,alarmMinute,offlineMinute",
                "M01,300,60,40,100", "M02,200,100,0,200", "M05,100,20,10,370");
        for (String[] d : new String[][]{{"M01", "-40", "0.9"}, {"M01", "-10", "0.5"}, {"M01", "0", "0.755"}, {"M02", "-5", "0.25"}}) {
            int offset = Integer.parseInt(d[1]);
            Servers.csv("P1", "puppy_daily_oee", d[0] + "/" + day(offset, "yyyy/MM/yyyyMMdd") + ".csv",
                    "device,date,oeeGenByPower", d[0] + "," + day(offset, "yyyyMMdd") + "," + d[2]);
        }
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

        pie.getOnChartValueSelectedListener().onValueSelected(pie.getData().getDataSet().getEntryForIndex(0), new Highlight(0, 0));
        assertEquals(1, host.getCurrentTab());
        ListView days = (ListView) showTab(host, utilization, 1).getView().findViewById(android.R.id.list);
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
        assertEquals(List.of(100f, 20f, 10f, 370f), values(zoneC.getData().getDataSet()));
    }
}
