/*
 * Runs the SDK's one-time initialization under the class lock. init checks the context, the
 * process, the current state, the network and three string resources, then stores the caller's
 * callback and starts a FlowList chain of steps. When the chain finishes, notifyInitSuccess passes
 * the AppLog identifiers on; notifyInitFailed reports errors instead. Both notifications first
 * tell the listeners added through addInitCallback and empty that list, then tell the callback
 * given to init. The flags initialized and initializing are shared by every method and decide how
 * a new init call is answered.
 */
package com.ss.union.game.sdk.core.base.init.provider;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.common.util.NetworkUtils;
import com.ss.union.game.sdk.common.util.ProcessUtils;
import com.ss.union.game.sdk.common.util.ResourceUtils;
import com.ss.union.game.sdk.common.util.flow.FlowList;
import com.ss.union.game.sdk.common.util.logger.LogUtils;
import com.ss.union.game.sdk.core.base.init.step.AppLogInitStep;
import com.ss.union.game.sdk.core.base.init.step.ContextInitStep;
import com.ss.union.game.sdk.core.base.init.step.EighthInitStep;
import com.ss.union.game.sdk.core.base.init.step.EleventhInitStep;
import com.ss.union.game.sdk.core.base.init.step.FifteenthInitStep;
import com.ss.union.game.sdk.core.base.init.step.FinalInitStep;
import com.ss.union.game.sdk.core.base.init.step.FourteenthInitStep;
import com.ss.union.game.sdk.core.base.init.step.NinthInitStep;
import com.ss.union.game.sdk.core.base.init.step.PermissionInitStep;
import com.ss.union.game.sdk.core.base.init.step.PrivacyPolicyInitStep;
import com.ss.union.game.sdk.core.base.init.step.SeventeenthInitStep;
import com.ss.union.game.sdk.core.base.init.step.SeventhInitStep;
import com.ss.union.game.sdk.core.base.init.step.SixteenthInitStep;
import com.ss.union.game.sdk.core.base.init.step.SixthInitStep;
import com.ss.union.game.sdk.core.base.init.step.TeaSafeThreadInitStep;
import com.ss.union.game.sdk.core.base.init.step.TenthInitStep;
import com.ss.union.game.sdk.core.base.init.step.ThirteenthInitStep;
import com.ss.union.game.sdk.core.base.init.step.TwelfthInitStep;
import com.ss.union.game.sdk.core.init.callback.LGSdkInitCallback;

import java.util.ArrayList;
import java.util.List;

public class LightGameSdkInitializer {
    /**
     * Set only by notifyInitSuccess and never reset here, so after one success every later init
     * call gets -3.
     */
    private static volatile boolean initialized;
    /**
     * True from an init that passes every check until a success or failure is reported; while it
     * is true, init answers -2.
     */
    private static volatile boolean initializing;

    /**
     * Each listener is told about the next result once, and then the list is emptied, so a
     * listener added after a result waits for the following one.
     */
    private static List<LGSdkInitCallback> callbacks = new ArrayList<>();
    /**
     * The callback given to the init call that started the running flow; it may be null, in which
     * case only the listeners are told.
     */
    private static LGSdkInitCallback pendingCallback;

    /**
     * A null msg becomes an empty string. initialized is left as it is, so after a failure
     * isInitialized stays false and init can be called again.
     */
    public static void notifyInitFailed(int code, String msg) {
        synchronized (LightGameSdkInitializer.class) {
            if (msg == null) {
                msg = "";
            }
            // Cleared before any callback runs, so a callback that calls init again gets past the
            // in-progress check.
            initializing = false;

            if (callbacks != null) {
                for (LGSdkInitCallback callback : callbacks) {
                    if (callback != null) {
                        callback.onInitFailed(code, msg);
                    }
                }
                callbacks.clear();
            }

            if (pendingCallback != null) {
                // Cleared before it runs, so the callback of an init retried from here is kept.
                LGSdkInitCallback callback = pendingCallback;
                pendingCallback = null;
                callback.onInitFailed(code, msg);
            }

            Log.d(LogUtils.COMMON_TAG, "sdkInitFailed");
        }
    }

    /**
     * Runs only the context step and registers no listener, so it never reports a result and
     * changes neither flag; any error is logged and swallowed.
     */
    static void startSplashInit(Context context) {
        synchronized (LightGameSdkInitializer.class) {
            try {
                Log.e(LogUtils.COMMON_TAG, "LightGameSDK start init splash");
                new FlowList()
                        .then(new ContextInitStep(context.getApplicationContext()))
                        .start();
            } catch (Throwable e) {
                // 启动开屏失败，不影响主流程
                Log.e(LogUtils.COMMON_TAG, "Failed to auto initialize the LightGameSDK, no splash...", e);
            }
        }
    }

