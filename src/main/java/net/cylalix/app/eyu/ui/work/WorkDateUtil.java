/*
 * Static helpers that format timestamps and parse date strings with SimpleDateFormat, using a new
 * formatter on each call and the device's default time zone. Pattern strings format through
 * format5 are offered to callers. isCurrentYear builds on formatDate and getYearOrMonth, and
 * isToday builds on formatDate.
 */
package net.cylalix.app.eyu.ui.work;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class WorkDateUtil {
	public static final int YEAR = 0;// 年
	public static final int MONTH = 1;// 月
	public static final int DAY_OF_MONTH = 2;// 日

	/**
	 * 从形如 2016-04-12 14:15 的时间串中取出年、月或日
	 * @param type YEAR、MONTH 或 DAY_OF_MONTH
	 * @param timeLong 时间字符串
	 */
	public static String getYearOrMonth(int type, String timeLong) {
		String word = "";
		// For "2016-04-12 14:15" the date part "2016-04-12" splits into "2016", "04" and "12";
		// MONTH returns "04" with its zero. An unknown type returns an empty string, and a string
		// without enough "-" parts throws.
		String[] time = timeLong.split(" ");
		String Str = time[0];
		String[] strArray = Str.split("-");
		if (type == YEAR) {
			word = strArray[0];// 获取年份
		} else if (MONTH == type) {
			word = strArray[1];// 获取月份
		} else if (DAY_OF_MONTH == type) {
			word = strArray[2];// 获取月份中的某一天
		}
		return word;
	}

	/**
	 * 计算两个日期（格式为 yyyy-MM-dd）相差的天数，解析失败时返回 0
	 *@param sj1
	 *@param sj2
	 *@return sj1 减去 sj2 的天数
	 */
	public static long getTwoDay(String sj1, String sj2) {
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		long day = 0;
		try {
			Date date = myFormatter.parse(sj1);
			Date mydate = myFormatter.parse(sj2);
			// Integer division truncates toward zero: "2016-04-12" against "2016-04-10" gives 2,
			// and the reverse gives -2.
			day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);
		} catch (Exception e) {
			return 0;
		}
		return day;
	}

	
	public static String format = "yyyy-MM-dd";
	
	public static String format1 = "yyyy-MM-dd HH:mm:ss";
	
	public static String format2 = "yyyy-MM";
	
	public static String format4 = "MM-dd HH:mm";
	
	public static String format5 = "yyyy-MM-dd HH:mm";
	
	/**
	 * 判斷指定日期是不是今天
	 * @param time
	 * @return
	 */
	public static boolean isToday (String time) {
		boolean flag = false;
		if(TextUtils.isEmpty(time)) {
			return flag;
		}
		String currentTime = formatDate(System.currentTimeMillis(), format);
		// Only the text before the first space is compared, so "2016-04-12 14:15" counts as today
		// whenever today is 2016-04-12.
		if(time.split(" ")[0].equals(currentTime)) {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 判断指定时间是不是今年
	 * @param timeLong 以秒为单位的时间戳
	 * @return
	 */
	public static boolean isCurrentYear(long timeLong) {
		Calendar c=Calendar.getInstance();
		// The input is in seconds, so it is scaled to milliseconds before formatting and its year
		// is compared as text.
		String currentTime = formatDate(timeLong * 1000, format);
		if(!TextUtils.isEmpty(currentTime)) {
			String str = getYearOrMonth(YEAR,currentTime);
			if(str.equals(String.valueOf(c.get(Calendar.YEAR)))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 根据格式把时间戳（毫秒）转化成日期
	 * @param timeLong
	 * @param format
	 * @return
	 */
	public static String formatDate (long timeLong , String format) {
		Date date = new Date(timeLong);
		SimpleDateFormat myFormatter = new SimpleDateFormat(format);
		return myFormatter.format(date);
		
	}
	
	/**
	 * Drops one leading zero and appends 月: "04" becomes "4月", "10" becomes "10月", and a lone "0"
	 * stays "0月"; null or empty input is returned unchanged.
	 */
	public static String getMonth(String date) {
		if(!TextUtils.isEmpty(date)) {
			int length = date.length();
			if(length > 1) {
				int index = date.indexOf("0");
				if(index == 0) {
					date = date.substring(1, length);
				}
			}
			date = date+"月";
			
		}
		return date;
	}
	
	/**
	 * A parse failure is logged and returns 0, the same value as the epoch itself.
	 */
	public static long formatDateToLong(String date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		long millionSeconds = 0;
		try {
			millionSeconds = sdf.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millionSeconds;
	}
}
