/*
 * Checks the mold statistics and mold tracking screens against served data. signIn serves mold and
 * part JSON for platform P1, each as Base64 in one CSV cell, and then logs in. Each test then
 * opens its screen directly by intent. The stage and mold helpers assemble that JSON by string
 * concatenation, and inHours turns the served second offsets into the yyyy/MM/dd dates the screens
 * show. rows flattens list rows into " | "-joined text for comparison. Tests call Servers.waitFor
 * until the asynchronously loaded chart or list is filled, and only then assert.
 */
package com.telrerel.puppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.app.FragmentTabHost;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.telrerel.puppy.common.Constants;
import com.telrerel.puppy.moldstatistics.MoldStatisticsActivity;
import com.telrerel.puppy.moldtracking.detail.MoldTrackingDetailActivity;
import com.telrerel.puppy.moldtracking.list.MoldTrackingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The mold screens, started by an explicit intent (the grid keeps them closed) after a login. */
@RunWith(RobolectricTestRunner.class)
public class MoldTest {

    /**
     * Leaves the stage object open on purpose: mold closes design and assembly with a brace, but
     * first appends the parts array inside process, so a stage string is only valid JSON once mold
     * has wrapped it.
     */
    static String stage(int timeLeft, int notDone, int status) {
        return "{\"time_left\":\"" + timeLeft + "\",\"not_done_time\":\"" + notDone + "\",\"status_id\":\"" + status + "\"";
    }

    /**
     * Builds a one-element array holding one order. due_date is a second offset from now, so it
     * matches inHours(dueSeconds / 3600.0). Every mold has current_stage process and parts PT-1
     * then PT-2. The trailing braces close assembly, stages and the order object.
     */
    static String mold(String work, int dueSeconds, String design, String process, String assembly) {
        return "[{\"work_id\":\"" + work + "\",\"due_date\":\"" + dueSeconds + "\",\"current_stage\":\"process\",\"stages\":{"
                + "\"design\":" + design + "},\"process\":" + process + ",\"parts\":[\"PT-1\",\"PT-2\"]},\"assembly\":" + assembly + "}}}]";
    }

    /** mold_data.csv and part_data.csv of platform P1: the first cell holds Base64 of the JSON. */
    static void moldData() throws Exception {
        // Each mold's not_done_time values sum to the remaining hours expected later: MD-1 0 +
        // 9000 + 3600 = 12600 s = 3.5, MD-2 3 × 3600 = 3.0, MD-3 0 + 1800 + 1800 = 1.0. The due
        // offsets put MD-1 one hour past, MD-2 two hours ahead and MD-3 100 hours ahead, one order
        // per statistics tab.
        String molds = "{\"MD-1\":" + mold("WO-1", -3600, stage(100, 0, 1), stage(7200, 9000, 1), stage(-10, 3600, 0))
                + ",\"MD-2\":" + mold("WO-2", 7200, stage(100, 3600, 1), stage(7200, 3600, 1), stage(9000, 3600, 0))
                + ",\"MD-3\":" + mold("WO-3", 360000, stage(100, 0, 1), stage(7200, 1800, 1), stage(9000, 1800, 0)) + "}";
        // The three %s take op_id, status_id and not_end_time in that order.
        String op = "{\"op_id\":\"%s\",\"status_id\":\"%s\",\"not_end_time\":\"%s\"}";
        // PT-2 is listed before PT-1, and PT-9 belongs to no mold, so the detail list showing
        // PT-1, PT-2 and no PT-9 proves that parts follow the mold's own parts array. PT-1's OP10
        // has not_end_time 0, so its remaining 3.0 h is OP20's 7200 s plus OP30's 3600 s.
        String parts = "{\"PT-2\":{\"qty\":\"2\",\"current_op\":\"OP10\",\"ops\":[" + String.format(op, "OP10", "1", "1800") + "]},"
                + "\"PT-1\":{\"qty\":\"4\",\"current_op\":\"OP20\",\"ops\":[" + String.format(op, "OP10", "5", "0") + ","
                + String.format(op, "OP20", "1", "7200") + "," + String.format(op, "OP30", "0", "3600") + "]},"
                + "\"PT-9\":{\"qty\":\"1\",\"current_op\":\"OP10\",\"ops\":[" + String.format(op, "OP10", "1", "60") + "]}}";
        // Each file has the header data and one row whose single cell is the Base64 text.
        Servers.csv("P1", "mold_trace", "mold_data.csv", "data", base64(molds));
        Servers.csv("P1", "mold_trace", "part_data.csv", "data", base64(parts));
    }

