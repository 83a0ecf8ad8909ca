/*
 * Stand-in for the permission library's result type (not available here): one permission's
 * answer.
 */
package com.bytedance.sdk.permission.dynamic_permission.entity;

public class DynamicPermissionResult {
    public final String permission;
    public final boolean granted;

    public DynamicPermissionResult(String permission, boolean granted) {
        this.permission = permission;
        this.granted = granted;
    }
}
