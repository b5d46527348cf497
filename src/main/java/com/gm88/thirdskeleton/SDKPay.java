/*
 * Runs a payment for a user who has passed login verification, in two asynchronous stages. First
 * it posts the product and session data to the game server's create-order API. It then passes the
 * signed parameters from that reply to VivoUnionSDK.payV2. It depends on SDKUser for the login
 * flag and for the session id, token and open id saved during login. Failures reach the game as
 * makeCallBack code 401, while success and unknown results go to VivoUnionHelper.
 */
package com.gm88.thirdskeleton;

import android.text.TextUtils;
import android.util.Log;

import com.gm88.gmcore.SDKConfigManager;
import com.gm88.gmcore.SDKPayInfoBean;
import com.gm88.gmcore.core.ISDKPay;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;
import com.gm88.gmutils.UCommUtil;
import com.gm88.gmutils.http.HttpInvoker;
import com.gm88.thirdskeleton.util.SDKUtil;
import com.gm88.thirdskeleton.util.VivoUnionHelper;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付接口类，不同的SDK需要重写此类
 */
public class SDKPay implements ISDKPay {

    private static SDKPay mInstance = null;
    private static final String TAG = SDKPay.class.toString();
    private static final String URL_PAY_CALLBACK = "/gss/payment/callback";

    private static final int RATIO = 10;//sdk支付的金额比例

    private SDKPay() {

    }

    /**
     * Lazily creates the single shared instance on the first call, with no locking.
     */
    public static SDKPay getInstance() {
        if (mInstance == null) {
            mInstance = new SDKPay();
        }
        return mInstance;
    }


    @Override
    public void pay(SDKPayInfoBean payInfo) {
        //判断登录状态
        boolean isLogin = SDKUser.getInstance().isLogin();
        // The flag is set only after the game server accepts the login, so a user who signed in to
        // the SDK but has not been verified is still turned away here.
        if(!isLogin){
            ToastHelper.toast(SDKCentral.getActivity(), "请先登录");
            SDKLog.w(TAG, "user is not login ...");
            // Returns without calling makeCallBack, so the game gets only the toast and no pay
            // result.
            return ;
        }

        SDKLog.i(TAG, "do pay vivo ");

        //1.游戏向服务器换取交易订单号
        getOrderID(payInfo);
    }

