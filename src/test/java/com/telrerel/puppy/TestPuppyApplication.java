package com.telrerel.puppy;

import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;

/**
 * The application of every test (Robolectric takes Test + the manifest's application class).
 * LocalBroadcastManager is a singleton that Robolectric does not reset: without this, the screens
 * of earlier tests would stay registered and receivers would be handed an earlier test's context.
 */
public class TestPuppyApplication extends PuppyApplication {
    @Override
    public void onCreate() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
