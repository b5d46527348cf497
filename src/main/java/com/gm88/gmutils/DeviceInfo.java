/*
 * Reads the device's Settings.Secure ANDROID_ID through the context's content resolver, and gives
 * the absolute path of the primary external storage directory.
 */
package com.gm88.gmutils;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

public class DeviceInfo {
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getSdPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
