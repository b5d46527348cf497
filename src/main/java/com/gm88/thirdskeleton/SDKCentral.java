/*
 * A lazily created singleton whose Activity, Context and listener live in static fields, so each
 * call sees whatever was set last. init stores the Activity and posts callback 100. Every callback
 * to the game is posted to the main looper by makeCallBack. Payment is handed to the pay object
 * from com.gm88.gmcore.SDKUtil, together with an order that same class builds. getUserId asks
 * SDKUser. Role info and lifecycle calls are only logged.
 */
package com.gm88.thirdskeleton;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gm88.gmcore.GM;
import com.gm88.gmcore.GmListener;
import com.gm88.gmcore.SDKConfigManager;
import com.gm88.gmcore.SDKUserInfo;
import com.gm88.gmcore.SDKUtil;
import com.gm88.gmcore.core.ISDKCentral;
import com.gm88.gmutils.SDKLog;

import java.util.Map;

/**
 * 渠道入口类，GM的调用都经由此类，回调通过makeCallBack在主线程通知游戏
 */
public class SDKCentral implements ISDKCentral {

    private static SDKCentral mInstance = null;
    private static final String TAG = SDKCentral.class.toString();
    /**
     * Static, so values stored through any instance stay for the whole process.
     */
    private static Activity mActivity;
    private static Context mContext;
    private static GmListener mListener;

    private SDKCentral() {

    }

    public static SDKCentral getInstance() {
        if (mInstance == null) {
            mInstance = new SDKCentral();
        }
        return mInstance;
    }

    public static Activity getActivity() {
        return mActivity;
    }

    /**
     * 在主线程回调游戏
     */
    public static void makeCallBack(final int what, final String obj) {
        // Posting to the main looper means the game always receives callbacks on the UI thread,
        // even when the caller is a background thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = what;
                msg.obj = obj;
                // mListener is read when the message runs, not when it is posted. So the listener
                // set last before the looper reaches this message gets the callback, and
                // setListener must have been called by then.
                mListener.onCallBack(msg);
            }
        });
    }

    @Override
    public void setListener(GmListener listener) {
        mListener = listener;
    }

    @Override
    public void initApplication(Context context) {
        SDKLog.d(TAG, "initApplication...");
        // initApplication, initApp and attachBaseContext each overwrite mContext, so the one that
        // ran last supplies the Context that getAppId uses.
        mContext = context;
    }

    @Override
    public void initApp(Context context) {
        SDKLog.d(TAG, "initApp...");
        mContext = context;
    }

    @Override
    public void attachBaseContext(Context context) {
        SDKLog.d(TAG, "attachBaseContext...");
        mContext = context;
    }

    @Override
    public void init(Activity activity) {
        SDKLog.d(TAG, "init...");
        // Stored before callback 100 is posted, and that callback runs on a later main-loop turn,
        // so getActivity already returns this activity when the game reacts to it.
        mActivity = activity;
        //初始化成功，游戏收到后开始登录
        makeCallBack(100, "init success");
    }

    @Override
    public void setActivity(Activity activity) {
        SDKLog.d(TAG, "setActivity...");
        mActivity = activity;
    }

    @Override
    public void pay(Map<String, String> payParams) {
        // Both the order bean and the pay object come from com.gm88.gmcore.SDKUtil, not from the
        // util class in this package.
        SDKUtil.getSDKPay().pay(SDKUtil.buildSDKPayInfoBean(payParams));
    }

    @Override
    public void pay(String payParams) {
        SDKUtil.getSDKPay().pay(SDKUtil.buildSDKPayInfoBean(payParams));
    }

    @Override
    public void quit() {
        SDKLog.d(TAG, "quit...");
        // Posted to the UI thread so quit may be called from any thread; init or setActivity must
        // have set mActivity first.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GM.showQuitDialg();
            }
        });
    }

    @Override
    public String getAppId() {
        // SDKConfigManager uses the Context only on its first getInstance; after that, the
        // settings already loaded are returned whatever mContext is.
        return SDKConfigManager.getInstance(mContext).getAppId();
    }

    @Override
    public String getUserId() {
        SDKUserInfo userInfo = SDKUser.getInstance().getUserInfo();
        // Gives "" unless the user is both signed in and has stored info. Signed in with null info
        // gives ""; signed in with info gives its uid, which may itself be null.
        if (!SDKUser.getInstance().isLogin() || userInfo == null) {
            return "";
        }
        return userInfo.getUid();
    }

    @Override
    public void submitRoleInfo(Map<String, String> roleParams) {
        // Role info is only logged here and is not passed on.
        SDKLog.d(TAG, "submitRoleInfo: " + roleParams);
    }

    @Override
    public void submitRoleInfo(String roleParams) {
        SDKLog.d(TAG, "submitRoleInfo: " + roleParams);
    }

    @Override
    public void onStart() {
        // This and the lifecycle and input methods below only log.
        SDKLog.d(TAG, "onStart...");
    }

    @Override
    public void onResume() {
        SDKLog.d(TAG, "onResume...");
    }

    @Override
    public void onRestart() {
        SDKLog.d(TAG, "onRestart...");
    }

    @Override
    public void onAttachedToWindow() {
        SDKLog.d(TAG, "onAttachedToWindow...");
    }

    @Override
    public void onPause() {
        SDKLog.d(TAG, "onPause...");
    }

    @Override
    public void onStop() {
        SDKLog.d(TAG, "onStop...");
    }

    @Override
    public void onDestroy() {
        SDKLog.d(TAG, "onDestroy...");
    }

    @Override
    public void onBackPressed() {
        SDKLog.d(TAG, "onBackPressed...");
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        SDKLog.d(TAG, "onNewIntent...");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKLog.d(TAG, "onActivityResult...");
    }
}
