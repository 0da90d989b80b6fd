/*
 * Static helpers for date strings and small JSON text tasks. The date helpers take text such as
 * "yyyy-MM-dd HH:mm:ss", keep the part before the first space, and then compare or parse it with
 * the pattern constants. Each call builds its own SimpleDateFormat, so no formatter state is
 * shared between calls. The last two methods strip escape characters from a JSON string and read
 * the resourceId field of a JSON object.
 */
package com.cylalix.app.educloud.work;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class WorkUtil {

	/**
	 * Patterns passed to SimpleDateFormat. format is the day-only pattern used by getTwoDay,
	 * isToday, formatDate callers and setDefPlanFinishTime.
	 */
	public static String format = "yyyy-MM-dd";
	public static String format1 = "yyyy-MM-dd HH:mm:ss";
	public static String format2 = "yyyy-MM";
	public static String format3 = "yyyy-MM-dd HH:mm";

	/**
	 * Selectors for getYearOrMonth, used as indexes into the dash-split day part.
	 */
	public static final int YEAR = 0;
	public static final int MONTH = 1;
	public static final int DAY_OF_MONTH = 2;


	/**
	 * 
	 * @param type
	 *            : YEAR OR MONTH OR DAY_OF_MONTH
	 * @param   timeLong 时间
	 * @return
	 */
	public static String getYearOrMonth(int type, String timeLong) {
		// A type that matches none of the three constants returns the empty string. MONTH and
		// DAY_OF_MONTH keep any leading zero from the input.
		String word = "";
		// The input needs a day part with at least three dash-separated fields, or the array
		// access throws.
		String[] time = timeLong.split(" ");
		String[] monthOrDay = time[0].split("-");
		if (type == YEAR) {
			word = monthOrDay[0];
		} else if (MONTH == type) {
			word = monthOrDay[1];
		} else if (DAY_OF_MONTH == type) {
			word = monthOrDay[2];
		}
		return word;
	}

	/**
	 * sj1-sj2的天数
	 * 
	 * @param sj1
	 * @param sj2
	 * @return
	 */
	public static long getTwoDay(String sj1, String sj2) {
		SimpleDateFormat myFormatter = new SimpleDateFormat(format);
		long day = 0;
		try {
			Date date = myFormatter.parse(sj1);
			Date mydate = myFormatter.parse(sj2);
			// Both strings are parsed without a time of day, and the difference is divided by
			// 86,400,000 ms and truncated toward zero. The result is negative when sj1 is earlier
			// than sj2.
			day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);
		} catch (Exception e) {
			// Any parse failure, including null input, yields 0, the same value equal dates give.
			return 0;
		}
		return day;
	}

	/**
	 * 传入时间是否为今天的时间
	 * @param time
	 * @return
	 */
	public static boolean isToday(String time) {
		boolean isMatch=false;
		if (!TextUtils.isEmpty(time)) {
			// Only the text before the first space is compared, so a bare date and a date with a
			// time both work.
			String[] date = time.split(" ");
			if (date.length > 0) {
				time = date[0];
			}
			// This is a text comparison against today in the default time zone, so the input must
			// use the same zero-padded yyyy-MM-dd shape.
			String currentTime = formatDate(System.currentTimeMillis(), format);
			isMatch = time.equals(currentTime);
		}
		return isMatch;
	}
	
	//是否是前一天的时间
	public static boolean isPreDay(String time){
		boolean isMatch=false;
		if (!TextUtils.isEmpty(time)) {
			String[] date = time.split(" ");
			if (date.length > 0) {
				time = date[0];
			}
			Calendar calendar = Calendar.getInstance();  
			  
	        calendar.setTime(new Date());  
	  
	        // Calendar.add rolls the month and year, so on the first of a month this matches the
	        // last day of the previous month.
	        calendar.add(Calendar.DATE, -1);  
	  
	        Date day = calendar.getTime();  
	  
	        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");  
	  
	        String preDay = formatter.format(day);  
			isMatch = time.equals(preDay);
		}
		return isMatch;
	}

	/**
	 * 当前时间+2天
	 * @return
	 */
	public static String setDefPlanFinishTime() {
		 Calendar calendar = Calendar.getInstance();  
		  
	        calendar.setTime(new Date());  
	  
	        calendar.add(Calendar.DATE, 2);  
	  
	        Date day = calendar.getTime();  
	        SimpleDateFormat formatter = new SimpleDateFormat(format);  
	  
	        String preDay = formatter.format(day);  
	        // The date two days ahead, with a fixed 22:00:00 appended, giving the format1 shape.
	        return preDay + " 22:00:00";
	}

	/**
	 * 按指定格式将时间戳转换为时间字符串
	 * 
	 * @param timeLong
	 *            时间戳
	 * @return Str
	 */
	public static String formatDate(long timeLong, String format) {
		Date date = new Date(timeLong);
		SimpleDateFormat myFormatter = new SimpleDateFormat(format);
		return myFormatter.format(date);
	}
	/**
	 * 转化为汉语月份
	 * @return
	 */
	public static String getMonth(String date) {
		String month=date;
		if(!TextUtils.isEmpty(date)) {
			if(month.length() > 1)
			{
				// Drops one leading zero, so "07" becomes "7"; a single character is left as it
				// is.
				int index = month.indexOf("0");
				if (index == 0) {
					month=(month.substring(1, month.length()));
				}
			}
			
			// Values 1 to 12 become Chinese numerals; other numbers keep their digits but still
			// get the month suffix. Non-numeric text throws NumberFormatException, and empty or
			// null input is returned unchanged without a suffix.
			if(Integer.parseInt(month) == 1) {
				month = "一";
			} else if(Integer.parseInt(month) == 2) {
				month = "二";
			} else if(Integer.parseInt(month) == 3) {
				month = "三";
			} else if(Integer.parseInt(month) == 4) {
				month = "四";
			} else if(Integer.parseInt(month) == 5) {
				month = "五";
			} else if(Integer.parseInt(month) == 6) {
				month = "六";
			} else if(Integer.parseInt(month) == 7) {
				month = "七";
			} else if(Integer.parseInt(month) == 8) {
				month = "八";
			} else if(Integer.parseInt(month) == 9) {
				month = "九";
			} else if(Integer.parseInt(month) == 10) {
				month = "十";
			} else if(Integer.parseInt(month) == 11) {
				month = "十一";
			} else if(Integer.parseInt(month) == 12) {
				month = "十二";
			}
			month = month+"月";
		}
		return month;
	}	
	public static String replaceCharacter(String data)
	{
		// Removes every backslash, then turns a quote before an opening bracket into the bracket
		// alone, and does the same for closing brackets. A JSON array that was embedded as an
		// escaped string thus becomes a real array.
		String threeStep = data.replaceAll("\\\\", "").replaceAll("\"\\[", "\\[").replaceAll("\\]\"", "\\]");
		Log.d("lq", " threeStep = " + threeStep);
		return threeStep;
	}

	public static String getResourceId(String data) {

		String id = "";
		if (TextUtils.isEmpty(data)) {
			id = "";
		} else {
			try {
				// Bad JSON or a missing key is caught below, leaving the empty string as the
				// result.
				id = new JSONObject(data).getString("resourceId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return id;
	}
}