    /**
     * 根据产品信息换取订单号，如果失败，会返回message提示内容
     * @param payInfo
     */
    private void getOrderID(final SDKPayInfoBean payInfo){
        // Form fields for the create-order call. sid and token are read from SDKUser's user info,
        // so getUserInfo() must be non-null, which holds once loginVerify has run.
        final Map<String,String> map = new HashMap<String, String>();
        map.put("action", "order.create");
        map.put("game_version_code",String.valueOf(UCommUtil.getVersionCode(SDKCentral.getActivity())));
        // device_number is sent only when the device id is non-empty; otherwise the key is left
        // out entirely.
        if (!TextUtils.isEmpty(SDKUtil.getDeviceId(SDKCentral.getActivity()))) {
            map.put("device_number", SDKUtil.getDeviceId(SDKCentral.getActivity()));
        }
        map.put("sid",SDKUser.getInstance().getUserInfo().getSeesionId());
        map.put("token",SDKUser.getInstance().getUserInfo().getToken());
        map.put("coins", payInfo.getProductPrice());
        map.put("vivo_version", "4.4.0.0");
        map.put("game_id", SDKConfigManager.getInstance(SDKCentral.getActivity()).getAppId());
        map.put("serverid",payInfo.getZoneId());
        map.put("roleid",payInfo.getRoleId());
        map.put("item_name",payInfo.getProductName());//商品名称
        map.put("developerinfo",payInfo.getGameReceipts());
        // The bean's EXT value is sent as notify_url only when it is non-empty.
        if (!TextUtils.isEmpty(payInfo.getEXT())) {
            map.put("notify_url", payInfo.getEXT());//扩展字段上传
        }
        map.put("platfromid", SDKConfigManager.getInstance(SDKCentral.getActivity()).getThirdSdkId());
        UCommUtil.testMapInfo(map);
        //和服务器进行通信
        String creatOrderApiUrl = SDKConfigManager.getInstance(SDKCentral.getActivity()).getCreatOrderApiUrl();
        SDKLog.d(TAG, "getOrderID   url  : " + creatOrderApiUrl);
        // The reply arrives in this listener, not on the calling path, so pay() returns before any
        // order exists.
        new HttpInvoker().postAsync(creatOrderApiUrl ,map , new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String result) {
                try {
                    SDKLog.d(TAG, "get vivo order info:" + result);
                    JSONObject orderJson = new JSONObject(result);
                    // A reply without order_id, or a success reply without sdk_params, throws
                    // JSONException, which lands in the catch below as a 401 "get orderId error".
                    String orderId = orderJson.getString("order_id");

                    //orderid不为0表示下单成功
                    if (!orderId.equals("0")) {
                        //获得sdk参数，然后开始调用sdk支付
                        JSONObject sdkParams = orderJson.getJSONObject("sdk_params");
                        startPay(sdkParams, payInfo.getProductName(), orderId, payInfo);
                    } else {

                        // Failure branch. A non-empty message is handed to WebViewActivity, which
                        // loads it as a URL. In that case no 401 callback is made here.
                        String message = "";
                        if (orderJson.has("message")) {
                            message = orderJson.getString("message");
                        }

                        // This branch is reached only when order_id read as "0", so the value
                        // logged below is "0".
                        String orderid = "";
                        if (orderJson.has("order_id")) {
                            orderid = orderJson.getString("order_id");
                        }

                        //有提示内容时打开页面展示，否则回调支付失败
                        if (!TextUtils.isEmpty(message)) {
                            WebViewActivity.startH5(SDKCentral.getActivity(), message);
                        } else {
                            SDKLog.w(TAG, "orderid :" + orderid + "    message is null:" + message );
                            SDKCentral.makeCallBack(401, "pay failed, order_id is " + orderid + "   and message is null:" + message);
                            return;
                        }
                    }
                } catch (final Exception e) {
                    // Catches any exception, including runtime errors thrown while startPay builds
                    // or starts the SDK payment, and reports a single 401.
                    SDKLog.e(TAG, "get orderId error", e);
                    SDKCentral.makeCallBack(401, "get orderId error");
                    return;
                }
            }
        });
    }


    /**
     * 使用sdk进行支付
     * @param jsonObject
     */
    private void startPay(JSONObject jsonObject, String productName, final String order_id, final SDKPayInfoBean payInfo) {
        //实例化订单信息
        try {
            // Each of these eight sdk_params keys must be present. One missing key throws before
            // the SDK is called and ends in the 401 "pay params error" callback.
            String orderAmount = jsonObject.getString("orderAmount");//订单金额
            String appId = jsonObject.getString("appId");//应用ID
            String cpOrderNumber = jsonObject.getString("cpOrderNumber");// 开发者订单号
            String notifyUrl = jsonObject.getString("notifyUrl");  // 通知地址
            String productDesc = jsonObject.getString("productDesc"); // 商品描述
           String sdkProductName = jsonObject.getString("productName");//	商品名称
            String extInfo = jsonObject.getString("extInfo");//扩展信息
            String vivoSignature = jsonObject.getString("signature");//订单签名

            Map<String, String> orderMap = new HashMap<>();
            orderMap.put("appId", appId);
            orderMap.put("cpOrderNumber",order_id);
            orderMap.put("orderAmount", orderAmount);
            orderMap.put("productDesc", productDesc);
            orderMap.put("productName",sdkProductName);
            orderMap.put("notifyUrl",notifyUrl);
            orderMap.put("extInfo",extInfo);

            // The open id that SDKUser stored via setBiliUid in the SDK login callback, passed as
            // the payment's external user id.
            String userId = SDKUser.getInstance().getUserInfo().getBiliUid();

            SDKLog.d(TAG, "调用vivo sdk支付 "+jsonObject.toString());

            // The order number given to the SDK is cpOrderNumber from sdk_params, while the query
            // on code -100 below uses the order_id returned by create-order.
            VivoPayInfo vivoPayInfo = new VivoPayInfo.Builder()
                .setAppId(appId)
                .setCpOrderNo(cpOrderNumber)
                .setNotifyUrl(notifyUrl)
                .setOrderAmount(orderAmount)
                .setProductDesc(productDesc)
                .setExtInfo(extInfo)
                .setProductName(sdkProductName)
                .setVivoSignature(vivoSignature)
                .setExtUid(userId)
                .build();
            VivoUnionSDK.payV2(SDKCentral.getActivity(), vivoPayInfo, new VivoPayCallback() {
                @Override
                public void onVivoPayResult(int code, OrderResultInfo vivoOrderInfo) {
                    // code=0代表成功，code=-1代表失败，code=-100代表未知状态，需调用查询接口
                    Log.i(TAG, "onVivoPayResult: " + code + "   " + vivoOrderInfo.getTransNo());
                    // On code 0 the result goes to VivoUnionHelper and no makeCallBack is issued
                    // here. A code other than 0, -1 or -100 produces no callback at all.
                    if (code == 0) {
                        VivoUnionHelper.sendCompleteOrderNotification(vivoOrderInfo);
                    } else if (code == -1) {
                        SDKCentral.makeCallBack(401, "pay failed");
                    } else if (code == -100) {
                        // An unknown result is resolved by querying with the server order id, the
                        // SDK transaction number and the amount. Only queryCode 0 counts as paid;
                        // anything else gives 401.
                        VivoUnionHelper.queryOrderResult(order_id, vivoOrderInfo.getTransNo(), orderAmount, (queryCode, info) -> {
                            if (queryCode == 0) {
                                VivoUnionHelper.sendCompleteOrderNotification(info);
                            } else {
                                SDKCentral.makeCallBack(401, "pay failed");
                            }
                        });
                    }
                }
            });
        } catch (JSONException e) {
            // Reached only from the sdk_params reads; the SDK is not called in this case.
            e.printStackTrace();
            SDKCentral.makeCallBack(401, "pay params error");
        }
    }

    /**
     * 通知服务器支付结果
     * @param payInfo
     */
    private void callServer(final SDKPayInfoBean payInfo){

    }
}
