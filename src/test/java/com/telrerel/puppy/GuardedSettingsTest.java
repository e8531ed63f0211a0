/*
 * Robolectric tests of the settings rows guarded by the platform password: platform names, machine
 * names and idle names. The helpers drive a screen's options menu directly. operate toggles the
 * same item between edit and save, type writes into a row's field, and text reads a row back, with
 * saveAndWait blocking until the save toast. Each test checks where its save lands: the account
 * server's file, the platformDatas preference, or a preference keyed by macro code.
 */
package com.telrerel.puppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telrerel.puppy.list.ItemListArrayAdapter;
import com.telrerel.puppy.setting.IdleNameSettingActivity;
import com.telrerel.puppy.setting.MachineNameSettingActivity;
import com.telrerel.puppy.setting.PlatformNameSettingActivity;
import com.telrerel.puppy.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GuardedSettingsTest {

    @Before
    public void servers() throws Exception {
        Servers.servCust();
        // The MQTT test broker is started alongside the account server.
        Servers.mqtt();
    }

    /** Opens a guarded row of the settings through the platform-password gate. */
    static <T extends Activity> T openGuarded(SettingActivity settings, int row, Class<T> screen) throws Exception {
        // "plant1" is the platform password that passes the gate.
        SettingsTest.throughGate(settings, row, "plant1");
        return Robolectric.buildActivity(screen, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    /** Taps the edit / save item of the screen's menu. */
    static void operate(Activity screen, RoboMenu menu) {
        // The item is handed straight to onOptionsItemSelected, as a tap on it would be, so the
        // test needs no action bar.
        screen.onOptionsItemSelected(menu.findItem(R.id.operate));
    }

    static RoboMenu menu(Activity screen) {
        RoboMenu menu = new RoboMenu(screen);
        // The screen inflates its own menu into this RoboMenu; tests must pass the same instance
        // to operate so title changes show on it.
        screen.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Edits row i's text field, as typing into it does. */
    static void type(ListView list, int row, int field, String text) {
        ((EditText) list.getAdapter().getView(row, null, list).findViewById(field)).setText(text);
    }

    static String text(ListView list, int row, int field) {
        // The row is built afresh with no recycled view, so it reflects the item's current value
        // rather than an old view.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(field)).getText().toString();
    }

    static void saveAndWait(Activity screen, RoboMenu menu) throws Exception {
        // Clearing toasts first keeps a toast from an earlier step from ending the wait.
        ShadowToast.reset();
        operate(screen, menu);
        Servers.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void platformNamesAreSavedAndShownInTheSettings() throws Exception {
        SettingActivity settings = SettingsTest.openSettings();
        PlatformNameSettingActivity names = openGuarded(settings, 3, PlatformNameSettingActivity.class);
        ListView list = (ListView) names.findViewById(R.id.platform_info_list);
        RoboMenu menu = menu(names);
        operate(names, menu);
        // After the first press the item reads "save", so the screen is in edit mode.
        assertEquals(names.getString(R.string.save), menu.findItem(R.id.operate).getTitle().toString());
        type(list, 0, R.id.setting_info_edit_text, "East plant A");
        saveAndWait(names, menu);
        assertEquals("East plant A", text(list, 0, R.id.setting_info_text_view));

        // Idling lets the settings screen behind refresh its rows before row 1 of the unguarded
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("East plant A", SettingsTest.rowInfo((ListView) settings.findViewById(R.id.setting_items), 1));
        // Platform names are stored on the account server, in its accounts.json.
        assertTrue(new String(Files.readAllBytes(Servers.SERVCUST_DIR.resolve("accounts.json")), "UTF-8").contains("East plant A"));
    }

    @Test
    public void machineNamesAreSaved() throws Exception {
        SettingActivity settings = SettingsTest.openSettings();
        MachineNameSettingActivity names = openGuarded(settings, 4, MachineNameSettingActivity.class);
        ListView list = (ListView) names.findViewById(R.id.machine_info_list);
        assertEquals("Lathe 1", text(list, 0, R.id.setting_info_text_view));
        RoboMenu menu = menu(names);
        operate(names, menu);
        type(list, 0, R.id.setting_info_edit_text, "Lathe one");
        saveAndWait(names, menu);
        assertEquals("Lathe one", text(list, 0, R.id.setting_info_text_view));
        // Machine names are kept in the platformDatas preference rather than on a server.
        assertTrue(LoginTest.prefs().getString("platformDatas", "").contains("Lathe one"));
    }

    @Test
    public void idleNamesLoadDefaultsSaveAndReload() throws Exception {
        SettingActivity settings = SettingsTest.openSettings();
        SettingsTest.throughGate(settings, 1, "plant1");
        // The idle-name load is held back to test the edit press while nothing is loaded.
        Runnable load = Servers.holdBackgroundWork();
        IdleNameSettingActivity names = Robolectric.buildActivity(IdleNameSettingActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView list = (ListView) names.findViewById(R.id.idle_name_list);
        RoboMenu menu = menu(names);
        // edit before the names have loaded does nothing
        operate(names, menu);
        assertEquals(names.getString(R.string.edit), menu.findItem(R.id.operate).getTitle().toString());
        load.run();
        Servers.waitFor(() -> list.getAdapter() != null);
        // Ten rows are expected, starting with code M1 and its default name from the app's
        // strings.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("M1", text(list, 0, R.id.macro_code));
        assertEquals(names.getString(R.string.machine_idle_change_tool_title), text(list, 0, R.id.macro_name));

        operate(names, menu);
        type(list, 0, R.id.macro_name_edit_text, "Tool change");
        operate(names, menu);
        // Saving swaps in a new ItemListArrayAdapter, so the wait ends on that rather than on any
        // adapter.
        Servers.waitFor(() -> list.getAdapter() instanceof ItemListArrayAdapter);
        assertEquals("Tool change", text(list, 0, R.id.macro_name));
        // Each idle name is saved in the preferences under its macro code.
        assertEquals("Tool change", LoginTest.prefs().getString("M1", null));

        // A second screen built with no intent reloads from the preferences and shows the saved
        // name in place of the default.
        IdleNameSettingActivity again = Robolectric.buildActivity(IdleNameSettingActivity.class).setup().get();
        ListView reloaded = (ListView) again.findViewById(R.id.idle_name_list);
        Servers.waitFor(() -> reloaded.getAdapter() != null);
        assertEquals("Tool change", text(reloaded, 0, R.id.macro_name));
        assertEquals(10, reloaded.getAdapter().getCount());
    }
}
