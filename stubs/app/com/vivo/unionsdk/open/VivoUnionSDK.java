/*
 * Stand-in for the vivo union SDK (sign-in and billing), which is not rebuilt here.
 * Sign-in answers at once with one local account and a fresh token. Payment answers unpaid (-1);
 * only a test's own call to setPayAnswer gives another answer. The last order handed in and the
 * orders reported complete are kept where a test can read them.
 */
package com.vivo.unionsdk.open;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class VivoUnionSDK {
    private static VivoAccountCallback accountCallback;
    private static boolean signedIn;
    private static boolean realName;
    private static int payCode = -1;
    private static boolean paid;
    private static int orderCount;
    private static final Map<String, OrderResultInfo> orders = new HashMap<>();
    private static final Set<String> paidOrders = new HashSet<>();
    private static final List<String> completedOrders = new ArrayList<>();
    private static VivoPayInfo lastPayInfo;

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(Activity activity) {
        signedIn = true;
        accountCallback.onVivoAccountLogin("vivo_local", "local-open-id", UUID.randomUUID().toString());
    }

    public static void getRealNameInfo(Activity activity, VivoRealNameInfoCallback callback) {
        if (!signedIn) {
            callback.onGetRealNameInfoFailed();
        } else {
            callback.onGetRealNameInfoSucc(realName, realName ? 1 : 0);
        }
    }

    public static void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        lastPayInfo = payInfo;
        String transNo = "T" + (++orderCount);
        OrderResultInfo info = new OrderResultInfo(payInfo.cpOrderNo, transNo, payInfo.orderAmount);
        orders.put(transNo, info);
        if (paid) {
            paidOrders.add(transNo);
        }
        callback.onVivoPayResult(payCode, info);
    }

    public static void queryOrderResult(String cpOrderNumber, String transNo, String orderAmount, QueryOrderCallback callback) {
        OrderResultInfo info = orders.get(transNo);
        if (info == null || !info.cpOrderNumber.equals(cpOrderNumber) || !info.orderAmount.equals(orderAmount)) {
            callback.onResult(-1, new OrderResultInfo(cpOrderNumber, transNo, orderAmount));
            return;
        }
        callback.onResult(paidOrders.contains(transNo) ? 0 : -1, info);
    }

    public static void reportOrderComplete(List<String> transNos) {
        completedOrders.addAll(transNos);
    }

    /** For tests only: the code that payV2 answers, and whether the order is really paid. */
    public static void setPayAnswer(int code, boolean isPaid) {
        payCode = code;
        paid = isPaid;
    }

    /** For tests only: whether the local account is real-named. */
    public static void setRealName(boolean isRealName) {
        realName = isRealName;
    }

    /** The order that payV2 was handed last. */
    public static VivoPayInfo getLastPayInfo() {
        return lastPayInfo;
    }

    /** The transaction numbers reported complete, oldest first. */
    public static List<String> getCompletedOrders() {
        return completedOrders;
    }
}
