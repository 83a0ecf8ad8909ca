/*
 * Runs a single background TeaThread, created and started on the first getInst call, that
 * EventUploader posts its tasks to. install posts a task to that thread which runs Looper.loop()
 * in a loop, passes each throwable escaping a task to the given handler, and re-enters the looper
 * so one failing task does not end the thread. quit and quitSafely first post a task that throws a
 * marker exception to leave that guarded loop, then call the superclass method.
 */
package com.ss.union.game.sdk.core.base.event;

import android.os.Looper;

/**
 * 描述:可捕获 Looper 异常的 TeaThread
 */
public class TeaSafeThread extends TeaThread {

    private static final String TAG = "TeaSafeThread";
    /**
     * volatile is needed for the double-checked locking in getInst.
     */
    private static volatile TeaSafeThread instance;

    private TeaSafeThread() {
        super(TAG);
    }

    private TeaSafeThread(String name) {
        super(name);
    }

    /**
     * start() runs inside the lock, so the thread is started exactly once.
     */
    public static TeaSafeThread getInst() {
        if (instance == null) {
            synchronized (TeaSafeThread.class) {
                if (instance == null) {
                    instance = new TeaSafeThread();
                    instance.start();
                }
            }
        }
        return instance;
    }

    public interface ExceptionHandler {
        void handlerException(Thread t, Throwable throwable);
    }

    /**
     * Tasks get this protection only after the posted guard task has started running on the
     * thread.
     */
    public void install(final ExceptionHandler handler) {
        LooperGuard.startLooper(this, handler);
    }

    private static class LooperQuitException extends RuntimeException {
        LooperQuitException(String msg) {
            super(msg);
        }
    }

    private static final class LooperGuard {
        /**
         * Set only on the thread running the guard, so the marker task throws only where the guard
         * is active; if install never ran, the flag is null and the marker does nothing.
         */
        private static ThreadLocal<Boolean> quitFlag = new ThreadLocal<Boolean>();

        /**
         * Locking on LooperGuard.class keeps posting the marker from interleaving with posting the
         * guard.
         */
        public static void requestQuit(TeaThread thread) {
            synchronized (LooperGuard.class) {
                thread.ensureTeaThreadLite((new Runnable() {
                    @Override
                    public void run() {
                        Boolean flag = quitFlag.get();
                        if (flag != null && flag) {
                            // Reset before throwing so a second marker task on the same thread
                            // does nothing.
                            quitFlag.set(false);
                            throw new LooperQuitException("Quit TeaSafeLooper.....");
                        }
                    }
                }));
            }
        }

        public static void startLooper(TeaThread thread, final ExceptionHandler handler) {
            synchronized (LooperGuard.class) {
                thread.ensureTeaThreadLite(new Runnable() {
                    @Override
                    public void run() {
                        // Set before entering the loop so a marker task that runs later on this
                        // thread finds it true.
                        quitFlag.set(true);
                        while (true) {
                            try {
                                Looper.loop();
                                // loop() returns only once the looper has quit, so the guard ends.
                                break;
                            } catch (Throwable e) {
                                // Only the quit marker ends the loop from a throw; every other
                                // throwable is handled and the looper is re-entered.
                                if (e instanceof LooperQuitException) {
                                    break;
                                }
                                if (handler != null) {
                                    handler.handlerException(Thread.currentThread(), e);
                                }
                            }
                        }
                    }
                });
            }
        }
    }


    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
    }

    @Override
    public boolean quit() {
        // Queues the quit marker before quitting; quit() drops it again with the other pending
        // tasks, and the guarded loop then ends when Looper.loop() returns.
        LooperGuard.requestQuit(this);
        return super.quit();
    }

    @Override
    public boolean quitSafely() {
        LooperGuard.requestQuit(this);
        return super.quitSafely();
    }
}
