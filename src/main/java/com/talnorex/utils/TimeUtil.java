/*
 * Formats and parses dates and durations with SimpleDateFormat and hand-written unit arithmetic.
 * One group formats the current time or an epoch-millisecond value with fixed patterns in the
 * device's default time zone, and another parses yyyy-MM-dd or yyyy-MM-dd HH:mm text back to
 * milliseconds, returning 0 when parsing fails. The rest turn counts of seconds or minutes into
 * Chinese duration text or relative "ago" labels, each with its own unit cutoffs. Every method
 * builds its own formatter or Calendar, so calls share no state.
 */
package com.talnorex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {

    public static String getNow(){
        // Gives only year and month, zero-padded as yyyy-MM.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String date = formatter.format(curDate);
        return date;
    }

    public static String getNowDate(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String date = formatter.format(curDate);
        return date;
    }

    public static String getNowDateHM(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String date = formatter.format(curDate);
        return date;
    }

    public static String getNowTime(){
        // Appends milliseconds after a space, giving finer resolution than the other formats.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String date = formatter.format(curDate);
        return date;
    }

    /**
     * The argument is an epoch time in milliseconds, formatted in the device's default time zone.
     */
    public static String getTimeFromM(long timestr) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        Date curDate = new Date(timestr  );
        String date = formatter.format(curDate);
        return date;
    }

    public static String getTime2FromM(long timestr) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        Date curDate = new Date(timestr  );
        String date = formatter.format(curDate);
        return date;
    }

    public static String getTime2FromM(String timestr) {
        // Non-numeric or empty text makes parseLong throw NumberFormatException, which is not
        // caught here.
        long time = Long.parseLong(timestr);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        Date curDate = new Date(time);
        String date = formatter.format(curDate);
        return date;
    }

    public static long date2Millis(String date){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        long millis = 0;
        try {
            // A ParseException leaves millis at 0, so unparseable text returns the epoch value
            // rather than an error.
            millis = formatter.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }


    public static long mins2Millis(String date){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long millis = 0;
        try {
            // Same fallback as date2Millis: text that does not match yyyy-MM-dd HH:mm yields 0.
            millis = formatter.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }


    public static String mins2String(int minutes) {

        int day = 0;
        int hour = 0;
        int min = 0;

        // The input is divided by 60, so it is read as seconds; e.g. 5400 gives totalMin 90, then
        // hour 1 and min 30, and returns "1小时30分钟". Under 60 seconds, or at 30 days or more, every
        // part stays 0 and the result is "".
        int totalMin = minutes / 60;
        if ( totalMin < 60) {
            min = totalMin;
        } else if ( totalMin < 24 * 60) {
            hour = totalMin / 60;
            min = totalMin % 60;
        } else if ( totalMin < 24 * 60 * 30) {
            day = totalMin / 1440;
            hour = (totalMin % 1440) / 60;
            // Taking totalMin % 60 works here because 1440 is a multiple of 60; e.g. 90000 seconds
            // gives 1500 minutes, returning "1天1小时".
            min = totalMin % 60;
        }

        String result = (day > 0 ? (day + "天") : "")
                + (hour > 0 ? (hour + "小时") : "")
                + (min > 0 ? (min + "分钟" ) : "");

        return result;
    }


    /**
     * 计算给定时间距离当前时间的时长，如"5分钟前"
     *
     * @param theTime 时间戳
     * @param isMilliSecondUnit true 表示 theTime 以毫秒为单位，否则以秒为单位
     */
    public static String mills2Mins(long theTime,boolean isMilliSecondUnit) {
        String time;
        long sencond ;
        if(isMilliSecondUnit){
            sencond = (System.currentTimeMillis() - theTime) / 1000;
        }else {
            sencond = (System.currentTimeMillis()/1000) - theTime;
        }
        if (sencond < 60) {
            // A future timestamp gives a negative difference, which lands in this branch and is
            // shown as 0 seconds.
            time = (sencond < 0? 0 : sencond) + "秒前";
        } else {
            long mins = sencond / 60;
            if (mins < 60) {
                time = mins + "分钟前";
            } else {
                long h = mins / 60;
                if (h < 24) {
                    time = h + "小时前";
                } else {
                    long days = h / 24;
                    if ( days < 30) {
                        time = days + "天前";
                    } else {
                        // Months count as 30 days and years as 12 of those, so 400 days gives 13
                        // months and returns "1年前".
                        long month = days / 30;
                        if (month < 12) {
                            time = month + "个月前";
                        } else {
                            long year = month / 12;
                            time = year + "年前";
                        }
                    }
                }
            }
        }
        return time;
    }

    /**
     * 计算当前时间与给定秒级时间戳之间的时长
     *
     * @param timestr 秒级时间戳
     * @param isLongAgo true 表示过去的时间，false 表示将来的时间
     */
    public static String mills2Mins(String timestr,boolean isLongAgo) {
        long theTime = Long.parseLong(timestr);
        long l = System.currentTimeMillis()/ 1000;
        String time;
        long sencond ;
        if(isLongAgo){
            sencond = (System.currentTimeMillis()/ 1000) - theTime;
        }else {
            sencond =  theTime - (System.currentTimeMillis()/ 1000);
        }
        // Only positive differences reach the larger units; a negative difference stays here and
        // is printed as a negative number of seconds.
        if (sencond < 60) {
            time = sencond + "秒";
        } else {
            long mins = sencond / 60;
            if (mins < 60) {
                time = mins + "分钟";
            } else {
                long h = mins / 60;
                if (h < 24) {
                    time = h + "小时";
                } else {
                    long days = h / 24;
                    // Days have no upper unit, so 100 days returns "100天".
                    time = days + "天";
                }
            }
        }
        return time;
    }

    public static String[] getDateAndWeek(){
        String[] data = new String[3];
        String mYear;
        String mMonth;
        String mDay;
        String mWeek;

        final Calendar c = Calendar.getInstance();
        // Fields are read after the zone is set, so the date reflects GMT+8 whatever the device's
        // zone.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        mYear = String.valueOf(c.get(Calendar.YEAR)); // 获取当前年份
        // Calendar.MONTH counts from 0, hence the +1; the month is not zero-padded, unlike the day
        // below.
        mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
        mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
        mWeek = String.valueOf(c.get(Calendar.DAY_OF_WEEK));

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, mapped here to Chinese weekday
        // characters.
        if ("1".equals(mWeek)) {
            mWeek = "日";
        } else if ("2".equals(mWeek)) {
            mWeek = "一";
        } else if ("3".equals(mWeek)) {
            mWeek = "二";
        } else if ("4".equals(mWeek)) {
            mWeek = "三";
        } else if ("5".equals(mWeek)) {
            mWeek = "四";
        } else if ("6".equals(mWeek)) {
            mWeek = "五";
        } else if ("7".equals(mWeek)) {
            mWeek = "六";
        }
        data[0] = mYear + "年" + mMonth + "月";
        data[1] = (Integer.parseInt(mDay) < 10? "0"+mDay:mDay) + "日";
        data[2] = "星期" + mWeek;
        return data;
    }

    public static String long2Time(long timestring) {
        long s;
        long m = 0;
        long h = 0;
        if (timestring < 60) {
            s = timestring;
        } else if (timestring < 3600) {
            m = timestring / 60;
            s = timestring % 60;
        } else {
            h = timestring / 3600;
            m = timestring % 3600 / 60;
            s = timestring % 60;
        }
        // Hours are not wrapped at 24, so 90000 seconds returns "25:00:00".
        return (h < 10 ? "0" + h : "" + h) + ":" + (m < 10 ? "0" + m : "" + m) + ":" + (s < 10 ? "0" + s : "" + s);
    }

    public static String long2Time2(long timestring) {
        long s;
        long m = 0;
        long h = 0;
        long d = 0;
        String times;
        // Under 60 seconds m stays 0 and the result is "00分钟"; seconds never appear in the output.
        if (timestring < 60) {
            // 不足一分钟时按0分钟显示
        } else if (timestring < 3600) {
            m = timestring / 60;
            s = timestring % 60;
        } else if (timestring < 24 * 3600) {
            h = timestring / 3600;
            m = (timestring % 3600) / 60;
            s = timestring % 60;
        } else {
            d = timestring / (24 * 3600);
            h = (timestring % (24 * 3600)) / 3600;
            m = (timestring % 3600) / 60;
            s = timestring % 60;
        }
        if (d > 0) {
            // Only minutes are zero-padded; e.g. 3700 seconds takes the hour branch and returns
            // "1小时01分钟".
            times = d + "天" + h + "小时" + (m < 10 ? "0" + m : "" + m) + "分钟";
        } else if (h > 0) {
            times = h + "小时" + (m < 10 ? "0" + m : "" + m) + "分钟";
        } else {
            times = (m < 10 ? "0" + m : "" + m) + "分钟";
        }
        return times;
    }

    public static String long2Time2(String timestring) {
        String times="";
        try{
            long timeLong = Long.parseLong(timestring);

            long h = 0;
            long m = 0;
            long d = 0;

            // This overload reads its input as minutes, not seconds, so its cutoffs are 60 and
            // 1440; e.g. "1500" gives d 1, h 1, m 0 and returns "1天1小时00分钟".
            if (timeLong < 60) {
                m = timeLong;
            } else if (timeLong < 60 * 24) {
                h = timeLong / 60;
                m = timeLong % 60;
            } else {
                d = timeLong / (60*24);
                h = (timeLong % (60*24)) / 60;
                m = (timeLong % (60*24)) %  60;
            }
          if (d > 0) {
                times = d + "天" + h + "小时" + (m < 10 ? "0" + m : "" + m) + "分钟";
            } else if (h > 0) {
                times = h + "小时" + (m < 10 ? "0" + m : "" + m) + "分钟";
            } else {
                times = (m < 10 ? "0" + m : "" + m) + "分钟";
            }

        }catch (Exception e){
            // Unparseable text is caught here, so the method returns "" instead of throwing.
            e.printStackTrace();
        }
        return times;
    }
}
