/*
 * Static helpers for runtime permissions: one asks the activity whether to show a rationale, the
 * other checks a grant-result array.
 */
package com.mitarix.piuu.photo;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionChecker {

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * true when every result is granted.
     */
    public static boolean isGrantResultOk(int[] grantResults) {
        // An empty array passes as granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }
}
