/*
 * Converts between Android Bitmap objects and Base64 text. bitmapToBase64 compresses to JPEG at
 * quality 100 and encodes with Base64.DEFAULT, and base64ToBitmap decodes that text back into an
 * image. The two share no state, and because JPEG is lossy a round trip gives back a re-encoded
 * image rather than the exact original pixels.
 */
package com.lanrefen.healson.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

@SuppressLint("NewApi")
public class BecomeBase64 {

	//bitmap转base64
	public static String bitmapToBase64(Bitmap bitmap) {
		// A null bitmap skips all the work and returns null; an IOException also leaves the result
		// null.
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.flush();
				baos.close();
				byte[] bitmapBytes = baos.toByteArray();
				//		    	Base64.DEFAULT 则会自动将每76个字符之后加一个‘\n’
			 	// 不适用于httpHeader的方式传输 base64编码的图片
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}


	//base64转bitmap
	public static Bitmap base64ToBitmap(String base64Data) {
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		// BitmapFactory returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

}
