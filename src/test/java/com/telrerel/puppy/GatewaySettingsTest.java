/*
 * Robolectric tests of the two settings that live on the gateway: the macro text and the machine
 * IP table. Each test starts the account and gateway test servers, signs in with a live status so
 * the grid's subscribe service runs, and opens settings through the platform-password gate. It
 * then saves one bad and one good value. Each save is checked through the toast, the shown row and
 * the file the gateway writes.
 */
package com.telrerel.puppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.telrerel.puppy.dialog.UpdateMacroDialog;
import com.telrerel.puppy.setting.MachineIpSettingActivity;
import com.telrerel.puppy.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

/**
 * The live-status service that the grid starts is stopped after each test, so it does not keep
 * running into the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewaySettingsTest {
    /**
     * The macro text the gateway serves at first: semicolon-separated pairs of a macro code and a
     * name.
     */
    private static final String SAMPLE_MACRO = "M1=change tool;M2=set up;M3=measure";

    @Before
    public void servers() throws Exception {
        Servers.servCust();
        Servers.gateway();
    }

    @After
    public void stopService() {
        MonitorTest.stopLiveService();
    }

    /** The settings opened from the grid, once the subscribe service that the grid starts receives. */
    static SettingActivity settingsWithService() throws Exception {
        // The sample status must arrive through the service before the macro row can fill, which
        // is why settings come from this sign-in.
        FunctionGridActivity grid = MonitorTest.signInWithLiveStatus(MonitorTest.sampleStatus("O1000"));
        assertTrue(shadowOf(grid).clickMenuItem(R.id.setting));
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(grid).getNextStartedActivity()).setup().get();
    }

    static String macroRow(SettingActivity settings) {
        // Row 2 of the password-guarded list shows the macro text.
        return SettingsTest.rowInfo((ListView) settings.findViewById(R.id.setting_items_need_pwd), 2);
    }

    static void waitForToast(int message) throws Exception {
        // Any toast ends the wait, so the reset after the check is needed for the next wait to see
        // only a new toast.
        Servers.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(message), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    @Test
    public void macroCodeIsShownAndUpdated() throws Exception {
        SettingActivity settings = settingsWithService();
        // The row fills asynchronously, once the service has received the gateway's macro text.
        Servers.waitFor(() -> macroRow(settings).equals(SAMPLE_MACRO));

        SettingsTest.throughGate(settings, 2, "plant1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateMacroDialog);
        EditText macro = (EditText) dialog.findViewById(R.id.macro_code_text);
        assertEquals(SAMPLE_MACRO, macro.getText().toString());

        macro.setText("");
        dialog.findViewById(R.id.ok_update_macro).performClick();
        // The OK button stays disabled while the update request is in flight.
        assertFalse(dialog.findViewById(R.id.ok_update_macro).isEnabled());
        waitForToast(R.string.update_fail);
        // A failed update keeps the dialog open and re-enables OK, so the user can correct the
        // text and retry.
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.ok_update_macro).isEnabled());

        macro.setText("M1=tool change");
        dialog.findViewById(R.id.ok_update_macro).performClick();
        waitForToast(R.string.update_success);
        assertFalse(dialog.isShowing());
        assertEquals("M1=tool change", macroRow(settings));
        // The saved text must be on the gateway too, in platform P1's macro.txt.
        assertEquals("M1=tool change", new String(Files.readAllBytes(Servers.GATEWAY_DIR.resolve("P1").resolve("macro.txt")), "UTF-8"));
    }

    @Test
    public void machineIpTableIsShownAndUpdated() throws Exception {
        SettingActivity settings = settingsWithService();
        SettingsTest.throughGate(settings, 0, "plant1");
        // The table request is held back, so the screen opens before its data arrives.
        Runnable request = Servers.holdBackgroundWork();
        MachineIpSettingActivity ips = Robolectric.buildActivity(MachineIpSettingActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView list = (ListView) ips.findViewById(R.id.machine_ip_list);
        RoboMenu menu = GuardedSettingsTest.menu(ips);
        // edit before the table has arrived does nothing
        GuardedSettingsTest.operate(ips, menu);
        // The title stays "edit", showing that the press did not enter edit mode.
        assertEquals(ips.getString(R.string.edit), menu.findItem(R.id.operate).getTitle().toString());
        request.run();
        // After the held request runs, the adapter is only set once the table has arrived.
        Servers.waitFor(() -> list.getAdapter() != null);
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("Grinder 2", GuardedSettingsTest.text(list, 1, R.id.setting_info_text_title));
        assertEquals("192.0.2.12", GuardedSettingsTest.text(list, 1, R.id.setting_info_text_view));

        GuardedSettingsTest.operate(ips, menu);
        GuardedSettingsTest.type(list, 1, R.id.setting_info_edit_text, "not an address");
        // This second press saves the edit; the gateway refuses the value, so a failure toast
        // follows.
        GuardedSettingsTest.operate(ips, menu);

        waitForToast(R.string.update_fail);

        // After the failure the screen is back in view mode, so a new edit needs another press
        // first.
        GuardedSettingsTest.operate(ips, menu);
        GuardedSettingsTest.type(list, 1, R.id.setting_info_edit_text, "192.0.2.200");
        GuardedSettingsTest.operate(ips, menu);
        waitForToast(R.string.update_success);
        assertEquals("192.0.2.200", GuardedSettingsTest.text(list, 1, R.id.setting_info_text_view));
        // The gateway stores the table as JSON in P1's ips.json.
        assertTrue(new String(Files.readAllBytes(Servers.GATEWAY_DIR.resolve("P1").resolve("ips.json")), "UTF-8").contains("192.0.2.200"));
    }
}
