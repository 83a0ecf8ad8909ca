/*
 * Shows and hides a non-cancelable progress spinner over the activity that ActivityUtils reports
 * as top.
 */
package com.ss.union.game.sdk.common.util;

import android.app.Activity;
import android.app.ProgressDialog;

public class LoadingUtils {

    /**
     * Shows a spinner over the top activity; null when there is none.
     */
    public static ProgressDialog showDialog() {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Accepts the null that showDialog returns when there is no activity, and a dialog that is
     * already dismissed.
     */
    public static void dismissDialog(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
