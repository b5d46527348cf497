/*
 * Holds the login state and user record that SDKPay relies on. login() registers an account
 * callback and opens the SDK login. The callback stores the open id, auth token and name, then
 * loginVerify posts the token to the game server. On a "true" status it saves sid, uid, token and
 * nickname, and getUrl fetches game info before reporting code 200 with down_url. mIsLogin changes
 * only on these server replies and on logout, and antiAddiction turns the real-name status into
 * code 610 or 611.
 */
package com.gm88.thirdskeleton;

import android.text.TextUtils;

import com.gm88.gmcore.SDKConfigManager;
import com.gm88.gmcore.SDKUserInfo;
import com.gm88.gmcore.core.ISDKUser;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;
import com.gm88.gmutils.UCommUtil;
import com.gm88.gmutils.http.HttpInvoker;
import com.gm88.thirdskeleton.util.SDKUtil;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户接口类，不同的SDK需要重新此类
 */
public class SDKUser implements ISDKUser{

    private static SDKUser mInstance = null;
    private SDKUserInfo mUserInfo = null;
    /**
     * True only after a server reply with status "true"; the SDK login callback alone never sets
     * it. It is cleared on any verification failure and on logout.
     */
    private boolean mIsLogin = false;// 自行维护的用户登录状态

    private static final String TAG = SDKUser.class.toString();

    private SDKUser(){}

    public static SDKUser getInstance(){
        if(mInstance == null){
            mInstance = new SDKUser();
        }
        return mInstance;
    }

    @Override
    public void login() {
        SDKLog.d(TAG, "start login");

        // The callback is registered before VivoUnionSDK.login so that the login result has a
        // receiver. Each login() call registers it again.
        VivoUnionSDK.registerAccountCallback(SDKCentral.getActivity(), new VivoAccountCallback() {
            @Override
            public void onVivoAccountLogin(String userName, String userOpenId, String userAuthToken) {
                SDKLog.d(TAG, "username: " + userName + " openId: " + userOpenId);
                // An existing record is reused, so fields from an earlier session, such as sid or
                // uid, stay until loginVerify overwrites them.
                if(mUserInfo == null){
                    mUserInfo = new SDKUserInfo();
                }

                mUserInfo.setBiliUid(userOpenId);
                mUserInfo.setAccessToken(userAuthToken);
                mUserInfo.setUserName(userName);
                //开始登录验证
                loginVerify();
            }

            // Cancel and SDK-side logout do nothing, so the game receives no callback for them.
            @Override
            public void onVivoAccountLoginCancel() {
            }

            @Override
            public void onVivoAccountLogout(int code) {
            }
        });
        VivoUnionSDK.login(SDKCentral.getActivity());
    }

    @Override
    public void logout() {
        // Clears only local state and does not call any SDK logout, then reports 300 right away.
        SDKLog.d(TAG, "logout... 登出");
        clearUserInfo();
        //直接通知登出成功
        SDKCentral.makeCallBack(300, "退出登录成功");

    }

    @Override
    public void overBeginnerGuide() {

    }

    @Override
    public void loginSwitch() {
        SDKLog.d(TAG, "loginSwitch...");

        SDKCentral.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public boolean isLogin() {
        SDKLog.i(TAG, "xxxx check is login ");
        return mIsLogin;
    }

    @Override
    public void showUserCenter() {
        SDKLog.d(TAG, "showUserCenter... ");


        SDKCentral.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public SDKUserInfo getUserInfo() {
        return mUserInfo;
    }

    @Override
    public void setUserInfo(SDKUserInfo userInfo) {
        mUserInfo = userInfo;
    }

    /**
     * 清空用户信息
     */
    private void clearUserInfo(){
        // With both cleared, pay() refuses and getUserInfo() returns null until the next verified
        // login.
        mUserInfo = null;
        mIsLogin = false;
    }

    @Override
    public void registRealName() {
        SDKLog.d(TAG, "registRealName...");
    }

    @Override
    public void antiAddiction() {
        SDKLog.d(TAG, "antiAddiction...");
        // Only isRealName decides the code: 610 for real-name users and 611 otherwise. isAdult is
        // not looked at.
        VivoUnionSDK.getRealNameInfo(SDKCentral.getActivity(), new VivoRealNameInfoCallback() {
            @Override
            public void onGetRealNameInfoSucc(boolean isRealName, int isAdult) {
                if (isRealName) {
                    SDKCentral.makeCallBack(610, "");
                } else {
                    SDKCentral.makeCallBack(611, "");
                }
            }

            @Override
            public void onGetRealNameInfoFailed() {
                //API调用失败，按游客处理
                SDKCentral.makeCallBack(611, "");
            }
        });
    }

    @Override
    public void showToolBar() {
        SDKLog.d(TAG, "showToolBar...");

        SDKCentral.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });

    }

