/*
 * Keeps one flag per task number in the currTaskPhoto file, independent of the safe-photo and
 * record flags kept under the same task numbers elsewhere. The setter stores true under the task
 * number, the cleaner deletes that key, and the check reads it, defaulting to false.
 */
package com.talnorex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class IsUploadCurrTaskPhotoPreferences extends BasePreferences {
    /**
     * 保存当前工单上传标记
     *
     * @param context
     * @param taskNumber
     */
    public static void setIsUploadCurrTaskPhoto(Context context, String taskNumber) {
        SharedPreferences share = context.getSharedPreferences(currTaskPhoto, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        // Calling this twice for one task leaves the same single true entry.
        edit.putBoolean(taskNumber, true);
        edit.commit();
    }

    /**
     * 清空当前工单上传标记
     *
     * @param context
     * @param taskNumber
     */
    public static void cleanIsUploadCurrTaskPhoto(Context context, String taskNumber) {
        SharedPreferences share = context.getSharedPreferences(currTaskPhoto, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        // Deleting the key is the only way the flag goes back to false.
        edit.remove(taskNumber);
        edit.commit();
    }

    /**
     * 判断当前工单是否上传已完成的标记
     *
     * @param context
     * @param taskNumber
     * @return
     */
    public static boolean IsUploadCurrTaskPhoto(Context context, String taskNumber) {
        SharedPreferences share = context.getSharedPreferences(currTaskPhoto, Context.MODE_PRIVATE);
        // A missing key and a cleaned key both give false.
        return share.getBoolean(taskNumber, false);
    }
}
