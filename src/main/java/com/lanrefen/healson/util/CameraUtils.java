package com.lanrefen.healson.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CameraUtils {

	/** Larger images are decoded at a sample size that brings them below this many pixels. */
	private static final int MAX_DECODE_PIXELS = 1920 * 1080;

	/**
	 * Compresses the image at uri to a JPEG of at most maxSize bytes in the temp dir.
	 *
	 * @return the path of the compressed file, or null on failure
	 */
	public static String compressToFile(Context context, Uri uri, long maxSize)
			throws FileNotFoundException {
		// The uri is opened twice because the bounds pass consumes the first stream.
		Bitmap bm = decode(context.getContentResolver().openInputStream(uri),
				context.getContentResolver().openInputStream(uri));
		File dir = CacheFileUtils.getFileDir(context, CacheFileUtils.CACHE_TEMP);
		return save(bm, new File(dir, System.currentTimeMillis() + ".jpg"), maxSize);
	}

	/**
	 * Compresses src to a JPEG of at most maxSize bytes written to out.
	 *
	 * @return the path of out, or null on failure
	 */
	public static String compressToFile(File src, File out, long maxSize)
			throws FileNotFoundException {
		// Two streams for the same reason as above.
		Bitmap bm = decode(new FileInputStream(src), new FileInputStream(src));
		return save(bm, out, maxSize);
	}

	/**
	 * Starts the camera app writing to a new file under DCIM.
	 *
	 * @return the file:// Uri of the photo, or null without external storage
	 */
	public static Uri startCamera(Activity activity, int requestCode) {
		if (!SDCardUtils.isMounted()) {
			return null;
		}
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		// The name comes from the current time, so photos taken within the same millisecond share
		// a file.
		Uri uri = Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, requestCode);
		return uri;
	}

	/**
	 * Reads the bounds from the first stream and decodes the second, both of the same image.
	 */
	private static Bitmap decode(InputStream boundsIn, InputStream in) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(boundsIn, options);
		options.inSampleSize = 1;
		// Halves both sides until the pixels fit, with integer division: 4000x3000 has 12,000,000
		// pixels, 2 gives 2000x1500 = 3,000,000, still over 2,073,600, so 4 gives 1000x750.
		while ((long) (options.outWidth / options.inSampleSize)
				* (options.outHeight / options.inSampleSize) > MAX_DECODE_PIXELS) {
			options.inSampleSize *= 2;
		}
		// Must be reset, or the second decode returns only bounds and no bitmap.
		options.inJustDecodeBounds = false;
		return decode(in, options);
	}

	private static Bitmap decode(InputStream in, BitmapFactory.Options options) {
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static String save(Bitmap bm, File out, long maxSize) throws FileNotFoundException {
		// An undecodable image yields a null path.
		if (bm == null) {
			return null;
		}
		// Steps the JPEG quality down until it fits; empty when even the lowest is too large.
		byte[] bytes = BmUtils.bmpToByteArray(bm, true, maxSize);
		if (bytes.length == 0) {
			return null;
		}
		// If out cannot be created this throws FileNotFoundException to the caller instead of
		// returning null.
		FileOutputStream fos = new FileOutputStream(out);
		try {
			fos.write(bytes);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return out.getPath();
	}
}
