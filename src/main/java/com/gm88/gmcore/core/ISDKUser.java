/*
 * Account operations of a channel: sign-in, sign-out, switching and verifying accounts, the stored
 * SDKUserInfo, account screens and role events.
 */
package com.gm88.gmcore.core;

import com.gm88.gmcore.SDKUserInfo;

/**
 * The channel's account calls.
 */
public interface ISDKUser {
	void login();

	void logout();

	void loginSwitch();

	void loginVerify();

	boolean isLogin();

	SDKUserInfo getUserInfo();

	void setUserInfo(SDKUserInfo userInfo);

	void showToolBar();

	void hideToolBar();

	void showUserCenter();

	void registRealName();

	void antiAddiction();

	void creatRole();

	void overBeginnerGuide();
}
