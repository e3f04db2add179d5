/*
 * Gathers small static helpers that start activities by class, open the dialer, and check or
 * request runtime permissions with one shared request code.
 */
package com.lorvenor.wisensor.cloud.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public class IntentUtils {
    /**
     * Every permission request uses this code, so a result handler cannot tell two of these
     * requests apart by the code.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void startActivity(Fragment fragment, Class<?> cls) {
        // The intent gets the fragment's context, so this must be called while the fragment is
        // attached.
        fragment.startActivity(new Intent(fragment.getContext(), cls));
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void call(Activity activity, String phone) {
        // ACTION_DIAL only fills in the dialer and places no call, so it needs no call permission.
        // The number is appended as given.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * True only when every permission is granted.
     */
    public static boolean checkPermission(Activity activity, String[] permissions) {
        // An empty array skips the loop and counts as granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermission(Activity activity, String[] permissions) {
        // The answer arrives later in the activity's onRequestPermissionsResult under
        // PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
    }
}
