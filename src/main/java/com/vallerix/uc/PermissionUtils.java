/*
 * Runtime permission helpers: requestPermission checks the permissions and asks for missing ones,
 * and permissionGranted reads the answer delivered to the activity's onRequestPermissionsResult.
 * The same request code must be given to both calls so the answer can be matched.
 */
package com.vallerix.uc;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    // true when every permission is granted; otherwise asks for the missing ones and answers false
    public static boolean requestPermission(Activity activity, int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) return true;
        // The answer comes later, through the activity's callback, tagged with this requestCode.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    public static boolean permissionGranted(int requestCode, int permissionCode, int[] grantResults) {
        // A result for another request, or an empty result array as when the request is
        // interrupted, counts as not granted.
        if (requestCode != permissionCode || grantResults.length == 0) return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }
}
