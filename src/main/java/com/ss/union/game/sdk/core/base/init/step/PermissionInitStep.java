/*
 * Requests phone state, fine location and external storage read and write through
 * PermissionFragment. It advances the flow only from the result callback, so the steps after it
 * wait until the request completes.
 */
package com.ss.union.game.sdk.core.base.init.step;

import android.Manifest;

import com.ss.union.game.sdk.common.util.flow.FlowList;
import com.ss.union.game.sdk.core.base.init.callback.LGRequestPermissionCallback;
import com.ss.union.game.sdk.core.base.init.fragment.PermissionFragment;

import java.util.List;

/**
 * Asks for the permissions the SDK uses; goes on whatever the answer.
 */
public class PermissionInitStep extends FlowList.Step {

    @Override
    protected void execute() {
        PermissionFragment.requestPermissions(false, new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, new LGRequestPermissionCallback() {
            @Override
            public void onRequestPermissionResult(List<String> granted, List<String> denied) {
                // Both lists are ignored: refused permissions do not stop start-up, and next is
                // called once per result callback.
                next();
            }
        });
    }
}
