/*
 * A Robolectric test of the privacy-policy dialog from start to finish. Each of the two coloured
 * links in its text opens a BrowserFragment on top at the matching URL, and the browser's back
 * view returns to the policy alone. Deny only shows a warning toast and leaves the dialog up.
 * Agree hides the body, closes the dialog on the next looper pass, calls onAgree and stores the
 * consent flag in the "lg_init_config" preferences.
 */
package com.ss.union.game.sdk.core.base.init.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ss.union.game.sdk.TestSupport;
import com.ss.union.game.sdk.common.dialog.MainDialog;
import com.ss.union.game.sdk.common.util.ResourceUtils;
import com.ss.union.game.sdk.core.browser.BrowserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyFragmentTest {

    @Test
    public void linksOpenTheirPagesFirstDenyWarnsAndAgreeIsStored() {
        Activity activity = TestSupport.startApp();
        // A one-element array lets the anonymous callback record the call.
        final boolean[] agreed = {false};
        PrivacyPolicyFragment.show(new PrivacyPolicyFragment.PrivacyPolicyCallback() {
            @Override
            public void onAgree() {
                agreed[0] = true;
            }
        });
        ShadowLooper.idleMainLooper();
        MainDialog dialog = (MainDialog) activity.getFragmentManager().findFragmentByTag("lg_dialog");
        PrivacyPolicyFragment privacy = (PrivacyPolicyFragment) dialog.findAllFragments().get(0);

        TextView text = privacy.findViewById("lg_privacy_policy_webView");
        Spanned content = (Spanned) text.getText();
        // Exactly two coloured spans are expected, one per link.
        assertEquals(2, content.getSpans(0, content.length(), ForegroundColorSpan.class).length);
        String[][] links = {{"lg_privacy_policy_desc_user_agreement", "lg_user_agreement_url"},
                {"lg_privacy_policy_desc_privacy_policy", "lg_privacy_policy_url"}};
        for (String[] link : links) {
            // The link is located by its own string resource, and the clickable span at its first
            // character is clicked as a tap would.
            int start = content.toString().indexOf(ResourceUtils.getString(link[0]));
            content.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(text);
            ShadowLooper.idleMainLooper();
            // The browser page becomes the dialog's second fragment, above the policy.
            BrowserFragment page = (BrowserFragment) dialog.findAllFragments().get(1);
            WebView webView = (WebView) page.findViewById("lg_browser_web_view");
            assertEquals(ResourceUtils.getString(link[1]), shadowOf(webView).getLastLoadedUrl());
            page.findViewById("lg_browser_back").performClick();
            ShadowLooper.idleMainLooper();
            // Back pops the browser so only the policy fragment remains for the next link.
            assertEquals(Collections.singletonList(privacy), dialog.findAllFragments());
        }

        privacy.findViewById("lg_privacy_policy_deny").performClick();
        // Deny only warns with a toast; the dialog keeps showing.
        assertEquals(ResourceUtils.getString("lg_privacy_policy_waring_toast"), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getDialog().isShowing());

        privacy.findViewById("lg_privacy_policy_agree").performClick();
        // The body hides as soon as agree is clicked, before the looper runs; the dialog itself
        // goes only after idling.
        assertEquals(View.GONE, privacy.findViewById("lg_privacy_policy_body").getVisibility());
        ShadowLooper.idleMainLooper();
        assertNull(activity.getFragmentManager().findFragmentByTag("lg_dialog"));
        assertTrue(agreed[0]);
        assertTrue(activity.getSharedPreferences("lg_init_config", Context.MODE_PRIVATE)
                .getBoolean("key_is_agree_privacy_policy", false));
    }
}
