package com.lanrefen.healson.util;

import android.os.Environment;

public class SDCardUtils {

	/**
	 * True only for MEDIA_MOUNTED; storage mounted read-only counts as not mounted.
	 */
	public static boolean isMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Root path of the external storage, or null when it is not mounted.
	 */
	public static String getExternalSdCardPath() {
		if (!isMounted()) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
