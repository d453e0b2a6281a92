/*
 * Collects every regular file below a directory with its last-modified time, computes a cutoff
 * instant, then deletes the collected files older than it. setClearFileList fills fileList, a
 * setNodeTime method sets clearNodeTime, and clearFile reads both, so that order is needed. A
 * cutoff left at its default of 0 deletes nothing. Cutoffs are built by formatting and parsing
 * "yyyy-MM-dd HH:mm:ss" strings in the default time zone.
 */
package com.midedex.yuantong.clear;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileClearUtil {

    /** 要清理的文件集合 */
    private List<ClearFileBean> fileList = new ArrayList<>();

    /** 清理节点时间戳 */
    private long clearNodeTime;

    /** 清理节点日期 */
    private String clearNodeStrTime;

    /** 获取文件创建时间 */
    private long getCreateTime(String path) {
        File file = new File(path);
        // Returns the last-modified time, not a creation time; File.lastModified gives 0 for a
        // missing or unreadable file.
        return file.lastModified();
    }

    /** 清空文件路径集合 */
    private void clearFileList() {
        fileList.clear();
    }

    /** 递归填充文件路径集合 */
    private void initCleaeFileList(String dirPath) {
        File file = new File(dirPath);
        // A missing path, an empty directory or one listFiles cannot read (null) adds nothing.
        // Directories are never collected, so clearFile leaves folders in place.
        if (file.exists()) {
            File[] subPaths = file.listFiles();
            if (subPaths == null || subPaths.length <= 0)
                return;
            for (File subFile : subPaths) {
                if (subFile.isDirectory()) {
                    initCleaeFileList(subFile.getAbsolutePath());// 递归文件夹
                } else {
                    ClearFileBean bean = new ClearFileBean();
                    bean.setFilePath(subFile.getAbsolutePath());
                    long time = getCreateTime(subFile.getAbsolutePath());
                    bean.setFileCreateTime(time);
                    bean.setFileCreateStrTime(getDateStringfromLong(time));
                    fileList.add(bean);
                }
            }
        }
    }

    /** 设置要清理的文件集合 Path为文件夹路径 */
    public void setClearFileList(String path) {
        // Emptying first keeps files from an earlier scan out of the next deletion.
        clearFileList();
        initCleaeFileList(path);
    }

    /** 设置清理几个月前的文件 */
    public void setNodeTimeByMonths(int months) {
        long curTime = System.currentTimeMillis();
        String today = getDateStringfromLong(curTime);

        int curYear = Integer.parseInt(today.split("-")[0]);
        int curMonth = Integer.parseInt(today.split("-")[1]);
        int noteMonth = 0;
        // Goes back at most one year. Example: in month 5 with months 5, 5-5 is 0, so the year
        // drops by one and the month becomes 5+12-5 = 12, giving midnight on the 1st of month 12
        // of last year. With months 2 it is month 3 of this year.
        if ((curMonth - months) <= 0) {
            curYear--;
            noteMonth = curMonth + 12 - months;
        } else {
            noteMonth = curMonth - months;
        }
        clearNodeStrTime = curYear + "-" + noteMonth + "-1 00:00:00";
        clearNodeTime = getStringToDate(clearNodeStrTime);
    }

    /** 设置清理几天前的文件 */
    public void setNodeTimeByDays(int days) {
        long curTime = System.currentTimeMillis(); // 获取当前时间毫秒数
        // The 1000L keeps the product in long arithmetic; in int it would overflow past about 24
        // days.
        long daysToSecond = days * 1000L * 60 * 60 * 24; // 天 转换成毫秒
        String daysAgo = getDateStringfromLong(curTime - daysToSecond);
        // Keeping only the date part moves the cutoff to midnight, so with days 3 anything
        // modified on the day three days back survives.
        clearNodeStrTime = daysAgo.split(" ")[0] + " 00:00:00";

        clearNodeTime =  getStringToDate(clearNodeStrTime);
    }

    /** 设置清理几周前的文件 */
    public void setNodeTimeByWeeks(int weekNum) {
        long curTime = System.currentTimeMillis();
        String today = getDateStringfromLong(curTime);

        int h = Integer.parseInt(today.split(" ")[1].split(":")[0]);
        int m = Integer.parseInt(today.split(" ")[1].split(":")[1]);
        int s = Integer.parseInt(today.split(" ")[1].split(":")[2]);

        int curWeekdays = getDayOfWeekByDate(today);
        // Monday is 1 and Sunday 7 here. Example: on a Wednesday (3) at 10:20:30 with weekNum 1,
        // this subtracts 7 days, 2 more days and 10h20m30s, reaching Monday 00:00:00 of last week
        // plus the current milliseconds, which are not removed.
        clearNodeTime = curTime - 1000L * 60 * 60 * 24 * 7 * weekNum - (curWeekdays - 1) * 1000
                * 60 * 60 * 24 - h * 1000 * 60 * 60 - m * 1000 * 60 - s * 1000;

        clearNodeStrTime = getDateStringfromLong(clearNodeTime);
    }

    /** 设置清理从哪天开始前的文件 */
    public void setNodeTimeByData(String data) {
        // Only text before the first space is used, so a date with or without a time gives
        // midnight of that day.
        clearNodeStrTime = data.split(" ")[0] + " 00:00:00";
        clearNodeTime = getStringToDate(clearNodeStrTime);
    }

    /** 开始清理文件 */
    public void clearFile() {
        if (fileList == null || fileList.size() <= 0)
            return;
        for (ClearFileBean clearFile : fileList) {
            // Strictly earlier, so a file modified exactly at the cutoff is kept; times come from
            // the scan, not from the file at this moment.
            if (clearFile.getFileCreateTime() < clearNodeTime) {
                File file = new File(clearFile.getFilePath());
                if (file.exists()) {
                    file.delete();
                }
            }
        }

    }

    /** 将时间戳 转换成 日期 */
    private String getDateStringfromLong(Long createTime) {
        String time = "";
        try {
            // 将指定时间的"年月日时分秒"定义为字符串样式
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            Date date = new Date(createTime);
            time = simpleDateFormat.format(date); // 获取指定日期的字符串表示形式
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /** String转时间戳 */
    private long getStringToDate(String stringTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // If parsing throws, the exception is printed and time 0 is returned as the cutoff, so
        // nothing is deleted.
        Date date = new Date(0L);
        try {
            date = sdf.parse(stringTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /** 通过 yyyy-MM-dd 格式的日期 返回是星期几 */
    private int getDayOfWeekByDate(String date) {
        // -1 is returned only when parsing throws. The "E" name is formatted in the Chinese
        // locale, and any name matching none of the characters below maps to 7.
        int dayOfweek = -1;
        try {
            // parse reads only the leading date, so the full "yyyy-MM-dd HH:mm:ss" string from
            // setNodeTimeByWeeks works here.
            SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
            Date myDate = myFormatter.parse(date);
            SimpleDateFormat formatter = new SimpleDateFormat("E", Locale.CHINA);
            String weekName = formatter.format(myDate);
            if (weekName.contains("一")) {
                dayOfweek = 1;
            } else if (weekName.contains("二")) {
                dayOfweek = 2;
            } else if (weekName.contains("三")) {
                dayOfweek = 3;
            } else if (weekName.contains("四")) {
                dayOfweek = 4;
            } else if (weekName.contains("五")) {
                dayOfweek = 5;
            } else if (weekName.contains("六")) {
                dayOfweek = 6;
            } else {
                dayOfweek = 7;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dayOfweek;
    }

}
