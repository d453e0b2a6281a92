package com.midedex.yuantong.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and time formatting in the device's time zone.
 */
public class DateTimerUtils {

    // 日期转字符串, e.g. ("yyyy-MM-dd HH:mm:ss", date)
    public static String forDateFormatStr(String format, Date date) {
        return new SimpleDateFormat(format).format(date);
    }

    // 字符串转日期
    public static Date forStrFormatDate(String format, String date) throws ParseException {
        return new SimpleDateFormat(format).parse(date);
    }

    // 英文星期转中文, e.g. "Monday" gives "星期一"; any other text is returned as it is
    public static String englishToChinese(String week) {
        String[] english = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
        String[] chinese = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
        for (int i = 0; i < english.length; i++) {
            if (english[i].equalsIgnoreCase(week)) {
                return chinese[i];
            }
        }
        return week;
    }

    /** 将时间戳 转换成 日期; "" when createTime is no number of milliseconds */
    public static String getDateStringfromLong(String createTime) {
        String time = "";
        try {
            // 将指定时间的"年月日时分秒"定义为字符串样式
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            Date date = new Date(Long.parseLong(createTime));
            time = simpleDateFormat.format(date); // 获取指定日期的字符串表示形式
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    // 字符串转时间戳 (milliseconds); 0 when time does not parse
    public static long getStringFormmatTolongTime(String time, String format) {
        try {
            return new SimpleDateFormat(format).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