    /**
     * Checks run in a fixed order and the first one that fails wins. The codes are -4 for a null
     * context or a missing lg_app_id, lg_app_name or lg_app_channel string, -3 for already
     * initialized, -2 for in progress, and -1 for no network; -5 if the flow fails to start. A
     * call from a non-main process returns without calling the callback at all.
     */
    public static void init(Context context, LGSdkInitCallback callback) {
        // Every static method uses this same lock. The monitor is reentrant, so a result reported
        // on this thread while the flow is starting enters notifyInitSuccess or notifyInitFailed
        // without blocking.
        synchronized (LightGameSdkInitializer.class) {
            String errorMsg;
            if (context == null) {
                LogUtils.log("init fail context = null");
                if (callback != null) {
                    errorMsg = "初始化参数错误 , context = null";
                    callback.onInitFailed(-4, errorMsg);
                }
                return;
            }
            // A non-main process gets no callback, so a caller waiting on it is never told.
            if (!ProcessUtils.isMainProcess(context)) {
                LogUtils.log("Call init on non main process...");
                return;
            }
            if (isInitialized()) {
                if (callback != null) {
                    errorMsg = "已经初始化成功，请勿重复调用";
                    callback.onInitFailed(-3, errorMsg);
                }
                return;
            }
            if (initializing) {
                if (callback != null) {
                    errorMsg = "正在初始化过程中，请稍后再试";
                    callback.onInitFailed(-2, errorMsg);
                }
                return;
            }

            if (!NetworkUtils.isNetworkAvailable()) {
                if (callback != null) {
                    errorMsg = "当前无网络，请检测联网状态";
                    callback.onInitFailed(-1, errorMsg);
                }
                return;
            }
            // A missing resource yields the default empty string and so fails this check just like
            // an empty value.
            if (TextUtils.isEmpty(ResourceUtils.getString(context, "lg_app_id", ""))) {
                if (callback != null) {
                    errorMsg = "初始化参数错误 , lg_app_id = null";
                    callback.onInitFailed(-4, errorMsg);
                }
                return;
            }
            if (TextUtils.isEmpty(ResourceUtils.getString(context, "lg_app_name", ""))) {
                if (callback != null) {
                    errorMsg = "初始化参数错误 , lg_app_name = null";
                    callback.onInitFailed(-4, errorMsg);
                }
                return;
            }
            if (TextUtils.isEmpty(ResourceUtils.getString(context, "lg_app_channel", ""))) {
                if (callback != null) {
                    errorMsg = "初始化参数错误 , lg_app_channel = null";
                    callback.onInitFailed(-4, errorMsg);
                }
                return;
            }

            // Both are set before the flow starts, so a result reported during start already finds
            // initializing set and the callback stored.
            initializing = true;
            pendingCallback = callback;
            startManualInit(context);
        }
    }

    /**
     * A null callback is ignored. One added while no init is running is called only when a later
     * init reports its result.
     */
    public static void addInitCallback(LGSdkInitCallback callback) {
        synchronized (LightGameSdkInitializer.class) {
            if (callback != null) {
                callbacks.add(callback);
            }
        }
    }

    /**
     * Each null id becomes an empty string. initialized is set before any callback runs, so
     * isInitialized already returns true inside onInitSuccess.
     */
    public static void notifyInitSuccess(String did, String iid, String ssid, String userUniqueId) {
        synchronized (LightGameSdkInitializer.class) {
            if (did == null) {
                did = "";
            }
            if (iid == null) {
                iid = "";
            }
            if (ssid == null) {
                ssid = "";
            }
            if (userUniqueId == null) {
                userUniqueId = "";
            }
            initialized = true;
            initializing = false;

            if (callbacks != null) {
                for (LGSdkInitCallback callback : callbacks) {
                    if (callback != null) {
                        callback.onInitSuccess(did, iid, ssid, userUniqueId);
                    }
                }
                callbacks.clear();
            }
            if (pendingCallback != null) {
                pendingCallback.onInitSuccess(did, iid, ssid, userUniqueId);
                pendingCallback = null;
            }
            Log.d(LogUtils.COMMON_TAG, "sdkInitSuccess");
        }
    }

    /**
     * The read takes the class lock, so it waits for a notification that is in progress to finish.
     */
    public static boolean isInitialized() {
        synchronized (LightGameSdkInitializer.class) {
            return initialized;
        }
    }

    /**
     * Steps run in the order they are chained, starting with the context step. Success is reported
     * only from onFinish. If building or starting the flow throws while the init is still in
     * flight, it ends with -5, so init may be called again.
     */
    private static void startManualInit(Context context) {
        synchronized (LightGameSdkInitializer.class) {
            try {
                Log.e(LogUtils.COMMON_TAG, "LightGameSDK start init");
                new FlowList()
                        .then(new ContextInitStep(context.getApplicationContext()))
                        .then(new TeaSafeThreadInitStep())
                        .then(new PrivacyPolicyInitStep())
                        .then(new PermissionInitStep())
                        .then(new AppLogInitStep())
                        .then(new SixthInitStep())
                        .then(new SeventhInitStep())
                        .then(new EighthInitStep())
                        .then(new NinthInitStep())
                        .then(new TenthInitStep())
                        .then(new EleventhInitStep())
                        .then(new TwelfthInitStep())
                        .then(new ThirteenthInitStep())
                        .then(new FourteenthInitStep())
                        .then(new FifteenthInitStep())
                        .then(new SixteenthInitStep())
                        .then(new SeventeenthInitStep())
                        .then(new FinalInitStep())
                        .register(new FlowList.FlowListenerAdapter() {
                            @Override
                            public void onFinish() {
                                Log.i("MMYInit", "Init Finish");
                                super.onFinish();
                                // The ids are read from AppLog at the moment the last step
                                // finishes; any that are still null reach the callbacks as empty
                                // strings.
                                notifyInitSuccess(AppLog.getDid(), AppLog.getIid(), AppLog.getSsid(), AppLog.getUserUniqueID());
                            }
                        })
                        .start();
            } catch (Throwable e) {
                Log.e(LogUtils.COMMON_TAG, "Failed to manual initialize the LightGameSDK", e);
                // If a result was already reported, initializing is false and no second result is
                // sent. A null exception message reaches the callbacks as an empty string.
                if (initializing) {
                    notifyInitFailed(-5, e.getMessage());
                }
            }
        }
    }
}
