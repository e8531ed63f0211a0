/*
 * Robolectric tests of logging in against the account test server. login drives a fresh login
 * screen and returns the intent it starts, or null when it shows an alert instead. The tests check
 * the preferences a login writes, the messages for each refusal, remember-me and the demo
 * accounts. openTiles reads which of the six grid tiles can be used.
 */
package com.telrerel.puppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The order matters: indices 0 to 2 are monitor, utilization and machine idle, and 3 to 5 are
     * the three work and tool reports checked by the demo test.
     */
    private static final int[] TILES = {R.id.monitor_app_icon, R.id.utilization_app_icon, R.id.machine_idle_app_icon,
            R.id.work_query_app_icon, R.id.work_idle_app_icon, R.id.tool_used_app_icon};

    @Before
    public void servers() throws Exception {
        Servers.servCust();
    }

    static SharedPreferences prefs() {
        // The app's private preferences file named "sharedPrefKey", which these tests read and
        // clear.
        return RuntimeEnvironment.getApplication().getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
    }

    /** Types id and password into a new login screen and taps login; returns the screen that follows. */
    static Intent login(String id, String pwd, boolean remember) throws Exception {
        // Resetting makes sure the wait below only sees an alert raised by this login.
        ShadowAlertDialog.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue
        // before the login.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // screens started before this login are not its answer
        }
        ((EditText) login.findViewById(R.id.user_id)).setText(id);
        ((EditText) login.findViewById(R.id.user_pwd)).setText(pwd);
        ((CheckBox) login.findViewById(R.id.rememberMe)).setChecked(remember);
        login.findViewById(R.id.login_button).performClick();
        // The wait ends on either outcome: a refusal shows an alert, an acceptance starts a
        // screen.
        Servers.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null || shadowOf(login).peekNextStartedActivity() != null);
        // Returns null when only an alert appeared, which is how assertRefused detects a refusal.
        return shadowOf(login).getNextStartedActivity();
    }

    static void assertRefused(String id, String pwd, int message) throws Exception {
        assertEquals(null, login(id, pwd, false));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(message), shadowOf(dialog).getMessage().toString());
    }

    static boolean[] openTiles(FunctionGridActivity grid) {
        boolean[] open = new boolean[TILES.length];
        for (int i = 0; i < TILES.length; i++) {
            View tile = (View) grid.findViewById(TILES[i]).getParent();
            // A tile counts as open only if its parent takes clicks and its icon is visible.
            open[i] = tile.hasOnClickListeners() && grid.findViewById(TILES[i]).getVisibility() == View.VISIBLE;
        }
        return open;
    }

    @Test
    public void loginOpensTheGridWithThePlatformsTiles() throws Exception {
        Intent next = login("operator", "op1234", false);
        assertEquals(FunctionGridActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("operator", prefs().getString("userId", null));
        assertEquals("P1", prefs().getString("currPlatformId", null));
        // lastLoginTime is today's date as yyyyMMdd.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), prefs().getString("lastLoginTime", null));
        assertTrue(prefs().getString("platformDatas", "").contains("North plant"));

        FunctionGridActivity grid = Robolectric.buildActivity(FunctionGridActivity.class, next).setup().get();
        for (boolean open : openTiles(grid)) assertTrue(open);
    }

    @Test
    public void refusalsShowTheirMessages() throws Exception {
        assertRefused("operator", "nope", R.string.login_error_pwd);
        assertRefused("nobody", "op1234", R.string.login_error_id);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app refuses before contacting the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertRefused("operator", "op1234", R.string.alert_no_network);
    }

    @Test
    public void unreachableServerAsksToRetry() throws Exception {
        Servers.stopServCust();
        try {
            assertRefused("operator", "op1234", R.string.login_error_retry);
        } finally {
            // The server is restarted even if the assertion fails, so later tests find it running.
            Servers.servCust();
        }
    }

    @Test
    public void rememberMeFillsTheFormNextTime() throws Exception {
        login("operator", "op1234", true);
        // currPlatformId is removed before the login screen is built again, as the demo tests also
        // do.
        prefs().edit().remove("currPlatformId").commit();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("operator", ((EditText) again.findViewById(R.id.user_id)).getText().toString());
        assertEquals("op1234", ((EditText) again.findViewById(R.id.user_pwd)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.rememberMe)).isChecked());
    }

    @Test
    public void demoLoginIsRefusedOnAFreshInstall() throws Exception {
        // With no earlier valid login stored, the demo account is refused with the deadline
        // message.
        assertRefused("demo", "demo", R.string.login_error_deadline);
    }

    @Test
    public void demoLoginBehindTheExpiryCheckOpensTheDemoGrid() throws Exception {
        SignedIn.as("operator", "op1234", "P1");
        prefs().edit().remove("currPlatformId").commit();

        FunctionGridActivity demo = Robolectric.buildActivity(FunctionGridActivity.class, login("demo", "demo", false)).setup().get();
        assertEquals("DEMO", prefs().getString("currPlatformId", null));
        boolean[] open = openTiles(demo);
        assertTrue(open[0] && open[1] && open[2]);
        // The plain demo account opens only the first three tiles; demo6 below opens all six.
        assertFalse(open[3] || open[4] || open[5]);

        prefs().edit().remove("currPlatformId").commit();
        FunctionGridActivity demo6 = Robolectric.buildActivity(FunctionGridActivity.class, login("demo6", "demo6", false)).setup().get();
        for (boolean tile : openTiles(demo6)) assertTrue(tile);
    }
}
