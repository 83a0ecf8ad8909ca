/*
 * Robolectric tests of BrowserFragment shown in the "lg_dialog" MainDialog. They cover the URL and
 * title it loads, and how the progress bar, error panel and web view swap as WebChromeClient and
 * WebViewClient events arrive. They also cover back handling through both the back view and the
 * back key, and the JavaScript bridge. The helpers idle the main looper before every dialog lookup
 * so transactions are applied, and take the newest fragment as the one just shown. request builds
 * a WebResourceRequest whose only varying answer is whether it is for the main frame.
 */
package com.ss.union.game.sdk.core.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ss.union.game.sdk.TestSupport;
import com.ss.union.game.sdk.common.dialog.MainDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BrowserFragmentTest {

    private static final String URL = "https://example.com/help";

    private Activity activity;

    @Before
    public void setUp() {
        activity = TestSupport.startApp();
    }

    /**
     * Idling first applies pending fragment transactions; the lookup returns null once the dialog
     * has closed.
     */
    private MainDialog dialog() {
        ShadowLooper.idleMainLooper();
        return (MainDialog) activity.getFragmentManager().findFragmentByTag("lg_dialog");
    }

    private BrowserFragment show(boolean hideTitleLayout) {
        BrowserFragment.show(URL, "Help", hideTitleLayout);
        List<?> fragments = dialog().findAllFragments();
        return (BrowserFragment) fragments.get(fragments.size() - 1);
    }

    private static WebView webView(BrowserFragment fragment) {
        return (WebView) fragment.findViewById("lg_browser_web_view");
    }

    /**
     * key true sends a back key-up to the dialog's window and false clicks the back view, so one
     * test can run both paths.
     */
    private void pressBack(BrowserFragment fragment, boolean key) {
        if (key) {
            dialog().getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else {
            fragment.findViewById("lg_browser_back").performClick();
        }
    }

    /**
     * Only isForMainFrame differs between calls, which lets the test separate main-frame errors
     * from subframe ones.
     */
    private static WebResourceRequest request(final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(URL);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }

    @Test
    public void showLoadsUrlUnderTitle() {
        BrowserFragment fragment = show(false);
        assertEquals(URL, shadowOf(webView(fragment)).getLastLoadedUrl());
        assertEquals("Help", ((TextView) fragment.findViewById("lg_browser_title")).getText().toString());
        assertEquals(View.VISIBLE, fragment.findViewById("lg_browser_title_container").getVisibility());
        // The first page is closed before a second is shown with its title bar hidden.
        fragment.close();

        fragment = show(true);
        assertEquals(View.GONE, fragment.findViewById("lg_browser_title_container").getVisibility());
    }

    @Test
    public void progressErrorAndReload() {
        BrowserFragment fragment = show(false);
        WebView webView = webView(fragment);
        View progress = fragment.findViewById("lg_browser_progress_bar");
        View fail = fragment.findViewById("lg_browser_loading_fail_container");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "offline";
            }
        };

        // Progress 60 shows the bar and 100 hides it.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 60);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // A subframe error leaves the error panel hidden.
        client.onReceivedError(webView, request(false), error);
        assertEquals(View.GONE, fail.getVisibility());
        // A main-frame error shows the panel only once the page finishes, and hides the web view.
        client.onReceivedError(webView, request(true), error);
        client.onPageFinished(webView, URL);
        assertEquals(View.VISIBLE, fail.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());

        // The reload view calls WebView.reload once and brings back the web view and the progress
        // bar.
        fragment.findViewById("lg_browser_loading_fail_reload").performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Restarting the same URL keeps the panel up until that load finishes; with no error this
        // time, finishing clears it.
        client.onPageStarted(webView, URL, null);
        assertEquals(View.VISIBLE, fail.getVisibility());
        client.onPageFinished(webView, URL);
        assertEquals(View.GONE, fail.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // An error followed by a start on a different URL hides the panel as soon as that page
        // starts.
        client.onReceivedError(webView, request(true), error);
        client.onPageStarted(webView, URL + "/next", null);
        assertEquals(View.GONE, fail.getVisibility());
        client.onPageFinished(webView, URL + "/next");
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void backGoesBackThenCloses() {
        // The loop runs once with the back view and once with the back key, each time on a newly
        // shown page.
        for (boolean key : new boolean[] {false, true}) {
            BrowserFragment fragment = show(false);
            WebView webView = webView(fragment);
            // Two history entries let the web view go back, so the first back steps back in
            // history and keeps the dialog, and the second closes it.
            shadowOf(webView).pushEntryToHistory(URL);
            shadowOf(webView).pushEntryToHistory(URL + "/next");
            pressBack(fragment, key);
            assertEquals(1, shadowOf(webView).getGoBackInvocations());
            assertNotNull(dialog());
            pressBack(fragment, key);
            assertNull(dialog());
        }
    }

    @Test
    public void bridgeOpensSettingsAndCloses() {
        BrowserFragment fragment = show(false);
        WebView webView = webView(fragment);
        // The bridge object is registered on the web view under JsBridge.NAME.
        JSInterface bridge = (JSInterface) shadowOf(webView).getJavascriptInterface(JsBridge.NAME);

        // openPermissionSetting opens this app's details settings. After the settings page returns
        // with RESULT_CANCELED, the named callback is evaluated in the page with argument 0.
        bridge.openPermissionSetting("cb");
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("cb(0)", shadowOf(webView).getLastEvaluatedJavascript());

        // close from the bridge removes the dialog.
        bridge.close();
        assertNull(dialog());
    }
}
