package com.gm.xmj.vivo.permission.request;

import android.app.Activity;

/**
 * Contract for asking runtime permissions; returns true when every permission is already granted.
 */
public interface IRequestPermissions {
    /**
     * resultCode is passed on as the request code of the system permission request.
     */
    boolean requestPermissions(Activity activity, String[] permissions, int resultCode);
}
