package com.telrerel.puppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.telrerel.puppy.dialog.ChangePlatformDialog;
import com.telrerel.puppy.dialog.ChangePwdDialog;
import com.telrerel.puppy.dialog.SettingPlatformPwdDialog;
import com.telrerel.puppy.setting.IdleNameSettingActivity;
import com.telrerel.puppy.setting.MachineNameSettingActivity;
import com.telrerel.puppy.setting.PlatformNameSettingActivity;
import com.telrerel.puppy.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void servers() throws Exception {
        Servers.servCust();
        Servers.mqtt();
    }

    /** Signs in as the sample account and opens the settings from the grid's menu. */
    static SettingActivity openSettings() throws Exception {
        // LoginTest.login returns the intent that login would start, which is used here to build
        // the grid.
        FunctionGridActivity grid = Robolectric.buildActivity(FunctionGridActivity.class,
                LoginTest.login("operator", "op1234", false)).setup().get();
        assertTrue(shadowOf(grid).clickMenuItem(R.id.setting));
        // The intent started by the Settings menu item is replayed to build the real settings
        // activity.
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(grid).getNextStartedActivity()).setup().get();
    }

    static void click(ListView list, int position) {
        shadowOf(list).performItemClick(position);
    }

    static String rowInfo(ListView list, int position) {
        // Inflates the row from the adapter with no recycled view, so the text reflects the
        // adapter's current data rather than a stale on-screen row.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.setting_item_info_text)).getText().toString();
    }

    @Test
    public void changedPasswordLogsInNextTime() throws Exception {
        SettingActivity settings = openSettings();
        click((ListView) settings.findViewById(R.id.setting_items), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChangePwdDialog);
        View ok = dialog.findViewById(R.id.ok_btn);
        ((EditText) dialog.findViewById(R.id.changepwd_old)).setText("wrong");
        ((EditText) dialog.findViewById(R.id.changepwd_new)).setText("new-pw");
        ((EditText) dialog.findViewById(R.id.changepwd_confirm)).setText("new-pw");
        // OK stays disabled while the old password does not match the signed-in one, even though
        // the new and confirm fields agree.
        assertFalse(ok.isEnabled());
        ((EditText) dialog.findViewById(R.id.changepwd_old)).setText("op1234");
        assertTrue(ok.isEnabled());
        ok.performClick();
        TextView hint = (TextView) dialog.findViewById(R.id.input_hint);
        Servers.waitFor(() -> hint.getText().toString().startsWith(settings.getString(R.string.changepwd_success)));

        assertTrue(shadowOf(settings).clickMenuItem(R.id.logout));
        // After logout the old password must be refused with the wrong-password message and the
        // new one accepted.
        LoginTest.assertRefused("operator", "op1234", R.string.login_error_pwd);
        assertEquals(FunctionGridActivity.class.getName(), LoginTest.login("operator", "new-pw", false).getComponent().getClassName());
    }

    @Test
    public void changePlatformFollowsTheChoice() throws Exception {
        SettingActivity settings = openSettings();
        ListView items = (ListView) settings.findViewById(R.id.setting_items);
        // Row 1 shows the name of the current platform.
        assertEquals("East plant", rowInfo(items, 1));
        click(items, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChangePlatformDialog);
        ((NumberPicker) dialog.findViewById(R.id.platformPicker)).setValue(1);
        // Picker value 1 selects the second platform; saving must store P2 as the current platform
        // and update the row's text at once.
        dialog.findViewById(R.id.save_platform_btn).performClick();
        assertEquals("P2", LoginTest.prefs().getString("currPlatformId", null));
        assertEquals("North plant", rowInfo(items, 1));
    }

    @Test
    public void alarmSwitchIsStored() throws Exception {
        SettingActivity settings = openSettings();
        ((Switch) settings.findViewById(R.id.alarm_notifiable_switch)).setChecked(false);
        // The default of true makes this assert fail unless false was actually stored.
        assertFalse(LoginTest.prefs().getBoolean("alarm_notifiable", true));
    }

    /** Taps a guarded row and answers the platform-password gate; returns the gate dialog. */
    static Dialog throughGate(SettingActivity settings, int row, String password) throws Exception {
        // Rows here belong to the guarded list, separate from the plain list that openSettings
        // uses.
        click((ListView) settings.findViewById(R.id.setting_items_need_pwd), row);
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate instanceof SettingPlatformPwdDialog);
        ((EditText) gate.findViewById(R.id.setting_pwd)).setText(password);
        gate.findViewById(R.id.ok_btn).performClick();
        // The check runs in the background; the test waits until the OK button is clickable again,
        // which it takes as the end of the check.
        Servers.waitFor(() -> gate.findViewById(R.id.ok_btn).isClickable());
        return gate;
    }

    @Test
    public void platformPasswordGatesTheGuardedRows() throws Exception {
        SettingActivity settings = openSettings();
        Dialog gate = throughGate(settings, 1, "wrong");
        assertTrue(gate.isShowing());
        // A wrong password keeps the gate open, shows the wrong-password message, and starts no
        // screen.
        assertEquals(settings.getString(R.string.login_error_pwd), ((TextView) gate.findViewById(R.id.result_hint)).getText().toString());
        assertEquals(null, shadowOf(settings).getNextStartedActivity());

        // With the right password the gate closes and row 1 opens IdleNameSettingActivity.
        gate = throughGate(settings, 1, "plant1");
        assertFalse(gate.isShowing());
        assertEquals(IdleNameSettingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // once the password was right, the other rows open at once
        click((ListView) settings.findViewById(R.id.setting_items_need_pwd), 3);
        assertEquals(PlatformNameSettingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click((ListView) settings.findViewById(R.id.setting_items_need_pwd), 4);
        assertEquals(MachineNameSettingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
