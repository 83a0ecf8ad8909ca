/*
 * Drives the example under Robolectric in the order a device uses at app start: the SDK's content
 * provider first, then the activity, then the work queued on the main looper. It then reports the
 * topmost fragment of the SDK's dialog, if that dialog is showing, by walking that fragment's view
 * tree for visible text. Last, it prints the game screen's text.
 */
package com.mobbanana.Ads.example;

import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.union.game.sdk.common.dialog.MainDialog;
import com.ss.union.game.sdk.core.base.init.provider.LightGameInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The host's part, as Android does it at app start: it creates the SDK's provider, launches the
 * game's activity, lets the main looper run and prints what the screen shows. Run it by name:
 * mvn -q test -Dtest=RunExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() {
        // Created before the activity, matching Android, where content providers start before any
        // activity.
        Robolectric.setupContentProvider(LightGameInitProvider.class);
        ExampleGameActivity activity = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Runs the work posted to the main thread, such as callbacks delivered through the looper,
        // before anything is read.
        ShadowLooper.idleMainLooper();

        Fragment dialog = activity.getFragmentManager().findFragmentByTag("lg_dialog");
        if (dialog instanceof MainDialog && ((DialogFragment) dialog).getDialog() != null) {
            List<Fragment> fragments = ((MainDialog) dialog).findAllFragments();
            Fragment top = fragments.get(fragments.size() - 1);
            System.out.println("Dialog on top: " + top.getClass().getSimpleName());
            printTexts(top.getView());
        } else {
            System.out.println("No dialog on top");
        }
        System.out.println("Game screen: " + activity.resultView.getText());
    }

    /**
     * Depth-first walk that prints each non-empty text; a view that is not VISIBLE is skipped
     * together with its whole subtree.
     */
    private static void printTexts(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  | " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
