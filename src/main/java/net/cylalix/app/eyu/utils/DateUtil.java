package net.cylalix.app.eyu.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.text.TextUtils;

public class DateUtil {

	private static final String FULL_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;

	public static String getCurDateStr() {
		return getDateString(System.currentTimeMillis());
	}

	public static String getCurDateString() {
		return format(new Date(), FULL_FORMAT);
	}

	/** Current time as a file name stem, e.g. 20161012153045. */
	public static String getCurDateString2() {
		return format(new Date(), "yyyyMMddHHmmss");
	}

	public static String getDateString(long time) {
		return format(new Date(time), "yyyy-MM-dd HH:mm");
	}

	public static long stringToLong(String strTime, String formatType) {
		if (TextUtils.isEmpty(strTime)) {
			return 0;
		}
		try {
			return new SimpleDateFormat(formatType, Locale.getDefault()).parse(strTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static String getDateStr(Context context, long time) {
		return getDateStr(time);
	}

	/**
	 * Time as shown in lists: "刚刚", "5分钟前", "3小时前" within today, "昨天 08:30", "10-12 08:30"
	 * within the year, "2015-10-12 08:30" before.
	 */
	public static String getDateStr(long time) {
		long now = System.currentTimeMillis();
		long diff = now - time;
		int days = daysBetween(time, now);
		if (days == 0 && diff >= 0) {
			if (diff < MINUTE) {
				return "刚刚";
			}
			if (diff < HOUR) {
				return diff / MINUTE + "分钟前";
			}
			return diff / HOUR + "小时前";
		}
		if (days == 1) {
			return "昨天 " + format(new Date(time), "HH:mm");
		}
		if (isSameYear(time, now)) {
			return format(new Date(time), "MM-dd HH:mm");
		}
		return format(new Date(time), "yyyy-MM-dd HH:mm");
	}

	/**
	 * Day of an archives entry: "今天", "昨天", "10月12日" within the year, "2015年10月12日" before.
	 */
	public static String getArchivesDateStr(Context context, long time) {
		long now = System.currentTimeMillis();
		int days = daysBetween(time, now);
		if (days == 0) {
			return "今天";
		}
		if (days == 1) {
			return "昨天";
		}
		if (isSameYear(time, now)) {
			return format(new Date(time), "M月d日");
		}
		return format(new Date(time), "yyyy年M月d日");
	}

	/**
	 * A server time "yyyy-MM-dd HH:mm:ss" as shown in lists (see getDateStr); text that is no such
	 * time is shown as it is.
	 */
	public static String parserWorkDate(String date) {
		if (TextUtils.isEmpty(date)) {
			return "";
		}
		long time = stringToLong(date, FULL_FORMAT);
		if (time == 0) {
			return date;
		}
		return getDateStr(time);
	}

	public static boolean isSameWeekWithToday(Date date) {
		if (date == null) {
			return false;
		}
		Calendar today = Calendar.getInstance();
		Calendar other = Calendar.getInstance();
		today.setFirstDayOfWeek(Calendar.MONDAY);
		other.setFirstDayOfWeek(Calendar.MONDAY);
		other.setTime(date);
		return today.getWeekYear() == other.getWeekYear()
				&& today.get(Calendar.WEEK_OF_YEAR) == other.get(Calendar.WEEK_OF_YEAR);
	}

	private static int daysBetween(long time, long now) {
		Calendar then = startOfDay(time);
		Calendar today = startOfDay(now);
		return (int) Math.round((today.getTimeInMillis() - then.getTimeInMillis())
				/ (24.0 * HOUR));
	}

	private static Calendar startOfDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static boolean isSameYear(long time, long now) {
		Calendar a = Calendar.getInstance();
		Calendar b = Calendar.getInstance();
		a.setTimeInMillis(time);
		b.setTimeInMillis(now);
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR);
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}
}
