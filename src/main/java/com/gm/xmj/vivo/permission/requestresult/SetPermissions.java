/*
 * Shows a PermissionDialog whose message places the given permission names, already joined into
 * one string, between the two tip strings from PermissionUtils.
 */
package com.gm.xmj.vivo.permission.requestresult;

import android.app.Activity;

import com.gm.xmj.vivo.permission.PermissionDialog;
import com.gm.xmj.vivo.permission.PermissionUtils;

public class SetPermissions {

    public static void openAppDetails(final Activity activity, final String permissions) {
        final PermissionDialog dialog = new PermissionDialog(activity, PermissionUtils.PermissionTip1 + permissions + PermissionUtils.PermissionTip2);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.show();
    }

}
