package com.gm88.gmcore;

import android.os.Message;

/**
 * Receives the SDK's callbacks; msg.what is the event code and msg.obj its data.
 */
public interface GmListener {
	/**
	 * SDKCentral.makeCallBack calls this on the main thread.
	 */
	void onCallBack(Message msg);
}
