package com.ss.union.game.sdk.core.init.callback;

/**
 * The game hears the outcome of LightGameSdkInitializer.init here.
 */
public interface LGSdkInitCallback {

    void onInitSuccess(String did, String iid, String ssid, String userUniqueId);

    /**
     * Gets a failure code and message instead of the ids.
     */
    void onInitFailed(int code, String msg);
}
