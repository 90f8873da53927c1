/*
 * Turns images into size-limited JPEG bytes. getThumbBm decodes a file at a reduced sample size,
 * then scales and, if asked, centre-crops it to the requested box. getThumbBmByte and the
 * screenshot methods hand a bitmap to bmpToByteArray, which lowers JPEG quality until the byte cap
 * is met. saveBitmapByte writes such bytes into the temp directory chosen by CacheFileUtils. A
 * bitmap passed with needRecycle true is recycled inside bmpToByteArray, so callers must not use
 * it afterwards.
 */
package com.lanrefen.healson.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BmUtils {

	/** 根据范围解析图片的 最大值 */
	private static final int MAX_DECODE_PICTURE_SIZE = 1920 * 1080;

	private static final String SCREEN_SHOT = "screenshot.jpg";
	
	@SuppressWarnings("resource")
	public static Bitmap getThumbBm(final String path, final int wid,
			final int hgt, final boolean crop) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the dimensions into outWidth and outHeight and returns no
		// pixels, so the recycle below is only a guard.
		options.inJustDecodeBounds = true;
		Bitmap tmp = BitmapFactory.decodeFile(path, options);
		if (tmp != null) {
			tmp.recycle();
		}
		// 计算缩放比例
		double beY = options.outHeight * 1.0 / hgt;
		double beX = options.outWidth * 1.0 / wid;
		// Crop takes the smaller ratio so the image covers the box; otherwise the larger ratio is
		// used so the image fits inside it. For example, a 4000x3000 file into 400x400 gives beY
		// 7.5 and beX 10, so crop samples at 7 and fit samples at 10.
		options.inSampleSize = (int) (crop ? (beY > beX ? beX : beY)
				: (beY < beX ? beX : beY));
		if (options.inSampleSize <= 1) {
			options.inSampleSize = 1;
		}
		// 当范围过大时 需要按比例缩小
		while (options.outHeight * options.outWidth / options.inSampleSize > MAX_DECODE_PICTURE_SIZE) {
			options.inSampleSize++;
		}
		int newHeight = hgt;
		int newWidth = wid;
		// The target keeps the source aspect ratio, with the side that has the chosen ratio fixed
		// to the box. For example, 4000x3000 into 400x400 gives 533x400 with crop and 400x300
		// without.
		if (crop) {
			if (beY > beX) {
				newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
			} else {
				newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
			}
		} else {
			if (beY < beX) {
				newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
			} else {
				newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
			}
		}
		options.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(path, options);
		if (bm == null) {
			return null;
		}
		Bitmap scale = bm;
		// Scaling runs only when both decoded sides differ from the target, and the old bitmap is
		// recycled once the scaled one exists.
		if (bm.getWidth() != newWidth && bm.getHeight() != newHeight) {
			scale = Bitmap
					.createScaledBitmap(bm, newWidth, newHeight, true);
			if (scale != null) {
				bm.recycle();
				bm = scale;
			}
		}
		if (crop) {
			if (bm.getWidth() != wid || bm.getHeight() != hgt) {
				// Cuts a wid x hgt window from the centre, where >> 1 halves the overflow; a
				// 533-wide image cut to 400 starts at x = 66.
				scale = Bitmap.createBitmap(bm, (bm.getWidth() - wid) >> 1,
						(bm.getHeight() - hgt) >> 1, wid, hgt);
				if (scale != null) {
					bm.recycle();
					bm = scale;
				}
			}
		}
		return bm;
	}

	/** 压缩后的图片不超过 32KB */
	public static byte[] getThumbBmByte(final String path, final int wid,
			final int hgt, final boolean crop) {
		// Cap is 32768 bytes; the thumbnail is recycled after encoding. A file that cannot be
		// decoded gives null, as getThumbBm does.
		Bitmap bm = getThumbBm(path, wid, hgt, crop);
		return bm == null ? null : bmpToByteArray(bm, true,
				2 * 16 * 1024);
	}

	/** Bitmap对象 是否回收 字节上限 为0时不限制大小 */
	@SuppressWarnings("resource")
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle, final long size) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int percent = 100;
		// Quality starts at 100 and drops by 5 while the output exceeds size, and a size of 0 or
		// less skips the loop. With a 32768-byte cap, an image of 50,000 bytes at quality 100 is
		// re-encoded at 95, 90 and so on until it fits.
		bmp.compress(Bitmap.CompressFormat.JPEG, percent, output);
		while (size > 0 && output.size() > size) {
			output.reset();
			percent -= 5;
			if (percent <= 0) {
				break;
			}
			bmp.compress(Bitmap.CompressFormat.JPEG, percent, output);
		}
		// Recycling comes after the last compress, so the bitmap stays usable for every pass of
		// the loop.
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static File saveBitmapByte(final byte[] bytes, Context context) {
		// Always writes the same screenshot.jpg, so each call overwrites the previous one. A write
		// failure is logged and gives null.
		File tempDir = CacheFileUtils.getFileDir(context,
				CacheFileUtils.CACHE_TEMP);
		File file = new File(tempDir,
				SCREEN_SHOT);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(bytes);
			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			file = null;
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	public static byte[] createScreenShotBytes(Activity activity) {
		// The root of the decor view covers the whole window, including its decorations.
		View view = activity.getWindow().getDecorView().getRootView();
		return createScreenShotBytes(view);
	}

	public static byte[] createScreenShotBytes(View view) {
		view.setDrawingCacheEnabled(true);
		// The drawing cache is copied with createBitmap before the cache is turned off, since
		// disabling it can release the cached bitmap. The copy is what bmpToByteArray recycles
		// under the 200 KB cap.
		Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		return bmpToByteArray(bmp, true, 200 * 1024);
	}

}
