/*
 * Helpers shared by GM and the channel code. The three channel modules, central, user and pay, are
 * loaded lazily by reflection on fixed class names and cached in static fields. Payment info is
 * built either from a JSON string or from a map with the same keys. Order and login-verify
 * parameters are filled into maps that sign then stamps with a nonce and an MD5 signature, and
 * getValidateInfo turns such a map into single-line Base64 JSON.
 */
package com.gm88.gmcore;

import android.content.Context;
import android.util.Base64;

import com.gm88.gmcore.core.ISDKCentral;
import com.gm88.gmcore.core.ISDKPay;
import com.gm88.gmcore.core.ISDKUser;
import com.gm88.gmutils.DeviceInfo;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.UCommUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SDKUtil {
    private static final String TAG = SDKUtil.class.getName();
    /**
     * Each cache stays null while its reflective load fails, so the next getter call tries again.
     */
    private static ISDKCentral mISDKCentral;
    private static ISDKUser mISDKUser;
    private static ISDKPay mISDKPay;

    /**
     * 解析JSON参数，构建支付信息实体
     */
    public static SDKPayInfoBean buildSDKPayInfoBean(String payParams) {
        // getString throws on a missing key, so the catch below logs and returns a bean filled
        // only up to the first missing key; only ext is optional and defaults to an empty string.
        SDKPayInfoBean payInfo = new SDKPayInfoBean();
        try {
            JSONObject paramsJson = new JSONObject(payParams);
            payInfo
                    .setProductId(paramsJson.getString("productId"))
                    .setProductName(paramsJson.getString("productName"))
                    .setProductPrice(paramsJson.getString("productPrice"))
                    .setProductCount(paramsJson.getString("productCount"))
                    .setProductDes(paramsJson.getString("productDesc"))
                    .setCoinName(paramsJson.getString("coinName"))
                    .setCoinRate(paramsJson.getString("coinRate"))
                    .setRoleId(paramsJson.getString("roleId"))
                    .setRoleName(paramsJson.getString("roleName"))
                    .setRoleGrade(paramsJson.getString("roleGrade"))
                    .setRoleBalance(paramsJson.getString("roleBalance"))
                    .setVipLevel(paramsJson.getString("vipLevel"))
                    .setPartyName(paramsJson.getString("partyName"))
                    .setZoneId(paramsJson.getString("zoneId"))
                    .setZoneName(paramsJson.getString("zoneName"))
                    .setEXT(paramsJson.has("ext") ? paramsJson.getString("ext") : "")
                    .setGameReceipts(paramsJson.getString("gameReceipts"));

        } catch (Exception e) {
            SDKLog.e(TAG, "pay prepare error!!!", e);
        }
        return payInfo;
    }

    /**
     * 构建支付信息实体
     */
    public static SDKPayInfoBean buildSDKPayInfoBean(Map<String, String> payParams) {
        // Missing keys give null fields rather than an error, and ext is null when absent, unlike
        // the JSON variant which uses an empty string.
        SDKPayInfoBean payInfo = new SDKPayInfoBean();
        payInfo
                .setProductId(payParams.get("productId"))
                .setProductName(payParams.get("productName"))
                .setProductPrice(payParams.get("productPrice"))
                .setProductCount(payParams.get("productCount"))
                .setProductDes(payParams.get("productDesc"))
                .setCoinName(payParams.get("coinName"))
                .setCoinRate(payParams.get("coinRate"))
                .setRoleId(payParams.get("roleId"))
                .setRoleName(payParams.get("roleName"))
                .setRoleGrade(payParams.get("roleGrade"))
                .setRoleBalance(payParams.get("roleBalance"))
                .setVipLevel(payParams.get("vipLevel"))
                .setPartyName(payParams.get("partyName"))
                .setZoneId(payParams.get("zoneId"))
                .setZoneName(payParams.get("zoneName"))
                .setEXT(payParams.get("ext"))
                .setGameReceipts(payParams.get("gameReceipts"));
        return payInfo;
    }


    public static Map<String, String> buildOrderParams(SDKPayInfoBean sdkPayInfoBean, String paySign) {
        Map<String, String> params = new HashMap<String, String>();
        String appId = SDKUtil.getSDKCentral().getAppId();
        String user_id = SDKUtil.getSDKCentral().getUserId();
        // Seconds since the epoch as text, for example 12345678 ms becomes 12345.
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        params.put("game_receipts", sdkPayInfoBean.getGameReceipts());
        params.put("gss_appid", appId);
        params.put("gss_uid", user_id);
        params.put("item_id", sdkPayInfoBean.getProductId());
        params.put("item_price", sdkPayInfoBean.getProductPrice());
        params.put("item_name", sdkPayInfoBean.getProductName());
        params.put("ts", timestamp);
        // sign is evaluated before the put and adds nonce to the map itself, so the signature
        // covers every entry except sign, and the returned map carries both nonce and sign.
        params.put("sign", sign(params, paySign));
        return params;
    }

    public static void handlerLoginResult(JSONObject loginResult) {
        try {
            SDKLog.d(TAG, "handlerLoginResult... ");
            SDKUserInfo sdkUserInfo = SDKUtil.getSDKUser().getUserInfo();
            // When no user info exists yet, a fresh object is made and stored on the channel user.
            if (sdkUserInfo == null) {
                sdkUserInfo = new SDKUserInfo();
                SDKUtil.getSDKUser().setUserInfo(sdkUserInfo);
            }
            // userid and username are required; a missing one throws and is logged below, leaving
            // the fields set so far. extra is itself a JSON string, and its thirdid becomes the
            // uid only when present.
            sdkUserInfo.setAccount(loginResult.getString("userid"));
            sdkUserInfo.setUserName(loginResult.getString("username"));
            if (loginResult.has("extra")) {//渠道的id
                String extra = loginResult.getString("extra");
                JSONObject extraJson = new JSONObject(extra);
                if (extraJson.has("thirdid"))
                    sdkUserInfo.setUid(extraJson.getString("thirdid"));
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "json error", e);
        }
    }

    /**
     * 构建登录校验参数并签名
     */
    public static void buildLoginVerifyParams(Map<String, String> params, String paysignKey,Context context) {
        // Writes into the caller's map, so any entries it already holds are signed too; afterwards
        // it also holds gss_appid, deviceid, ts, nonce and sign.
        String ts = String.valueOf(System.currentTimeMillis() / 1000);

        params.put("gss_appid", SDKUtil.getSDKCentral().getAppId());
        String deviceId = DeviceInfo.getDeviceId(context);
        params.put("deviceid", deviceId);

        params.put("ts", ts);
        params.put("sign", sign(params, paysignKey));
    }

    /**
     * 将参数转为JSON并进行Base64编码
     */
    public static String getValidateInfo(Map<String, String> params) {
        String validateInfo = "";
        try {
            JSONObject result = new JSONObject();
            // Each map entry is copied into a JSON object; any failure is logged and yields an
            // empty string.
            for (String key : params.keySet()) {
                result.put(key, params.get(key));
            }
            byte[] bytes = result.toString().getBytes();
            // Base64.DEFAULT breaks lines, so the whitespace is stripped next to give one line.
            validateInfo = Base64.encodeToString(bytes, Base64.DEFAULT);
            // The character class also lists the star character, which Base64 never produces, so
            // in effect only whitespace is removed.
            validateInfo = validateInfo.replaceAll("[\\s*\t\n\r]", "");
        } catch (Exception e) {
            SDKLog.e(TAG, "json error", e);
            validateInfo = "";
        }
        return validateInfo;
    }

    public static String sign(Map<String, String> params, String signKey) {
        // The nonce is put into the caller's map before the keys are collected, so it is part of
        // both the signed string and the map afterwards.
        params.put("nonce", UCommUtil.getRandomStr(10));
        List<String> keys = new ArrayList<String>();
        keys.addAll(params.keySet());
        // Keys sort in plain String order and only values are joined, not keys: with a=1, b=2 and
        // nonce N the source is 12N followed by signKey, then MD5-hashed. A null value is appended
        // as the text null.
        Collections.sort(keys);
        StringBuffer source = new StringBuffer();
        for (String key : keys) {
            source.append(params.get(key));
        }
        source.append(signKey);
        return UCommUtil.md5(source.toString());
    }

    public static void handlerSDKLoginFailed() {

    }

    public static void handlerSDKLoginCancel() {

    }

    public static ISDKCentral getSDKCentral() {
        if (mISDKCentral == null) {
            try {
                // getInstance is static, so the argument given to invoke is ignored as a receiver;
                // any failure, such as the class being absent, is logged and null is returned.
                Class clazz = Class.forName("com.gm88.thirdskeleton.SDKCentral");
                Method m = clazz.getDeclaredMethod("getInstance");
                mISDKCentral = (ISDKCentral) m.invoke(clazz);
            } catch (Exception e) {
                SDKLog.e(TAG, "init modle error，" + " model name:" + "com.gm88.thirdskeleton.SDKCentral", e);
            }
        }
        return mISDKCentral;
    }

    public static ISDKUser getSDKUser() {
        if (mISDKUser == null) {
            try {
                Class clazz = Class.forName("com.gm88.thirdskeleton.SDKUser");
                // Same lazy reflective load as getSDKCentral, for the user module.
                Method m = clazz.getDeclaredMethod("getInstance");
                mISDKUser = (ISDKUser) m.invoke(clazz);
            } catch (Exception e) {
                SDKLog.e(TAG, "init modle error，" + " model name:" + "com.gm88.thirdskeleton.SDKUser", e);
            }
        }
        return mISDKUser;
    }

    public static ISDKPay getSDKPay() {
        if (mISDKPay == null) {
            try {
                Class clazz = Class.forName("com.gm88.thirdskeleton.SDKPay");
                // Same lazy reflective load, for the pay module.
                Method m = clazz.getDeclaredMethod("getInstance");
                mISDKPay = (ISDKPay) m.invoke(clazz);
            } catch (Exception e) {
                SDKLog.e(TAG, "init modle error，" + " model name:" + "com.gm88.thirdskeleton.SDKPay", e);
            }
        }
        return mISDKPay;
    }

}
