/*
 * Registers LogoutReceiver.SCREEN_BINDER when the process starts, before any screen is created, so
 * every screen's logout receiver is bound to that screen.
 */
package com.telrerel.puppy;

import android.app.Application;

import com.telrerel.puppy.common.BroadcastReceiver.LogoutReceiver;

public class PuppyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(LogoutReceiver.SCREEN_BINDER);
    }
}
