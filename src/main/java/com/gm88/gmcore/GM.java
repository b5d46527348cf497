/*
 * A static facade the game calls into: nearly every method forwards to the channel central or user
 * object that SDKUtil loads, and some first add a statistics event or crash-report context.
 * mContext is stored by initApplication and init and is used for statistics, dialogs, the device
 * id and the server list request. Results reach the game as Message objects through mGameListener,
 * for example code 150 for the server list and 500 for a confirmed quit. Those paths call
 * mGameListener without a null check, so setListener has to run before any of them fires.
 */
package com.gm88.gmcore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;

import com.gm88.gmutils.CrashHandler;
import com.gm88.gmutils.DeviceInfo;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.UCommUtil;
import com.gm88.gmutils.http.HttpInvoker;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GM {
	private static final String TAG=GM.class.getName();

	/**
	 * Last context handed to initApplication or init, so it may be an Application or an Activity;
	 * it is null until one of them runs, which showQuitDialg, getServerList and getDeviceID check
	 * for.
	 */
	private static Context mContext;
	private static GmListener mGameListener;
	private static GmListener mMiliListener;
	/**
	 * Makes the full channel init and the SDK_INIT event happen once per process; later init calls
	 * only pass the new activity to the channel.
	 */
	private static boolean mFlagHasInit = false;

	public static void setListener(GmListener listener) {
		mGameListener=listener;
		// The channel gets this wrapper rather than the game's listener: each message goes to the
		// game first, then codes 200, 201 and 202 are logged as login success, failure and cancel.
		mMiliListener = new GmListener() {

			@Override
			public void onCallBack(android.os.Message msg) {
				mGameListener.onCallBack(msg);
				switch (msg.what) {
                case 200:
					GmStatistics.onEvent(mContext, "SDK_LOGIN_SUCC");
					break;
				case 201:
					GmStatistics.onEvent(mContext, "SDK_LOGIN_FAIL");
					break;
				case 202:
					GmStatistics.onEvent(mContext, "SDK_LOGIN_CANCEL");
					break;
				default:
					break;
				}
			}

		};
		SDKUtil.getSDKCentral().setListener(mMiliListener);
	}

	public static void initGM(Context context) {
		
	}

	public static void initApplication(Context context) {
		mContext = context;
		// The crash handler is set up with the app id and key from SDKConfigManager before the
		// channel's own application init runs.
		CrashHandler.getInstance().init(context,
				SDKConfigManager.getInstance(mContext).getAppId(),
				SDKConfigManager.getInstance(mContext).getAppKey(), true);
		SDKUtil.getSDKCentral().initApplication(context);
	}

	public static void initApp(Context context){
		SDKUtil.getSDKCentral().initApp(context);
	}

	public static void attachBaseContext(Context context) {
		SDKUtil.getSDKCentral().attachBaseContext(context);
	}

	public static void init(Activity context) {
		mContext = context;
		if (!mFlagHasInit) {
			mFlagHasInit = true;
			GmStatistics.onEvent(mContext, "SDK_INIT");
			SDKUtil.getSDKCentral().init(context);
		} else {
			SDKUtil.getSDKCentral().setActivity(context);
		}

	}

	public static void login() {
		// The start-login event is recorded before control passes to the channel login.
		GmStatistics.onEvent(mContext, "SDK_START_LOGIN");
		SDKUtil.getSDKUser().login();
	}

	public static void logout() {
		SDKUtil.getSDKUser().logout();
	}

	public static void loginSwitch() {
		SDKUtil.getSDKUser().loginSwitch();
	}

	public static void pay(Map<String, String> payParams) {
		SDKUtil.getSDKCentral().pay(payParams);
	}

	public static void pay(String payParams) {
		SDKUtil.getSDKCentral().pay(payParams);
	}

	public static void showToolBar() {
		SDKUtil.getSDKUser().showToolBar();
	}

	public static void hideToolBar() {
		SDKUtil.getSDKUser().hideToolBar();
	}

	public static void showUserCenter() {
		SDKUtil.getSDKUser().showUserCenter();
	}

	public static void registRealName() {
		SDKUtil.getSDKUser().registRealName();
	}

	public static void antiAddiction() {
		SDKUtil.getSDKUser().antiAddiction();
	}

	public static boolean isLogin() {
		return SDKUtil.getSDKUser().isLogin();
	}

	public static void creatRole() {
        SDKUtil.getSDKUser().creatRole();
    }
	public static void overBeginnerGuide() {
        SDKUtil.getSDKUser().overBeginnerGuide();
    }
	
	public static void onStart() {
		SDKUtil.getSDKCentral().onStart();
	}
	
	public static void onResume() {
		SDKUtil.getSDKCentral().onResume();
	}
	
	public static void onRestart() {
		SDKUtil.getSDKCentral().onRestart();
	}
	
	public static void onAttachedToWindow() {
		SDKUtil.getSDKCentral().onAttachedToWindow();
	}

	public static void onPause() {
		SDKUtil.getSDKCentral().onPause();
	}
	
	public static void onStop() {
		SDKUtil.getSDKCentral().onStop();
	}

	public static void onDestroy() {
		SDKUtil.getSDKCentral().onDestroy();
	}
	
	public static void onNewIntent(Intent newIntent) {
		SDKUtil.getSDKCentral().onNewIntent(newIntent);
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent datas){
		SDKUtil.getSDKCentral().onActivityResult(requestCode,resultCode,datas);
	}
	
	public static void onBackPressed() {
		SDKUtil.getSDKCentral().onBackPressed();
	}

	public static void quit() {
		SDKUtil.getSDKCentral().quit();
	}

	public static void showQuitDialg() {
		if (mContext==null) {
			SDKLog.e(TAG, "showQuitDialg context is null...");
			return;
		}
		// Confirming sends code 500 to the game, which is left to do the actual quit; cancelling
		// only closes the dialog.
		new AlertDialog.Builder(mContext).setMessage("是否确认退出游戏？")
				.setTitle("提示").setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Message msg = new Message();
				msg.what = 500;
				mGameListener.onCallBack(msg);
				dialog.dismiss();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * 异步请求服务器列表，结果通过回调通知游戏；本方法始终返回空字符串
	 */
	public static String getServerList() {
		if (mContext==null) {
			SDKLog.e(TAG, "getServerList context is null...");
			return "";
		}
		
		String version = UCommUtil.getVersionName(mContext);
		// The configured URL is a template whose literal substrings versionname and appid are
		// replaced at every occurrence: with version 1.2 and app id 1001, .../versionname/appid
		// becomes .../1.2/1001.
		String url = SDKConfigManager.getInstance(mContext).getServerListUrl().replace("versionname", version).replace("appid", getAppId());
		HttpInvoker net = new HttpInvoker();
		net.getAsync(url, null, new HttpInvoker.OnResponsetListener() {
			@Override
			public void OnResponse(String response) {
				//通知游戏服务器列表
				Message msg = new Message();
				// The raw response text is passed in msg.obj under code 150.
				msg.what = 150;
				msg.obj = response;
				mGameListener.onCallBack(msg);
			}
		});
		return "";
	}

	public static String getAppId() {
		return SDKUtil.getSDKCentral().getAppId();
	}

	public static String getUserId() {
		return SDKUtil.getSDKCentral().getUserId();
	}

	public static String getSesssionId() {
		// Without user info from the channel the session id is an empty string.
		SDKUserInfo userInfo = SDKUtil.getSDKUser().getUserInfo();
		if (userInfo != null) {
			return userInfo.getSeesionId();
		} else {
			return "";
		}
	}

	public static String getDeviceID() {
		if (mContext==null) {
			SDKLog.w(TAG, "getDeviceId context is null ...");
			return "";
		}
		return DeviceInfo.getDeviceId(mContext);
	}

	public static String getSDCardPath() {
		return DeviceInfo.getSdPath();
	}

	public static void submitRoleInfo(Map<String, String> roleParams) {
		GmStatistics.onEvent(mContext, "SDK_START_GAME");

		// Tags crash reports with the user, session, role and zone before the role info goes to
		// the channel; roleId or zoneId missing from the map become null.
		CrashHandler.getInstance().set(null, getUserId(),
				getSesssionId(), roleParams.get("roleId"),
				roleParams.get("zoneId"));

		SDKUtil.getSDKCentral().submitRoleInfo(roleParams);
	}

	public static void submitRoleInfo(String roleParams) {
		GmStatistics.onEvent(mContext, "SDK_START_GAME");
		// If the string is not valid JSON or lacks roleId or zoneId, the exception is printed and
		// the crash handler is not updated, but the raw string is still forwarded to the channel
		// below.
		try {
			JSONObject params = new JSONObject(roleParams);
			CrashHandler.getInstance().set(null, getUserId(),
					getSesssionId(), params.getString("roleId"),
					params.getString("zoneId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SDKUtil.getSDKCentral().submitRoleInfo(roleParams);
	}

}
