/*
 * Shows short toasts with the application context; toastRes looks up the text by string resource
 * name and shows an empty toast when no such string exists.
 */
package com.ss.union.game.sdk.common.util;

import android.widget.Toast;

public class ToastUtils {

    private static final ToastUtils instance = new ToastUtils();

    public static ToastUtils getInstance() {
        return instance;
    }

    public void toast(String msg) {
        Toast.makeText(GlobalApplicationUtils.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void toastRes(String stringName) {
        toast(ResourceUtils.getString(stringName));
    }
}
