package com.bravinix.app.backGroundService.androidpn.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers for the IM tables and lists. The tables store times as "yyyy-MM-dd HH:mm:ss".
 */
public class TimeUtil {

	/**
	 * Formats a date with the given pattern, e.g. "yyyy-MM-dd HH:mm:ss". A null date gives "".
	 */
	public static String getStringFromTime(Date time, String pattern) {
		if (time == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(time);
	}

	/**
	 * Parses text written with the given pattern. Text that does not parse gives null.
	 */
	public static Date getTimeFromString(String time, String pattern) {
		if (time == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The current time formatted with the given pattern.
	 */
	public static String getCurrentTime(String pattern) {
		return getStringFromTime(new Date(), pattern);
	}

	/**
	 * Short text for a message time, as chat lists show it: "刚刚" within a minute, "n分钟前" within
	 * an hour, "HH:mm" today, "昨天 HH:mm", "MM-dd HH:mm" this year, else "yyyy-MM-dd". A null date
	 * gives "".
	 */
	public static String getDescriptionTime(Date time) {
		if (time == null) {
			return "";
		}
		long now = System.currentTimeMillis();
		long diff = now - time.getTime();
		if (diff >= 0 && diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff >= 0 && diff < 60 * 60 * 1000L) {
			return (diff / (60 * 1000L)) + "分钟前";
		}
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		Calendar then = Calendar.getInstance();
		then.setTime(time);
		if (sameDay(today, then)) {
			return getStringFromTime(time, "HH:mm");
		}
		Calendar yesterday = (Calendar) today.clone();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (sameDay(yesterday, then)) {
			return "昨天 " + getStringFromTime(time, "HH:mm");
		}
		if (today.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			return getStringFromTime(time, "MM-dd HH:mm");
		}
		return getStringFromTime(time, "yyyy-MM-dd");
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
