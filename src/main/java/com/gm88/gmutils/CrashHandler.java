package com.gm88.gmutils;

import android.content.Context;

/**
 * Reports an uncaught exception with the app id and the user, session, role and zone tags, then
 * hands it on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = CrashHandler.class.getName();
	private static CrashHandler mInstance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private String mAppId;
	private String mUserId;
	private String mSessionId;
	private String mRoleId;
	private String mZoneId;

	public static synchronized CrashHandler getInstance() {
		if (mInstance == null) {
			mInstance = new CrashHandler();
		}
		return mInstance;
	}

	/**
	 * context, appKey and debug are not used here.
	 */
	public void init(Context context, String appId, String appKey, boolean debug) {
		mAppId = appId;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init keeps the handler from before the first one.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	/**
	 * Only stores the tags. A later crash reports whatever was set last, or null before any call.
	 */
	public void set(Context context, String userId, String sessionId, String roleId, String zoneId) {
		mUserId = userId;
		mSessionId = sessionId;
		mRoleId = roleId;
		mZoneId = zoneId;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		SDKLog.e(TAG, "crash appid:" + mAppId + " user:" + mUserId + " session:" + mSessionId
				+ " role:" + mRoleId + " zone:" + mZoneId + " thread:" + thread.getName(), ex);
		if (mDefaultHandler != null) {
			// Handing on lets the earlier handler, usually the platform's, end the process as it
			// would without this one.
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
