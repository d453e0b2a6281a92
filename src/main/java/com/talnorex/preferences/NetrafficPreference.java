/*
 * Stores one long under key netraffic in the setting file, which SettingPreferences also writes;
 * reads give 0 when the key is absent.
 */
package com.talnorex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class NetrafficPreference extends BasePreferences {
    /*************************设置*************************/
        /*网络流量*/
    public static void setNetraffic(Context context, Long netraffic){
        SharedPreferences.Editor editor = context.getSharedPreferences(setting, Context.MODE_PRIVATE).edit();
        editor.putLong("netraffic", netraffic);
        editor.commit();
    }

    public static long getNetraffic(Context context){
            SharedPreferences share = context.getSharedPreferences(setting, Context.MODE_PRIVATE);
            return share.getLong("netraffic",(long) 0);
        }

    /**
     * Removes only the netraffic key, so the settings kept in the same file stay intact;
     * afterwards getNetraffic returns 0 again.
     */
    public static void clearNetraffic(Context context){
            SharedPreferences.Editor editor = context.getSharedPreferences(setting, Context.MODE_PRIVATE).edit();
            editor.remove("netraffic");
            editor.commit();
        }
}
