/*
 * Contract for handling the result of a runtime permission request, returning a boolean outcome
 * for the given activity.
 */
package com.gm.xmj.vivo.permission.requestresult;

import android.app.Activity;
import android.support.annotation.NonNull;

public interface IRequestPermissionsResult {
    public boolean doRequestPermissionsResult(Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults);
}
