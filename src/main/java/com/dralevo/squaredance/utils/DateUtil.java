/*
 * Formats and parses timestamps for display. getDanceCircleShowTime picks a relative Chinese label
 * from the gap between a time and now, and uses getMonthDay or getYearMonthDay for older or
 * far-future times. The display formatters are static fields shared by all callers, and two of
 * them are created on first use. parseIsoUtc instead builds a fresh UTC formatter for each pattern
 * it tries.
 */
package com.dralevo.squaredance.utils;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

    /**
     * 舞圈显示的时间
     */
    public static String getDanceCircleShowTime(long time) {
        String showTime = "";

        Calendar targetTime = Calendar.getInstance();
        targetTime.setTimeInMillis(time);

        long now = System.currentTimeMillis();

        // Future times get '刚刚' under a minute ahead, '今天' under a day ahead, and a month-day date
        // beyond that.
        if (now < time) {
            long subTime = time - now;

            if (subTime < DateUtils.MINUTE_IN_MILLIS) {
                showTime = "刚刚";
            } else if (subTime < DateUtils.DAY_IN_MILLIS) {
                showTime = "今天";
            } else {
                showTime = getMonthDay(time);
            }
        } else {
            long subTime = now - time;

            if (subTime < DateUtils.MINUTE_IN_MILLIS) {
                showTime = "刚刚";
            } else if (subTime < DateUtils.HOUR_IN_MILLIS) {
                // Integer division truncates: 150 seconds ago gives 2分钟前, 90 minutes gives 1小时前,
                // and 47 hours gives 1天前.
                showTime = subTime / DateUtils.MINUTE_IN_MILLIS + "分钟前";
            } else if (subTime < DateUtils.DAY_IN_MILLIS) {
                showTime = subTime / DateUtils.HOUR_IN_MILLIS + "小时前";
            } else if (subTime < DateUtils.WEEK_IN_MILLIS) {
                showTime = subTime / DateUtils.DAY_IN_MILLIS + "天前";
            } else {
                // Beyond a week, comparing the calendar years decides whether the year is shown,
                // for example a date from last December is shown with its year.
                Calendar nowCalendar = Calendar.getInstance();
                nowCalendar.setTimeInMillis(now);
                int nowYear = nowCalendar.get(Calendar.YEAR);
                int targetYear = targetTime.get(Calendar.YEAR);

                if (targetYear == nowYear) {
                    showTime = getMonthDay(time);
                } else {
                    showTime = getYearMonthDay(time);
                }

            }

        }
        return showTime;
    }


    /**
     * Uses the default time zone and locale; getDate and parseDate share this single instance.
     */
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat monthDayFormat;
    public static SimpleDateFormat ymdFormat;

    /**
     * 日期; 年月日时分秒
     */
    public static String getDate(long time) {
        Date date = new Date(time);
        return dateTimeFormat.format(date);
    }
    
    /**
     * 月日
     */
    public static String getMonthDay(long time)
    {
        Date date = new Date(time);
        // Created on first call and then reused for every later call.
        if (monthDayFormat == null) {
            monthDayFormat = new SimpleDateFormat("MM月dd日");
        }
        return  monthDayFormat.format(date);
    }
    
    /**
     * 年月日
     */
    public static String getYearMonthDay(long time) 
    {
        Date date = new Date(time);
        if (ymdFormat == null) {
            ymdFormat = new SimpleDateFormat("yyyy年MM月dd日");
        }
        return ymdFormat.format(date);
    }

    /**
     * 时间字符串转成date
     */
    public static Date parseDate(String time) {
        Date target = null;
        try {
            // A null or malformed string throws inside parse, which is caught, so null is
            // returned.
            target = dateTimeFormat.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return target;
    }

    /**
     * XMPP 延迟消息时间戳（UTC）转成 date，支持 2016-05-12T08:30:00.000Z、2016-05-12T08:30:00Z
     * 和旧格式 20160512T08:30:00；都解析不了或为 null 时返回 null
     */
    public static Date parseIsoUtc(String stamp) {
        if (stamp == null) {
            return null;
        }
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyyMMdd'T'HH:mm:ss"};
        for (String pattern : patterns) {
            try {
                // The first pattern that parses wins. Setting UTC on a fresh instance leaves the
                // shared formatters' default zone untouched.
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return format.parse(stamp);
            } catch (Exception e) {
                // 换下一种格式
            }
        }
        return null;
    }
}
