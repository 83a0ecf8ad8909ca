/*
 * Both public methods resolve a page address and a title from string resources by name. They then
 * push a BrowserFragment built from them onto the given fragment's navigation, passing false as
 * its third argument.
 */
package com.ss.union.game.sdk.core.privacy;

import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.common.util.ResourceUtils;
import com.ss.union.game.sdk.core.browser.BrowserFragment;

/**
 * Opens the user agreement and privacy policy pages, whose addresses the game sets, in the
 * fragment's dialog.
 */
public class LGPrivacyPolicyManager {

    public static void openUserProtocol(BaseFragment fragment) {
        open(fragment, "lg_user_agreement_url", "lg_privacy_policy_desc_user_agreement");
    }

    public static void openPrivacyProtocol(BaseFragment fragment) {
        open(fragment, "lg_privacy_policy_url", "lg_privacy_policy_desc_privacy_policy");
    }

    /**
     * urlName and titleName are resource names, not values; ResourceUtils looks them up on each
     * call.
     */
    private static void open(BaseFragment fragment, String urlName, String titleName) {
        fragment.navigation(BrowserFragment.newInstance(ResourceUtils.getString(urlName),
                ResourceUtils.getString(titleName), false));
    }
}
