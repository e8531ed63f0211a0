package com.telrerel.puppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
    static ServiceController<MQTTSubscribeService> service;

    /** A machine's status as the boxes send it; extra holds field / value pairs. */
    static JsonObject machine(String id, String status, String... extra) {
        JsonObject m = new JsonObject();
        m.addProperty("datetime", "2026-12-18 08:00:00");
        m.addProperty("device", id);
        m.addProperty("status", status);
        m.addProperty("statusDuringSecond", "90");
        m.addProperty("alarmCodeDetailJsonStr", "[]");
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
        return statuses(machine("M01", "11", "programName", programOfM01),
                machine("M02", "12", "driverMotorFrequencyOutput", "60 Hz"),
                machine("M03", "13", "programName", "EDM-3"),
                machine("M04", "0", "programName", "SODICK-4"),
                machine("M05", "11", "programName", "PLC-5"),
                machine("M06", "12", "axesSpindleCurrentCommand", "PUNCH-6"),
                machine("M07", "13", "controllerPathProgramRunno", "RUN-7",
                        "alarmCodeDetailJsonStr", "[{\"alarmStatus\":\"1\",\"alarmTime\":\"2026-12-18 07:58:00\",\"alarmCode\":\"SRVO-050\"}]"));
    }

    @Before
    public void servers() throws Exception {
        Servers.servCust();
        Servers.gateway();
    }

    @After
    public void stopService() {
        if (service != null) service.destroy();
        service = null;
    }

    /** Logs in, starts the subscribe service as the grid asks, and waits for the published status. */
    static FunctionGridActivity signInWithLiveStatus(String status) throws Exception {
        Servers.status("P1", status);
        FunctionGridActivity grid = Robolectric.buildActivity(FunctionGridActivity.class,
                LoginTest.login("operator", "op1234", false)).setup().get();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MQTTSubscribeService.class.getName(), start.getComponent().getClassName());
        service = Robolectric.buildService(MQTTSubscribeService.class, start).create().startCommand(0, 1);
        Servers.waitFor(() -> !openMonitorIntent(grid).getStringExtra("device_status_msg").isEmpty());
        return grid;
    }

    static Intent openMonitorIntent(FunctionGridActivity grid) {
        grid.findViewById(R.id.monitor).performClick();
        return shadowOf(grid).getNextStartedActivity();
    }

    static DeviceListTabsActivity openMonitor(FunctionGridActivity grid) {
        return Robolectric.buildActivity(DeviceListTabsActivity.class, openMonitorIntent(grid)).setup().get();
    }

    static List<Float> pie(DeviceListTabsActivity monitor) {
        PieChart chart = (PieChart) monitor.findViewById(R.id.machine_status_piechart);
        PieDataSet set = chart.getData().getDataSet();
        List<Float> values = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) values.add(set.getEntryForIndex(i).getValue());
        return values;
    }

    static ListView tab(DeviceListTabsActivity monitor, int index) {
        FragmentTabHost host = (FragmentTabHost) monitor.findViewById(android.R.id.tabhost);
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
            names.add(((TextView) row.findViewById(R.id.deviceName)).getText().toString());
        }
        return names;
    }

    @Test
    public void publishedStatusReachesTheMonitorAndUpdatesIt() throws Exception {
        DeviceListTabsActivity monitor = openMonitor(signInWithLiveStatus(sampleStatus("O1000")));
        assertEquals(List.of(2f, 2f, 2f, 1f), pie(monitor));
        assertEquals(List.of("Lathe 1", "PLC line 5"), names(tab(monitor, 1)));
        assertEquals(List.of("Grinder 2", "Punch 6"), names(tab(monitor, 2)));
        assertEquals(List.of("Makino EDM 3", "Robot 7"), names(tab(monitor, 3)));
        ListView offline = tab(monitor, 4);
        assertEquals(List.of("Sodick EDM 4"), names(offline));

        Servers.status("P1", statuses(machine("M01", "0"), machine("M04", "0"), machine("M05", "0")));
        Servers.waitFor(() -> names(offline).size() == 3);
        assertEquals(List.of("Lathe 1", "Sodick EDM 4", "PLC line 5"), names(offline));
        tab(monitor, 0);
        assertEquals(List.of(0f, 0f, 0f, 3f), pie(monitor));
    }

    @Test
    public void filterDialogLimitsZoneSortsAndFiltersByName() throws Exception {
        DeviceListTabsActivity monitor = openMonitor(signInWithLiveStatus(sampleStatus("O1000")));
        // on a device the window gives its first focusable view the focus; Robolectric's activity
        // answers getCurrentFocus with what the test sets
        shadowOf(monitor).setCurrentFocus(monitor.findViewById(android.R.id.tabhost));
        assertTrue(shadowOf(monitor).clickMenuItem(R.id.query));
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner zones = (Spinner) dialog.findViewById(R.id.query_zone_spinner);
        assertEquals("C", zones.getItemAtPosition(3));
        zones.setSelection(3);
        ((RadioButton) dialog.findViewById(R.id.order_by_name_radio_btn)).setChecked(true);
        ((RadioButton) dialog.findViewById(R.id.order_by_reverse_seq_radio_btn)).setChecked(true);
        dialog.findViewById(R.id.query_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(1f, 1f, 1f, 0f), pie(monitor));
        assertEquals(List.of("PLC line 5"), names(tab(monitor, 1)));
        assertEquals(List.of("Punch 6"), names(tab(monitor, 2)));

        assertTrue(shadowOf(monitor).clickMenuItem(R.id.query));
        dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.query_zone_spinner)).setSelection(0);
        ((EditText) dialog.findViewById(R.id.filter)).setText("e");
        dialog.findViewById(R.id.query_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "e" (any case) is in every name but the punch's and the robot's; names sorted Z to A
        assertEquals(List.of("Makino EDM 3"), names(tab(monitor, 3)));
        assertEquals(List.of("PLC line 5", "Lathe 1"), names(tab(monitor, 1)));
        assertEquals(List.of("Grinder 2"), names(tab(monitor, 2)));
    }
}
