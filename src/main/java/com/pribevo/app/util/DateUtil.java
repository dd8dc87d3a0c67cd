/*
 * Formats the current time, shortens stored full times to dates, and turns epoch milliseconds into
 * relative Chinese labels, all using the two fixed patterns below.
 */
package com.pribevo.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtil {
	private static final String FULL = "yyyy-MM-dd HH:mm:ss";
	private static final String SIMPLE = "yyyy-MM-dd";

	private DateUtil(){}

	/**
	 * 当前时间, e.g. 2014-05-20 08:30:00
	 */
	public static String getCurrentTimeFull() {
		// A new SimpleDateFormat is built per call because instances aren't thread-safe, so none
		// is kept in a static field.
		return new SimpleDateFormat(FULL, Locale.CHINA).format(new Date());
	}

	/**
	 * 当前日期, e.g. 2014-05-20
	 */
	public static String getCurrentTimeSimple() {
		return new SimpleDateFormat(SIMPLE, Locale.CHINA).format(new Date());
	}

	/**
	 * Turns a full time ("2014-05-20 08:30:00") into its date ("2014-05-20"); text that is not a
	 * full time comes back unchanged.
	 */
	public static String stringToString(String time) {
		try {
			Date date = new SimpleDateFormat(FULL, Locale.CHINA).parse(time);
			return new SimpleDateFormat(SIMPLE, Locale.CHINA).format(date);
		} catch (ParseException e) {
			return time;
		}
	}

	/**
	 * 友好时间: 刚刚, N分钟前, N小时前, else the date, from epoch milliseconds as text. A
	 * value that is no time (not a number, or 0 and below as JsonUtil's -1) gives "".
	 */
	public static String friendTime(String millis) {
		long time;
		try {
			// A null millis throws inside trim and is caught here as well.
			time = Long.parseLong(millis.trim());
		} catch (Exception e) {
			return "";
		}
		if (time <= 0) {
			return "";
		}
		// Counts whole minutes elapsed. For example, a time 90 minutes ago gives 90, then 90 / 60
		// = 1 and "1小时前". A time in the future gives a negative count and therefore 刚刚.
		long minutes = (System.currentTimeMillis() - time) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		return new SimpleDateFormat(SIMPLE, Locale.CHINA).format(new Date(time));
	}
}
