/*
 * Stand-in for the one member of the support library's ActivityCompat that the app calls; the
 * support-v4 served by the registry is too old to have it. Hands on to the platform's Activity.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        // Unlike the support library, which answers false below Android 6.0, this has no API-level
        // check.
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
