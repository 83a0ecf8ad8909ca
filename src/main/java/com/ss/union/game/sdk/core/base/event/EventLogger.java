/*
 * Writes event messages under the LGEvent tag: log at debug level, logError at error and
 * logThrowable at warning, the last two with the stack trace.
 */
package com.ss.union.game.sdk.core.base.event;

import android.util.Log;

public class EventLogger {
    private static final String TAG = "LGEvent";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logError(String msg, Throwable throwable) {
        Log.e(TAG, msg, throwable);
    }

    public static void logThrowable(String msg, Throwable throwable) {
        Log.w(TAG, msg, throwable);
    }
}
