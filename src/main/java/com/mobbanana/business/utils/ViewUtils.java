/*
 * Turns a dimension resource into pixels through SDKGlobal.mContext, which must be set first.
 */
package com.mobbanana.business.utils;

import com.mobbanana.business.assist.SDKGlobal;

public class ViewUtils {

    public static int getDimenPX(int resId) {
        return SDKGlobal.mContext.getResources().getDimensionPixelSize(resId);
    }
}
