/*
 * Robolectric tests of LightGameSdkInitializer.init and its callbacks. Outcomes turns each
 * callback into a string, so a whole sequence can be compared at once. The first test follows a
 * fresh start through privacy consent and the platform permission request to a success that
 * reaches both the game's callback and a listener added beforehand. The second feeds init a null
 * activity, no network, a foreign process and a call during a pending init, and checks the code
 * each one reports.
 */
package com.ss.union.game.sdk.core.base.init.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.app.ActivityManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import com.ss.union.game.sdk.TestSupport;
import com.ss.union.game.sdk.common.dialog.MainDialog;
import com.ss.union.game.sdk.core.base.init.fragment.PrivacyPolicyFragment;
import com.ss.union.game.sdk.core.init.callback.LGSdkInitCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LightGameSdkInitializerTest {

    /** Records each outcome as "ok" with the four ids, or the failure code. */
    static class Outcomes implements LGSdkInitCallback {
        /**
         * Entries are kept in call order and compared through toString, for example "[-4, -1,
         * -2]".
         */
        final List<String> list = new ArrayList<>();

        @Override
        public void onInitSuccess(String did, String iid, String ssid, String userUniqueId) {
            // Any empty id is recorded as "empty id", so the "ok" assertions also prove all four
            // ids were filled.
            list.add(did.isEmpty() || iid.isEmpty() || ssid.isEmpty() || userUniqueId.isEmpty() ? "empty id" : "ok");
        }

        @Override
        public void onInitFailed(int code, String msg) {
            list.add(String.valueOf(code));
        }
    }

    private Activity activity;

    @Before
    public void setUp() {
        // The static flags are reset so an earlier test's success or pending init cannot make this
        // one fail with -3 or be held back.
        TestSupport.setStatic(LightGameSdkInitializer.class, "initialized", false);
        TestSupport.setStatic(LightGameSdkInitializer.class, "initializing", false);
        activity = TestSupport.startApp();
    }

    @Test
    public void firstRunAsksConsentAndPermissionsThenHandsOverTheIds() {
        Outcomes game = new Outcomes();
        Outcomes listener = new Outcomes();
        // Registered before init, the listener receives the same outcome as the game callback.
        LightGameSdkInitializer.addInitCallback(listener);
        LightGameSdkInitializer.init(activity, game);
        ShadowLooper.idleMainLooper();
        MainDialog dialog = (MainDialog) activity.getFragmentManager().findFragmentByTag("lg_dialog");
        PrivacyPolicyFragment privacy = (PrivacyPolicyFragment) dialog.findAllFragments().get(0);
        // Agreeing to the policy moves on to the platform permission request, which is answered
        // below.
        privacy.findViewById("lg_privacy_policy_agree").performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]);
        // Granting in the shadow application too makes later permission checks match the answer.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(names);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        assertEquals("[ok]", game.list.toString());
        assertEquals("[ok]", listener.list.toString());
        // Once initialized, another init reports -3 at once, without idling.
        LightGameSdkInitializer.init(activity, game);
        assertEquals("-3", game.list.get(1));
    }

    @Test
    public void initRejectsBadCallsWithTheirCodes() {
        Outcomes game = new Outcomes();
        // A null activity is rejected with -4.
        LightGameSdkInitializer.init(null, game);

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network init reports -1; the saved network info is restored right after.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LightGameSdkInitializer.init(activity, game);
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // The only running process carries this package's name with a ":other" suffix under the
        // current pid, so init sees it is not the main process and reports -2.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(
                activity.getPackageName() + ":other", Process.myPid(), null);
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(manager.getRunningAppProcesses());
        shadowOf(manager).setProcesses(Collections.singletonList(other));
        LightGameSdkInitializer.init(activity, game);
        shadowOf(manager).setProcesses(processes);

        final Outcomes retried = new Outcomes();
        // This init stays pending, and its failure handler starts another init from inside the
        // callback.
        LightGameSdkInitializer.init(activity, new Outcomes() {
            @Override
            public void onInitFailed(int code, String msg) {
                LightGameSdkInitializer.init(activity, retried);
            }
        });
        // A call made while the first init is pending adds nothing to game, which is why game
        // holds only three codes.
        LightGameSdkInitializer.init(activity, game);
        assertEquals("[-4, -1, -2]", game.list.toString());

        LightGameSdkInitializer.notifyInitFailed(-5, "stopped");
        // retried records -5 once: the init started from the failure handler receives this
        // failure, and the repeated notify adds nothing to it.
        LightGameSdkInitializer.notifyInitFailed(-5, "stopped");
        assertEquals("[-5]", retried.list.toString());
    }
}
