/*
 * Formats timestamps, parses strings into Date, and builds Chinese labels for chats, conversation
 * lists, deadlines and durations. The relative-day labels in getTopChatTime, getConversationTime
 * and getFinishTime compare only the day of the month, and only when both dates share the year and
 * month as rendered by dateToString. Most helpers build a new SimpleDateFormat per call with the
 * default locale and time zone. Parse failures print a stack trace and return null, or 0 in
 * dateDiff.
 */
package com.eltetec.app.utils;

import android.text.TextUtils;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 获取date
 */
public class DateUtil {

    /**
     * 按指定格式格式化时间
     */
    public static String getTime(long time, String formart) {
        // An invalid pattern throws IllegalArgumentException here, unlike dateToString, which
        // catches it and returns "".
        SimpleDateFormat format = new SimpleDateFormat(formart);
        return format.format(new Date(time));
    }

    public static String getTimeAndWeek(long time, String formart) {
        // The day part goes through getTopChatTime, so today, yesterday and the day before become
        // labels followed by the weekday; formart is used only for other days.
        return getTopChatTime(time,formart) + " " + getWeekOfDate(new Date(time));
    }

    /**
     * 获取星期几
     */
    public static String getWeekOfDate(Date dt) {
        String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes weekDays
        // directly; for example, Wednesday is 4, which gives index 3 and "周三".
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;

        return weekDays[w];
    }


    /**
     * 获取有前今天昨天的时间
     */
    public static String getTopChatTime(long timesamp,String formart) {
        String result = "";
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        Date today = new Date(System.currentTimeMillis());
        Date otherDay = new Date(timesamp);
        // -1 matches no case, so a timestamp in another month, or later in this month, falls to
        // the default branch and gets the full format. For example, if today is the 1st and the
        // timestamp is the 31st of last month, the result is a formatted date, not "昨天 ".
        int dayDiff = -1;
        if (dateToString(today, "yyyy-MM").equals(dateToString(otherDay, "yyyy-MM"))) {
            dayDiff = Integer.parseInt(sdf.format(today)) - Integer.parseInt(sdf.format(otherDay));
        }

        switch (dayDiff) {
            case 0:
                // The labels carry a trailing space and no time of day; formart is ignored for
                // them.
                result = "今天 ";
                break;
            case 1:
                result = "昨天 ";
                break;
            case 2:
                result = "前天 ";
                break;
            default:
                result = getTime(timesamp, formart);
                break;
        }
        return result;
    }

    /**
     * 获取会话列表显示的时间
     */
    public static String getConversationTime(long timesamp) {
        String result;
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        Date today = new Date(System.currentTimeMillis());
        Date otherDay = new Date(timesamp);
        int dayDiff = -1;
        if (dateToString(today, "yyyy-MM").equals(dateToString(otherDay, "yyyy-MM"))) {
            dayDiff = Integer.parseInt(sdf.format(today)) - Integer.parseInt(sdf.format(otherDay));
        }

        switch (dayDiff) {
            case 0:
                // Same-day entries show only hours and minutes, while yesterday and the day before
                // show a label with no time.
                result = getTime(timesamp, "HH:mm");
                break;
            case 1:
                result = "昨天 ";
                break;
            case 2:
                result = "前天 ";
                break;
            default:
                // Here dayDiff is outside 0..2, so getTopChatTime also takes its default branch
                // and returns month, "月", day, a space and the weekday.
                result = getTimeAndWeek(timesamp, "MM月dd");
                break;
        }
        return result;
    }

    /**
     * 获取tip  今天、明天、后天
     */
    public static String getFinishTime(long timesamp, String formart) {
        String result = "";
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        Date today = new Date(System.currentTimeMillis());
        Date otherDay = new Date(timesamp);
        // -10 matches none of the cases 0, -1 and -2, so a different month leaves the suffix
        // empty. Later days give negative differences: if today is the 10th and the timestamp is
        // the 12th, the difference is -2 and the suffix is "(后天)".
        int dayDiff = -10;
        if (dateToString(today, "yyyy-MM").equals(dateToString(otherDay, "yyyy-MM"))) {
            dayDiff = Integer.parseInt(sdf.format(today)) - Integer.parseInt(sdf.format(otherDay));
        }

        switch (dayDiff) {
            case 0:
                result = "(今天)";
                break;
            case -1:
                result = "(明天)";
                break;
            case -2:
                result = "(后天)";
                break;
        }
        return getTime(timesamp, formart) + result;
    }

