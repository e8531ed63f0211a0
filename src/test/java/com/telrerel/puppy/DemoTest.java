/*
 * Robolectric tests of the demo accounts. demoGrid logs in a demo account after a real sign-in.
 * The tests then open the monitor and each report tile through the grid and check the built-in
 * figures each screen shows, with no broker or report server involved. The helpers openTile and
 * query are reused by the report steps in order: open a screen, run its query dialog, then read
 * the result views.
 */
package com.telrerel.puppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.telrerel.puppy.common.Util;
import com.telrerel.puppy.machineidle.MachineIdleActivity;

import com.telrerel.puppy.monitor.list.DeviceListTabsActivity;
import com.telrerel.puppy.toolused.ToolUsedActivity;
import com.telrerel.puppy.utilization.UtilizationTabsActivity;
import com.telrerel.puppy.workidle.WorkIdleActivity;
import com.telrerel.puppy.workquery.WorkQueryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Demo mode, begun behind the expiry check (the preferences a valid login leaves). */
@RunWith(RobolectricTestRunner.class)
public class DemoTest {

    /**
     * currPlatformId is cleared, as the login tests also do before logging in again, so the demo
     * login writes its own value (DEMO, as LoginTest checks). The id is used as the password.
     */
    static FunctionGridActivity demoGrid(String account) throws Exception {
        SignedIn.as("operator", "op1234", "P1");
        LoginTest.prefs().edit().remove("currPlatformId").commit();
        return Robolectric.buildActivity(FunctionGridActivity.class, LoginTest.login(account, account, false)).setup().get();
    }

    @Test
    public void monitorShowsTheDemoMachinesWithoutABroker() throws Exception {
        // A plain "demo" account is enough here, since LoginTest shows the monitor tile is open
        // for it.
        DeviceListTabsActivity monitor = MonitorTest.openMonitor(demoGrid("demo"));
        // The pie's slice values and the machine names listed on tabs 3 and 4 are the fixed demo
        // data.
        assertEquals(List.of(4f, 1f, 3f, 1f), MonitorTest.pie(monitor));
        assertEquals(List.of("MA1562", "MA1567", "MA1569"), MonitorTest.names(MonitorTest.tab(monitor, 3)));
        assertEquals(List.of("MA1566"), MonitorTest.names(MonitorTest.tab(monitor, 4)));
    }

    static <T extends Activity> T openTile(FunctionGridActivity grid, int tile, Class<T> screen) {
        // Robolectric does not launch the started screen, so the test takes the recorded intent
        // and builds that activity from it.
        grid.findViewById(tile).performClick();
        return Robolectric.buildActivity(screen, shadowOf(grid).getNextStartedActivity()).setup().get();
    }

    /** Runs a report's query dialog with what it offers first. */
    static void query() {
        // The query dialog appears as the newest dialog when a report opens, so its defaults are
        // submitted unchanged.
        ShadowDialog.getLatestDialog().findViewById(R.id.query_btn).performClick();
        // Idling the main looper runs the results posted back to the UI thread before the caller
        // reads any view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachReportShowsItsDemoData() throws Exception {
        // demo6 is used because only it opens all six tiles; "demo" leaves the last three closed.
        FunctionGridActivity grid = demoGrid("demo6");

        UtilizationTabsActivity utilization = openTile(grid, R.id.utilization, UtilizationTabsActivity.class);
        PieChart pie = (PieChart) utilization.findViewById(R.id.machine_status_piechart);
        assertTrue(pie.getData().getDataSet().getEntryCount() > 0);

        MachineIdleActivity idle = openTile(grid, R.id.machine_idle, MachineIdleActivity.class);
        query();
        // 1440 minutes is 24 times 60, so the demo machine counts a full day of power-on time, of
        // which 274 minutes are idle.
        assertEquals(Util.formatMinutes(1440, true), ((TextView) idle.findViewById(R.id.power_time_value)).getText().toString());
        assertEquals(Util.formatMinutes(274, true), ((TextView) idle.findViewById(R.id.idle_time_value)).getText().toString());

        WorkQueryActivity works = openTile(grid, R.id.work_query, WorkQueryActivity.class);
        query();
        assertEquals(5, ((ExpandableListView) works.findViewById(R.id.product_list)).getExpandableListAdapter().getGroupCount());

        WorkIdleActivity workIdle = openTile(grid, R.id.work_idle, WorkIdleActivity.class);
        query();
        assertEquals(5, ((ExpandableListView) workIdle.findViewById(R.id.work_idle_product_list)).getExpandableListAdapter().getGroupCount());

        ToolUsedActivity tools = openTile(grid, R.id.tool_used, ToolUsedActivity.class);
        // The tool-used query dialog offers products, and its first one sets the works listed
        // after the query.
        Spinner products = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.query_type_spinner);
        assertEquals("P1503017", products.getItemAtPosition(0));
        query();
        ExpandableListView toolWorks = (ExpandableListView) tools.findViewById(R.id.tool_used_work_list);
        assertEquals(5, toolWorks.getExpandableListAdapter().getGroupCount());
        // The first group's work id shows the works belong to product P1503017.
        assertEquals("O15031001", ((TextView) toolWorks.getExpandableListAdapter().getGroupView(0, false, null, toolWorks)
                .findViewById(R.id.work_id)).getText().toString());
    }
}
