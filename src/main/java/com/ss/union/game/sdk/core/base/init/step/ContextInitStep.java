/*
 * Takes the context at construction and, when run, publishes it to GlobalApplicationUtils and
 * SDKGlobal. It then starts ActivityUtils on it before handing on to the next step, which lets
 * later steps find the context.
 */
package com.ss.union.game.sdk.core.base.init.step;

import android.app.Application;
import android.content.Context;

import com.mobbanana.business.assist.SDKGlobal;
import com.ss.union.game.sdk.common.util.ActivityUtils;
import com.ss.union.game.sdk.common.util.GlobalApplicationUtils;
import com.ss.union.game.sdk.common.util.flow.FlowList;

/**
 * Stores the application context and starts following the app's activities.
 */
public class ContextInitStep extends FlowList.Step {
    private final Context context;

    public ContextInitStep(Context context) {
        this.context = context;
    }

    @Override
    protected void execute() {
        GlobalApplicationUtils.setContext(context);
        SDKGlobal.mContext = context;
        // The context must be an Application instance, or this cast throws ClassCastException.
        ActivityUtils.init((Application) context);
        next();
    }
}
