package com.telrerel.puppy;

import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The application of every test (Robolectric takes Test + the manifest's application class).
 * Robolectric does not reset the support library's statics: without this, the screens of earlier
 * tests would stay registered in LocalBroadcastManager (whose receivers would be handed an earlier
 * test's context), and FileProvider would keep an earlier test's folders.
 */
public class TestPuppyApplication extends PuppyApplication {
    @Override
    public void onCreate() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
