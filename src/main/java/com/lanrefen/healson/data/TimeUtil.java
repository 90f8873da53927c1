/*
 * Static helpers that read the device clock through SimpleDateFormat and Calendar and return the
 * date either as yyyyMMdd-style strings or as separate year, month and day numbers. There is also
 * a days-in-month lookup. getInputDataGetNowTime uses getMoth and getYear to step back one month
 * and format the first day of that month.
 */
package com.lanrefen.healson.data;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

	/**
	 * 获取当前日期，并拼接1日
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getNowYearMothToFirstDay() {
		// Only the year and month are formatted, so the day is always the literal 01, e.g.
		// "20240301" for any day in March 2024.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		String nowdata = sdf.format(new Date(System.currentTimeMillis()));
		return nowdata + "01";
	}
	
	/**
	 * 获取当前日期
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getNowData() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * 获取当前月
	 */
	public static int getMoth() {
		// Calendar.MONTH counts from zero, so one is added to give 1 for January through 12 for
		// December.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}
	
	/**
	 * 获取当前天
	 */
	public static int getDay() {
		return Calendar.getInstance().get(Calendar.DATE);
	}
	
	/**
	 * 获取当前年
	 */
	public static int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}
	
	/**
	 * 获取上个月1号的日期（yyyyMMdd）；参数未使用
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getInputDataGetNowTime(int beforeData) {
		int nowmonth = getMoth();
		int nowyear = getYear();
		// January rolls back to December of the previous year, e.g. a call in January 2024 gives
		// year 2023 and month 12.
		if (nowmonth == 1) {
			nowyear--;
			nowmonth = 12;
		} else {
			nowmonth--;
		}
		// The month is zero-padded, e.g. "20240101" for a call in February 2024.
		return nowyear + (nowmonth < 10 ? "0" : "") + nowmonth + "" + "01";
	}
	
	/**
	 * Returns 29 for February of a leap year and 28 otherwise, and 30 for any value outside 1 to 12.
	 */
	public static int getDayByYearAndMonth(int year, int month) {
		int days = 30;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			days = 31;
			break;
		case 2:
			// Gregorian rule: 2024 and 2000 are leap years, while 1900 is not.
			days = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0 ? 29 : 28;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			days = 30;
			break;
		default:
			break;
		}
		return days;
	}
}