    static String base64(String json) {
        // NO_WRAP keeps the encoding on one line; the default flags insert line breaks that would
        // split the CSV cell.
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The offset is cast to whole seconds and only the date part is kept, as the screens show
     * deadlines; for example inHours(-1) gives yesterday's date when run before one o'clock.
     */
    static String inHours(double hours) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.SECOND, (int) (hours * 3600));
        return new SimpleDateFormat("yyyy/MM/dd").format(c.getTime());
    }

    /**
     * Renders every adapter position with a fresh view and joins the text of the given ids with "
     * | ". On the statistics lists, position 0 is the header row, so the header comes back as the
     * first line.
     */
    static List<String> rows(ListView list, int... fields) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder line = new StringBuilder();
            for (int field : fields) line.append(line.length() == 0 ? "" : " | ").append(((TextView) row.findViewById(field)).getText());
            rows.add(line.toString());
        }
        return rows;
    }

    /**
     * The customer, MQTT and mold data are served before logging in as operator, so every test
     * starts signed in with the three molds available.
     */
    @Before
    public void signIn() throws Exception {
        Servers.servCust();
        Servers.mqtt();
        moldData();
        LoginTest.login("operator", "op1234", false);
    }

    @Test
    public void statisticsCountAndListTheOrdersByDeadline() throws Exception {
        MoldStatisticsActivity statistics = Robolectric.buildActivity(MoldStatisticsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoldStatisticsActivity.class)).setup().get();
        BarChart chart = (BarChart) statistics.findViewById(R.id.barchart);
        // The chart is filled after an asynchronous load; asserting earlier would find null data.
        Servers.waitFor(() -> chart.getData() != null);
        // One bar per deadline group, each holding one of MD-1, MD-2 and MD-3.
        assertEquals(List.of(1f, 1f, 1f), ReportsTest.values(chart.getData().getDataSetByIndex(0)));
        assertEquals("Unfinished orders(Total 3 orders)", ((TextView) statistics.findViewById(R.id.barchart_title)).getText().toString());

        FragmentTabHost tabs = (FragmentTabHost) statistics.findViewById(android.R.id.tabhost);
        int[] fields = {R.id.mold_id_val, R.id.dispatch_id_val, R.id.estimated_deadline_val, R.id.remaining_work_hours_val};
        String header = statistics.getString(R.string.module_number) + " | " + statistics.getString(R.string.work_order_id) + " | "
                + statistics.getString(R.string.expected_delivery) + " | " + statistics.getString(R.string.remaining_work_hours2);
        // Per tab: id, work order, deadline date and remaining hours, with the hours derived as in
        // moldData.
        String[] expected = {"MD-1 | WO-1 | " + inHours(-1) + " | 3.5", "MD-2 | WO-2 | " + inHours(2) + " | 3.0", "MD-3 | WO-3 | " + inHours(100) + " | 1.0"};
        for (int tab = 0; tab < 3; tab++) {
            View view = ReportsTest.showTab(tabs, statistics, tab).getView();
            assertEquals(List.of(header, expected[tab]), rows((ListView) view.findViewById(android.R.id.list), fields));
            // The title must contain the total2 string directly followed by the count 1.
            assertTrue(((TextView) view.findViewById(R.id.tab_title)).getText().toString().contains(statistics.getString(R.string.total2) + 1));
        }
    }

    static PorterDuffColorFilter tint(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    @Test
    public void trackingListsTheMoldsStagesAndOpensTheirWorkpieces() throws Exception {
        MoldTrackingActivity tracking = Robolectric.buildActivity(MoldTrackingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoldTrackingActivity.class)).setup().get();
        ListView molds = (ListView) tracking.findViewById(android.R.id.list);
        // The list fills asynchronously, so the test waits for all three molds.
        Servers.waitFor(() -> molds.getAdapter().getCount() == 3);
        assertEquals(List.of("MD-1 | WO-1 | " + inHours(-1), "MD-2 | WO-2 | " + inHours(2), "MD-3 | WO-3 | " + inHours(100)),
                rows(molds, R.id.mold_id_val, R.id.dispatch_id_val, R.id.estimated_deadline_val));
        View md1 = molds.getAdapter().getView(0, null, molds);
        // For MD-1, whose current stage is process, the design, process and assembly buttons are
        // expected tinted online, idle and alarm; those stages carry status_id 1, 1 and 0.
        assertEquals(tint(Constants.ONLINE_COLOR), md1.findViewById(R.id.design_status_btn).getBackground().getColorFilter());
        assertEquals(tint(Constants.IDLE_COLOR), md1.findViewById(R.id.working_status_btn).getBackground().getColorFilter());
        assertEquals(tint(Constants.ALARM_COLOR), md1.findViewById(R.id.build_up_status_btn).getBackground().getColorFilter());

        shadowOf(molds).performItemClick(0);
        // peek leaves the intent queued, so getNextStartedActivity can take it on the next line.
        Servers.waitFor(() -> shadowOf(tracking).peekNextStartedActivity() != null);
        MoldTrackingDetailActivity detail = Robolectric.buildActivity(MoldTrackingDetailActivity.class,
                shadowOf(tracking).getNextStartedActivity()).setup().get();
        assertEquals("MD-1", ((TextView) detail.findViewById(R.id.mold_id_val)).getText().toString());
        assertEquals("加工状态", ((TextView) detail.findViewById(R.id.stage_val)).getText().toString());
        // 2.0hr is the process stage's time_left of 7200 s; the estimated finish starts with the
        // date two hours from now.
        assertEquals("2.0hr", ((TextView) detail.findViewById(R.id.remaining_work_hours)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.estimated_finish_time_val)).getText().toString().startsWith(inHours(2)));

        ListView parts = (ListView) detail.findViewById(android.R.id.list);
        // Parts are numbered from 1 in the mold's order. PT-1's range OP20-OP30 runs from its
        // current op to its last, PT-2's is OP10 alone, and PT-2's 0.5 is its 1800 s.
        assertEquals(List.of("1 | PT-1 | 4 | OP20 (进行中) | OP20-OP30 | 3.0", "2 | PT-2 | 2 | OP10 (进行中) | OP10 | 0.5"),
                rows(parts, R.id.sequence_val, R.id.workpiece_id_val, R.id.required_quantity_val, R.id.current_position_val,
                        R.id.remaining_process_val, R.id.expected_wor_hours_val));
        // PT-1's id is drawn red and PT-2's is not; PT-1 needs 3.0 h against the 2.0 h left on the
        // stage, PT-2 only 0.5 h.
        int red = detail.getResources().getColor(R.color.red);
        assertEquals(red, ((TextView) parts.getAdapter().getView(0, null, parts).findViewById(R.id.workpiece_id_val)).getCurrentTextColor());
        assertTrue(red != ((TextView) parts.getAdapter().getView(1, null, parts).findViewById(R.id.workpiece_id_val)).getCurrentTextColor());
    }
}
