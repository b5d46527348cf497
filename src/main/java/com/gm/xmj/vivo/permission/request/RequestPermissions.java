/*
 * Checks each permission against the activity and asks the system only for the ones not yet
 * granted. The user's answer arrives later in the activity's permission-result callback, under
 * resultCode.
 */
package com.gm.xmj.vivo.permission.request;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请未获得的权限，全部已授权时返回true
 */
public class RequestPermissions implements IRequestPermissions {

    private static RequestPermissions requestPermissions;

    public static RequestPermissions getInstance() {
        if (requestPermissions == null) {
            requestPermissions = new RequestPermissions();
        }
        return requestPermissions;
    }

    @Override
    public boolean requestPermissions(Activity activity, String[] permissions, int resultCode) {
        List<String> needed = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        // An empty permissions array also lands here and returns true without asking the system
        // for anything.
        if (needed.isEmpty()) {
            return true;
        }
        activity.requestPermissions(needed.toArray(new String[0]), resultCode);
        // false means a request was started, not that any permission was refused.
        return false;
    }
}
