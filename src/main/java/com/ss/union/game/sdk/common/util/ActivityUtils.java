/*
 * Keeps a list of live activities, oldest first, and a count of started activities; both are fed
 * by the lifecycle callbacks that init registers on the application. getTopActivity scans the list
 * from the newest end. When the count moves from 0 to 1 or from 1 to 0, the registered listeners
 * hear of foreground or background. Nothing is tracked until init runs, so activities created
 * before it never enter the list.
 */
package com.ss.union.game.sdk.common.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the app's activities through the application's lifecycle callbacks, so the SDK can show
 * its dialogs over the newest one and hear when the app comes to the foreground.
 */
public class ActivityUtils {

    public interface ForegroundListener {
        void onBackground();

        void onForeground(Activity activity);
    }

    private static final List<Activity> activities = new ArrayList<>();
    private static final List<ForegroundListener> foregroundListeners = new ArrayList<>();
    private static Application application;
    /**
     * Number of activities between onStart and onStop; 0 means that none is visible.
     */
    private static int startedCount;

    /**
     * Registers the lifecycle callbacks once for this application; a new application starts with
     * no activities.
     */
    public static synchronized void init(Application app) {
        // A null application, or the one already registered, is ignored, so repeated calls do not
        // register the callbacks twice.
        if (app == null || app == application) {
            return;
        }
        application = app;
        activities.clear();
        startedCount = 0;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment: listeners fire only when the count goes from 0 to 1, as when the
                // first activity starts, and not when a second starts on top of it.
                if (startedCount++ == 0) {
                    for (ForegroundListener listener : new ArrayList<>(foregroundListeners)) {
                        listener.onForeground(activity);
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Pre-decrement: fires only when the last started activity stops, taking the count
                // from 1 to 0.
                if (--startedCount == 0) {
                    for (ForegroundListener listener : new ArrayList<>(foregroundListeners)) {
                        listener.onBackground();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    /**
     * The newest activity that is not finishing, or null.
     */
    public static Activity getTopActivity() {
        // Goes from the newest end down, skipping activities that are finishing; if the list is
        // empty or all are finishing, it returns null.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    public static void registerForegroundListener(ForegroundListener listener) {
        foregroundListeners.add(listener);
    }

    public static void exit() {
        // Iterates a copy, since the destroy callback removes entries from this list.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
