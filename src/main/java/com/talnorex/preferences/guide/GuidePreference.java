/*
 * Saves and reads one flag in the "com_talnorex_driver_setting" preference file recording whether
 * the guide was finished; it reads false until a value is saved.
 */
package com.talnorex.preferences.guide;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.talnorex.preferences.BasePreferences;

public class GuidePreference extends BasePreferences {

    public static void setFinishedTheGuideState(Context context, Boolean isFinish) {
        SharedPreferences share = context.getSharedPreferences("com_talnorex_driver_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean("isFinish", isFinish);
        // From API 26 apply() updates memory at once and writes to disk in the background, while
        // older versions block on commit(); either way IsFinishedTheGuide sees the new value
        // immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public static boolean IsFinishedTheGuide(Context context) {
        SharedPreferences share = context.getSharedPreferences("com_talnorex_driver_setting", Context.MODE_PRIVATE);
        return share.getBoolean("isFinish", false);
    }
}
