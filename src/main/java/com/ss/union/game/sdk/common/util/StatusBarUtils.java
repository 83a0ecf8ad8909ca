/*
 * Each setter first resolves the window through window(), which yields null for a null dialog or
 * one whose getDialog is null, and only then changes flags. getStatusBarHeight stands apart and
 * reads a platform dimension through the application context.
 */
package com.ss.union.game.sdk.common.util;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ss.union.game.sdk.common.dialog.MainDialog;

/**
 * Status bar settings of a MainDialog's window; a dialog that is not showing is left alone.
 */
public class StatusBarUtils {

    public static int getStatusBarHeight() {
        Resources resources = GlobalApplicationUtils.getContext().getResources();
        // Looks up the platform's status_bar_height dimen by name; if the system has none, the
        // height is 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }

    public static void showStatusBar(MainDialog dialog) {
        Window window = window(dialog);
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void hideStatusBar(MainDialog dialog) {
        Window window = window(dialog);
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void changeStatusBarColor(MainDialog dialog, String color) {
        Window window = window(dialog);
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the bar in the given colour;
            // parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException on
            // others.
            window.setStatusBarColor(Color.parseColor(color));
        }
    }

    /**
     * Dark mode asks for dark status bar icons, for a light background.
     */
    public static void statusBarLightMode(MainDialog dialog, boolean dark) {
        Window window = window(dialog);
        if (window != null) {
            View decor = window.getDecorView();
            // Reads the current flags and sets or clears only the light-status-bar bit, leaving
            // the rest as they were.
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private static Window window(MainDialog dialog) {
        Dialog shown = dialog == null ? null : dialog.getDialog();
        return shown == null ? null : shown.getWindow();
    }
}
