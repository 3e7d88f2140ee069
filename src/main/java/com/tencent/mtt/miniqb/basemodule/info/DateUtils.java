/*
 * Date and time helpers. They format millisecond timestamps with a pattern and build calendars
 * from milliseconds. They also sort a time into today, one day ago, two days ago or older by
 * counting 24-hour blocks back from getEndOfTodayMillis. getHostFromUrl is a plain string helper
 * kept alongside them. formatTimestamp reuses the static timestamp and timeFormat across calls,
 * while the other formatters build a fresh SimpleDateFormat on every call.
 */
package com.tencent.mtt.miniqb.basemodule.info;

import android.annotation.SuppressLint;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * DateUtils.java
 * 日期事件类
 *
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {
    // 以下变量均假设时间格式化将在单线程进行
    static private Timestamp timestamp;
    /**
     * Created on the first formatTimestamp call and re-patterned with applyPattern on every later
     * call, so its pattern is whatever the most recent caller passed.
     */
    static private SimpleDateFormat timeFormat;

    /**
     * 获取今天结束时（23:59:59.999）的时间戳
     */
    public static long getEndOfTodayMillis() {
        // Starts from the current moment in the default time zone and overwrites only the
        // time-of-day fields, so the date stays today; getDaysAgoCategory measures every distance
        // from this value.
        Calendar ret = Calendar.getInstance();//获取日历对象;
        ret.setTimeInMillis(System.currentTimeMillis());
        ret.set(Calendar.HOUR_OF_DAY, 23);
        ret.set(Calendar.MINUTE, 59);
        ret.set(Calendar.SECOND, 59);
        ret.set(Calendar.MILLISECOND, 999);

        return ret.getTimeInMillis();
    }

    /**
     * A time of 0 means now. Any exception, such as one from an invalid or null pattern, is
     * swallowed and the empty string is returned.
     */
    public static String formatTime(long time, String pattern) {
        String ret = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
            if (time == 0) {
                ret = dateFormat.format(new Date(System.currentTimeMillis()));
            } else {
                ret = dateFormat.format(new Date(time));
            }
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Returns null for null or empty input. Otherwise it returns the text between the scheme
     * separator and the earliest of '/', '?' or ':', or up to the end of the string when none of
     * them occurs.
     */
    public static String getHostFromUrl(String url) {
        String host = null;
        // 跳过协议头（如 http://），截取到第一个 '/'、'?' 或 ':' 为止
        if (url != null && url.length() > 0) {
            int int_www = 0;
            int int_2 = -1;
            int int_3 = -1;
            int int_4 = -1;
            int int_i = -1;

            int_www = url.indexOf("//");
            // Without '//' the host starts at index 0, or at 1 when the string begins with '.', so
            // '.a.b/x' yields 'a.b'.
            if (int_www < 0) {
                // 可能没有协议开头
                if (url.charAt(0) == '.') {
                    int_www = 1;
                } else {
                    int_www = 0;
                }
            } else {
                int_www += 2;
            }

            int_2 = url.indexOf('/', int_www);
            if (int_2 < 0) {
                int_2 = url.length();
            }

            int_3 = url.indexOf('?', int_www);
            if (int_3 < 0) {
                int_3 = url.length();
            }

            if (int_3 < int_2) {
                int_2 = int_3;
            }

            int_4 = url.indexOf(':', int_www);
            if (int_4 < 0) {
                int_4 = url.length();
            }

            if (int_4 < int_2) {
                int_i = int_4;
            } else {
                int_i = int_2;
            }

            host = url.substring(int_www, int_i);
        }
        return host;
    }

    /**
     * 获取时间中文字符串， 格式为 5月13日
     * @param calendar 时间calendar
     */
    public static String formatChineseMonthDay(Calendar calendar) {
        long milliseconds = calendar.getTimeInMillis();
        // Single-letter M and d drop zero padding, so the third of May renders as 5月3日.
        SimpleDateFormat sdf = new SimpleDateFormat("M月d日", Locale.CHINESE);
        return sdf.format(new Date(milliseconds));
    }

    public static Calendar getCalendar(long milliseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        return calendar;
    }

    /**
     * 获取时间戳对应的几天之前类型，供外部根据类型做业务处理。
     *            1-今天之内，2-1天之前，3-2天之前，4-日期
     * @param calendar 时间calendar
     */
    public static int getDaysAgoCategory(Calendar calendar) {
        long milliseconds = calendar.getTimeInMillis();

        int TAG_TODAY = 1;//今天之内
        int TAG_ONE_DAY_AGO = 2;//1天之前
        int TAG_TWO_DAY_AGO = 3;//2天之前
        int TAG_EXPLICIT = 4;//日期

        long TODAY_MIDNIGHT_LONG_VALUE = 86400000;//  24h*60m*60s*1000 毫秒
        long endOfTodayMillis = getEndOfTodayMillis();//今天结束时的时间戳，单位毫秒
        // The distance is taken from the end of today, not from now. A time yesterday at 10:00
        // gives 14h plus 24h, about 38h, which falls in the second block and returns 2. Times
        // after the end of today give a negative difference and fall through to 4, as does
        // anything 72h or more back.
        long diffValue = endOfTodayMillis - milliseconds;

        if (0 <= diffValue && diffValue < TODAY_MIDNIGHT_LONG_VALUE) { // 相对于本地时间而言
            return TAG_TODAY;
        } else if (TODAY_MIDNIGHT_LONG_VALUE <= diffValue && diffValue < TODAY_MIDNIGHT_LONG_VALUE*2) {
            return TAG_ONE_DAY_AGO;
        } else if (TODAY_MIDNIGHT_LONG_VALUE*2 <= diffValue && diffValue < TODAY_MIDNIGHT_LONG_VALUE*3) {
            return TAG_TWO_DAY_AGO;
        } else {
            return TAG_EXPLICIT;
        }
    }


    /**
     * 时间的格式化方法。
     * @param time 需要格式化的时间
     * @return 格式化后的字符串
     */
    public static String formatTimestamp(long time, String pattern) {
        // Lazily creates the shared Timestamp, then on later calls only updates its millisecond
        // value instead of allocating a new one.
        if (timestamp == null) {
            timestamp = new Timestamp(time);
        } else {
            timestamp.setTime(time);
        }

        if (timeFormat == null) {
            timeFormat = new SimpleDateFormat(pattern);
        } else {
            timeFormat.applyPattern(pattern);
        }

        // Timestamp is a Date subclass, so SimpleDateFormat formats it like any Date.
        return timeFormat.format(timestamp);
    }
}
