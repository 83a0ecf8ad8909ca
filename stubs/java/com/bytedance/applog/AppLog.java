/*
 * Stand-in for the device-registration service (AppLog), which is not available here. It does
 * not register with any server: each id is made once on this device and kept in the app's
 * preferences, so the same ids come back on every start.
 */
package com.bytedance.applog;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AppLog {
    private static SharedPreferences preferences;

    public static void init(Context context, String appId, String channel) {
        preferences = context.getSharedPreferences("applog_" + appId + "_" + channel, Context.MODE_PRIVATE);
    }

    public static String getDid() {
        return id("did");
    }

    public static String getIid() {
        return id("iid");
    }

    public static String getSsid() {
        return id("ssid");
    }

    public static String getUserUniqueID() {
        return id("user_unique_id");
    }

    private static synchronized String id(String name) {
        String id = preferences.getString(name, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(name, id).apply();
        }
        return id;
    }
}
