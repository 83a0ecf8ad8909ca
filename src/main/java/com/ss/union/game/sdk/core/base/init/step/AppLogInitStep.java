/*
 * Initialises AppLog with the application context, and with the app id and channel read from
 * string resources. It then moves the flow on. GlobalApplicationUtils must already hold the
 * context, as ContextInitStep sets it.
 */
package com.ss.union.game.sdk.core.base.init.step;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.common.util.GlobalApplicationUtils;
import com.ss.union.game.sdk.common.util.ResourceUtils;
import com.ss.union.game.sdk.common.util.flow.FlowList;

/**
 * Starts device registration with the game's app id and channel.
 */
public class AppLogInitStep extends FlowList.Step {

    @Override
    protected void execute() {
        AppLog.init(GlobalApplicationUtils.getContext(), ResourceUtils.getString("lg_app_id"),
                ResourceUtils.getString("lg_app_channel"));
        // next runs as soon as init returns; the step waits for no registration result.
        next();
    }
}
