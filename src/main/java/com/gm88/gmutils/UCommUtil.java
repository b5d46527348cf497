/*
 * Static helpers: version code and name from this app's package info, random alphanumeric strings,
 * MD5 hex digests, a debug dump of a map, resource ids looked up by name, and a landscape check.
 * Failures in the package lookup and in hashing are logged and replaced by defaults (0 or "")
 * instead of being thrown.
 */
package com.gm88.gmutils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;

public class UCommUtil {
	private static final String TAG = UCommUtil.class.getName();
	private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// Returns 0 when the package info cannot be read; getVersionName gives "" in the same
		// case.
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			SDKLog.e(TAG, "get package info error", e);
			return null;
		}
	}

	public static String getRandomStr(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each character is drawn uniformly by SecureRandom from the 62 in RANDOM_CHARS.
			// Length 0 gives "", and the length must not be negative.
			sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * 32 lowercase hex digits of the MD5 of the UTF-8 bytes.
	 */
	public static String md5(String source) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking turns the signed byte into 0..255, and %02x pads it to two digits: -1
				// gives "ff" and 10 gives "0a". So the 16 digest bytes always make 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any exception, including the one a null source raises, is logged and gives "".
			SDKLog.e(TAG, "md5 error", e);
			return "";
		}
	}

	public static void testMapInfo(Map<String, String> map) {
		for (Map.Entry<String, String> entry : map.entrySet()) {
			SDKLog.d(TAG, "param " + entry.getKey() + " = " + entry.getValue());
		}
	}

	public static int readResources(Context context, String name, String type) {
		// getIdentifier returns 0 when this package has no resource of that name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static boolean getIsLandScape(Context context) {
		// Only landscape counts; portrait or an undefined orientation gives false.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
