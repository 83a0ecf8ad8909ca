/*
 * Stand-in for the permission library's callback type (not available here).
 */
package com.bytedance.sdk.permission.dynamic_permission.callback;

import com.bytedance.sdk.permission.dynamic_permission.entity.DynamicPermissionResult;

import java.util.Map;

public interface DynamicPermissionCallback {

    void onResult(Map<String, DynamicPermissionResult> results, boolean allGranted);
}
