/*
 * Robolectric tests that walk PermissionFragment.requestPermissions through its branches:
 * permissions already held; a platform request followed by a deny dialog, whose allow button asks
 * again and whose deny button ends the flow; the settings page offered after "don't ask again";
 * and the per-permission time limit kept in preferences. The helpers share the started activity
 * and the granted and denied fields. request runs the call with a callback that fills those
 * fields, idle lets posted work run, and answer replies to the pending platform request intent.
 * Views are looked up by resource name in the topmost PermissionFragment of the dialog tagged
 * "lg_dialog".
 */
package com.ss.union.game.sdk.core.base.init.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.ss.union.game.sdk.TestSupport;
import com.ss.union.game.sdk.common.dialog.MainDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PermissionFragmentTest {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Appending NAMES or RESULTS to this prefix gives the extras of the platform's
     * permission-request intent, which askedNames reads and answer reads and writes.
     */
    private static final String EXTRA = "android.content.pm.extra.REQUEST_PERMISSIONS_";

    private Application app;
    private Activity activity;
    /**
     * Both lists stay null until the callback fires, so assertNull(granted) shows the flow has not
     * finished yet.
     */
    private List<String> granted;
    private List<String> denied;

    @Before
    public void setUp() {
        activity = TestSupport.startApp();
        app = RuntimeEnvironment.getApplication();
    }

    private void request(boolean skipTimeSpace, String... permissions) {
        PermissionFragment.requestPermissions(skipTimeSpace, permissions, (g, d) -> {
            granted = g;
            denied = d;
        });
        // Idling 200 ms of main-looper time lets the fragment transaction and any delayed step run
        // before the test asserts.
        idle();
    }

    private void idle() {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private void rationale(String permission, boolean show) {
        // PermissionMaster.isSelectedNoPrompt treats a false rationale on a permission already
        // marked as asked as "don't ask again", so this switch chooses between the deny dialog and
        // the settings route.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, show);
    }

    private String[] askedNames() {
        // Peeking leaves the request queued, so a later answer can still take it.
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        return request.getStringArrayExtra(EXTRA + "NAMES");
    }

    /** Answers the pending system request as the platform does, granting the given permissions. */
    private void answer(String... grant) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(EXTRA + "NAMES");
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            // 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED. For example,
            // answer(LOCATION) against a request for PHONE and LOCATION sends {-1, 0}.
            results[i] = Arrays.asList(grant).contains(names[i]) ? 0 : -1;
        }
        // Granting in the shadow application as well makes later checkSelfPermission calls agree
        // with the results sent back.
        shadowOf(app).grantPermissions(grant);
        Intent data = new Intent().putExtra(EXTRA + "NAMES", names).putExtra(EXTRA + "RESULTS", results);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        idle();
    }

    private MainDialog dialog() {
        return (MainDialog) activity.getFragmentManager().findFragmentByTag("lg_dialog");
    }

    private <T extends View> T view(String id) {
        List<Fragment> fragments = dialog().findAllFragments();
        // The newest fragment is last in the dialog's list, so this reads views of the
        // PermissionFragment currently on top.
        return ((PermissionFragment) fragments.get(fragments.size() - 1)).findViewById(id);
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String string(String name) {
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    @Test
    public void allGrantedCallsBackAtOnceWithoutDialog() {
        // With both permissions already granted, the callback runs without a dialog or a platform
        // request.
        shadowOf(app).grantPermissions(PHONE, LOCATION);
        request(true, PHONE, LOCATION);

        assertEquals(Arrays.asList(PHONE, LOCATION), granted);
        assertEquals(Collections.emptyList(), denied);
        assertNull(dialog());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void denialShowsDenyDialogWhereAllowAsksAgainAndDenyEnds() {
        // With a rationale shown, a denial is not "don't ask again", so the dialog offers the
        // plain allow button rather than settings.
        rationale(PHONE, true);
        rationale(LOCATION, true);
        request(true, PHONE, LOCATION);
        // The explanation content stays hidden while the platform request is pending.
        assertEquals(View.GONE, view("lg_request_permission_content").getVisibility());

        // answer() with no names denies both, which brings the content up with the first warning
        // text.
        answer();
        assertEquals(View.VISIBLE, view("lg_request_permission_content").getVisibility());
        assertEquals(string("lg_request_permission_waring1"), text("lg_request_permission_waring"));
        assertEquals(string("lg_request_permission_allow"), text("lg_request_permission_allow"));

        view("lg_request_permission_allow").performClick();
        idle();
        assertEquals(View.GONE, view("lg_request_permission_content").getVisibility());
        // Granting only LOCATION still leaves PHONE denied, so the dialog comes back and the
        // callback does not fire.
        answer(LOCATION);
        assertNull(granted);
        assertEquals(View.VISIBLE, view("lg_request_permission_content").getVisibility());

        view("lg_request_permission_deny").performClick();
        idle();
        // Deny ends the flow with what was granted by then.
        assertEquals(Collections.singletonList(LOCATION), granted);
        assertEquals(Collections.singletonList(PHONE), denied);
        assertNull(dialog());
    }

    @Test
    public void dontAskAgainLeadsToSettingsAndChecksOnReturn() {
        // No rationale marks PHONE as "don't ask again" once it has been asked. skipTimeSpace
        // false does not block it here, since no request time was stored for it.
        rationale(PHONE, false);
        request(false, PHONE);
        answer();
        assertEquals(string("lg_request_permission_waring2"), text("lg_request_permission_waring"));
        assertEquals(string("lg_request_permission_go_setting"), text("lg_request_permission_allow"));

        view("lg_request_permission_allow").performClick();
        IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The details page is opened for this app's package with REQUEST_SETTING_CODE, which the
        // fragment uses to recognise the return.
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.intent.getData());
        assertEquals(PermissionFragment.REQUEST_SETTING_CODE, settings.requestCode);
        assertNull(granted);

        shadowOf(app).grantPermissions(PHONE);
        // The result code is RESULT_CANCELED yet PHONE ends up granted, so on return the fragment
        // checks the permission itself rather than the result code.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(Collections.singletonList(PHONE), granted);
        assertEquals(Collections.emptyList(), denied);
        assertNull(dialog());
    }

    @Test
    public void timeLimitHoldsBackRecentOrBlockedPermissionsUnlessSkipped() {
        long now = System.currentTimeMillis();
        // This is one and a half times SKIP_INTERVAL_MS, so LOCATION's stored time is past the
        // interval. PHONE's, one hour (3,600,000 ms) back, is recent enough to be held back.
        long threeDays = 3L * PermissionFragment.SKIP_INTERVAL_MS / 2;
        app.getSharedPreferences("lg_init_config", 0).edit().putLong(PHONE + "_time", now - 3_600_000)
                .putLong(LOCATION + "_time", now - threeDays).commit();
        // Marks LOCATION as already asked in PermissionMaster's preferences, which together with
        // no rationale makes it count as "don't ask again".
        app.getSharedPreferences("permission_master_asked", 0).edit().putBoolean(LOCATION, true).commit();
        rationale(LOCATION, false);

        // PHONE is too recent and LOCATION is blocked, so both come back denied at once, with no
        // dialog and no platform request.
        request(false, PHONE, LOCATION);
        assertEquals(Collections.emptyList(), granted);
        assertEquals(Arrays.asList(PHONE, LOCATION), denied);
        assertNull(dialog());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        rationale(LOCATION, true);
        // With the rationale back, LOCATION is past the interval and is the only name asked, while
        // PHONE is still held back.
        request(false, PHONE, LOCATION);
        assertArrayEquals(new String[]{LOCATION}, askedNames());
        answer(LOCATION);
        assertEquals(Collections.singletonList(LOCATION), granted);
        assertNull(dialog());

        // skipTimeSpace true ignores PHONE's recent time and asks for it.
        request(true, PHONE);
        assertArrayEquals(new String[]{PHONE}, askedNames());
    }
}
