/*
 * Tracks an app update download as separate key/value pairs: whether the latest package finished
 * downloading, whether the update is mandatory, the latest and downloaded version strings, the
 * download time and a last-update time. Each save method writes one key, and each getter reads it
 * back with a fixed default: false for the two flags, "1.0.0" for both versions and "" for both
 * times. cleanApkInfo resets the download details in one step.
 */
package com.talnorex.preferences.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnorex.preferences.BasePreferences;

/**
 * All keys live in the single "com_talnorex_driver_apk" file. Every save uses commit(), which
 * writes synchronously before returning.
 */
public class ApkPreference extends BasePreferences {
    /**
     * 保存最新apk是否下载完毕
     */
    public static void saveHaveCompletedAPk(Context context, boolean haveCompletedAPk) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com_talnorex_driver_apk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Overwrites any earlier flag; the value persists across restarts until cleanApkInfo
        // removes it.
        editor.putBoolean("haveCompletedAPk", haveCompletedAPk);
        editor.commit();
    }

    /**
     * 最新apk是否下载完毕
     */
    public static boolean haveCompletedAPk(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com_talnorex_driver_apk", Context.MODE_PRIVATE);
        // Reads false until a value has been saved, and again after cleanApkInfo.
        boolean haveCompletedAPk = sharedPreferences.getBoolean("haveCompletedAPk", false);
        return haveCompletedAPk;
    }

    /**
     * 保存是否需要更新
     */
    public static void saveIsMustUpdate(Context context, boolean isMustUpdate) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com_talnorex_driver_apk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isMustUpdate", isMustUpdate);
        editor.commit();
    }

    /**
     * 是否需要更新
     */
    public static boolean getIsMustUpdate(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com_talnorex_driver_apk", Context.MODE_PRIVATE);
        // Reads the isMustUpdate key, returning false when it is unset.
        boolean haveCompletedAPk = sharedPreferences.getBoolean("isMustUpdate", false);
        return haveCompletedAPk;
    }

    /**
     * 保存最新apk版本号
     */
    public static void saveLastestApkVersion(Context context, String apkVersion) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com_talnorex_driver_apk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("apkVersion", apkVersion);
        editor.commit();
    }

    /**
     * 最新apk版本号
     */
    public static String getLastestApkVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com_talnorex_driver_apk", Context.MODE_PRIVATE);
        // With nothing saved, this and getLoadedApkVersion both return "1.0.0", so the two
        // versions compare equal until either one is stored.
        String apkVersion = sharedPreferences.getString("apkVersion", "1.0.0");
        return apkVersion;
    }

    /**
     * 保存已经下载的apk的版本号
     */
    public static void saveLoadedApkVersion(Context context, String loadedApkVersion) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com_talnorex_driver_apk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("loadedApkVersion", loadedApkVersion);
        editor.commit();
    }

    /**
     * 已经下载的apk版本号
     */
    public static String getLoadedApkVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com_talnorex_driver_apk", Context.MODE_PRIVATE);
        // Falls back to the same "1.0.0" default as the latest version after cleanApkInfo removes
        // the key.
        String loadedApkVersion = sharedPreferences.getString("loadedApkVersion", "1.0.0");
        return loadedApkVersion;
    }

    /**
     * 保存已经下载的apk的时间
     */
    public static void saveApkLoadedTime(Context context, String apkLoadedTime) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com_talnorex_driver_apk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("apkLoadedTime", apkLoadedTime);
        editor.commit();
    }

    /**
     * 已经下载的apk时间
     */
    public static String getApkLoadedTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com_talnorex_driver_apk", Context.MODE_PRIVATE);
        // The time is kept as whatever text the caller saved with no format check, and "" means
        // none has been stored.
        String apkLoadedTime = sharedPreferences.getString("apkLoadedTime", "");
        return apkLoadedTime;
    }

    /**
     * 清除APK的信息
     */
    public static void cleanApkInfo(Context context) {
        // One editor collects all five removals so they take effect together in a single commit.
        SharedPreferences share = context.getSharedPreferences("com_talnorex_driver_apk", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.remove("haveCompletedAPk");
        edit.remove("isMustUpdate");
        edit.remove("apkVersion");
        edit.remove("loadedApkVersion");
        edit.remove("apkLoadedTime");
        edit.commit();
    }

    /**
     * lastUpdateTime is not among the keys cleanApkInfo removes, so it survives a reset of the
     * download details.
     */
    public static void saveAppLastUpdateTime(Context context, String lastUpdateTime) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com_talnorex_driver_apk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lastUpdateTime", lastUpdateTime);
        editor.commit();
    }

    public static String getAppLastUpdateTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com_talnorex_driver_apk", Context.MODE_PRIVATE);
        // Returns "" until a last-update time has been saved.
        String lastUpdateTime = sharedPreferences.getString("lastUpdateTime", "");
        return lastUpdateTime;
    }
}
