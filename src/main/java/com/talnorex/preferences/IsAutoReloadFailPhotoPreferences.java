/*
 * Keeps two values in the autoReloadFailPhoto file: an on/off flag under key isAutoReload and a
 * free-form string under key autoReloadData. Each setter commits synchronously, so a getter called
 * right after it sees the new value.
 */
package com.talnorex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class IsAutoReloadFailPhotoPreferences extends BasePreferences {
    /**
     * 保存自动重传拍照的标记
     *
     * @param context
     * @param isAutoReload
     */
    public static void setIsAutoReloadFailPhoto(Context context, Boolean isAutoReload) {
        SharedPreferences share = context.getSharedPreferences(autoReloadFailPhoto, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean("isAutoReload", isAutoReload);
        editor.commit();
    }

    /**
     * 获取自动重传拍照的标记
     *
     * @param context
     * @return
     */
    public static boolean getIsAutoReloadFailPhoto(Context context) {
        SharedPreferences share = context.getSharedPreferences(autoReloadFailPhoto, Context.MODE_PRIVATE);
        // An unset flag reads as false, so the flag is off until setIsAutoReloadFailPhoto writes
        // true.
        return share.getBoolean("isAutoReload", false);
    }

    /** 设置自动重传的数据 */
    public static void setAutoReloadData(Context context, String data) {
        SharedPreferences share = context.getSharedPreferences(autoReloadFailPhoto, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("autoReloadData", data);
        editor.commit();
    }

    /** 获取自动重传的数据 */
    public static String getAutoReloadData(Context context) {
        SharedPreferences share = context.getSharedPreferences(autoReloadFailPhoto, Context.MODE_PRIVATE);
        // With nothing stored this returns the empty string, not null; the data is stored and
        // returned as given, with no parsing here.
        return share.getString("autoReloadData", "");
    }
}
