/*
 * Static helpers for string and phone-number checks, external storage queries, and date handling.
 * The date helpers give weekday names, format dates in a fixed GMT+08:00 zone and compute midnight
 * timestamps. Each method builds its own Pattern, Calendar or SimpleDateFormat on every call, so
 * calls share no state.
 */
package com.privaria.cmdpatient.utils;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SimpleDateFormat")
public class CommonUtils {
    /**
     * 字符串为null或者为空串时返回true
     */
    public static boolean isStringEmpty(String str) {
        // Null and the empty string both return true, while a string of only spaces returns false.
        if ("".equals(str) || str == null) {
            return true;
        } else
            return false;
    }

    /**
     * 正则表达式匹配手机号
     */
    public static boolean isPhoneNum(String phoneNum) {
        // Accepts exactly 11 digits that start with 13, 15 or 18; for example 13812345678 matches,
        // but 17012345678 and any 12-digit string do not. CASE_INSENSITIVE has no effect on
        // digits.
        Pattern p = Pattern
                .compile(
                        "^((13[0-9])|(15[0-9])|(18[0-9]))\\d{8}$",
                        Pattern.CASE_INSENSITIVE);
        // A null argument makes matcher throw NullPointerException.
        Matcher m = p.matcher(phoneNum);
        return m.matches();
    }

    /**
     * 获取当前系统毫秒数
     */
    public static long getSysMillistime() {
        long millisTime = 0;
        millisTime = System.currentTimeMillis();
        return millisTime;
    }

    /**
     * 检查SDCard是否存在
     */
    public static boolean isSDcardIn() {
        String state = Environment.getExternalStorageState();
        // Only the fully mounted state counts, so read-only or shared media return false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }

    /**
     * 获取SDCard的根路径
     */
    public static String sdCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 根据long获取星期
     */
    public static String getWeekDay(long time) {
        String days = "";
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) in the device's default time zone, not
        // the fixed zone that ConvertDateToString uses.
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        switch (dayOfWeek) {
            case 7:
                days = "星期六";
                break;
            case 6:
                days = "星期五";
                break;
            case 5:
                days = "星期四";
                break;
            case 4:
                days = "星期三";
                break;
            case 3:
                days = "星期二";
                break;
            case 2:
                days = "星期一";
                break;
            case 1:
                days = "星期日";
                break;
        }
        // The result stays empty only if DAY_OF_WEEK falls outside 1 to 7.
        return days;
    }

    public static String getTimeFromLong(long time) {
        return ConvertDateToString(new Date(time), "yyyy-MM-dd");
    }

    public static String getFromLong(long time, String format) {
        return ConvertDateToString(new Date(time), format);
    }

    /**
     * 将日期对象转换成用于显示的字符串
     *
     * @param date 日期对象
     * @return String 显示日期的字符串
     */
    public static String ConvertDateToString(Date date, String dateformat) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(dateformat);
        // The zone is fixed whatever the device setting; for example, time 0 with pattern
        // yyyy-MM-dd HH:mm gives 1970-01-01 08:00.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return dateFormat.format(date);
    }

    public static long getZeroTime() {
        // Formats today's date in the default zone, appends midnight and parses the string back,
        // which yields the millisecond instant of local midnight.
        SimpleDateFormat dateOfDay = new SimpleDateFormat("yyyy-MM-dd");
        String str = dateOfDay.format(new Date(CommonUtils.getSysMillistime()));
        str = str + " 00:00:00";
        long zeroTime = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = format.parse(str);
            zeroTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Stays 0 if parsing fails.
        return zeroTime;
    }

    /**
     * Same steps as getZeroTime() but for the day that contains time; for example, 15:30 on a date
     * maps back to 00:00:00 of that date.
     */
    public static long getZeroTime(long time) {
        SimpleDateFormat dateOfDay = new SimpleDateFormat("yyyy-MM-dd");
        String str = dateOfDay.format(new Date(time));
        str = str + " 00:00:00";
        long zeroTime = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = format.parse(str);
            zeroTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return zeroTime;
    }


}
