package com.lanrefen.healson.util;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StrUtils {

	/** Package names of the other builds of the app; this build is none of them. */
	private static final String BJHTYK_PACKAGE = "com.elverix.htoh.nurse.bjhtyk";
	private static final String LYKX_PACKAGE = "com.elverix.htoh.nurse.lykx";
	private static final String ZZHKT_PACKAGE = "com.elverix.htoh.nurse.zzhkt";

	/**
	 * Only null is replaced; "" is returned as is.
	 */
	public static String defIfNull(String s, String def) {
		return s == null ? def : s;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * True for null, "" or whitespace only.
	 */
	public static boolean isBlank(String s) {
		// trim drops all characters up to ' ', so control characters also count as blank.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isBJHTYKPackage(Context context) {
		// Exact match on the package name; a suffixed id does not match.
		return BJHTYK_PACKAGE.equals(context.getPackageName());
	}

	public static boolean isLYKXPackage(Context context) {
		return LYKX_PACKAGE.equals(context.getPackageName());
	}

	public static boolean isZZHKTPackage(Context context) {
		return ZZHKT_PACKAGE.equals(context.getPackageName());
	}

	/** URL-encodes a free-text form value **/
	public static String encodeParam(String value) {
		try {
			// Form encoding: a space becomes '+' and '&' becomes "%26". A null value throws
			// NullPointerException.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 is not available, the raw text is sent.
			return value;
		}
	}
}
