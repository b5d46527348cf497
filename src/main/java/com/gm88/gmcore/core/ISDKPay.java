/*
 * Takes an order bean already filled by the caller and starts payment for it.
 */
package com.gm88.gmcore.core;

import com.gm88.gmcore.SDKPayInfoBean;

/**
 * The channel's payment.
 */
public interface ISDKPay {
	void pay(SDKPayInfoBean payInfo);
}
