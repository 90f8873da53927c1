/*
 * Streams a file over HTTP into the external storage root under the last segment of its URL,
 * updating a ProgressDialog with the byte count as it goes.
 */
package com.lanrefen.healson.util;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update APK to the external storage root.
 */
public class DownloadManager {

	private static final int TIMEOUT = 15000;

	public static String getFileName(String url) {
		// For "a/b/app.apk" this gives "app.apk". With no '/', lastIndexOf returns -1 and the
		// whole string is returned.
		return url.substring(url.lastIndexOf("/") + 1);
	}

	/**
	 * Saves url as getFileName(url) under the external storage root, showing the progress in pd.
	 */
	public static boolean download(String url, ProgressDialog pd) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			// For any status other than 200, returns false without creating a file. Connection
			// errors propagate as IOException.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// The maximum is set in bytes, matching the running byte total passed to setProgress.
			pd.setMax(conn.getContentLength());
			File file = new File(Environment.getExternalStorageDirectory(), getFileName(url));
			InputStream in = conn.getInputStream();
			// An existing file with the same name is overwritten.
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				int total = 0;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					total += len;
					pd.setProgress(total);
				}
			} finally {
				// The inner finally closes both streams and the outer one disconnects, so cleanup
				// runs even when a read or write fails.
				out.close();
				in.close();
			}
			return true;
		} finally {
			conn.disconnect();
		}
	}
}
