package com.ss.union.game.sdk.common.util;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SettingUtils {

    public static class Permission {

        /**
         * Opens this app's system settings page; the fragment hears of its return in
         * onActivityResult with requestCode.
         */
        public static void goToPermissionSettingPage(Fragment fragment, int requestCode) {
            // The fragment must be attached, since getActivity supplies the package name.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", fragment.getActivity().getPackageName(), null));
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
