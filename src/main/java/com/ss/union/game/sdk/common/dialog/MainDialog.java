/*
 * setBaseFragment must run before the dialog builds its view, because onCreateView adds that
 * fragment to a container it creates there. navigation and back then work on the child
 * FragmentManager, under the same container id. onActivityCreated sets up the window from argument
 * keys, each with a default when it is absent. The back key asks the top fragment first and
 * otherwise calls back().
 */
package com.ss.union.game.sdk.common.dialog;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ss.union.game.sdk.common.util.ResourceUtils;

import java.util.List;

/**
 * Full-window dialog that hosts BaseFragments in its child FragmentManager. Forward steps are
 * pushed on a back stack; back pops them and dismisses the dialog at the first fragment.
 */
public class MainDialog extends BaseDialogFragment {

    /**
     * Generated once per instance, so the container view and every child transaction address the
     * same id.
     */
    private final int containerId = View.generateViewId();
    private BaseFragment baseFragment;

    public void setBaseFragment(BaseFragment fragment) {
        baseFragment = fragment;
        fragment.setDialog(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(getActivity());
        content.setId(containerId);
        // Adds the base fragment only while the container is empty, so a second view creation does
        // not stack a duplicate.
        if (baseFragment != null && getChildFragmentManager().findFragmentById(containerId) == null) {
            getChildFragmentManager().beginTransaction().add(containerId, baseFragment).commit();
        }
        return content;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no arguments an empty Bundle is used, so every key falls to its default: not
        // cancelable, dimmed background, full screen and the default animation.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        setCancelable(args.getBoolean("bundle_cancelable", false));
        Dialog dialog = getDialog();
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(android.content.DialogInterface d, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                // Both key-down and key-up are consumed, but the step runs only on key-up, so one
                // press goes back once.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    List<Fragment> fragments = findAllFragments();
                    Fragment top = fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
                    // A top fragment that is not a BaseFragment, or whose onBackPressed returns
                    // false, leaves the step to back(); an empty list counts as no handler.
                    if (!(top instanceof BaseFragment) || !((BaseFragment) top).onBackPressed()) {
                        back();
                    }
                }
                return true;
            }
        });
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Without the transparent flag, the window is tinted black at alpha 0x99, which is 153 of
        // 255, about 60% opacity.
        window.setBackgroundDrawable(new ColorDrawable(args.getBoolean("bundle_transparent_background")
                ? Color.TRANSPARENT : 0x99000000));
        if (args.containsKey("bundle_window_soft_input_mode")) {
            window.setSoftInputMode(args.getInt("bundle_window_soft_input_mode"));
        }
        if (args.getBoolean("bundle_status_bar_status", true)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // NONE turns off the window animation; any other non-default value slides the content in,
        // but only on first creation, so a restored dialog does not animate again.
        int animation = args.getInt("flow_animation", OperationBuilder.Animation.DEFAULT.type);
        if (animation == OperationBuilder.Animation.NONE.type) {
            window.setWindowAnimations(0);
        } else if (animation != OperationBuilder.Animation.DEFAULT.type && savedInstanceState == null) {
            slideIn(getView(), animation);
        }
    }

    /**
     * Slides the content in from the side that the builder's Animation names.
     */
    private void slideIn(View view, int animation) {
        // The content starts one full screen width or height off the named side, then moves back
        // to 0 over 300 ms; a value other than TOP, LEFT or RIGHT makes it start from below.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        if (animation == OperationBuilder.Animation.TOP.type) {
            view.setTranslationY(-height);
        } else if (animation == OperationBuilder.Animation.LEFT.type) {
            view.setTranslationX(-width);
        } else if (animation == OperationBuilder.Animation.RIGHT.type) {
            view.setTranslationX(width);
        } else {
            view.setTranslationY(height);
        }
        view.animate().translationX(0).translationY(0).setDuration(300).start();
    }

    /**
     * Shows {@code to}: with no {@code from} it replaces what is shown, otherwise it is pushed over
     * {@code from}, which stays below it until back.
     */
    public void navigation(BaseFragment from, BaseFragment to) {
        to.setDialog(this);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction()
                .setCustomAnimations(ResourceUtils.getAnimatorIdByName("lg_animator_slide_in_right"),
                        ResourceUtils.getAnimatorIdByName("lg_animator_slide_out_left"),
                        ResourceUtils.getAnimatorIdByName("lg_animator_slide_in_left"),
                        ResourceUtils.getAnimatorIdByName("lg_animator_slide_out_right"));
        if (from == null) {
            transaction.replace(containerId, to);
        } else {
            // Hiding keeps from's view and state, and popping this back-stack entry undoes the
            // hide and the add together, so from shows again.
            transaction.hide(from).add(containerId, to).addToBackStack(null);
        }
        // Allows the commit after the state is saved, at the cost of losing this change if that
        // saved state is later restored.
        transaction.commitAllowingStateLoss();
    }

    public void back() {
        // Each entry comes from a pushed navigation; with none left, back closes the whole dialog.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
        } else {
            dismissAllowingStateLoss();
        }
    }

    public List<Fragment> findAllFragments() {
        return getChildFragmentManager().getFragments();
    }
}
