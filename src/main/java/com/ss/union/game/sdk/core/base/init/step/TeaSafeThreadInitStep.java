/*
 * Installs a handler on the TeaSafeThread singleton that logs each throwable a task raises, along
 * with the thread's name, then proceeds. EventUploadTest shows that further tasks still run on
 * that thread after one has thrown.
 */
package com.ss.union.game.sdk.core.base.init.step;

import com.ss.union.game.sdk.common.util.flow.FlowList;
import com.ss.union.game.sdk.core.base.event.EventLogger;
import com.ss.union.game.sdk.core.base.event.TeaSafeThread;

/**
 * Keeps the event thread running when one of its tasks throws.
 */
public class TeaSafeThreadInitStep extends FlowList.Step {

    @Override
    protected void execute() {
        TeaSafeThread.getInst().install(new TeaSafeThread.ExceptionHandler() {
            @Override
            public void handlerException(Thread t, Throwable throwable) {
                EventLogger.logThrowable("TeaSafeThread task failed on " + t.getName(), throwable);
            }
        });
        next();
    }
}
