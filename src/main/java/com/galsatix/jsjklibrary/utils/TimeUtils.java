/*
 * Time helpers. They parse a string into a Date by pattern, subtract dates in whole seconds,
 * convert server-format strings to epoch milliseconds (0 on parse failure), and turn a minute
 * count into a day/hour/minute label.
 */
package com.galsatix.jsjklibrary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具类
 */
public class TimeUtils {

    /**
     * 服务端时间格式，如 2019-05-20 08:30:00
     */
    public static final String DEFAULT_DATE_NODOT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 按格式把字符串转成Date
     */
    public static Date stringFormatToDate(String time, String format) throws ParseException {
        // A new SimpleDateFormat is built on every call, so no instance is shared between threads.
        // Parsing uses the default time zone and locale.
        return new SimpleDateFormat(format).parse(time);
    }

    /**
     * 两个时间相减(date1 - date2)，单位秒
     */
    public static int subtractDateForSecond(Date date1, Date date2) {
        // Integer division truncates toward zero, so 1999 ms gives 1 and -1999 ms gives -1. The
        // int cast wraps for gaps beyond about 24,855 days.
        return (int) ((date1.getTime() - date2.getTime()) / 1000);
    }

    /**
     * DEFAULT_DATE_NODOT_FORMAT格式的时间转成毫秒数，解析失败返回0
     */
    public static long incomeTime(String time) {
        try {
            return stringFormatToDate(time, DEFAULT_DATE_NODOT_FORMAT).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 分钟数转成 x天x小时x分钟，例如 "90" -> "1小时30分钟"
     */
    public static String changeMinuts2SpecFormat(String minutes) {
        // Input that is not numeric throws NumberFormatException.
        long total = Long.parseLong(minutes);
        long day = total / (24 * 60);
        // Hours left within the current day. For 1500 minutes: day 1, hour 60/60 = 1, minute 0,
        // giving 1天1小时0分钟.
        long hour = total % (24 * 60) / 60;
        long minute = total % 60;
        StringBuilder sb = new StringBuilder();
        if (day > 0) {
            sb.append(day).append("天");
        }
        // Hours are printed whenever days are, even when zero. For example, 1441 gives 1天0小时1分钟.
        if (day > 0 || hour > 0) {
            sb.append(hour).append("小时");
        }
        // Minutes are always printed, so 0 gives 0分钟 and 45 gives 45分钟.
        sb.append(minute).append("分钟");
        return sb.toString();
    }
}
