package com.gm88.gmcore;

import android.content.Context;

import com.gm88.gmutils.SDKLog;

/**
 * Records the SDK's events by name.
 */
public class GmStatistics {
	private static final String TAG = GmStatistics.class.getName();

	public static void onEvent(Context context, String event) {
		// The event is only logged, and context is not used.
		SDKLog.i(TAG, "event: " + event);
	}
}
