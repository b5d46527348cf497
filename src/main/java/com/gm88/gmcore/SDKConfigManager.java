/*
 * Loads key=value settings from a properties file in the app's assets the first time getInstance
 * runs. Each getter then reads one key, giving "" when the key is absent.
 */
package com.gm88.gmcore;

import android.content.Context;

import com.gm88.gmutils.SDKLog;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK settings, read once from assets/gm_config.properties.
 */
public class SDKConfigManager {
	private static final String TAG = SDKConfigManager.class.getName();
	private static final String CONFIG_FILE = "gm_config.properties";
	private static SDKConfigManager mInstance;
	private Properties mConfig = new Properties();

	/**
	 * A missing or unreadable file is only logged and leaves mConfig empty, so every getter
	 * returns "" instead of throwing.
	 */
	private SDKConfigManager(Context context) {
		try {
			InputStream in = context.getAssets().open(CONFIG_FILE);
			mConfig.load(in);
			in.close();
		} catch (Exception e) {
			SDKLog.e(TAG, "read " + CONFIG_FILE + " error", e);
		}
	}

	/**
	 * Synchronized, so two threads making the first call at once cannot build two instances. Only
	 * the first call's Context is used; later calls ignore the one they pass.
	 */
	public static synchronized SDKConfigManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SDKConfigManager(context);
		}
		return mInstance;
	}

	public String getAppId() {
		return mConfig.getProperty("app_id", "");
	}

	public String getAppKey() {
		return mConfig.getProperty("app_key", "");
	}

	public String getChannelId() {
		return mConfig.getProperty("channel_id", "");
	}

	public String getThirdSdkId() {
		return mConfig.getProperty("third_sdk_id", "");
	}

	public String getApiUrl() {
		return mConfig.getProperty("api_url", "");
	}

	/**
	 * Reads the key spelled creat_order_api_url in the file.
	 */
	public String getCreatOrderApiUrl() {
		return mConfig.getProperty("creat_order_api_url", "");
	}

	public String getServerListUrl() {
		return mConfig.getProperty("server_list_url", "");
	}
}
