/*
 * Stand-in for the vivo union SDK's order query callback (the SDK is not rebuilt here).
 */
package com.vivo.unionsdk.open;

public interface QueryOrderCallback {
    void onResult(int code, OrderResultInfo orderResultInfo);
}
