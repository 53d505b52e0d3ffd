/*
 * Turns a Date into a relative Chinese label such as seconds, minutes, hours or days ago. From 30
 * days on it falls back to a yyyy-MM-dd date, and getDate gives the current time as HH:mm.
 */
package com.bravinix.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtils {

	public static final long ONE_SECOND = 1000;
	public static final long ONE_MINUTE = ONE_SECOND * 60;
	public static final long ONE_HOUR = ONE_MINUTE * 60;
	public static final long ONE_DAY = ONE_HOUR * 24;
	/**
	 * A month is taken as 30 days and a year as 12 such months, so 360 days.
	 */
	public static final long ONE_MONTH = ONE_DAY * 30;
	public static final long ONE_YEAR = ONE_MONTH * 12;

	public static String getFormattedDate(Date date) {
		if (null == date){
			return "";
		}

		long now = new Date().getTime();
		long dateSpan = now - date.getTime();
		// A date in the future is reported as just now; units truncate, so a span of 90000 ms
		// gives 90000 / 60000 = 1 minute ago.
		if (dateSpan < 0)
			return "刚刚";
		else if (dateSpan < ONE_MINUTE)
			return (dateSpan / ONE_SECOND) + "秒前";
		else if (dateSpan < ONE_HOUR)
			return (dateSpan / ONE_MINUTE) + "分钟前";
		else if (dateSpan < ONE_DAY)
			return (dateSpan / ONE_HOUR) + "小时前";
		else if (dateSpan < ONE_MONTH) {
			return (dateSpan / ONE_DAY) + "天前";
		} else if (dateSpan < ONE_YEAR) {
			String format = new SimpleDateFormat("yyyy-MM-dd").format(date);
			return format;
		} else {
			String format = new SimpleDateFormat("yyyy-MM-dd").format(date);
			return format;
		}
	}

	public static String getDate() {
		String date;
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		date = format.format(new Date(System.currentTimeMillis()));
		return date;
	}
}
