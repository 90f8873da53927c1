/*
 * Picks a per-type subdirectory for app files. getFileDir prefers the app's external files
 * directory while storage is mounted, and otherwise falls back to getOtherExDir, which builds the
 * external SD card path, then the package name, then the type. Each fallback returns null when no
 * directory can be found or created there.
 */
package com.lanrefen.healson.util;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.File;

public class CacheFileUtils {

	public static final String CACHE_IMG = "img";

	public static final String TYPE_LOG = "log";

	public static final String CACHE_TEMP = "temp";

	@SuppressLint("NewApi")
	public static File getFileDir(Context context, String type) {
		File file = null;
		if (SDCardUtils.isMounted()) {
			File cacheDir = context.getExternalFilesDir(null);
			file = new File(cacheDir, type);
			// mkdir creates only the final level, under the app's external files directory.
			if (!file.exists() && !file.mkdir()) {
				file = getOtherExDir(context, type);
			}
		} else {
			file = getOtherExDir(context, type);
		}
		return file;
	}

	public static File getOtherExDir(Context context, String type) {
		File file = null;
		String externalSdCardPath = SDCardUtils.getExternalSdCardPath();
		if (externalSdCardPath != null) {
			File packageDir = new File(externalSdCardPath, context.getPackageName());
			file = new File(packageDir, type);
			// mkdirs also creates the package-name directory when it is missing.
			if (!file.exists() && !file.mkdirs()) {
				file = null;
			}
		}
		return file;
	}

}
