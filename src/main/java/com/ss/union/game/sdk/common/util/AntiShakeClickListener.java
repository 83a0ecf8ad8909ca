package com.ss.union.game.sdk.common.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on, dropping repeats that come within INTERVAL_MS of the last one passed.
 */
public class AntiShakeClickListener implements View.OnClickListener {

    private static final long INTERVAL_MS = 500;
    private final View.OnClickListener listener;
    /**
     * Starts one interval back, so the first click always passes.
     */
    private long lastClick = -INTERVAL_MS;

    public AntiShakeClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        // Measured from the last click passed. Clicks every 300 ms pass every other one: 0 and 600
        // pass, 300 and 900 are dropped.
        if (now - lastClick >= INTERVAL_MS) {
            lastClick = now;
            listener.onClick(v);
        }
    }
}
