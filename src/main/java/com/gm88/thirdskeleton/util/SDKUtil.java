/*
 * Passes device id lookups on to DeviceInfo, which gives the device's ANDROID_ID.
 */
package com.gm88.thirdskeleton.util;

import android.content.Context;

import com.gm88.gmutils.DeviceInfo;

public class SDKUtil {
    public static String getDeviceId(Context context) {
        return DeviceInfo.getDeviceId(context);
    }
}
