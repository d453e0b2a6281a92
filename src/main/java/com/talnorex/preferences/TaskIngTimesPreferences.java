/*
 * Keeps long values under caller-chosen string keys in two separate files: taskcurrIngTimes
 * through the CurrTaskTimes methods and taskTimes through the TaskTimeS methods. Each file has a
 * put, a get and a single-key remove, and only the first also has a method that empties the whole
 * file. Missing keys read as 0 in both.
 */
package com.talnorex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class TaskIngTimesPreferences extends BasePreferences {
    /*************************************ing task - map<key,long>****************************/
    public static void putCurrTaskTimes(Context context,String key, Long value) {
        SharedPreferences share = context.getSharedPreferences(taskcurrIngTimes, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public static Long getCurrTaskTimes(Context context,String key) {
        SharedPreferences share = context.getSharedPreferences(taskcurrIngTimes, Context.MODE_PRIVATE);
        // Returns 0 for an unknown key, so a stored 0 and an absent entry look the same; the
        // primitive result is boxed into the returned Long.
        return share.getLong(key,(long)0);
    }

    public static void ClearCurrTaskTimes(Context context, String key) {
        SharedPreferences share = context.getSharedPreferences(taskcurrIngTimes, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.remove(key);
        edit.commit();
    }

    public static void ClearAllCurrIngTask_map(Context context) {
        SharedPreferences share = context.getSharedPreferences(taskcurrIngTimes, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        // clear empties only the taskcurrIngTimes file; values in taskTimes survive and must be
        // removed key by key with ClearTaskTimeS.
        edit.clear();
        edit.commit();
    }

    /*************************************ing task - map<key,long>****************************/

    /********************************all task - map<key,long>*******************************/

    public static void putTaskTimeS(Context context,String key, long value) {
        // The same key here and in taskcurrIngTimes names two independent values; writing one does
        // not change the other.
        SharedPreferences share = context.getSharedPreferences(taskTimes, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public static long getTaskTimeS(Context context,String key) {
        SharedPreferences share = context.getSharedPreferences(taskTimes, Context.MODE_PRIVATE);
        return share.getLong(key,(long)0);
    }

    public static void ClearTaskTimeS(Context context, String key) {
        SharedPreferences share = context.getSharedPreferences(taskTimes, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.remove(key);
        edit.commit();
    }
    /********************************all task - map<key,long>*******************************/
}
