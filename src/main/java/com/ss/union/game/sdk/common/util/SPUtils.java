/*
 * Each getInstance call makes a new wrapper over the named private file, using the context from
 * GlobalApplicationUtils, which must be set first. Writes go through apply, so reads see them at
 * once while the disk write happens in the background.
 */
package com.ss.union.game.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file of the app.
 */
public class SPUtils {

    private final SharedPreferences preferences;

    private SPUtils(String fileName) {
        preferences = GlobalApplicationUtils.getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(String fileName) {
        return new SPUtils(fileName);
    }

    public void put(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
}
