/*
 * Static helpers for the work screens: date-string parsing, comparison and formatting, a default
 * deadline, Chinese month names, JSON text cleanup, number formatting and rounding,
 * letter-to-digit mapping, and avatar options for Universal Image Loader. There is no instance
 * state. The public, non-final pattern strings are shared, and getTwoDay, isToday and
 * setDefPlanFinishTime read format when called, so reassigning it changes their results. Each date
 * method builds its own SimpleDateFormat in the default locale and time zone.
 */
package net.cylalix.app.eyu.ui.work;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.cylalix.app.eyu.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint is silenced because the SimpleDateFormat objects here are built without an explicit Locale.
 */
@SuppressLint("SimpleDateFormat")
public class WorkUtil
{
    public final static int YEAR = 0;/*=====获得年份的字段==========*/
    public final static int MONTH = 1;/*=======获得月份的字段==========*/
    public final static int DAY_OF_MONTH = 2;/*=======获得日的字段==========*/

    public static String format = "yyyy-MM-dd";
    public static String format1 = "yyyy-MM-dd HH:mm:ss";
    public static String format2 = "yyyy-MM";
    public static String format3 = "yyyy-MM-dd HH:mm";
    public static String format4 = "MM-dd HH:mm";

    /**
     * 功能描述：根据类型获得"2014-12-12 14:10:10"的年、月、日
     * 必要参数说明：getYearOrMonth(int filed, String timeLong)
     */
    public static String getYearOrMonth(int filed, String timeLong) {
        // Drops the time after the first space, then splits on dashes, so "2014-12-12 14:10:10"
        // with MONTH gives "12". A filed value other than 0, 1 or 2 returns "".
        String word = "";
        String[] time = timeLong.split(" ");
        String[] monthOrDay = time[0].split("-");

        if (filed == YEAR) {/*=====获得年份=====*/
            word = monthOrDay[0];
        }
        else if (1 == filed) {/*=======获得月份==========*/
            word = monthOrDay[1];
        }
        else if (2 == filed) {/*=======获得日==========*/
            word = monthOrDay[2];
        }
        return word;
    }

