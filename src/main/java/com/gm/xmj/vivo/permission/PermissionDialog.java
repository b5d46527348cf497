/*
 * Builds a dialog that cannot be cancelled, with a message about refused permissions and two
 * buttons. The positive button opens the system's details screen for this app so the user can turn
 * the permissions on there. The negative button only dismisses the dialog.
 */
package com.gm.xmj.vivo.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 提示被拒绝的权限，"去设置"打开应用详情页
 */
public class PermissionDialog extends AlertDialog {

    public PermissionDialog(final Activity activity, String message) {
        super(activity);
        setTitle("权限申请");
        setMessage(message);
        // Back presses and taps outside the dialog do not close it, so the user must choose one of
        // the two buttons.
        setCancelable(false);
        setButton(BUTTON_POSITIVE, "去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package URI built from the activity's own package name makes the settings
                // screen open the details page of this app.
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
