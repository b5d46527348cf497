/*
 * Wraps two vivo SDK calls about orders: reporting one order as complete by its transaction
 * number, and querying an order's state, passing the SDK's code and info on to the caller's
 * callback.
 */
package com.gm88.thirdskeleton.util;

import com.gm88.gmutils.SDKLog;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.QueryOrderCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * vivo的订单查询与发货通知
 */
public class VivoUnionHelper {
    private static final String TAG = VivoUnionHelper.class.toString();

    public interface QueryResultCallback {
        void onResult(int code, OrderResultInfo info);
    }

    /**
     * 通知vivo订单已发货
     */
    public static void sendCompleteOrderNotification(OrderResultInfo orderResultInfo) {
        SDKLog.d(TAG, "complete order: " + orderResultInfo.getTransNo());
        // reportOrderComplete takes a list, so the single transaction number is wrapped in a
        // one-element list.
        List<String> transNos = new ArrayList<>();
        transNos.add(orderResultInfo.getTransNo());
        VivoUnionSDK.reportOrderComplete(transNos);
    }

    /**
     * 查询订单状态，code=0代表已支付
     */
    public static void queryOrderResult(String cpOrderNumber, String transNo, String orderAmount, final QueryResultCallback callback) {
        SDKLog.d(TAG, "query order: " + cpOrderNumber + " " + transNo);
        // The caller's callback runs on whatever thread the SDK answers on; no thread switch
        // happens here, and the callback must not be null.
        VivoUnionSDK.queryOrderResult(cpOrderNumber, transNo, orderAmount, new QueryOrderCallback() {
            @Override
            public void onResult(int code, OrderResultInfo info) {
                callback.onResult(code, info);
            }
        });
    }
}
