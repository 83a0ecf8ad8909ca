package com.ss.union.game.sdk.core.base.event;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * A HandlerThread that takes tasks at any time: those given before its looper is ready are held
 * and posted, at the time they were due, once it is.
 */
public class TeaThread extends HandlerThread {
    private Handler handler;
    /**
     * Each entry is {Runnable, Long uptime when due}; it and handler are guarded by this list.
     */
    private final List<Object[]> heldTasks = new ArrayList<>();

    public TeaThread(String name) {
        super(name);
    }

    @Override
    protected void onLooperPrepared() {
        // The handler is set and the held tasks posted under one lock, so no task slips in ahead
        // of them or is lost.
        synchronized (heldTasks) {
            handler = new Handler(getLooper());
            for (Object[] task : heldTasks) {
                handler.postAtTime((Runnable) task[0], (Long) task[1]);
            }
            heldTasks.clear();
        }
    }

    public void ensureTeaThreadLite(Runnable runnable) {
        ensureTeaThreadLiteDelay(runnable, 0);
    }

    public void ensureTeaThreadLiteDelay(Runnable runnable, long delayMillis) {
        // The due time is fixed at this call, so time spent held counts towards the delay.
        long due = SystemClock.uptimeMillis() + delayMillis;
        synchronized (heldTasks) {
            if (handler == null) {
                heldTasks.add(new Object[]{runnable, due});
            } else {
                handler.postAtTime(runnable, due);
            }
        }
    }
}
