package com.mirivel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Decodes a picked or captured image at a reduced size and compresses it for upload, as
 * ShiMingRenZhengActivity does inline.
 */
public class BitmapUtil {

	/**
	 * Returns null when the file is missing or cannot be decoded.
	 */
	public static Bitmap decodeFile(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = AppManager.calculateInSampleSize(options, 240 * 1440);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * JPEG bytes at quality 90 of the bitmap, or of the file at path when no bitmap is given.
	 */
	public static byte[] compressBitmap(Bitmap bitmap, String path, int requestCode) {
		if (bitmap == null) {
			bitmap = decodeFile(path);
		}
		if (bitmap == null) {
			return new byte[0];
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		return bos.toByteArray();
	}
}
