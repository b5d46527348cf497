package com.gm88.gmutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastHelper {
	/**
	 * Shows a short toast on the UI thread; callers may be on any thread.
	 */
	public static void toast(final Context context, final String msg) {
		// Toast needs a looper thread, so the call is posted to the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
