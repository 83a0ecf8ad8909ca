package com.ss.union.game.sdk.core.base.init.step;

import com.ss.union.game.sdk.common.util.SPUtils;
import com.ss.union.game.sdk.common.util.flow.FlowList;
import com.ss.union.game.sdk.core.base.init.fragment.PrivacyPolicyFragment;

/**
 * Privacy consent: goes on at once when the user agreed before, otherwise once they agree.
 */
public class PrivacyPolicyInitStep extends FlowList.Step {

    @Override
    protected void execute() {
        // A stored agreement skips the dialog; on first run the default false shows it.
        if (SPUtils.getInstance("lg_init_config").getBoolean("key_is_agree_privacy_policy", false)) {
            next();
            return;
        }
        // Only agreement is handled: start-up goes on only once onAgree is called.
        PrivacyPolicyFragment.show(new PrivacyPolicyFragment.PrivacyPolicyCallback() {
            @Override
            public void onAgree() {
                next();
            }
        });
    }
}
