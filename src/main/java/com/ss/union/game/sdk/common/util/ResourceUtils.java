/*
 * Resources.getIdentifier returns 0 when no resource has that name and type. The one-argument
 * methods use the context from GlobalApplicationUtils, which must be set before they run.
 */
package com.ss.union.game.sdk.common.util;

import android.content.Context;

/**
 * Looks up resources by name in the app's package.
 */
public class ResourceUtils {

    public static String getString(Context context, String name, String defaultValue) {
        int id = getIdentifier(context, name, "string");
        // A missing string yields defaultValue; the one-argument form passes an empty string.
        return id == 0 ? defaultValue : context.getString(id);
    }

    public static String getString(String name) {
        return getString(GlobalApplicationUtils.getContext(), name, "");
    }

    public static int getIdByName(String name) {
        return getIdentifier(GlobalApplicationUtils.getContext(), name, "id");
    }

    public static int getLayoutIdByName(String name) {
        return getIdentifier(GlobalApplicationUtils.getContext(), name, "layout");
    }

    public static int getAnimatorIdByName(String name) {
        return getIdentifier(GlobalApplicationUtils.getContext(), name, "animator");
    }

    /**
     * Unlike getString, a missing dimen gets no default: id 0 goes straight to
     * getDimensionPixelSize, which throws Resources.NotFoundException.
     */
    public static int getDimen(String name) {
        Context context = GlobalApplicationUtils.getContext();
        return context.getResources().getDimensionPixelSize(getIdentifier(context, name, "dimen"));
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
