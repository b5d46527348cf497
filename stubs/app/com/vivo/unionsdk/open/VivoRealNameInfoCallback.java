/*
 * Stand-in for the vivo union SDK's real-name callback (the SDK is not rebuilt here).
 */
package com.vivo.unionsdk.open;

public interface VivoRealNameInfoCallback {
    void onGetRealNameInfoSucc(boolean isRealName, int isAdult);

    void onGetRealNameInfoFailed();
}
