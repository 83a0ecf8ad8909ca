/*
 * Stand-in for the permission library (PermissionMaster), which no registry here serves. It asks
 * the platform itself: its checks are the platform's permission checks, and its request is the
 * platform's request, made through a headless fragment whose answer is handed on.
 */
package com.bytedance.sdk.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;

import com.bytedance.sdk.permission.dynamic_permission.callback.DynamicPermissionCallback;
import com.bytedance.sdk.permission.dynamic_permission.entity.DynamicPermissionResult;

import java.util.HashMap;
import java.util.Map;

public class PermissionMaster {
    private static final String ASKED_PREFERENCES = "permission_master_asked";

    public static PermissionMaster createDynamicPermissionMaster() {
        return new PermissionMaster();
    }

    public boolean isGranted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the permission was asked for before and the platform no longer shows a
     * rationale, which is how it marks "don't ask again".
     */
    public boolean isSelectedNoPrompt(Activity activity, String permission) {
        return activity.getSharedPreferences(ASKED_PREFERENCES, Context.MODE_PRIVATE).getBoolean(permission, false)
                && !activity.shouldShowRequestPermissionRationale(permission);
    }

    public void requestPermission(Activity activity, DynamicPermissionCallback callback, String... permissions) {
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.permissions = permissions;
        activity.getFragmentManager().beginTransaction().add(fragment, "permission_master_request")
                .commitAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 1;
        private DynamicPermissionCallback callback;
        private String[] permissions;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            for (String permission : permissions) {
                getActivity().getSharedPreferences(ASKED_PREFERENCES, Context.MODE_PRIVATE).edit()
                        .putBoolean(permission, true).apply();
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            Map<String, DynamicPermissionResult> results = new HashMap<>();
            boolean allGranted = true;
            for (int i = 0; i < names.length; i++) {
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                results.put(names[i], new DynamicPermissionResult(names[i], granted));
                allGranted &= granted;
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            callback.onResult(results, allGranted);
        }
    }
}
