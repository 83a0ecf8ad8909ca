package com.ss.union.game.sdk.core.browser;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.common.util.MainThreadExecutor;
import com.ss.union.game.sdk.common.util.SettingUtils;

/**
 * The methods a page may call. Pages call them on a WebView thread, so each runs its work on the
 * main thread; a method whose set the builder did not enable does nothing.
 */
public class JSInterface {
    /**
     * Matched in onActivityResult to tell the settings page's return from other results.
     */
    static final int REQUEST_SETTING_CODE = 10020;

    private final WebView webView;
    private final BaseFragment fragment;
    private final boolean defaultMethods;
    private final boolean extendedMethods;
    /**
     * Name of the page function to call back; set on the main thread and cleared after one use.
     */
    private String settingCallback;

    JSInterface(WebView webView, BaseFragment fragment, boolean defaultMethods, boolean extendedMethods) {
        this.webView = webView;
        this.fragment = fragment;
        this.defaultMethods = defaultMethods;
        this.extendedMethods = extendedMethods;
    }

    @JavascriptInterface
    public void close() {
        // With default methods off the call is dropped without error.
        if (defaultMethods) {
            MainThreadExecutor.post(new Runnable() {
                @Override
                public void run() {
                    fragment.close();
                }
            });
        }
    }

    @JavascriptInterface
    public void back() {
        if (defaultMethods) {
            MainThreadExecutor.post(new Runnable() {
                @Override
                public void run() {
                    fragment.back();
                }
            });
        }
    }

    /**
     * Opens the settings page; on return the page's function named callback runs with the result
     * code.
     */
    @JavascriptInterface
    public void openPermissionSetting(final String callback) {
        if (extendedMethods) {
            MainThreadExecutor.post(new Runnable() {
                @Override
                public void run() {
                    // Set before the settings page opens, so it is there when the result comes
                    // back.
                    settingCallback = callback;
                    SettingUtils.Permission.goToPermissionSettingPage(fragment, REQUEST_SETTING_CODE);
                }
            });
        }
    }

    /**
     * Only a REQUEST_SETTING_CODE result with a callback pending goes on to the page: callback
     * onBack and result 0 evaluate onBack(0).
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SETTING_CODE && settingCallback != null) {
            webView.evaluateJavascript(settingCallback + "(" + resultCode + ")", null);
            // Cleared so a later settings result does not call the page again.
            settingCallback = null;
        }
    }
}
