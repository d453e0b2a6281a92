/*
 * Keeps in-progress inspection data per task number as JSON text, built with Gson, in four files:
 * one SafeCheckBean, one SafePublicLiabilityModeBean and one driver SafePolicyHoldersModeBean per
 * task, plus a JSON list of passenger SafePolicyHoldersModeBean per task. Each group has a put
 * that serialises and commits, a get that parses and falls back to a new empty object or list, and
 * a del that removes the task's key. The passenger group can also merge a single item into the
 * stored list by photo number.
 */
package com.talnorex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talnorex.entity.safe.SafeCheckBean;
import com.talnorex.entity.safe.SafePolicyHoldersModeBean;
import com.talnorex.entity.safe.SafePublicLiabilityModeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 注释 安全类配置文件  保存未保存的安检的相关信息信息
 * 注意：
 * 其中的数据保存方式为{key : json} , key ->任务的单号，json：安检类的数据 或者{key ： list<json>}
 */

public class SafePreferences extends BasePreferences {

    /*********  进行中的安检类型的配置   *************/
    /**
     * 设置选中的安检
     *
     * @param context
     * @param taskNumber
     * @param safeCheckBean
     */
    public static void setPutSafeCheckType(Context context, String taskNumber, SafeCheckBean safeCheckBean) {
        SharedPreferences share = context.getSharedPreferences(safe_check_type, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        // The whole bean is serialised; a later put for the same task number replaces the earlier
        // JSON rather than merging fields.
        edit.putString(taskNumber, new Gson().toJson(safeCheckBean));
        edit.commit();
    }

    /**
     * 获取安检类型
     *
     * @param context
     * @param taskNumber
     * @return
     */
    public static SafeCheckBean getSafeCheckType(Context context, String taskNumber) {
        SharedPreferences share = context.getSharedPreferences(safe_check_type, Context.MODE_PRIVATE);
        String safeCheckJson = share.getString(taskNumber, "");
        // A missing key gives the empty string, and Gson returns null for empty input, which the
        // next line turns into a fresh SafeCheckBean; callers never get null, but cannot tell a
        // stored bean from a default one by nullity.
        SafeCheckBean safeCheckBean = new Gson().fromJson(safeCheckJson, SafeCheckBean.class);
        return safeCheckBean == null ? new SafeCheckBean() : safeCheckBean;
    }

    /**
     * 根据案例单号删除数据
     *
     * @param context
     * @param taskNumber
     */
    public static void delSafeCheckType(Context context, String taskNumber) {
        SharedPreferences share = context.getSharedPreferences(safe_check_type, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        // Removes just this task's entry; other task numbers in the file are untouched.
        edit.remove(taskNumber);
        edit.commit();
    }

    /***********************************************************************/


    /******************** 保险公司安检类 ****************/
    /**
     * 保存任务单号下的图 的保险公司的配置
     *
     * @param context
     * @param taskNumber
     * @param safePublicLiabilityModeBean
     */
    public static void putSafePolicyHoldersMode_public(Context context, String taskNumber, SafePublicLiabilityModeBean safePublicLiabilityModeBean) {
        SharedPreferences share = context.getSharedPreferences(safePolicyHoldersMode_public, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        // Written to the safePolicyHoldersMode_public file, separate from the driver and passenger
        // files, so one task number can have an entry in each.
        edit.putString(taskNumber, new Gson().toJson(safePublicLiabilityModeBean));
        edit.commit();
    }

    /**
     * 适合与保险公司
     *
     * @param context
     * @param taskNumber
     * @return
     */
    public static SafePublicLiabilityModeBean getSafePolicyHoldersMode_public(Context context, String taskNumber) {
        SharedPreferences share = context.getSharedPreferences(safePolicyHoldersMode_public, Context.MODE_PRIVATE);
        String safePublicJson = share.getString(taskNumber, "");
        SafePublicLiabilityModeBean safePublicLiabilityModeBean = new Gson().fromJson(safePublicJson, SafePublicLiabilityModeBean.class);
        // Same fallback as getSafeCheckType: with no stored JSON a new SafePublicLiabilityModeBean
        // is returned.
        return safePublicLiabilityModeBean == null ? new SafePublicLiabilityModeBean() : safePublicLiabilityModeBean;
    }

    /**
     * 删除某一个案例中的信息
     *
     * @param context
     * @param taskNumber
     */
    public static void delSafePolicyHoldersMode_public(Context context, String taskNumber) {
        SharedPreferences share = context.getSharedPreferences(safePolicyHoldersMode_public, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.remove(taskNumber);
        edit.commit();
    }

    /******************** 保险公司安检类 ****************/


    /******************* 车主安检类 ********************/

    /**
     * 保存任务单号下的图的车主的配置
     *
     * @param context
     * @param taskNumber
     * @param safePolicyHoldersModeBean
     */
    public static void putSafePolicyHoldersMode_driver(Context context, String taskNumber, SafePolicyHoldersModeBean safePolicyHoldersModeBean) {
        SharedPreferences share = context.getSharedPreferences(safePolicyHoldersMode_driver, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        // Overwrites any driver entry already stored for this task; unlike the passenger group,
        // only one bean per task is kept.
        edit.putString(taskNumber, new Gson().toJson(safePolicyHoldersModeBean));
        edit.commit();
    }

    /**
     * 适合与车主
     *
     * @param context
     * @param taskNumber
     * @return
     */
    public static SafePolicyHoldersModeBean getSafePolicyHoldersMode_driver(Context context, String taskNumber) {
        SharedPreferences share = context.getSharedPreferences(safePolicyHoldersMode_driver, Context.MODE_PRIVATE);
        String safePublicJson = share.getString(taskNumber, "");
        SafePolicyHoldersModeBean safePublicLiabilityModeBean = new Gson().fromJson(safePublicJson, SafePolicyHoldersModeBean.class);
        // Falls back to a new SafePolicyHoldersModeBean when the task has no stored driver JSON.
        return safePublicLiabilityModeBean == null ? new SafePolicyHoldersModeBean() : safePublicLiabilityModeBean;
    }

    /**
     * 删除某一个案例中的信息
     *
     * @param context
     * @param taskNumber
     */
    public static void delSafePolicyHoldersMode_driver(Context context, String taskNumber) {
        SharedPreferences share = context.getSharedPreferences(safePolicyHoldersMode_driver, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.remove(taskNumber);
        edit.commit();
    }

    /******************** 车主安检类 ****************/

    /******************** 乘客安检类 ****************/

    /**
     * 保存任务单号下的图的乘客的配置
     * 相同图片编号的旧数据会被替换，新数据追加到列表末尾
     *
     * @param context
     * @param taskNumber
     * @param safePolicyHoldersModeBean
     */
    public static void putSafePolicyHoldersMode_passenger(Context context, String taskNumber, SafePolicyHoldersModeBean safePolicyHoldersModeBean) {
        // Starts from the stored list, which is a new empty list when nothing is stored, so the
        // first put for a task produces a one-item list.
        List<SafePolicyHoldersModeBean> safePolicyHoldersModeBeans = getSafePolicyHoldersMode_passenger(context, taskNumber);
        for (SafePolicyHoldersModeBean safePolicyHoldersModeBeanNext : safePolicyHoldersModeBeans) {
            // The match is equals on photo numbers, so the new bean's photo number decides which
            // stored item it replaces.
            if (safePolicyHoldersModeBean.getPhotoNumber().equals(safePolicyHoldersModeBeanNext.getPhotoNumber())) {
                safePolicyHoldersModeBeans.remove(safePolicyHoldersModeBeanNext);
                // Leaving the loop right after the removal avoids stepping a for-each over a list
                // that has just changed, which can throw ConcurrentModificationException; it also
                // means at most one earlier item with that photo number is removed.
                break;
            }
        }
        // Appending after the removal moves a replaced item to the end: stored photo numbers [1,
        // 2, 3] plus a new bean numbered 2 become [1, 3, 2].
        safePolicyHoldersModeBeans.add(safePolicyHoldersModeBean);
        SharedPreferences share = context.getSharedPreferences(safePolicyHoldersMode_passenger, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        // The whole list is written back as one JSON array, replacing the previous array.
        edit.putString(taskNumber, new Gson().toJson(safePolicyHoldersModeBeans));
        edit.commit();
    }

    /**
     * 保存任务单号下图片信息（乘客）
     *
     * @param context
     * @param taskNumber
     * @param safePolicyHoldersModeBeans
     */
    public static void putSafePolicyHoldersMode_passenger(Context context, String taskNumber, List<SafePolicyHoldersModeBean> safePolicyHoldersModeBeans) {
        // Replaces the task's list wholesale with no merge by photo number; an empty list is
        // stored as an empty JSON array and reads back as an empty list.
        SharedPreferences share = context.getSharedPreferences(safePolicyHoldersMode_passenger, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString(taskNumber, new Gson().toJson(safePolicyHoldersModeBeans));
        edit.commit();
    }

    /**
     * 适合与乘客
     *
     * @param context
     * @param taskNumber
     * @return
     */
    public static List<SafePolicyHoldersModeBean> getSafePolicyHoldersMode_passenger(Context context, String taskNumber) {
        SharedPreferences share = context.getSharedPreferences(safePolicyHoldersMode_passenger, Context.MODE_PRIVATE);
        String safePublicJson = share.getString(taskNumber, "");
        // The TypeToken supplies the generic List<SafePolicyHoldersModeBean> type, so Gson builds
        // each element as a SafePolicyHoldersModeBean instead of a generic map.
        List<SafePolicyHoldersModeBean> safePublicLiabilityModeBean = new Gson().fromJson(safePublicJson, new TypeToken<List<SafePolicyHoldersModeBean>>() {
        }.getType());
        // An absent key parses to null and yields a new empty ArrayList, which the single-item put
        // appends to.
        return safePublicLiabilityModeBean == null ? new ArrayList<SafePolicyHoldersModeBean>() : safePublicLiabilityModeBean;
    }

    /**
     * 删除某一个案例中的信息
     *
     * @param context
     * @param taskNumber
     */
    public static void delSafePolicyHoldersMode_passenger(Context context, String taskNumber) {
        SharedPreferences share = context.getSharedPreferences(safePolicyHoldersMode_passenger, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        // Drops the whole passenger list for the task at once.
        edit.remove(taskNumber);
        edit.commit();
    }

    /******************** 乘客安检类 ****************/

}
