/*
 * Formats, parses and compares dates. Day strings come in yyyyMMdd, yyyy-MM-dd and year-month
 * forms built from Calendar fields. Timestamps use yyyy-MM-dd HH:mm:ss through getFormatTime and
 * getParseTime, which several checks below build on. The month helpers change the Calendar passed
 * to them. Parse failures are not thrown; depending on the method they fall back to the current
 * time, zero, null or false.
 */
package com.lanrefen.healson.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarUtils {

	public static String getNowTime() {
		return getCalendarDay(new GregorianCalendar());
	}

	public static String getMonthFirstDayTime() {
		Calendar c = new GregorianCalendar();
		c.set(Calendar.DATE, 1);
		return getCalendarDay(c);
	}

	public static String getCalendarDay(Calendar cal) {
		int nYear = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the + 1. Month and day are zero-padded to two
		// digits, so the strings sort in date order.
		int nMonth = cal.get(Calendar.MONTH) + 1;
		int nDay = cal.get(Calendar.DAY_OF_MONTH);

		StringBuilder sb = new StringBuilder();
		sb.append(nYear);

		if (nMonth < 10) {
			sb.append("0");
		}
		sb.append(nMonth);
		if (nDay < 10) {
			sb.append("0");
		}
		sb.append(nDay);
		return sb.toString();
	}

	public static String getCalendarDayFormart(Calendar cal) {
		int nYear = cal.get(Calendar.YEAR);
		int nMonth = cal.get(Calendar.MONTH) + 1;
		int nDay = cal.get(Calendar.DAY_OF_MONTH);

		StringBuilder sb = new StringBuilder();
		sb.append(nYear);
		sb.append("-");

		if (nMonth < 10) {
			sb.append("0");
		}
		sb.append(nMonth);
		sb.append("-");

		if (nDay < 10) {
			sb.append("0");
		}
		sb.append(nDay);

		return sb.toString();
	}


	public static String getCalendarMonth(Calendar cal) {
		int nYear = cal.get(Calendar.YEAR);
		int nMonth = cal.get(Calendar.MONTH) + 1;

		StringBuilder sb = new StringBuilder();
		sb.append(nYear);
		// The format is the year followed by 年, then the padded month followed by 月.
		sb.append("年");

		if (nMonth < 10) {
			sb.append("0");
		}
		sb.append(nMonth);
		sb.append("月");
		return sb.toString();
	}

	public static boolean compareCalendarDay(Calendar calStart, Calendar calEnd) {
		// Only the calendar date fields are compared, so time of day is ignored.
		return calStart.get(Calendar.YEAR) == calEnd.get(Calendar.YEAR)
				&& calStart.get(Calendar.MONTH) == calEnd.get(Calendar.MONTH)
				&& calStart.get(Calendar.DAY_OF_MONTH) == calEnd.get(Calendar.DAY_OF_MONTH);
	}

	public static String getNextMonthFirstDay(Calendar c) {
		// c is mutated, and after the call it holds the first day of the next month.
		c.add(Calendar.MONTH, 1);
		c.set(Calendar.DATE, 1);
		return getCalendarDay(c);
	}

	public static String getPreMonthFirstDay(Calendar c) {
		c.add(Calendar.MONTH, -1);
		c.set(Calendar.DATE, 1);
		return getCalendarDay(c);
	}

	public static String getMonthLastDay(Calendar c) {
		// Moving to day 1 of the next month and stepping back one day lands on the last day
		// whatever the month's length, such as 28 or 29 for February.
		c.add(Calendar.MONTH, 1);
		c.set(Calendar.DATE, 1);
		c.add(Calendar.DATE, -1);
		return getCalendarDay(c);
	}

	public static String getMonthFirstDay(Calendar c) {
		// c is mutated as well.
		c.set(Calendar.DATE, 1);
		return getCalendarDay(c);
	}

	public static int countAge(String strBirth) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date now = new Date(System.currentTimeMillis());// 当前时间
		String today = sdf.format(now);// 获得当前日期
		// Age is the day difference divided by 365 with truncation; for example, 7,300 days gives
		// 20 and 7,299 gives 19.
		return getDiffDay(strBirth, today) / 365;
	}
	public static int countAge(String strBirth,String checkDay) {
		return getDiffDay(strBirth, checkDay) / 365;
	}

	public static int getDiffDay(String strDay, String strNowDay) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// Days are counted in UTC, which has no daylight-saving hour to lose.
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date dt1 = new Date();
		Date dt2 = new Date();
		try {
			// An unparseable date counts as now, as in getDiffDay(String); after a failure on the
			// first date the second is not read either.
			dt1 = df.parse(strDay);
			dt2 = df.parse(strNowDay);
		} catch (Exception e) {
		}
		// When strDay is later than strNowDay, the count is negative.
		long diffMillis = dt2.getTime() - dt1.getTime();
		// Integer division truncates toward zero.
		return (int) (diffMillis / (24 * 60 * 60 * 1000));
	}

	/**
	 * 获取与当前时间相差的天数，最少为1
	 * 
	 * @param strDay 格式为yyyy-MM-dd的日期
	 * @return 相差的天数
	 */
	public static int getDiffDay(String strDay) {

		// Parsing uses the default zone and a date lands at midnight, so today gives a fraction of
		// a day that truncates to 0. Both today and any future date are raised to 1 by Math.max.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date dt1 = null;
		try {
			dt1 = df.parse(strDay);
		} catch (Exception e) {
			dt1 = new Date();
		}

		long diffMillis = new Date().getTime() - dt1.getTime();
		int nDay = (int) (diffMillis / (24 * 60 * 60 * 1000));
		return Math.max(nDay, 1);
	}

	public static String getFormatNowTime() {
		return getFormatTime(new Date());
	}

	public static String getFormatNowTime(String format) {
		return getFormatTime(format, new Date());
	}

	// 按指定格式获取时间
	public static String getFormatTime(String format, Date time) {
		// Each call builds its own SimpleDateFormat, so no formatter is shared between threads.
		SimpleDateFormat formatTime = new SimpleDateFormat(format);
		return formatTime.format(time);
	}

	// 获取时间，格式：yyyy-MM-dd HH:mm:ss
	public static String getFormatTime(Date time) {
		SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatTime.format(time);
	}

	// 获取N天之前时间，
	public static String getFormatBeforeTime(int day) {
		Calendar ca = Calendar.getInstance();
		// day days are subtracted from now, so a negative day moves the time forward.
		ca.add(Calendar.DATE, 0 - day);
		return getFormatTime(ca.getTime());
	}

	public static String getFormatBeforeTime(String time, int day) {
		Calendar ca = Calendar.getInstance();
		// An unparseable time falls back to now before the days are subtracted.
		Date date = getParseTime(time);
		if (date != null) {
			ca.setTime(date);
		}
		ca.add(Calendar.DATE, 0 - day);
		return getFormatTime(ca.getTime());
	}

	public static String getFormatTime(String format, String time) {
		SimpleDateFormat formatTime = new SimpleDateFormat(format);
		Date date = getParseTime(time);
		if (date != null) {
			return formatTime.format(date);
		}
		// An unparseable time formats the current moment instead.
		date = new Date();
		return formatTime.format(date);
	}

	public static Date getParseTime(String time) {
		return getParseTime("yyyy-MM-dd HH:mm:ss", time);
	}

	public static Date getParseTime(String format, String time) {
		SimpleDateFormat formatParse = new SimpleDateFormat(format);
		Date parseTime = null;
		try {
			// Returns null on failure. Callers here that call getTime() on the result rely on
			// their own catch blocks.
			parseTime = formatParse.parse(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parseTime;
	}

	/**
	 * 返回格式为yyyy-MM-dd HH:mm:ss的两个字符串时间相减，得到的时间为毫秒
	 * 
	 * @param beforeTime
	 *            早一点的字符串时间，如：2011-06-03 11:35:52
	 * @param nowTime
	 *            晚一点的字符串时间
	 * @return 毫秒为单位的时间差
	 */
	public static long minusTime(String beforeTime, String nowTime) {

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long nowTimeMillis = 0;
		try {
			Date dateBegin = format.parse(beforeTime);
			Date dateEnd = format.parse(nowTime);

			// 0 is also returned when either string fails to parse, which looks the same as two
			// equal times.
			nowTimeMillis = dateEnd.getTime() - dateBegin.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return nowTimeMillis;
	}

	/**
	 * 判断两个时间是否在同一个月,必须两个时间都不为空
	 * 
	 * @param fromDate
	 * @param toDate
	 * @return
	 */
	public static boolean isSameMonth(Date fromDate, Date toDate) {

		boolean isSameMonth = false;
		if (fromDate != null && toDate != null) {
			// Both dates are reduced to year-month strings in the default time zone before
			// comparing.
			String strFromDate = CalendarUtils.getFormatTime("yyyy-MM", fromDate);
			String strToDate = CalendarUtils.getFormatTime("yyyy-MM", toDate);

			if (strFromDate != null)
				isSameMonth = strFromDate.equals(strToDate);
		}
		return isSameMonth;
	}

	public static boolean isBetween(final String strTimeStart, final String strTimeEnd, final String strCurSysDate) {
		boolean between = false;
		try {
			// A failed parse makes getTime throw, and the catch turns that into false. Both ends
			// of the range are inclusive.
			long timeStart = CalendarUtils.getParseTime(strTimeStart).getTime();
			long timeEnd = CalendarUtils.getParseTime(strTimeEnd).getTime();
			long timeCur = CalendarUtils.getParseTime(strCurSysDate).getTime();
			if (timeCur >= timeStart && timeCur <= timeEnd) {
				between = true;
			} else {
				between = false;
			}
		} catch (Exception ex) {
		}

		return between;
	}

	public static boolean isHourBetween(final String time, final int from, final int to) {
		boolean between = false;
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(CalendarUtils.getParseTime(time));
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);
			int second = cal.get(Calendar.SECOND);
			// The hour range is [from, to) plus exactly to:00:00. With from 9 and to 17, it
			// accepts 16:59:59 and 17:00:00 but not 17:00:01.
			if ((hour >= from && hour < to) || (hour == to && min == 0 && second == 0)) {
				between = true;
			}
		} catch (Exception e) {
			between = false;
		}
		return between;
	}

	/**
	 * 判断是否过期：距今超过overdueTime毫秒或晚于当前时间
	 * 
	 * @return
	 */
	public static boolean isOverdue(final String fromTime, final long overdueTime) {
		boolean isOverdue = false;
		try {
			long dateFromTime = CalendarUtils.getParseTime(fromTime).getTime();
			long curFromTime = new Date().getTime();
			// A time in the future also counts as overdue. An unparseable fromTime gives false
			// through the catch.
			if (curFromTime - dateFromTime > overdueTime || curFromTime - dateFromTime < 0) {
				isOverdue = true;
			}
		} catch (Exception ex) {
		}
		return isOverdue;
	}
}