    public static int dateDiff(String startTime, String endTime, String format) {
        // 按照传入的格式生成一个simpledateformate对象
        SimpleDateFormat sd = new SimpleDateFormat(format);
        long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
        long nh = 1000 * 60 * 60;// 一小时的毫秒数
        long nm = 1000 * 60;// 一分钟的毫秒数
        long ns = 1000;// 一秒钟的毫秒数
        long diff;
        long day = 0;
        long hour = 0;
        long min = 0;
        long sec = 0;
        // 获得两个时间的毫秒时间差异
        try {
            // Worked example: a difference of 90061000 ms gives 1 day, 1 hour, 1 minute and 1
            // second. Only the day count is returned, truncated toward zero.
            diff = sd.parse(endTime).getTime() - sd.parse(startTime).getTime();
            day = diff / nd;// 计算差多少天
            hour = diff % nd / nh;// 计算差多少小时
            min = diff % nd % nh / nm;// 计算差多少分钟
            sec = diff % nd % nh % nm / ns;// 计算差多少秒

            System.out.println("时间相差：" + day + "天" + hour + "小时" + min + "分钟"
                    + sec + "秒。");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A parse failure leaves day at 0, the same result as two times less than a day apart.
        return (int) day;
    }

    public static Date stringToDate(String date) {
        // Empty or null input returns null before any parsing; a parse failure also returns null.
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        java.text.DateFormat formatDate = new java.text.SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date time = null;
        try {
            time = formatDate.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }


    public static Date stringToDate(String date,String formart) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        java.text.DateFormat formatDate = new java.text.SimpleDateFormat(formart);
        Date time = null;
        try {
            time = formatDate.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static Date stringToDate(String date,Format formart) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        // The Format must be a SimpleDateFormat, or this cast throws ClassCastException; the
        // caller's instance is used as is.
        java.text.DateFormat formatDate = (java.text.SimpleDateFormat)formart;
        Date time = null;
        try {
            time = formatDate.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }


    /**
     * date time格式
     */
    public static String dateToString(Date date) {
        String time = "";

        if (date == null) {
            return time;
        }

        try {
            java.text.DateFormat format = new java.text.SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            time = format.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String dateToString(Date date, String simpFomart) {
        String time = "";

        if (date == null) {
            return time;
        }

        // An invalid pattern is caught here, so this returns "" instead of throwing.
        try {
            java.text.DateFormat format = new java.text.SimpleDateFormat(simpFomart);
            time = format.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 两个时间之间的天数
     */
    public static int getQuot(Date date1, Date date2) {
        long quot = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Elapsed milliseconds are divided down to whole days, truncating toward zero, so 47
            // hours gives 1 and a date2 earlier than date1 gives a negative count. A null date is
            // caught and gives 0.
            quot = date2.getTime() - date1.getTime();
            quot = quot / 1000 / 60 / 60 / 24;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) quot;
    }

    public static Date parse(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        // Patterns run from longest to shortest because DateFormat.parse(String) ignores trailing
        // text; trying "yyyy-MM-dd" first would accept a full timestamp and drop its time. Each
        // failed attempt prints a stack trace.
        Date d = stringToDate(s, "yyyy-MM-dd HH:mm:ss");
        if (d != null) {
            return d;
        }

        d = stringToDate(s, "yyyy-MM-dd HH:mm");
        if (d != null) {
            return d;
        }

        d = stringToDate(s, "yyyy-MM-dd HH");
        if (d != null) {
            return d;
        }

        return stringToDate(s, "yyyy-MM-dd");
    }


    /**
     * 格式化时间,毫秒转换成分:秒 或 时:分:秒格式的字符串.
     *
     * @param time 毫秒
     * @return 格式字符串
     */
    public static String formatTime(long time) {
        long s = time / 1000;
        long m = 0;
        long h = 0;
        // Worked example: 3723000 ms gives s = 3723, then m = 62 and s = 3, then h = 1 and m = 2,
        // returning "1:02:03". 65000 ms returns "01:05". Hours are not padded.
        if (s >= 60) {
            m = s / 60;
            s = s % 60;
        }
        if (m >= 60) {
            h = m / 60;
            m = m % 60;
        }

        String min = String.valueOf(m);
        if (m < 10) {
            min = "0" + m;
        }
        String second = String.valueOf(s);
        if (s < 10) {
            second = "0" + s;
        }
        if (h > 0) {
            return h + ":" + min + ":" + second;
        } else {
            return min + ":" + second;
        }
    }

    /**
     * 格式化停留时间
     *
     * @param time 毫秒
     * @return 时分
     */
    public static String stopDuration(long time) {
        long minute = time / 1000 / 60;
        String result;
        // Minutes are truncated, so anything under 2 minutes gives "0"; 125 minutes gives "2时5分".
        if (minute <= 1) {
            result = "0";
        } else if (minute < 60) {
            result = minute + "分";
        } else {
            result = minute / 60 + "时" + (minute % 60) + "分";
        }
        return result;
    }


    /**
     * 格式化总时间
     *
     * @param time 毫秒
     */
    public static String duration(long time) {
        long minute = time / 1000 / 60;
        String result;
        // Truncated minutes of 0 or 1 count as within a minute, so 119999 ms still gives "1分钟内";
        // negative spans land here too.
        if (minute <= 1) {
            result = "1分钟内";
        } else if (minute < 60) {
            result = minute + "分钟";
        } else {
            result = minute / 60 + "小时" + (minute % 60) + "分钟";
        }
        return result;
    }

    public static String duration(Date d1, Date d2) {
        if (d1 == null || d2 == null) {
            return null;
        }
        // d2 is taken as the later date; a d2 earlier than d1 gives a negative span and "1分钟内".
        return duration(d2.getTime() - d1.getTime());
    }
}
