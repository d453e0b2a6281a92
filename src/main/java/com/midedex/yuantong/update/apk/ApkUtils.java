/*
 * Locates, deletes and installs the downloaded APK at zonehand/saasapp.apk on external storage,
 * and compares version strings. Version comparison splits each string into runs of digits and
 * compares them in order. The installed-or-not decision compares the download time saved in
 * ApkPreference with the app's update time. removeApk depends on that decision, and clears the
 * saved APK info and the file once it reports success.
 */
package com.midedex.yuantong.update.apk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.utils.DateTimerUtils;
import com.midedex.yuantong.utils.SettingUtil;
import com.talnorex.preferences.setting.ApkPreference;

import java.io.File;
import java.util.regex.Pattern;

public class ApkUtils {


    /**
     * 本地是否存在下载好的apk
     */
    public static boolean hasInstallApk() {
        // Same location ApkManager writes; only existence is checked, not whether the file is
        // complete.
        File apkfile = new File(Environment.getExternalStorageDirectory() + "/zonehand/", "saasapp.apk");
        return apkfile.exists();
    }

    /**
     * 将版本字符串中的数字提取为整数
     */
    public static int getNumber(String version) {

        // Removes every non-digit, so V1.2.10 becomes 1210. A string with no digits leaves an
        // empty string, which parseInt rejects with NumberFormatException.
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        return Integer.parseInt(p.matcher(version).replaceAll("").trim());
    }

    /**
     * 当前的App是否是最新版本
     */
    public static boolean curAppIsLastest(String standardVersionStr, Context context) {

        // True when the installed version name is equal to or above the given version.
        return compareVersion(SettingUtil.getVersionName(context), standardVersionStr) >= 0;

    }

    /**
     * 已下载的APk是最新的版本
     */
    public static boolean loadedApkIsLastest(String standardVersionStr, Context context) {
        String apkVersion = ApkPreference.getLoadedApkVersion(context);

        // True only when the recorded downloaded version is at least both the installed version
        // and the given version.
        return compareVersion(apkVersion, SettingUtil.getVersionName(context)) >= 0
                && compareVersion(apkVersion, standardVersionStr) >= 0;

    }

    /**
     * 按段比较两个版本字符串中的数字
     */
    private static int compareVersion(String a, String b) {
        // Leading non-digits are dropped so that a prefix such as V does not create an empty first
        // segment; each remaining run of digits is one segment.
        String[] x = a.replaceAll("^[^0-9]+", "").split("[^0-9]+");
        String[] y = b.replaceAll("^[^0-9]+", "").split("[^0-9]+");
        // Missing segments count as 0, so 1.2 equals 1.2.0. Example: 1.2 against 1.10 compares 2
        // with 10 and returns -1.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /**
     * 删除无法安装的app
     */
    public static void removeUnableApk() {
        File apkfile = new File(Environment.getExternalStorageDirectory() + "/zonehand/", "saasapp.apk");
        if (apkfile.exists()) {
            apkfile.delete();
        }
    }

    /**
     * The installer's intent for the package file. Android 7.0 and above refuse a file:// Uri in an
     * intent, so there the package goes through the FileProvider (as SplashActivity's install does).
     */
    public static Intent installIntent(Context context, File apkfile) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets the installer open the content Uri built below.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority must match a FileProvider declared in the app manifest, and the file must
        // lie under one of its configured paths, or getUriForFile throws IllegalArgumentException.
        i.setDataAndType(Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context, "com.midedex.yuantong.fileprovider", apkfile)
                : Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        return i;
    }

    /**
     * 安装APk文件
     */
    public static void installApk(Context context) {
        // Set before the existence check, so the flag is true even when no file is found and
        // nothing is launched.
        MainApplication.getInstance().appUpdateConfig.getApkDownLoadServiceConfig().setStartToInstallApk(true);
        try {
            File apkfile = new File(Environment.getExternalStorageDirectory() + "/zonehand/", "saasapp.apk");
            if (!apkfile.exists()) {
                return;
            }

            context.startActivity(installIntent(context, apkfile));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除当前的 Apk 版本
     */
    public static void removeApk(Context context) {
        // Runs only when the install is judged done: clears the saved APK info, deletes the file
        // and records the current update time as the new baseline.
        if (ApkUtils.apkInstalledSuccessed(context)) {
            ApkPreference.cleanApkInfo(context);
            ApkUtils.removeUnableApk(); //删除无用的apk
            ApkPreference.saveAppLastUpdateTime(context, SettingUtil.getLastUpdateTime(context));//记录当前最后的更新的时间
        }
    }

    /**
     * 对app 进行安装 是否安装成功
     */
    public static boolean apkInstalledSuccessed(Context context) {


        String ApkLoadedTime = ApkPreference.getApkLoadedTime(context);
        Log.e("获取apk下载时间", ApkLoadedTime);
        String lastedUpdateTime = ApkPreference.getAppLastUpdateTime(context);
        Log.e("获取app最后一次的更新时间", lastedUpdateTime);
        String curAppLastedUpdateTime = SettingUtil.getLastUpdateTime(context);
        Log.e("当前app的更新时间",curAppLastedUpdateTime);

        // No recorded download time means nothing is pending, so the result is true.
        if (!TextUtils.isEmpty(ApkLoadedTime)) {
            if (TextUtils.isEmpty(lastedUpdateTime)) {
                // A download time with no stored update time saves the current one as the baseline
                // and reports true.
                ApkPreference.saveAppLastUpdateTime(context, curAppLastedUpdateTime);
            } else {
                long ApkTimeL = DateTimerUtils.getStringFormmatTolongTime(ApkLoadedTime, "yyyy-MM-dd HH:mm:ss");

                long lastTimeL = DateTimerUtils.getStringFormmatTolongTime(lastedUpdateTime, "yyyy-MM-dd HH:mm:ss");
                long curLastTime = DateTimerUtils.getStringFormmatTolongTime(curAppLastedUpdateTime, "yyyy-MM-dd HH:mm:ss");

                // False only when the download is later than both the stored and the current
                // update time, meaning the app has not been updated since the APK arrived.
                // Example: downloaded at 10:00 with the app updated at 09:00 gives false; after an
                // install at 10:05 the current time is later, so this returns true.
                if ((ApkTimeL > curLastTime) && (ApkTimeL > lastTimeL)) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return true;

    }


}
