/*
 * Deletes every regular file under a directory tree whose last-modified time falls before a
 * cutoff. Each method computes the cutoff differently: months, days or weeks back, or from a given
 * day. Each call rescans the tree, then sets the cutoff, then deletes.
 */
package com.midedex.yuantong.clear;

public class ClearFileManager {

    /**
     * Holds the scanned list and the cutoff between the three steps, so calls on one instance must
     * not interleave.
     */
    private FileClearUtil fileCleanUtil = new FileClearUtil();

    public void clearXMonthsAgo(String path, int months){
        fileCleanUtil.setClearFileList(path);
        fileCleanUtil.setNodeTimeByMonths(months);
        fileCleanUtil.clearFile();
    }

    public void clearXDaysAgo(String path, int days){
        fileCleanUtil.setClearFileList(path);
        fileCleanUtil.setNodeTimeByDays(days);
        fileCleanUtil.clearFile();
    }

    public void clearXWeeksAgo(String path, int weekNum){
        fileCleanUtil.setClearFileList(path);
        fileCleanUtil.setNodeTimeByWeeks(weekNum);
        fileCleanUtil.clearFile();
    }

    public void clearXDataAgo(String path, String data){
        fileCleanUtil.setClearFileList(path);
        fileCleanUtil.setNodeTimeByData(data);
        fileCleanUtil.clearFile();
    }

}
