/*
 * Buffers events in memory, moves them into EventDatabase, then asks PageStater's upload strategy
 * to send them. The buffer is flushed as soon as it holds 20 events; otherwise a one-shot fallback
 * task flushes it about five seconds after the first buffered event. Adding an event also starts,
 * at most once at a time, a repeating task that runs the strategy every 60 seconds until the
 * strategy returns -201 or none exists. All delayed work runs on the TeaSafeThread singleton.
 */
package com.ss.union.game.sdk.core.base.event;

import com.ss.union.game.sdk.common.util.AppUtils;
import com.ss.union.game.sdk.common.util.GlobalApplicationUtils;

/**
 * 描述:埋点上传触发器
 */
class EventUploader {
    private static final int MAX_EVENT_COUNT = 20;
    private static final int TIMER_INTERVAL_SECONDS = 60;
    private static final int FALLBACK_DELAY_SECONDS = 5;
    /**
     * rotateBatch swaps in a new batch instead of clearing this one, so new events go to a fresh
     * batch while the old one is written.
     */
    private static volatile EventBatch pendingBatch = new EventBatch();
    private static volatile boolean fallbackPending = false;
    private static boolean timerScheduled = false;

    public static void rotateBatch() {
        EventBatch flushed = pendingBatch;
        pendingBatch = new EventBatch();
        EventDatabase.getInstance().insertEvents(flushed);
    }

    /**
     * The flag keeps a second timer from starting; a delay of 60 seconds is passed on as 60,000
     * ms, requested from the TeaSafeThread itself.
     */
    public static void schedulePeriodicUpload(final long delaySeconds) {
        // 避免重复启动轮询任务
        if (!timerScheduled) {
            timerScheduled = true;
            TeaSafeThread.getInst().ensureTeaThreadLite(new Runnable() {
                @Override
                public void run() {
                    TeaSafeThread.getInst()
                            .ensureTeaThreadLiteDelay(periodicUploadTask, delaySeconds * 1000);
                }
            });
        }
    }

    /**
     * Re-posts itself every 60,000 ms; the remaining count is logged only in debug builds.
     */
    private static final Runnable periodicUploadTask = new Runnable() {
        @Override
        public void run() {
            EventLogger.log("\u5b9a\u65f6\u4e0a\u62a5\u4e8b\u4ef6\u5f00\u59cb>>>>>");
            if (AppUtils.isDebug(GlobalApplicationUtils.getContext())) {
                EventLogger.log("\u5269\u4f59\u4e8b\u4ef6\u6570\u91cf: " + EventDatabase.getInstance().countEvents());
            }
            INetUploadStrategy uploader = PageStater.getUploadStrategy();
            // 上报结果为 -201 时停止定时上报; with no upload strategy the timer stops too
            if (uploader == null || uploader.handle() == -201) {
                // Clearing the flag lets the next addEvent start the timer again.
                timerScheduled = false;
            } else {
                TeaSafeThread.getInst()
                        .ensureTeaThreadLiteDelay(periodicUploadTask, TIMER_INTERVAL_SECONDS * 1000L);
            }
        }
    };

    /**
     * With 19 buffered events, the 20th flushes at once; below that, only the first event of a
     * window arms the fallback.
     */
    public static void addEvent(EventRecord event) {
        pendingBatch.add(event);
        schedulePeriodicUpload(TIMER_INTERVAL_SECONDS);
        if (pendingBatch.size() >= MAX_EVENT_COUNT) {
            flushEvents();
        } else {
            if (!fallbackPending) {
                fallbackPending = true;
                TeaSafeThread.getInst()
                        .ensureTeaThreadLiteDelay(fallbackUploadTask, FALLBACK_DELAY_SECONDS * 1000L);
            }
        }
    }

    private static final Runnable fallbackUploadTask = new Runnable() {
        @Override
        public void run() {
            EventLogger.log("\u515c\u5e95\u4e0a\u62a5\u4e8b\u4ef6\u5f00\u59cb>>>>>");
            // Cleared before flushing so an event added during the flush can arm a new fallback.
            fallbackPending = false;
            flushNow();
        }
    };

    static void flushNow() {
        flushEvents();
    }

    static void flushFallback() {
        flushEvents();
    }

    /**
     * Without a strategy nothing is rotated, so events stay in the in-memory buffer and are not
     * written to the database.
     */
    private static void flushEvents() {
        INetUploadStrategy uploader = PageStater.getUploadStrategy();
        if (uploader != null) {
            rotateBatch();
            uploader.handle();
        }
    }

}
