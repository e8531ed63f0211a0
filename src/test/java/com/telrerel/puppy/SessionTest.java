/*
 * Robolectric tests of how the app keeps or ends a sign-in when it is restarted. Each test stores
 * a sign-in through SignedIn, then restarts through restart(), which expects LoginActivity to
 * finish at once and hand its intent on to FunctionGridActivity. loggedOut() then reads what that
 * grid started next: a hop back to LoginActivity together with a cleared stored platform counts as
 * a logout. The tests cover the age of the stored login date, logging out from the grid's menu,
 * and the About dialog.
 */
package com.telrerel.puppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.telrerel.puppy.machineidle.MachineIdleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * Returns today shifted by the given number of days, in the yyyyMMdd form the tests write to
     * lastLoginTime; for example, -8 gives the date eight days back.
     */
    private static String daysFromToday(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    /** Restarts the app as the launcher does; returns the screen it goes to. */
    private static FunctionGridActivity restart() {
        // With a stored sign-in, LoginActivity must finish during setup instead of showing its
        // form; its next started intent is then replayed into a real grid activity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(FunctionGridActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(FunctionGridActivity.class, next).setup().get();
    }

    private static boolean loggedOut(FunctionGridActivity grid) {
        // Drains the grid's queue of started intents, skipping any for other screens, until one
        // targets LoginActivity or the queue runs dry.
        Intent next = shadowOf(grid).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            next = shadowOf(grid).getNextStartedActivity();
        }
        // Both signs are required: a LoginActivity intent and the stored platform id removed; with
        // no such intent this returns false.
        return next != null && LoginTest.prefs().getString("currPlatformId", null) == null;
    }

    @Test
    public void restartWithAStoredPlatformGoesStraightToTheGrid() {
        SignedIn.as("operator", "op1234", "P1");
        assertFalse(loggedOut(restart()));
    }

    @Test
    public void reLoginAfterSevenDaysOrWithALoginDateInTheFuture() {
        SignedIn.as("operator", "op1234", "P1");
        // Six days old keeps the session, while eight days old sends the user back to login.
        LoginTest.prefs().edit().putString("lastLoginTime", daysFromToday(-6)).commit();
        assertFalse(loggedOut(restart()));

        LoginTest.prefs().edit().putString("lastLoginTime", daysFromToday(-8)).commit();
        assertTrue(loggedOut(restart()));

        // The previous logout cleared the sign-in, so it is stored again before the future-date
        // case; a date one day ahead also forces login.
        SignedIn.as("operator", "op1234", "P1");
        LoginTest.prefs().edit().putString("lastLoginTime", daysFromToday(1)).commit();
        assertTrue(loggedOut(restart()));
    }

    @Test
    public void logoutFromTheGridClosesTheOpenScreens() {
        SignedIn.as("operator", "op1234", "P1");
        FunctionGridActivity grid = restart();
        // A second screen is built so the test can check that logout finishes it as well, not only
        // the grid.
        MachineIdleActivity report = Robolectric.buildActivity(MachineIdleActivity.class).setup().get();

        assertTrue(shadowOf(grid).clickMenuItem(R.id.logout));
        // Lets the work posted by the logout run before its effects are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loggedOut(grid));
        assertEquals(MQTTSubscribeService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(grid.isFinishing());
        assertTrue(report.isFinishing());
    }

    @Test
    public void aboutShowsVersionPlatformUserAndServer() {
        SignedIn.as("operator", "op1234", "P1");
        FunctionGridActivity grid = restart();
        assertTrue(shadowOf(grid).clickMenuItem(R.id.about));
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        assertEquals("P1", ((TextView) about.findViewById(R.id.about_platform)).getText().toString());
        assertEquals("operator", ((TextView) about.findViewById(R.id.about_user)).getText().toString());
        assertEquals("Telrerel", ((TextView) about.findViewById(R.id.about_server_area)).getText().toString());
        // The OK button closes the dialog.
        about.findViewById(R.id.ok_btn).performClick();
        assertFalse(about.isShowing());
    }
}
