/*
 * Stand-in for the vivo union SDK's payment callback (the SDK is not rebuilt here).
 */
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(int code, OrderResultInfo orderResultInfo);
}
