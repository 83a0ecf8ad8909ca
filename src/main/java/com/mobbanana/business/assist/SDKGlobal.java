package com.mobbanana.business.assist;

import android.content.Context;

/**
 * Application-wide state; the context step sets mContext at start-up.
 */
public class SDKGlobal {

    /**
     * Null until the context step sets it.
     */
    public static Context mContext;
}
