/*
 * Drives the device monitor from live status. Each packet is a JSON array of machines that
 * Servers.status publishes for platform P1. signInWithLiveStatus logs in, starts the subscribe
 * service the grid asks for, and waits until the grid hands a non-empty device_status_msg to the
 * monitor. The static service field links that helper to stopLiveService, which @After runs so no
 * subscription outlives a test. Other helpers read the pie, switch status tabs, list device names
 * and follow a row tap into whichever detail activity it starts; tests then publish further
 * packets and wait for the screens to change.
 */
package com.telrerel.puppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telrerel.puppy.monitor.detail.DeviceStatusDetailActivity;
import com.telrerel.puppy.monitor.detail.EdmDeviceStatusDetailActivity;
import com.telrerel.puppy.monitor.detail.FanucRobitActivity;
import com.telrerel.puppy.monitor.detail.JlDeviceStatusDetailActivity;
import com.telrerel.puppy.monitor.detail.MakinoDeviceStatusDetailActivity;
import com.telrerel.puppy.monitor.detail.PlcDeviceStatusDetailActivity;
import com.telrerel.puppy.monitor.detail.PunchPlcActivity;
import com.telrerel.puppy.monitor.detail.alarm.AlarmListActivity;
import com.telrerel.puppy.monitor.list.DeviceListTabsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
    /**
     * Null until signInWithLiveStatus builds the service and again after stopLiveService; static
     * because the helpers that set and clear it are static.
     */
    static ServiceController<MQTTSubscribeService> service;

    /** A machine's status as the boxes send it; extra holds field / value pairs. */
    static JsonObject machine(String id, String status, String... extra) {
        JsonObject m = new JsonObject();
        // The timestamp and the 90-second duration are the same for every machine; only the status
        // and the extras vary.
        m.addProperty("datetime", "2026-12-18 08:00:00");
        m.addProperty("device", id);
        m.addProperty("status", status);
        m.addProperty("statusDuringSecond", "90");
        m.addProperty("alarmCodeDetailJsonStr", "[]");
        // Extras are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException. They
        // are added after the defaults, so an extra with the same key replaces one, as M07's alarm
        // list and the empty alarm string in the notification test do.
        for (int i = 0; i < extra.length; i += 2) m.addProperty(extra[i], extra[i + 1]);
        return m;
    }

    static String statuses(JsonObject... machines) {
        JsonArray all = new JsonArray();
        for (JsonObject m : machines) all.add(m);
        return all.toString();
    }

    /** The sample platform's machines: 2 online, 2 idle, 2 alarm, 1 offline. */
    static String sampleStatus(String programOfM01) {
        // Status codes 11, 12, 13 and 0 land in tabs 1 to 4, which the tests read as online, idle,
        // alarm and offline. Each machine also gets the field its brand's detail screen shows, and
        // only M07 carries an alarm detail, which the alarm list test reads.
        return statuses(machine("M01", "11", "programName", programOfM01),
                machine("M02", "12", "driverMotorFrequencyOutput", "60 Hz"),
                machine("M03", "13", "programName", "EDM-3"),
                machine("M04", "0", "programName", "SD-4"),
                machine("M05", "11", "programName", "PLC-5"),
                machine("M06", "12", "axesSpindleCurrentCommand", "PUNCH-6", "controllerOperationMode", "3"),
                machine("M07", "13", "controllerPathProgramRunno", "RUN-7", "controllerPathPosCartesianNames", "\"[X,Y,Z]\"",
                        "controllerPathPosCuruser", "\"[1.5,2.5,3.5]\"", "controllerPathPosUnitCartesian", "\"[mm,mm,mm]\"",
                        "alarmCodeDetailJsonStr", "[{\"alarmStatus\":\"1\",\"alarmTime\":\"2026-12-18 07:58:00\",\"alarmCode\":\"SRVO-050\"}]"));
    }

    @Before
    public void servers() throws Exception {
        // Each test starts with the customer and gateway servers; the status packets are published
        // per test.
        Servers.servCust();
        Servers.gateway();
    }

    @After
    public void stopService() {
        stopLiveService();
    }

    /** Destroys the subscribe service that signInWithLiveStatus started, if any. */
    static void stopLiveService() {
        // The field is cleared after destroy, so a second call does nothing.
        if (service != null) service.destroy();
        service = null;
    }

    /** Logs in, starts the subscribe service as the grid asks, and waits for the published status. */
    static FunctionGridActivity signInWithLiveStatus(String status) throws Exception {
        // The packet is set before the grid is built; the wait below ends only once it has reached
        // the grid.
        Servers.status("P1", status);
        FunctionGridActivity grid = Robolectric.buildActivity(FunctionGridActivity.class,
                LoginTest.login("operator", "op1234", false)).setup().get();
        // Robolectric does not run started services by itself, so the test checks that the grid
        // asked for MQTTSubscribeService and then creates and starts it with that same intent.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MQTTSubscribeService.class.getName(), start.getComponent().getClassName());
        service = Robolectric.buildService(MQTTSubscribeService.class, start).create().startCommand(0, 1);
        // Each poll clicks the monitor tile and consumes one started-activity intent; polling ends
        // once that intent's device_status_msg extra is non-empty.
        Servers.waitFor(() -> !openMonitorIntent(grid).getStringExtra("device_status_msg").isEmpty());
        return grid;
    }

    static Intent openMonitorIntent(FunctionGridActivity grid) {
        grid.findViewById(R.id.monitor).performClick();
        // The intent carries the status the grid holds at the moment of the click.
        return shadowOf(grid).getNextStartedActivity();
    }

    static DeviceListTabsActivity openMonitor(FunctionGridActivity grid) {
        return Robolectric.buildActivity(DeviceListTabsActivity.class, openMonitorIntent(grid)).setup().get();
    }

    /**
     * Slice values in data-set order, which the assertions read as online, idle, alarm, offline.
     */
    static List<Float> pie(DeviceListTabsActivity monitor) {
        PieChart chart = (PieChart) monitor.findViewById(R.id.machine_status_piechart);
        PieDataSet set = chart.getData().getDataSet();
        List<Float> values = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) values.add(set.getEntryForIndex(i).getValue());
        return values;
    }

    static ListView tab(DeviceListTabsActivity monitor, int index) {
        FragmentTabHost host = (FragmentTabHost) monitor.findViewById(android.R.id.tabhost);
        // FragmentTabHost switches fragments through a transaction. Idling the main looper and
        // then executing pending transactions makes the fragment and its view exist before it is
        // found by the current tab tag.
        host.setCurrentTab(index);
        shadowOf(Looper.getMainLooper()).idle();
        monitor.getSupportFragmentManager().executePendingTransactions();
        Fragment fragment = monitor.getSupportFragmentManager().findFragmentByTag(host.getCurrentTabTag());
        return (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row is rendered without a convertView, so the names reflect the adapter's
            // current data.
            names.add(((TextView) row.findViewById(R.id.deviceName)).getText().toString());
        }
        return names;
    }

    @Test
    public void publishedStatusReachesTheMonitorAndUpdatesIt() throws Exception {
        DeviceListTabsActivity monitor = openMonitor(signInWithLiveStatus(sampleStatus("O1000")));
        // 2 online, 2 idle, 2 alarm, 1 offline, matching tabs 1 to 4 checked below.
        assertEquals(List.of(2f, 2f, 2f, 1f), pie(monitor));
        assertEquals(List.of("Lathe 1", "PLC line 5"), names(tab(monitor, 1)));
        assertEquals(List.of("Grinder 2", "Punch 6"), names(tab(monitor, 2)));
        assertEquals(List.of("Makino EDM 3", "Robot 7"), names(tab(monitor, 3)));
        ListView offline = tab(monitor, 4);
        assertEquals(List.of("Sodick EDM 4"), names(offline));

        // A packet replaces the whole state instead of merging: machines it omits drop out, so the
        // pie becomes 0, 0, 0, 3.
        Servers.status("P1", statuses(machine("M01", "0"), machine("M04", "0"), machine("M05", "0")));
        // The offline ListView kept from before is still the one shown, and its adapter picks up
        // the new packet.
        Servers.waitFor(() -> names(offline).size() == 3);
        assertEquals(List.of("Lathe 1", "Sodick EDM 4", "PLC line 5"), names(offline));
        tab(monitor, 0);
        assertEquals(List.of(0f, 0f, 0f, 3f), pie(monitor));

        // the open tab of a status that a later packet lacks empties and says so
        ListView online = tab(monitor, 1);
        // Refills the online tab first, so that the emptying below is a change and not the
        // starting state.
        Servers.status("P1", sampleStatus("O1000"));
        Servers.waitFor(() -> names(online).size() == 2);
        Servers.status("P1", statuses(machine("M04", "0")));
        Servers.waitFor(() -> names(online).isEmpty());
        // When the open tab holds no machine, the no_device view is shown.
        assertEquals(View.VISIBLE, monitor.findViewById(R.id.no_device).getVisibility());

        // a machine without a status number between them keeps the online ones in name order
        Servers.status("P1", statuses(machine("M01", "11"), machine("M04", ""), machine("M05", "11")));
        // M04's empty status must neither stop the update nor place it among the online rows.
        Servers.waitFor(() -> names(online).size() == 2);
        assertEquals(List.of("Lathe 1", "PLC line 5"), names(online));
    }

    @Test
    public void filterDialogLimitsZoneSortsAndFiltersByName() throws Exception {
        DeviceListTabsActivity monitor = openMonitor(signInWithLiveStatus(sampleStatus("O1000")));
        // no view has the focus when the dialog opens and closes
        assertTrue(shadowOf(monitor).clickMenuItem(R.id.query));
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner zones = (Spinner) dialog.findViewById(R.id.query_zone_spinner);
        // Position 3 of the zone spinner is zone C, which holds M05, M06 and M07, as the pie 1, 1,
        // 1, 0 below shows.
        assertEquals("C", zones.getItemAtPosition(3));
        zones.setSelection(3);
        ((RadioButton) dialog.findViewById(R.id.order_by_name_radio_btn)).setChecked(true);
        ((RadioButton) dialog.findViewById(R.id.order_by_reverse_seq_radio_btn)).setChecked(true);
        // Zone, name order and reverse sequence are applied together when query_btn is pressed.
        dialog.findViewById(R.id.query_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(1f, 1f, 1f, 0f), pie(monitor));
        assertEquals(List.of("PLC line 5"), names(tab(monitor, 1)));
        assertEquals(List.of("Punch 6"), names(tab(monitor, 2)));

        assertTrue(shadowOf(monitor).clickMenuItem(R.id.query));
        dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.query_zone_spinner)).setSelection(0);
        ((EditText) dialog.findViewById(R.id.filter)).setText("e");
        // Zone 0 removes the zone limit; the name filter narrows the list and the reversed name
        // order stays.
        dialog.findViewById(R.id.query_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "e" (any case) is in every name but the punch's and the robot's; names sorted Z to A
        assertEquals(List.of("Makino EDM 3"), names(tab(monitor, 3)));
        assertEquals(List.of("PLC line 5", "Lathe 1"), names(tab(monitor, 1)));
        assertEquals(List.of("Grinder 2"), names(tab(monitor, 2)));

        // a saved query naming machines that the platform no longer has lists the others
        LoginTest.prefs().edit().putString("currentQueryDeviceListParam", "{\"machines\":[{\"id\":\"M01\"},{\"id\":\"M02\"},"
                + "{\"id\":\"M03\"},{\"id\":\"M04\"},{\"id\":\"M96\"},{\"id\":\"M97\"},{\"id\":\"M98\"},{\"id\":\"M99\"}],"
                + "\"orderById\":true,\"orderBySeqPositive\":true}").commit();
        // Each known machine sits in a different status next to an unknown id of the same status.
        // The saved query asks for id order, ascending, and is only picked up with this packet.
        Servers.status("P1", statuses(machine("M02", "11"), machine("M96", "11"), machine("M01", "12"), machine("M97", "12"),
                machine("M03", "13"), machine("M98", "13"), machine("M04", "0"), machine("M99", "0")));
        Servers.waitFor(() -> names(tab(monitor, 1)).equals(List.of("Grinder 2")));
        assertEquals(List.of("Lathe 1"), names(tab(monitor, 2)));
        assertEquals(List.of("Makino EDM 3"), names(tab(monitor, 3)));
        assertEquals(List.of("Sodick EDM 4"), names(tab(monitor, 4)));
    }

    /** Taps row `row` of status tab `tab` and opens the detail screen it asks for. */
    static Activity openDetail(DeviceListTabsActivity monitor, int tab, int row) {
        // The tap makes the monitor start a detail activity, and the class named by that intent is
        // built, so the test follows whatever class the row picks.
        shadowOf(tab(monitor, tab)).performItemClick(row);
        Intent detail = shadowOf(monitor).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(detail), detail).setup().get();
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) {
        try {
            // A component class that cannot be loaded fails the test as an AssertionError instead
            // of a checked exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void eachBrandOpensItsDetailScreenWithTheMachinesValues() throws Exception {
        FunctionGridActivity grid = signInWithLiveStatus(sampleStatus("O1000"));
        // Grinder 2 as the grinder's B model
        LoginTest.prefs().edit().putString("platformDatas", LoginTest.prefs().getString("platformDatas", "").replace("JL_GRINDER_HM", "JL_GRINDER_B")).commit();
        DeviceListTabsActivity monitor = openMonitor(grid);
        // Columns: status tab, row, expected detail class, a view id, the value it must show from
        // the packet, and the cell text. The cells put M01 and M02 in A, M03 and M04 in B, and M05
        // to M07 in C.
        Object[][] routes = {
                {1, 0, DeviceStatusDetailActivity.class, R.id.program_name_value, "O1000", "A"},
                {1, 1, PlcDeviceStatusDetailActivity.class, R.id.program_name_value, "PLC-5", "C"},
                {2, 0, JlDeviceStatusDetailActivity.class, R.id.output_frequency_val, "60 Hz", "A"},
                {2, 1, PunchPlcActivity.class, R.id.kw_punch_plc0_value, "PUNCH-6", "C"},
                {3, 0, MakinoDeviceStatusDetailActivity.class, R.id.program_name_value, "EDM-3", "B"},
                {3, 1, FanucRobitActivity.class, R.id.kw_fanuc_robot_3_value, "RUN-7", "C"},
                {4, 0, EdmDeviceStatusDetailActivity.class, R.id.program_name_value, "SD-4", "B"}};
        for (Object[] route : routes) {
            // openDetail consumes each started intent, so every route gets a freshly opened
            // activity.
            Activity detail = openDetail(monitor, (Integer) route[0], (Integer) route[1]);
            assertEquals(route[2], detail.getClass());
            assertEquals(route[4], text(detail, (Integer) route[3]));
            assertEquals(route[5], text(detail, R.id.cell_id_text_view));
        }

        Activity lathe = openDetail(monitor, 1, 0);
        // Only M01's program changes, to O2000, and the already open lathe screen must follow it.
        Servers.status("P1", sampleStatus("O2000"));
        Servers.waitFor(() -> text(lathe, R.id.program_name_value).equals("O2000"));
    }

    @Test
    public void alarmListOpensFromTheDetailOfAMachineWithAlarmDetails() throws Exception {
        DeviceListTabsActivity monitor = openMonitor(signInWithLiveStatus(sampleStatus("O1000")));
        Activity robot = openDetail(monitor, 3, 1);
        // M07 is the only sample machine with an alarm detail; this click starts the alarm list
        // for it.
        robot.findViewById(R.id.alarm_device_view).performClick();
        Intent alarms = shadowOf(robot).getNextStartedActivity();
        AlarmListActivity list = Robolectric.buildActivity(AlarmListActivity.class, alarms).setup().get();
        assertEquals("Robot 7", text(list, R.id.machine_name));
        ListView rows = (ListView) list.findViewById(R.id.alarm_list);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("SRVO-050", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

        // opened without alarms, the list shows those that a later status brings
        Intent none = new Intent(alarms).putExtra("alarms", "[]");
        // Built from a copy of the real intent, so every other extra is kept and only the alarm
        // list is empty.
        ListView later = (ListView) Robolectric.buildActivity(AlarmListActivity.class, none).setup().get().findViewById(R.id.alarm_list);
        // The same packet with the alarm code changed, so the row that appears must come from the
        // packet and not from the intent.
        Servers.status("P1", sampleStatus("O1000").replace("SRVO-050", "SRVO-051"));
        Servers.waitFor(() -> later.getAdapter() != null && later.getAdapter().getCount() == 1);
        assertEquals("SRVO-051", ((TextView) later.getAdapter().getView(0, null, later).findViewById(android.R.id.text1)).getText().toString());
    }

    static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification posted through the application's NotificationManager so far in the
        // test.
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void aMachineNewlyInAlarmIsNotifiedOnceAndTheNotificationOpensIt() throws Exception {
        signInWithLiveStatus(sampleStatus("O1000"));
        // The first packet has two machines in alarm, M03 and M07, which gives two notifications.
        Servers.waitFor(() -> notifications().size() == 2);
        Thread.sleep(2500);
        Servers.waitFor(() -> true);
        // Still two after waiting, so machines that stay in alarm are not notified again.
        assertEquals(2, notifications().size());

        // Only M02 newly enters alarm (13); M03 and M07 were in alarm already, so exactly one
        // notification is added. Its empty alarm detail string replaces the default list.
        Servers.status("P1", statuses(machine("M02", "13", "driverMotorFrequencyOutput", "61 Hz", "alarmCodeDetailJsonStr", ""), machine("M03", "13"), machine("M07", "13")));
        Servers.waitFor(() -> notifications().size() == 3);
        // A notification's id is the machine id's hashCode, so it can be looked up for M02
        // directly.
        Notification grinder = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("M02".hashCode());
        // The PendingIntent's saved intent opens the grinder's detail screen, which must show the
        // values from the packet.
        Intent open = shadowOf(grinder.contentIntent).getSavedIntent();
        Activity detail = Robolectric.buildActivity(JlDeviceStatusDetailActivity.class, open).setup().get();
        assertEquals("61 Hz", text(detail, R.id.output_frequency_val));
        assertEquals("Grinder 2", detail.getTitle().toString());
        assertTrue(grinder.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Grinder 2 alarm: "));
    }

    @Test
    public void noNotificationWithTheSwitchOff() throws Exception {
        // The switch is set before sign-in, so even the two machines already in alarm must not be
        // notified.
        LoginTest.prefs().edit().putBoolean("alarm_notifiable", false).commit();
        signInWithLiveStatus(sampleStatus("O1000"));
        // Waits 1.5 s to give any notification time to appear before counting.
        Thread.sleep(1500);
        Servers.waitFor(() -> true);
        assertEquals(0, notifications().size());
    }
}
