/*
 * getAsync puts the encoded parameters into the URL and sends a GET; postAsync sends them as a
 * form-encoded POST body. Both go through request, which starts a new thread for each call, runs
 * execute there, and posts the result to the main looper for the listener.
 */
package com.gm88.gmutils.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.gm88.gmutils.SDKLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Asynchronous HTTP: the request runs on a background thread and the listener gets the body on the
 * main thread, or "" when the request fails or the answer is not 2xx.
 */
public class HttpInvoker {
	private static final String TAG = HttpInvoker.class.getName();
	/**
	 * Used for both the connect timeout and the read timeout, so each of those steps may wait up
	 * to 15 s before the listener receives "".
	 */
	private static final int TIMEOUT = 15 * 1000;

	public interface OnResponsetListener {
		void OnResponse(String response);
	}

	public void getAsync(String url, Map<String, String> params, OnResponsetListener listener) {
		String query = encode(params);
		if (!query.isEmpty()) {
			// Uses & when the URL already has a query. For example, a URL ending in ?a=1 with {b:
			// "x y"} becomes ?a=1&b=x%20y. Null or empty params leave the URL unchanged.
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		request(url, null, listener);
	}

	public void postAsync(String url, Map<String, String> params, OnResponsetListener listener) {
		// encode never returns null, so even null params produce a POST, with an empty body.
		request(url, encode(params), listener);
	}

	private static String encode(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value is sent as an empty one (k=). Keys and values are percent-encoded,
				// and the pairs follow the map's iteration order.
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(value));
			}
		}
		return sb.toString();
	}

	private void request(final String url, final String body, final OnResponsetListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String response = execute(url, body);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// The listener is called without a null check, so callers must pass one.
						listener.OnResponse(response);
					}
				});
			}
		}).start();
	}

	private static String execute(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Only getAsync passes a null body, which keeps the connection's default GET method.
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			int code = conn.getResponseCode();
			// Non-2xx answers are logged and turned into "", so the caller cannot tell them apart
			// from a failed request or an empty 2xx body.
			if (code < 200 || code >= 300) {
				SDKLog.w(TAG, "http " + code + " from " + url);
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				result.write(buffer, 0, n);
			}
			in.close();
			return result.toString("UTF-8");
		} catch (Exception e) {
			SDKLog.e(TAG, "request error: " + url, e);
			return "";
		} finally {
			// Runs on every path: success, a non-2xx answer, or an exception.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
