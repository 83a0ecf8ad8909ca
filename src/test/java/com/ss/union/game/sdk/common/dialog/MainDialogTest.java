/*
 * Robolectric tests of MainDialog, the fragment tagged lg_dialog that OperationBuilder shows to
 * host a stack of pages. The first test checks that it shows over a live activity. It also checks
 * that a page shown when no activity is in the foreground waits and appears on the next activity
 * created. The second test drives navigation, the back key, replace, and a final back that removes
 * the dialog.
 */
package com.ss.union.game.sdk.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.ss.union.game.sdk.TestSupport;
import com.ss.union.game.sdk.core.base.init.provider.LightGameInitProvider;
import com.ss.union.game.sdk.core.browser.BrowserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainDialogTest {

    private static MainDialog dialogOf(Activity activity) {
        return (MainDialog) activity.getFragmentManager().findFragmentByTag("lg_dialog");
    }

    @Test
    public void showsOverTheTopActivityOrWaitsForOneInTheForeground() {
        // Runs the provider directly, not through TestSupport.startApp, so static state left by
        // earlier tests is not cleared.
        Robolectric.setupContentProvider(LightGameInitProvider.class);
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        BrowserFragment page = BrowserFragment.newInstance("https://a.test/");
        new OperationBuilder(page).show();
        // Each action is followed by idling the main looper, so the dialog's pending main-thread
        // work has run before asserting.
        ShadowLooper.idleMainLooper();
        assertTrue(dialogOf(game.get()).getDialog().isShowing());
        assertEquals(Collections.singletonList(page), dialogOf(game.get()).findAllFragments());

        // Destroying the only activity leaves none in the foreground, so the next page has nowhere
        // to show yet.
        game.pause().stop().destroy();
        BrowserFragment waiting = BrowserFragment.newInstance("https://b.test/");
        new OperationBuilder(waiting).show();
        ShadowLooper.idleMainLooper();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The waiting page ends up at the bottom of the dialog on the activity created afterwards.
        assertSame(waiting, dialogOf(next).findAllFragments().get(0));
    }

    @Test
    public void navigationPushesAndBackPopsThenCloses() {
        Activity activity = TestSupport.startApp();
        BrowserFragment first = BrowserFragment.newInstance("https://a.test/");
        new OperationBuilder(first).show();
        ShadowLooper.idleMainLooper();
        MainDialog dialog = dialogOf(activity);
        // The page at the bottom of the stack has no back to show; a page pushed above it does.
        assertFalse(first.canShowBack());

        BrowserFragment second = BrowserFragment.newInstance("https://b.test/");
        first.navigation(second);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(first, second), dialog.findAllFragments());
        // navigation keeps the lower page in the stack but hidden.
        assertTrue(first.isHidden());
        assertTrue(second.canShowBack());

        // The back key asks the top page first; with no history it steps the dialog back.
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        // Back popped the second page and showed the first again.
        assertEquals(Collections.singletonList(first), dialog.findAllFragments());
        assertFalse(first.isHidden());

        BrowserFragment third = BrowserFragment.newInstance("https://c.test/");
        // replace swaps the top page without growing the stack, and the new page shares the same
        // dialog.
        first.replace(third);
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(third), dialog.findAllFragments());
        assertSame(dialog, third.getDialog());

        // Back on the only page closes the dialog, so no fragment with the tag remains.
        third.back();
        ShadowLooper.idleMainLooper();
        assertNull(dialogOf(activity));
    }
}
