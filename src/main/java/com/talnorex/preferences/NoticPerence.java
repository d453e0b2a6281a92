/*
 * Holds one boolean under key zh in the isfirstboot file; setIsFirstBoot writes it and IsFirstBoot
 * reads it.
 */
package com.talnorex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 注释 通知标记
 */
public class NoticPerence extends BasePreferences {
    /**
     * 保存当前登陆系统是否为第一次开机
     *
     * @param context
     * @param isFirstBoot
     */
    public static void setIsFirstBoot(Context context, Boolean isFirstBoot) {
        SharedPreferences share = context.getSharedPreferences(isfirstboot, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putBoolean("zh", isFirstBoot);
        edit.commit();
    }

    /**
     * 是否是第一次开机
     *
     * @param context
     * @return
     */
    public static boolean IsFirstBoot(Context context) {
        SharedPreferences share = context.getSharedPreferences(isfirstboot, Context.MODE_PRIVATE);
        // Before any write this returns false, so a never-written flag and one explicitly set to
        // false look the same.
        return share.getBoolean("zh", false);
    }
}
