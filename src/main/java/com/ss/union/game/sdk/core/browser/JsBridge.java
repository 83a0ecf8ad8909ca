package com.ss.union.game.sdk.core.browser;

import android.webkit.WebView;

import com.ss.union.game.sdk.common.dialog.BaseFragment;

/**
 * Builds the JavaScript interface that a browser page calls as window.LGJsBridge.
 */
public class JsBridge {
    static final String NAME = "LGJsBridge";

    public static class Builder {
        private final WebView webView;
        /**
         * Must be set before build() when any method set is enabled, since every method uses it.
         */
        private BaseFragment fragment;
        private boolean defaultMethods;
        private boolean extendedMethods;

        public Builder(WebView webView) {
            this.webView = webView;
        }

        public Builder fragment(BaseFragment fragment) {
            this.fragment = fragment;
            return this;
        }

        /**
         * close and back: the page closes its dialog or goes back.
         */
        public Builder withDefaultMethods() {
            // Off by default; with neither set, every call from the page does nothing.
            defaultMethods = true;
            return this;
        }

        /**
         * openPermissionSetting: the page opens this app's settings page.
         */
        public Builder withExtendedMethods() {
            extendedMethods = true;
            return this;
        }

        public JSInterface build() {
            JSInterface jsInterface = new JSInterface(webView, fragment, defaultMethods, extendedMethods);
            // Added before returning; Android shows it to the page from the next page load on.
            webView.addJavascriptInterface(jsInterface, NAME);
            return jsInterface;
        }
    }
}
