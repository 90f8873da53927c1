/*
 * Numeric helpers: linear interpolation between two Numbers, and decimal rounding done by scaling
 * with 10^precision, adding 0.5 and flooring.
 */
package com.lanrefen.healson.util;

/**
 * 数学运算工具类
 * 
 */
public class MathUtil {

	// 按比例在起止值之间插值
	public static Float evaluate(final float fraction, final Number startValue, final Number endValue) {
		float startFloat = startValue.floatValue();
		return startFloat + fraction * (endValue.floatValue() - startFloat);
	}

	public static double roundDouble(double val, int precision) {
		double factor = Math.pow(10.0, precision);
		// Halves round toward positive infinity, so 1.25 at precision 1 gives 1.3 while -1.25
		// gives -1.2.
		return Math.floor(val * factor + 0.5d) / factor;
	}

	public static double roundDoubleFix(double val, int precision, double fix) {
		double factor = Math.pow(10.0, precision);
		return Math.floor(val * factor + 0.5d + fix) / factor;
	}

	public static float roundFloat(float val, int precision) {
		double factor = Math.pow(10.0, precision);
		return (float) (Math.floor(val * factor + 0.5d) / factor);
	}
}
