/*
 * Static helpers for comma-separated lists, phone-number checks, file-size text and null-tolerant
 * Long output. The list helpers remove duplicates through a HashSet, so their output order follows
 * the set's iteration order rather than the input order. stringToString merges two strings into
 * one set and passes it to arrayToString(List), while stringToArray does the reverse split.
 */
package net.cylalix.app.eyu.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringFunction {
    /**
     * Matches exactly eleven digits with a leading 1: "13800000000" passes, while a leading 2 or
     * only ten digits fails.
     */
    private static final Pattern PHONE_NO = Pattern.compile("^[1]\\d{10}$");

    /**
     * @Description: 数组转字符串（去重，逗号分隔）
     */
    public static synchronized String arrayToString(List<String> list) {
        if (list == null) {
            return "";
        }
        StringBuffer sbf = new StringBuffer();
        // Duplicates go away but so does the order: ["b","a","b"] gives "a,b" or "b,a", depending
        // on the set.
        HashSet<String> hs = new HashSet<String>(list);
        list = new ArrayList<String>(hs);
        for (int i = 0; i < list.size(); i++) {
            sbf.append(list.get(i));
            // Commas go only between elements, never after the last one.
            if (i + 1 < list.size()) {
                sbf.append(",");
            }
        }

        return sbf.toString();
    }

    /**
     * Unlike the List version, this one keeps both the order and the duplicates, and StringBuffer
     * writes a null element as "null".
     */
    public static synchronized String arrayToString(String[] strings) {
        if (strings == null) {
            return "";
        }
        StringBuffer sbf = new StringBuffer();
        for (int i = 0; i < strings.length; i++) {
            sbf.append(strings[i]);
            if (i + 1 < strings.length) {
                sbf.append(",");
            }
        }

        return sbf.toString();
    }

    /**
     * @Description: 合并两个逗号分隔的字符串（去重）
     */
    public static synchronized String stringToString(String a, String b) {
        HashSet<String> hs = new HashSet<String>();
        if (!TextUtils.isEmpty(a)) {
            // String.split drops trailing empty pieces, so "a,b," gives ["a","b"], but ",a" keeps
            // a leading "" element.
            String[] aStrings = a.split(",");
            for (int i = 0; i < aStrings.length; i++) {
                hs.add(aStrings[i]);
            }
        }

        if (!TextUtils.isEmpty(b)) {
            String[] bStrings = b.split(",");
            for (int i = 0; i < bStrings.length; i++) {
                hs.add(bStrings[i]);
            }
        }

        return (arrayToString(new ArrayList<String>(hs)));
    }


    /**
     * @Description: 字符串转数组（去重）
     */
    public static synchronized List<String> stringToArray(String str) {
        // Null or "" gives a new empty list rather than null.
        if (TextUtils.isEmpty(str)) {
            return new ArrayList<String>();
        }

        HashSet<String> hs = new HashSet<String>();
        String[] strings = str.split(",");
        for (int i = 0; i < strings.length; i++) {
            hs.add(strings[i]);
        }

        return new ArrayList<String>(hs);
    }


    /**
     * 手机号验证
     *
     * @param target
     * @return 验证通过返回true
     */
    public static boolean isPhoneValid(String target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            Matcher matcher = PHONE_NO.matcher(target);
            return matcher.matches();
        }
    }

    /**
     * 计算合适的文件大小，手动根据文件的大小来使用适当的单位来表示
     */
    public static String formatFileSize(long fileS)
    {

        // "#.00" always prints two decimals but no leading zero, so 0 gives ".00B" and 512 gives
        // "512.00B".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS < 1024)
        {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576)
        {
            // The limits are 1024, 1024² and 1024³; for example, 1536 becomes 1536/1024 = 1.5,
            // which prints as "1.50KB".
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824)
        {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else
        {
            // This branch uses the suffix "G" rather than "GB".
            fileSizeString = df.format((double) fileS / 1073741824) + "G";
        }
        return fileSizeString;
    }


    /**
     * 长整型转字符串
     */
    public static String long2String(Long param){
        // Null becomes "" rather than "null".
        if(param==null){
            return "";
        }else{
            return param.toString();
        }
    }

}
