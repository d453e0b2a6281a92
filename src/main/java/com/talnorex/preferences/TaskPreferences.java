/*
 * Stores string values by key in the task file and hands back all of them as one map.
 */
package com.talnorex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class TaskPreferences extends BasePreferences {
    /*********Ing task - map<key,string>**************/
    public static Map<String, String> getIngTask_map(Context context) {
        SharedPreferences share = context.getSharedPreferences(task, Context.MODE_PRIVATE);
        // getAll returns every entry in the file, and the cast assumes each value is a String,
        // which holds while putIngTask_map is the only writer shown for this file; change entries
        // through the put and clean methods rather than through the returned map.
        return (Map<String, String>) share.getAll();
    }

    /**
     * put and clean are synchronized on the class, so these two run one at a time;
     * clearIngTaskAll_map and getIngTask_map take no such lock.
     */
    public static synchronized void putIngTask_map(Context context,String key, String value) {
        SharedPreferences share = context.getSharedPreferences(task, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static synchronized void cleanIngTask_map(Context context,String key) {
        SharedPreferences share = context.getSharedPreferences(task, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.remove(key);
        edit.commit();
    }

    public static void clearIngTaskAll_map(Context context){
        SharedPreferences share = context.getSharedPreferences(task, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.clear();
        edit.commit();
    }

      /*********Ing task - map<key,string>**************/

}
