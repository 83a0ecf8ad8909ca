package com.ss.union.game.sdk.common.util;

import android.content.Context;

/**
 * The application context, set by the start-up's context step.
 */
public class GlobalApplicationUtils {

    /**
     * Null until setContext is called. Most utilities here read it without a check.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context applicationContext) {
        context = applicationContext;
    }
}
