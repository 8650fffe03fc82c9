package com.mirivel.util;

import android.util.Base64;

/**
 * Turns image bytes into the Base64 text the upload calls send.
 */
public class ImageEncoder {

	public static String encode(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