    @Override
    public void hideToolBar() {
        SDKLog.d(TAG, "hideToolBar...");

        SDKCentral.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void creatRole() {

    }

    @Override
    public void loginVerify() {
        // Needs mUserInfo to hold the access token from the SDK login callback; calling this first
        // makes getUserInfo() null and the token read throws.
        SDKLog.d(TAG, "loginVerify ... vivo  start");

        //登录验证地址
        String loginCheckUrl = SDKConfigManager.getInstance(SDKCentral.getActivity()).getApiUrl();
        SDKLog.d(TAG, "loginVerify ... loginCheckUrl : " + loginCheckUrl);

        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "user.login_by_third_token");// 第三方渠道验证登录状态
        params.put("game_version_code",String.valueOf(UCommUtil.getVersionCode(SDKCentral.getActivity())));
        if (!TextUtils.isEmpty(SDKUtil.getDeviceId(SDKCentral.getActivity()))) {
            params.put("device_number", SDKUtil.getDeviceId(SDKCentral.getActivity()));
        }
        params.put("game_id",SDKConfigManager.getInstance(SDKCentral.getActivity()).getAppId());// 游戏ID
        params.put("promote", SDKConfigManager.getInstance(SDKCentral.getActivity()).getChannelId());// 渠道ID
        params.put("platformid","5");// 平台ID
        JSONObject validate_info = new JSONObject();
        try {
            validate_info.put("authtoken",getUserInfo().getAccessToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The auth token travels as a JSON string inside a single form field, e.g.
        // {"authtoken":"<token>"}.
        params.put("validate_info", validate_info.toString());


        UCommUtil.testMapInfo(params);

        //进行服务器通信
        SDKLog.d(TAG, "loginVerify url:" + loginCheckUrl);

        new HttpInvoker().postAsync(loginCheckUrl, params, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String result) {
                SDKLog.d(TAG, "vivo login verify 服务器 result：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String status = jsonObject.getString("status");//验证是否通过

                    // status is compared as a string, so a JSON boolean true also matches because
                    // getString returns "true" for it.
                    if (status.equals("true")) {
                        //验证通过
                        SDKLog.d(TAG, "login verify success");

                        // Set before the fields below are read. If any of sid, uid, token or
                        // nickname is missing, the catch resets the flag and reports 201.
                        mIsLogin = true;

                        //再次刷新用户信息
                        if(mUserInfo == null){
                            mUserInfo = new SDKUserInfo();
                        }
                        mUserInfo.setSeesionId(jsonObject.getString("sid"));
                        mUserInfo.setUid(jsonObject.getString("uid"));
                        mUserInfo.setToken(jsonObject.getString("token"));
                        mUserInfo.setUserName(jsonObject.getString("nickname"));

                        // The success callback to the game is not sent here; it comes from
                        // getUrl's reply, so login completes only after both requests succeed.
                        getUrl(jsonObject.getString("token"));


                        SDKLog.e(TAG, "loginVerify uid " + jsonObject.getString("uid"));
                        SDKLog.e(TAG, "loginVerify nickname " + jsonObject.getString("nickname"));
                    } else {
                        //验证不通过
                        if (jsonObject.has("errortext") && !TextUtils.isEmpty(jsonObject.getString("errortext"))) {
                            ToastHelper.toast(SDKCentral.getActivity(), jsonObject.getString("errortext"));
                        }

                        SDKLog.e(TAG, "login verify failed...");
                        mIsLogin = false;
                        // Reported after the optional errortext toast, with the flag already
                        // cleared.
                        SDKCentral.makeCallBack(201, "登陆验证失败");
                    }
                } catch (JSONException e) {
                    SDKLog.e(TAG, "login verify error JSONException ...", e);
                    mIsLogin = false;
                    SDKCentral.makeCallBack(201, "登陆验证异常");
                }
            }
        });

    }

    /**
     * Sends a GET for game.info with the verified token and game id. A "true" status reports 200
     * carrying down_url. A missing down_url throws, so a login the server already accepted is
     * reported as 201 and mIsLogin is cleared.
     */
    private void getUrl(String token){

        //接口地址
        final String loginCheckUrl = SDKConfigManager.getInstance(SDKCentral.getActivity()).getApiUrl();

        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "game.info");// 获取游戏信息
        params.put("token", token);
        params.put("id",SDKConfigManager.getInstance(SDKCentral.getActivity()).getAppId());// 游戏ID
        params.put("sdkversion", "2.0.0");

        new HttpInvoker().getAsync(loginCheckUrl ,params, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String result) {
                try {
                    SDKLog.d(TAG, "getUrlresult：" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");//验证是否通过

                    if (status.equals("true")) {
                        //验证通过
                        SDKLog.d(TAG, "login verify success");

                        mIsLogin = true;
                        SDKCentral.makeCallBack(200, jsonObject.getString("down_url"));
                    } else {
                        //验证不通过
                        mIsLogin = false;
                        SDKLog.e(TAG, "login verify failed...");
                        SDKCentral.makeCallBack(201, "登陆验证失败");
                    }
                } catch (Exception e) {
                    SDKLog.e(TAG, "login verify error...", e);
                    mIsLogin = false;
                    SDKCentral.makeCallBack(201, "登陆验证异常");
                }

            }
        });

    }

}
