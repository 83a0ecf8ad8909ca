/*
 * Screen facts from the application context's resources.
 */
package com.ss.union.game.sdk.common.util;

import android.content.res.Configuration;
import android.content.res.Resources;

public class UIUtils {

    public static boolean isHorizontalScreen() {
        return resources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenWidth() {
        return resources().getDisplayMetrics().widthPixels;
    }

    /**
     * Rounds to the nearest pixel: 10 dip at density 1.5 gives 15.0 + 0.5, cast to 15; 1 dip at
     * 2.75 gives 3.25, cast to 3.
     */
    public static int dip2Px(float dip) {
        return (int) (dip * resources().getDisplayMetrics().density + 0.5f);
    }

    private static Resources resources() {
        return GlobalApplicationUtils.getContext().getResources();
    }
}
