/*
 * True when the app's ApplicationInfo has the FLAG_DEBUGGABLE bit set.
 */
package com.ss.union.game.sdk.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppUtils {

    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
