/*
 * Declares the channel side of the SDK: a listener for callbacks, start-up with a Context or an
 * Activity, pay and role info each in a Map form and a String form, quit and id queries, and the
 * Activity lifecycle and input events passed on as they happen.
 */
package com.gm88.gmcore.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.gm88.gmcore.GmListener;

import java.util.Map;

/**
 * The channel's entry point; GM hands every call to the one that SDKUtil loads.
 */
public interface ISDKCentral {
	/**
	 * SDKCentral keeps this listener in a static field and calls it on the main thread.
	 */
	void setListener(GmListener listener);

	void initApplication(Context context);

	void initApp(Context context);

	void attachBaseContext(Context context);

	void init(Activity activity);

	void setActivity(Activity activity);

	void pay(Map<String, String> payParams);

	void pay(String payParams);

	void quit();

	String getAppId();

	String getUserId();

	void submitRoleInfo(Map<String, String> roleParams);

	void submitRoleInfo(String roleParams);

	void onStart();

	void onResume();

	void onRestart();

	void onAttachedToWindow();

	void onPause();

	void onStop();

	void onDestroy();

	void onNewIntent(Intent newIntent);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onBackPressed();
}
