/*
 * Stand-in for the vivo union SDK's sign-in callback (the SDK is not rebuilt here).
 */
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {
    void onVivoAccountLogin(String userName, String userOpenId, String userAuthToken);

    void onVivoAccountLoginCancel();

    void onVivoAccountLogout(int code);
}
