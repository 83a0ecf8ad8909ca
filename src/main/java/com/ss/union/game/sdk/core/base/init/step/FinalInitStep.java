package com.ss.union.game.sdk.core.base.init.step;

import com.ss.union.game.sdk.common.util.flow.FlowList;

/**
 * A start-up step with no task here; it goes straight on.
 */
public class FinalInitStep extends FlowList.Step {

    @Override
    protected void execute() {
        // Without this call the start-up flow would stop at this step.
        next();
    }
}
