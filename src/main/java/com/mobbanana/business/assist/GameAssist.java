package com.mobbanana.business.assist;

import android.app.Activity;

import com.ss.union.game.sdk.common.util.ActivityUtils;

/**
 * The game's current activity, as followed by ActivityUtils.
 */
public class GameAssist {

    /**
     * Null when no activity is followed or every followed one is finishing.
     */
    public static Activity getCurrentActivity() {
        return ActivityUtils.getTopActivity();
    }
}
