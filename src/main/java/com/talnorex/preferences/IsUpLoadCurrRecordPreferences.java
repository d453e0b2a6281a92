/*
 * Keeps one flag per task number in the currRecord file: the setter writes true, the cleaner
 * removes the key, and isUpLoadCurrRecord reads it. Because only true is ever written, a task is
 * flagged exactly while its key exists.
 */
package com.talnorex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class IsUpLoadCurrRecordPreferences extends BasePreferences {
    /**
     * 保存当前工单是否提交已完成的标记
     *
     * @param context
     * @param taskNumber
     */
    public static void setIsUpLoadCurrRecord(Context context, String taskNumber) {
        SharedPreferences share = context.getSharedPreferences(currRecord, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putBoolean(taskNumber, true);
        edit.commit();
    }

    /**
     * 清空当前工单是否提交已完成的标记
     *
     * @param context
     * @param taskNumber
     */
    public static void cleanIsUpLoadCurrRecord(Context context, String taskNumber) {
        SharedPreferences share = context.getSharedPreferences(currRecord, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        // Removing the key, rather than writing false, puts the task back in the default state.
        edit.remove(taskNumber);
        edit.commit();
    }

    /**
     * 判断当前工单是否提交已完成的标记
     *
     * @param context
     * @param taskNumber
     * @return
     */
    public static boolean isUpLoadCurrRecord(Context context, String taskNumber) {
        SharedPreferences share = context.getSharedPreferences(currRecord, Context.MODE_PRIVATE);
        // Unknown and cleaned task numbers both read as false.
        return share.getBoolean(taskNumber, false);
    }
}
