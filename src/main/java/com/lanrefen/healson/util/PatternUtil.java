package com.lanrefen.healson.util;

import java.util.regex.Pattern;

/**
 * Input checks of the forms; every check returns false for null.
 */
public class PatternUtil {

	public static boolean patternPhoneNumber(String s) {
		// Exactly 11 digits, the first being 1.
		return matches("1\\d{10}", s);
	}

	/** 6 to 11 characters */
	public static boolean isPasswordValue(String s) {
		return s != null && s.length() >= 6 && s.length() <= 11;
	}

	/** digits, letters, _ and - */
	public static boolean isSeqNO(String s) {
		return matches("[0-9a-zA-Z_-]+", s);
	}

	/** 15 digits, or 17 digits and a digit or X */
	public static boolean isIdCard(String s) {
		return matches("\\d{15}|\\d{17}[0-9Xx]", s);
	}

	/** yyyy-MM-dd */
	public static boolean isBirthdayValue(String s) {
		return matches("\\d{4}-\\d{2}-\\d{2}", s);
	}

	/** yyyy-MM-dd HH:mm */
	public static boolean isDateTime(String s) {
		return matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}", s);
	}

	private static boolean matches(String regex, String s) {
		// Pattern.matches requires the whole string to match, so the patterns need no ^ or $
		// anchors.
		return s != null && Pattern.matches(regex, s);
	}
}
