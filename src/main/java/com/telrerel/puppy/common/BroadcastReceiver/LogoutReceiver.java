package com.telrerel.puppy.common.BroadcastReceiver;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Closes the screen that holds it when "com.telrerel.puppy.log_out" is broadcast. The screens
 * create it as a field, so it exists before their onCreate; SCREEN_BINDER (registered by
 * PuppyApplication) then hands it that screen, because LocalBroadcastManager passes onReceive
 * the application context, not the screen.
 */
public class LogoutReceiver extends BroadcastReceiver {

    private static final List<LogoutReceiver> unbound = new ArrayList<>();

    private Activity screen;

    public LogoutReceiver() {
        unbound.add(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (screen != null) {
            screen.finish();
        }
    }

    public static final Application.ActivityLifecycleCallbacks SCREEN_BINDER = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            for (LogoutReceiver receiver : unbound) {
                receiver.screen = activity;
            }
            unbound.clear();
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
