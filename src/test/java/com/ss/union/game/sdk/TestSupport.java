package com.ss.union.game.sdk;

import android.app.Activity;

import com.ss.union.game.sdk.core.base.init.provider.LightGameInitProvider;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/**
 * Robolectric keeps the SDK's static state from one test to the next, where Android would start a
 * new process; this clears it and starts the app as Android does.
 */
public final class TestSupport {

    /**
     * A new process: the SDK's provider runs, then the game's activity is created and resumed.
     */
    public static Activity startApp() {
        try {
            // Cleared before the provider runs, so start-up builds a new database rather than
            // reusing the last test's.
            setStatic(Class.forName("com.ss.union.game.sdk.core.base.event.EventDatabase"), "instance", null);
            Class<?> uploader = Class.forName("com.ss.union.game.sdk.core.base.event.EventUploader");
            // Reset so a fallback or timer from an earlier test does not count as scheduled; names
            // must match EventUploader's fields.
            setStatic(uploader, "fallbackPending", false);
            setStatic(uploader, "timerScheduled", false);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // Provider first, as Android does, so the SDK has started before the activity exists.
        Robolectric.setupContentProvider(LightGameInitProvider.class);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Static fields only; a missing field or wrong type fails the test with AssertionError.
     */
    public static void setStatic(Class<?> cls, String name, Object value) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
