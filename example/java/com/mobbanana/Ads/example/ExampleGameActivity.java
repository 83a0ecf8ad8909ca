/*
 * Puts a single TextView on screen as the whole content, then starts the SDK's initialisation with
 * a callback that rewrites that text: the four ids on success, or the code and message on failure.
 * The view is created and shown before init is called, because both callbacks write to it.
 */
package com.mobbanana.Ads.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ss.union.game.sdk.core.base.init.provider.LightGameSdkInitializer;
import com.ss.union.game.sdk.core.init.callback.LGSdkInitCallback;

/**
 * A game's activity: it starts the SDK and shows the outcome.
 */
public class ExampleGameActivity extends Activity {

    /**
     * Package-private so that a test in this package can read the outcome text directly.
     */
    TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultView = new TextView(this);
        resultView.setText("SDK starting...");
        setContentView(resultView);
        LightGameSdkInitializer.init(this, new LGSdkInitCallback() {
            @Override
            public void onInitSuccess(String did, String iid, String ssid, String userUniqueId) {
                resultView.setText("SDK ready\ndid: " + did + "\niid: " + iid + "\nssid: " + ssid
                        + "\nuser: " + userUniqueId);
            }

            @Override
            public void onInitFailed(int code, String msg) {
                resultView.setText("SDK failed: " + code + " " + msg);
            }
        });
    }
}
