/*
 * Test helper that fills the app's sharedPrefKey preferences with a signed-in user's values, so a
 * screen can be built without passing through login. Tests call it before building an activity.
 */
package com.telrerel.puppy;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Stores the preferences that a successful login leaves (as LoginActivity.saveLoginInfo does). */
final class SignedIn {
    /**
     * One platform P1 with one machine M01; each machine's property is itself a JSON string, hence
     * the double escaping.
     */
    static final String PLATFORMS = "{\"platformDataList\":[{\"id\":\"P1\",\"name\":\"Plant one\",\"cusId\":\"C1\","
            + "\"apps\":[\"monitor\",\"utilization\"],\"expirationDate\":\"2099-12-31\",\"machines\":["
            + "{\"id\":\"M01\",\"name\":\"Lathe 1\",\"platformId\":\"P1\",\"property\":\"{\\\"1\\\":\\\"A\\\",\\\"2\\\":\\\"FANUC\\\"}\"}]}]}";

    static void as(String userId, String pwd, String platformId) {
        // lastLoginTime is today as yyyyMMdd. commit writes synchronously, so an activity built
        // right after reads these values.
        RuntimeEnvironment.getApplication().getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE).edit()
                .putString("userId", userId)
                .putString("userPwd", pwd)
                .putString("serverType", "Telrerel")
                .putString("lastLoginTime", new SimpleDateFormat("yyyyMMdd").format(new Date()))
                .putString("platformDatas", PLATFORMS)
                .putString("currPlatformId", platformId)
                .putString("expirationDate", "2099-12-31")
                .commit();
    }
}
