/*
 * Writes debug log lines under LightGameSDK unless the caller gives a tag.
 */
package com.ss.union.game.sdk.common.util.logger;

import android.util.Log;

public class LogUtils {

    public static final String COMMON_TAG = "LightGameSDK";

    public static void log(String msg) {
        log(COMMON_TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
