/*
 * Keeps one flag per task number in the currSafePhoto file, which is separate from the
 * currTaskPhoto and currRecord files. The same task number can therefore carry independent flags
 * in each of the three classes. Set writes true, clean removes the key, and the check reads it
 * with a default of false.
 */
package com.talnorex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class IsUploadCurrSafePhotoPreferences extends BasePreferences {
    /**
     * 保存当前安检上传标记
     *
     * @param context
     * @param taskNumber
     */
    public static void setIsUploadCurrSafePhoto(Context context, String taskNumber) {
        SharedPreferences share = context.getSharedPreferences(currSafePhoto, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        // Only true is ever stored; clearing goes through cleanIsUploadCurrSafePhoto.
        edit.putBoolean(taskNumber, true);
        edit.commit();
    }

    /**
     * 清空当前安检上传标记
     *
     * @param context
     * @param taskNumber
     */
    public static void cleanIsUploadCurrSafePhoto(Context context, String taskNumber) {
        SharedPreferences share = context.getSharedPreferences(currSafePhoto, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        // After removal the check falls back to its default and reports false for this task.
        edit.remove(taskNumber);
        edit.commit();
    }

    /**
     * 判断当前安检是否上传已完成的标记
     *
     * @param context
     * @param taskNumber
     * @return
     */
    public static boolean IsUploadCurrSafePhoto(Context context, String taskNumber) {
        SharedPreferences share = context.getSharedPreferences(currSafePhoto, Context.MODE_PRIVATE);
        // Returns false for any task number that was never set or has been cleaned.
        return share.getBoolean(taskNumber, false);
    }
}
