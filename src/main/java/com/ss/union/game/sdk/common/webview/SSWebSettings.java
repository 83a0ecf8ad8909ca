/*
 * Holds one choice, a hardware or a software layer, made through a chain, and applies it to a
 * WebView.
 */
package com.ss.union.game.sdk.common.webview;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

/**
 * Settings applied to a WebView in one call.
 */
public class SSWebSettings {
    private boolean hardwareAcceleration;

    private SSWebSettings() {
    }

    public static SSWebSettings with(Context context) {
        return new SSWebSettings();
    }

    public SSWebSettings enableHardwareAcceleration(boolean enable) {
        hardwareAcceleration = enable;
        return this;
    }

    public void apply(WebView webView) {
        // hardwareAcceleration stays false unless it is enabled, so by default apply puts the
        // WebView on a software layer.
        webView.setLayerType(hardwareAcceleration ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
    }
}
