/*
 * Stand-in for the vivo union SDK's order result (the SDK is not rebuilt here).
 */
package com.vivo.unionsdk.open;

public class OrderResultInfo {
    final String cpOrderNumber;
    final String transNo;
    final String orderAmount;

    OrderResultInfo(String cpOrderNumber, String transNo, String orderAmount) {
        this.cpOrderNumber = cpOrderNumber;
        this.transNo = transNo;
        this.orderAmount = orderAmount;
    }

    public String getTransNo() {
        return transNo;
    }
}