    /**
     * 计算两天相隔天数
     *
     * @param sj1 前一天
     * @param sj2 后一天
     */
    public static long getTwoDay(String sj1, String sj2) {
        // The result is sj1 minus sj2 in whole days, and it is negative when sj1 is the earlier
        // date: "2014-12-12" and "2014-12-10" give 2. Parse ignores any text after the date, and
        // null or unparsable input gives 0.
        SimpleDateFormat myFormatter = new SimpleDateFormat(format);
        long day = 0;
        try {
            Date date = myFormatter.parse(sj1);
            Date mydate = myFormatter.parse(sj2);
            day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);
        }
        catch (Exception e) {
            return 0;
        }
        return day;
    }

    /**
     * 判断时间是否为今天
     *
     * @param time
     * @return
     */
    public static boolean isToday(String time) {
        // Only the text before the first space is compared with today's date. A string made only
        // of spaces splits into an empty array, which is why the whole string is the fallback.
        if (!TextUtils.isEmpty(time)) {
            String[] date = time.split(" ");
            String s = date.length > 0 ? date[0] : time;
            String currentTime = formatDate(System.currentTimeMillis(), WorkUtil.format);
            return s.equals(currentTime);
        }
        return false;
    }
    
    /**
     * 判断时间是否为前一天
     *
     * @param time
     * @return
     */
    public static boolean isPreDay(String time) {
        // Calendar.add rolls across month and year ends, so on 2015-03-01 yesterday is
        // "2015-02-28". This pattern is a literal, so reassigning format does not affect it.
        if (!TextUtils.isEmpty(time)) {
            String[] date = time.split(" ");
            String s = date.length > 0 ? date[0] : time;
            Calendar ca = Calendar.getInstance();
			ca.setTime(new Date());
			ca.add(Calendar.DATE, -1);
			Date preDay = ca.getTime();
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			return s.equals(sf.format(preDay));
        }
        return false;
    }

    /**
     * 设置默认计划完成时间(暂定为后天的22点)
     */
    public static String setDefPlanFinishTime() {
        // Called on 2014-12-30, this returns "2015-01-01 22:00:00"; only the date part follows
        // format.
        Calendar ca = Calendar.getInstance();
        ca.setTime(new Date());
        ca.add(Calendar.DATE, 2);
        Date day = ca.getTime();
        SimpleDateFormat sf = new SimpleDateFormat(WorkUtil.format);
        String time = sf.format(day);
        return time + " 22:00:00";
    }

    /**
     * 格式化数据
     */
    public static String formatDate(long timeLong, String format) {
        Date date = new Date(timeLong);
        SimpleDateFormat myFormatter = new SimpleDateFormat(format);
        return myFormatter.format(date);
    }

    /**
     * 将“08”转换成“八月”；将“10”转换成“十月”
     *
     * @param date
     */
    public static String getMonth(String date) {
        // One leading zero is removed only from text of two or more characters, so "08" becomes
        // "八月" while "0" stays "0". Numbers outside 1 to 12 keep their digits ("13月"), non-numeric
        // text is logged and kept ("ab月"), and null or empty input comes back without the suffix.
        String month = date;
        if (!TextUtils.isEmpty(date)) {
            //去掉最左边的一个“0”
            if (month.length() > 1) {
                int index = month.indexOf("0");
                if (index == 0) {
                    month = month.substring(1, month.length());
                }
            }

            try {
                if (Integer.parseInt(month) == 1) month = "一";
                else if (Integer.parseInt(month) == 2) month = "二";
                else if (Integer.parseInt(month) == 3) month = "三";
                else if (Integer.parseInt(month) == 4) month = "四";
                else if (Integer.parseInt(month) == 5) month = "五";
                else if (Integer.parseInt(month) == 6) month = "六";
                else if (Integer.parseInt(month) == 7) month = "七";
                else if (Integer.parseInt(month) == 8) month = "八";
                else if (Integer.parseInt(month) == 9) month = "九";
                else if (Integer.parseInt(month) == 10) month = "十";
                else if (Integer.parseInt(month) == 11) month = "十一";
                else if (Integer.parseInt(month) == 12) month = "十二";
            }
            catch (Exception e) {
                Log.d("T9", " e = " + e.getMessage());
            }

            month += "月";
        }

        return month;
    }

    /**
     * 将已经解析过的数据再做一次替换，去掉里面有转义字符，或者其他的字符，以供解析
     */
    public static String replaceCharacter(String data) {
        // After every backslash is dropped, arrays stored as quoted strings are unwrapped, so
        // {\"ids\":\"[1,2]\"} becomes {"ids":[1,2]}.
        String threeStep = data.replaceAll("\\\\", "");
        threeStep = threeStep.replaceAll("\"\\[", "\\[");
        threeStep = threeStep.replaceAll("\\]\"", "\\]");
        Log.d("lq", " threeStep = " + threeStep);

        return threeStep;
    }

    /**
     * Null, empty or malformed input yields "", and so does a missing key, because getString
     * throws JSONException for it.
     */
    public static String getResourceId(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                return object.getString("resourceId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * double转百分比
     *
     * @param value
     * @param format
     * @return
     */
    public static String decimalToPercent(double value, String format) {
        // The caller's pattern decides the output; with "0.0%" the value is multiplied by 100, so
        // 0.1234 gives "12.3%".
        DecimalFormat df = new DecimalFormat(format);
        return df.format(value);
    }

    /**
     * 四舍五入保留一位小数
     *
     * @param d
     * @return
     */
    public static double roundNum(double d) {
        // BigDecimal(double) keeps the exact binary value, so 2.25 gives 2.3, but 0.15 is stored
        // slightly below that value and gives 0.1.
        BigDecimal b = new BigDecimal(d);
        return b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 将字母转成数字
     *
     * @param input
     * @return
     */
    public static int letterToNum(String input) {
        // After lower-casing, each letter becomes its zero-based alphabet position (a→0, k→10) and
        // other characters stay, then the joined text is parsed: "b3" gives 13, and "ab" gives
        // "01", which is 1. Null or empty input gives -1, while leftover non-digits or a value
        // past int range make Integer.valueOf throw.
        int result = -1;
        if (!TextUtils.isEmpty(input)) {
            String reg = "[a-zA-Z]";
            StringBuffer strBuf = new StringBuffer();
            String s = input.toLowerCase();
            if (s == null || "".equals(s)) {
                return result;
            }
            char[] ch = s.toCharArray();

            for (char c : ch) {
                if (String.valueOf(c).matches(reg)) {
                    int key = (int) c - 97;
                    strBuf.append(key);
                }
                else {
                    strBuf.append(c);
                }
            }
            result = Integer.valueOf(strBuf.toString());
        }
        return result;
    }

    /**
     * 默认头像参数
     */
    public static DisplayImageOptions defaultOptions() {
        // Each call builds a new options object with these settings: memory and disk caching, the
        // default avatar for empty URIs, failures and loading, RGB_565 without alpha, a reset so
        // recycled views drop old pictures, and whole-number subsampling.
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        options.cacheInMemory(true);
        options.cacheOnDisk(true);

        options.showImageForEmptyUri(R.drawable.ico_user_default);
        options.showImageOnFail(R.drawable.ico_user_default);
        options.showImageOnLoading(R.drawable.ico_user_default);

        options.bitmapConfig(Bitmap.Config.RGB_565);
        options.resetViewBeforeLoading(true);
        options.delayBeforeLoading(0);

        options.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        return options.build();
    }

}
