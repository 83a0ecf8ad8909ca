/*
 * Answers process questions from the system's list of running app processes: whether this process
 * is the main one, and whether the app's package process is in the foreground.
 */
package com.ss.union.game.sdk.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class ProcessUtils {

    /**
     * The main process is the one named after the package.
     */
    public static boolean isMainProcess(Context context) {
        // equals is called on the package name, so a null name, returned when the pid is not
        // found, gives false.
        return context.getPackageName().equals(processName(context, Process.myPid()));
    }

    public static boolean appIsForeground() {
        Context context = GlobalApplicationUtils.getContext();
        for (ActivityManager.RunningAppProcessInfo info : runningProcesses(context)) {
            if (info.processName.equals(context.getPackageName())) {
                // Only the first process entry named after the package is checked; if no entry has
                // that name, the result is false.
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    private static String processName(Context context, int pid) {
        for (ActivityManager.RunningAppProcessInfo info : runningProcesses(context)) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    private static List<ActivityManager.RunningAppProcessInfo> runningProcesses(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager.getRunningAppProcesses();
    }
}
