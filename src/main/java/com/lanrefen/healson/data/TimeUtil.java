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
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		String nowdata = sdf.format(new Date(System.currentTimeMillis()));
		// Appends a fixed day, so the result is always the first of the current month, e.g.
		// "20240301" in March 2024.
		return nowdata + "01";
	}
	
	/**
	 * 获取当前日期
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getNowData() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String nowdata = sdf.format(new Date(System.currentTimeMillis()));
		return nowdata;
	}

	/**
	 * 获取当前月
	 */
	public static int getMoth() {
		// Calendar.MONTH counts from 0, so 1 is added to give January as 1 and December as 12.
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		return month;
	}
	
	/**
	 * 获取当前天
	 */
	public static int getDay() {
		int month = Calendar.getInstance().get(Calendar.DATE);
		return month;
	}
	
	/**
	 * 获取当前年
	 */
	public static int getYear() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		return year;
	}
	
	/**
	 * 获取上个月1号的日期，月份不补零；参数未使用
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getInputDataGetNowTime(int beforeData) {
		int nowmonth = getMoth();
		int nowyear = getYear();
		if (nowmonth == 1) {
			nowyear--;
			nowmonth = 12;
		} else {
			nowmonth--;
		}
		// The month is not zero-padded, so a January call yields "2023121" style strings only for
		// December; for February the result is e.g. "202411", nine or eight digits depending on
		// the month.
		String before = nowyear + "" + nowmonth + "" + "01";
		return before; 
	}
	
	/**
	 * Returns 29 for February whatever the year, and 30 for any value outside 1 to 12; the year is
	 * not read.
	 */
	public static int getDayByYearAndMonth(int year, int month) {
		int getmonth = 30;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			getmonth = 31;
			break;
		case 2:
			getmonth = 29;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			getmonth = 30;
			break;
		default:
			break;
		}
		return getmonth;
	}
}
