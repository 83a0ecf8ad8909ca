/*
 * Collects display options for a BaseFragment into a Bundle, then passes them to a process-wide
 * scheduler that wraps the fragment in a new MainDialog on the top activity. The constructor
 * presets the status bar key to true, and showStatusBar writes false to it. The other setters
 * store keys for the dialog to read. When no top activity exists, or showing throws while the app
 * is in the background, the builder is queued. The queue releases one entry on each return to the
 * foreground and on each dismissal of a dialog this scheduler showed.
 */
package com.ss.union.game.sdk.common.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.WindowManager;

import com.ss.union.game.sdk.common.util.ActivityUtils;
import com.ss.union.game.sdk.common.util.ProcessUtils;
import com.ss.union.game.sdk.common.util.logger.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class OperationBuilder {

    /**
     * This same Bundle becomes the dialog's arguments. A later arg(Bundle) call can overwrite any
     * preset key, including the status bar flag.
     */
    private Bundle args = new Bundle();
    private BaseFragment fragment;

    public OperationBuilder(BaseFragment fragment) {
        this.fragment = fragment;
        args.putBoolean("bundle_status_bar_status", true);
    }

    /**
     * The int type is what gets stored under "flow_animation". Passing null to animation() leaves
     * any earlier value in place.
     */
    public enum Animation {
        DEFAULT(0),
        TOP(1), LEFT(2), RIGHT(3), BOTTOM(4),
        NONE(5);
        public int type;

        Animation(int type) {
            this.type = type;
        }
    }

    public OperationBuilder cancelable(boolean cancelable) {
        return arg("bundle_cancelable", cancelable);
    }

    public OperationBuilder softInputMode(int softInputMode) {
        return arg("bundle_window_soft_input_mode", softInputMode);
    }

    public OperationBuilder adjustResize() {
        return softInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public OperationBuilder adjustPan() {
        return softInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public OperationBuilder animation(OperationBuilder.Animation animation) {
        if (animation != null) {
            args.putInt("flow_animation", animation.type);
        }
        return this;
    }

    public OperationBuilder arg(String key, Bundle value) {
        args.putBundle(key, value);
        return this;
    }

    public OperationBuilder arg(String key, Parcelable value) {
        args.putParcelable(key, value);
        return this;
    }

    public OperationBuilder arg(String key, ArrayList<Parcelable> value) {
        args.putParcelableArrayList(key, value);
        return this;
    }

    public OperationBuilder arg(String key, String[] value) {
        args.putStringArray(key, value);
        return this;
    }

    /**
     * Merges every entry of the given bundle, replacing keys already set by earlier calls. A null
     * bundle is ignored.
     */
    public OperationBuilder arg(Bundle bundle) {
        if (bundle != null) {
            args.putAll(bundle);
        }
        return this;
    }

    public OperationBuilder arg(String key, boolean value) {
        args.putBoolean(key, value);
        return this;
    }

    public OperationBuilder arg(String key, String value) {
        args.putString(key, value);
        return this;
    }

    public OperationBuilder arg(String key, int value) {
        args.putInt(key, value);
        return this;
    }

    public OperationBuilder transparentBackground() {
        args.putBoolean("bundle_transparent_background", true);
        return this;
    }

    public OperationBuilder showStatusBar() {
        return arg("bundle_status_bar_status", false);
    }
    public void show() {
        DialogScheduler.instance.tryShow(this);
    }

    /**
     * Created once when the class initializes. Its constructor registers the foreground listener
     * for the lifetime of the process.
     */
    static class DialogScheduler {
        static DialogScheduler instance = new DialogScheduler();
        final List<OperationBuilder> pendingBuilders = new ArrayList<>();

        private DialogScheduler() {
            ActivityUtils.registerForegroundListener(new ActivityUtils.ForegroundListener() {
                @Override
                public void onBackground() {
                }

                @Override
                public void onForeground(Activity activity) {
                    showNextPending();
                }
            });
        }

        /**
         * Takes the most recently queued builder first. For example, if A and then B are queued, B
         * is shown now and A waits for B's dismissal or the next foreground event.
         */
        private void showNextPending() {
            LogUtils.log("scheduleShowDialog isEmpty: " + pendingBuilders.isEmpty());
            if (!pendingBuilders.isEmpty()) {
                OperationBuilder pop = pendingBuilders.remove(pendingBuilders.size() - 1);
                tryShow(pop);
            }
        }

        private void tryShow(OperationBuilder builder) {
            try {
                Activity topActivity = ActivityUtils.getTopActivity();
                // With no activity to attach to, the request waits in the queue until the app
                // comes to the foreground.
                if (topActivity == null) {
                    LogUtils.log("dialog show but activity is null");
                    pendingBuilders.add(builder);
                } else {
                    LogUtils.log("dialog try show：" + builder.fragment.getClass().getSimpleName());
                    MainDialog mainDialog = new MainDialog();
                    mainDialog.setBaseFragment(builder.fragment);
                    mainDialog.setArguments(builder.args);
                    mainDialog.show(topActivity.getFragmentManager(), "lg_dialog");
                    // Each dialog shown here, on dismiss, pulls the next queued builder, so queued
                    // dialogs appear one after another rather than stacking.
                    mainDialog.addOnDismissListener(new BaseDialogFragment.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            showNextPending();
                        }
                    });
                }
            } catch (Throwable throwable) {
                // Only failures while the app is in the background are queued for retry. A failure
                // in the foreground is logged and the request is dropped.
                if (!ProcessUtils.appIsForeground()) {
                    LogUtils.log("dialog show exception appIsForeground = false");
                    pendingBuilders.add(builder);
                } else {
                    LogUtils.log("dialog show exception appIsForeground = true");
                }
            }
        }
    }
}
