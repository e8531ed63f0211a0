package com.telrerel.puppy;

import static org.junit.Assert.assertEquals;

import com.telrerel.puppy.monitor.list.DeviceListTabsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Demo mode, begun behind the expiry check (the preferences a valid login leaves). */
@RunWith(RobolectricTestRunner.class)
public class DemoTest {

    static FunctionGridActivity demoGrid(String account) throws Exception {
        SignedIn.as("operator", "op1234", "P1");
        LoginTest.prefs().edit().remove("currPlatformId").commit();
        return Robolectric.buildActivity(FunctionGridActivity.class, LoginTest.login(account, account, false)).setup().get();
    }

    @Test
    public void monitorShowsTheDemoMachinesWithoutABroker() throws Exception {
        DeviceListTabsActivity monitor = MonitorTest.openMonitor(demoGrid("demo"));
        assertEquals(List.of(4f, 1f, 3f, 1f), MonitorTest.pie(monitor));
        assertEquals(List.of("MA1562", "MA1567", "MA1569"), MonitorTest.names(MonitorTest.tab(monitor, 3)));
        assertEquals(List.of("MA1566"), MonitorTest.names(MonitorTest.tab(monitor, 4)));
    }
}
