/*
 * Small helpers for task screens: wrapping text at a fixed width, testing integer strings, capping
 * counts for display, and checking whether a task has photos under casephoto/<taskNumber>/. While
 * it checks, isCurrTaskPhoto also deletes any car, res or card entry that has no files.
 */
package com.midedex.yuantong.utils;

import com.midedex.yuantong.utils.files.FileUtil;

import java.io.File;

/**
 * 功能: 验证类
 */
public class VerifyUtils {

    public static String linefeed(String res, int num) {
        int i;
        StringBuilder sb = new StringBuilder(res);
        int lenth = res.length();
        // num must be above zero, because i advances by num on each pass.
        if (lenth > num) {
            int j = 0;
            for (i = num; i < lenth; i += num) {
                // j counts the newlines already inserted, so i + j skips past them. For example,
                // "abcdefg" with num 3 gets inserts at 3 and 7 and becomes "abc\ndef\ng", while
                // "abcdef" becomes "abc\ndef" with no trailing newline.
                sb.insert(i + j, "\n");
                j++;
            }
        }
        return sb.toString();
    }

    /**
     * 判断字符串数字 是否能转成 整数
     * @param str
     * @return
     */
    public static boolean IsStringToInteger(String str) {
        boolean z = false;
        try {
            // Any parse failure gives false, including null or a value outside int range such as
            // "2147483648".
            Integer.parseInt(str);
            z = true;
            return z;
        } catch (Exception e) {
            return z;
        }
    }

    public static boolean isDesService(int currService) {
        boolean isHaveDes = false;
        // Every service code except 2 counts as having one.
        if (currService != 2)
            isHaveDes = true;
        return isHaveDes;
    }


    /**
     * 返回任务大于99 返回N
     * @return
     */
    public static String retMaxTaskNum(int num){
        // For example, 100 gives "N", 99 gives "99" and -5 gives "-5".
        return num > 99 ? "N" : num+"";
    }

    /**
     * 判断当前任务是否有照片
     * @return
     */
    public static boolean isCurrTaskPhoto(String taskNumber){

        boolean isphoto = false;

        StringBuffer sbCarPhoto = new StringBuffer();
        sbCarPhoto.append(FileUtil.SDCARD_PAHT+"/");
        sbCarPhoto.append("casephoto/");
        sbCarPhoto.append(taskNumber+"/");

        File path = new File(sbCarPhoto.toString());
        // listFiles returns null when the path is missing or is not a directory, so a task with no
        // folder gives false.
        if(path.listFiles() != null && path.listFiles().length > 0){

            String carpath_str = sbCarPhoto.toString()+"car/";
            File carpath = new File(carpath_str);
            if(carpath.listFiles() != null && carpath.listFiles().length > 0){
                isphoto = true;
            }else{
                // Reached when the entry is missing, empty or not a directory; delete removes only
                // an empty directory or a plain file.
                carpath.delete();
            }

            String respath_str = sbCarPhoto.toString()+"res/";
            File respath = new File(respath_str);
            if(respath.listFiles() != null && respath.listFiles().length > 0){
                isphoto = true;
            }else{
                respath.delete();
            }

            String cardpath_str = sbCarPhoto.toString()+"card/";
            File cardpath = new File(cardpath_str);
            if(cardpath.listFiles() != null && cardpath.listFiles().length > 0){
                isphoto = true;
            }else{
                cardpath.delete();
            }

        }

        return isphoto;
    }

}
