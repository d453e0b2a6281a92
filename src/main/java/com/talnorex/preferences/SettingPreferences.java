/*
 * Reads and writes named boolean options in the setting file, which NetrafficPreference also uses
 * for its netraffic key. Each option is a getter and setter pair on one fixed key, and every
 * setter commits synchronously. Some keys come in pairs such as insuranceAuto and
 * initInsuranceAuto; each key of a pair is stored and read on its own, and no method here changes
 * one when the other changes. Every getter defaults to false except getTipsPhoto, which defaults
 * to true.
 */
package com.talnorex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingPreferences extends BasePreferences {

    /*************************设置*************************/
        /*是否自动规划*/
    public static boolean getIsAutoRoute(Context context){
        SharedPreferences share = context.getSharedPreferences(setting, Context.MODE_PRIVATE);
        // Returns false until setIsAutoRoute has written a value.
        return share.getBoolean("isRoute", false);
    }

    public static void setIsAutoRoute(Context context, boolean isRoute){
        SharedPreferences share = context.getSharedPreferences(setting, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putBoolean("isRoute", isRoute);
        // commit writes before returning, so a read made straight after, from anywhere in the app,
        // sees the new value.
        edit.commit();
    }

    //****图片，初始化，车辆压缩，乘客压缩，安检压缩******/
    public static boolean getIsInitPhotoAutoHighCompress(Context context){
        SharedPreferences share = context.getSharedPreferences(setting, Context.MODE_PRIVATE);
        // Reads InitPhotoAuto with a capital I; keys are case-sensitive, so the setter must use
        // exactly this spelling, as setIsInitAutoHighCompress does.
        return share.getBoolean("InitPhotoAuto", false);
    }

    /**
     * Writes the InitPhotoAuto key that getIsInitPhotoAutoHighCompress reads, even though the two
     * method names differ; the flag arrives in a parameter named isRoute.
     */
    public static void setIsInitAutoHighCompress(Context context, boolean isRoute){
        SharedPreferences share = context.getSharedPreferences(setting, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putBoolean("InitPhotoAuto", isRoute);
        edit.commit();
    }

    public static boolean getIsPhotoAutoHighCompress(Context context){
        SharedPreferences share = context.getSharedPreferences(setting, Context.MODE_PRIVATE);
        // photoAuto is a different key from InitPhotoAuto, so this value says nothing about the
        // init flag.
        return share.getBoolean("photoAuto", false);
    }

    public static void setIsPhotoAutoHighCompress(Context context, boolean isRoute){
        SharedPreferences share = context.getSharedPreferences(setting, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putBoolean("photoAuto", isRoute);
        edit.commit();
    }

    //********保险配置********************/
    public static boolean getIsInitAutoInsurance(Context context){
        SharedPreferences share = context.getSharedPreferences(setting, Context.MODE_PRIVATE);
        // initInsuranceAuto and insuranceAuto are distinct keys; to update both, a caller must
        // call both setters.
        return share.getBoolean("initInsuranceAuto", false);
    }

    public static void setIsInitAutoInsurance(Context context, boolean isAuto){
        SharedPreferences share = context.getSharedPreferences(setting, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putBoolean("initInsuranceAuto", isAuto);
        edit.commit();
    }

    public static boolean getIsAutoInsurance(Context context){
        SharedPreferences share = context.getSharedPreferences(setting, Context.MODE_PRIVATE);
        // Returns false until setIsAutoInsurance stores a value.
        return share.getBoolean("insuranceAuto", false);
    }

    public static void setIsAutoInsurance(Context context, boolean isAuto){
        SharedPreferences share = context.getSharedPreferences(setting, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putBoolean("insuranceAuto", isAuto);
        edit.commit();
    }

    /****************************图片拍照是否需要提示********************************/
    /**
     * 设置是否点击拍照前需要弹出提示的配置
     *
     * @param context
     * @param isTipsPhoto
     */
    public static void setTipsPhoto(Context context, boolean isTipsPhoto) {
        SharedPreferences share = context.getSharedPreferences(setting, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putBoolean("isTipsPhoto", isTipsPhoto);
        edit.commit();
    }

    /**
     * 是否执行拍照之前弹出提示
     *
     * @param context
     * @return
     */
    public static boolean getTipsPhoto(Context context) {
        SharedPreferences share = context.getSharedPreferences(setting, Context.MODE_PRIVATE);
        // The only option here whose default is true: with no stored value this reports that the
        // prompt should be shown, and it reports false only after setTipsPhoto(context, false).
        return share.getBoolean("isTipsPhoto", true);
    }

    /**********************************************************************/

    /**********************是否需要定位************************/
    /**
     * 是否查询车辆位置
     *
     * @param context
     * @param isVehicleGps
     */
    public static void setIsVehicleGps(Context context, boolean isVehicleGps) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(setting, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("isVehicleGps", isVehicleGps);
        edit.commit();
    }

    /**
     * 获取是否查询车辆位置
     *
     * @param context
     */
    public static boolean getIsVehicleGps(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(setting, Context.MODE_PRIVATE);
        // Defaults to false, so the flag stays off until true is stored.
        return sharedPreferences.getBoolean("isVehicleGps", false);
    }
    /**************************************************************/


    /**********************图片录像上传方式 是否只在WiFi环境下上传************************/
    /**
     * 设置图片录像上传方式 是否只在WiFi环境下上传
     *
     * @param context
     * @param isUploadRecordInWifi
     */
    public static void setIsUploadRecordInWifi(Context context, boolean isUploadRecordInWifi) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(setting, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("isUploadRecordInWifi", isUploadRecordInWifi);
        edit.commit();
    }

    /**
     * 获取图片录像上传方式 是否只在WiFi环境下上传
     *
     * @param context
     */
    public static boolean getIsUploadRecordInWifi(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(setting, Context.MODE_PRIVATE);
        // A stored false and a missing key both read as false here; the separate
        // initIsUploadRecordInWifi key is the only other state kept for this option.
        return sharedPreferences.getBoolean("isUploadRecordInWifi", false);
    }

    /**
     * 获取是否初始化过  图片录像上传方式 是否只在WiFi环境下上传
     * @param context
     * @return
     */
    public static boolean getInitIsUploadRecordInWifi(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(setting, Context.MODE_PRIVATE);
        // Reads its own key, not isUploadRecordInWifi; it stays false until
        // setInitIsUploadRecordInWifi writes true, whatever setIsUploadRecordInWifi has done.
        return sharedPreferences.getBoolean("initIsUploadRecordInWifi", false);
    }

    /**
     * 设置是否初始化过  图片录像上传方式 是否只在WiFi环境下上传
     * @param context
     * @param isUploadRecordInWifi
     */
    public static void setInitIsUploadRecordInWifi(Context context,boolean isUploadRecordInWifi) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(setting, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // Only the init key is written; the option value itself is left as it was.
        edit.putBoolean("initIsUploadRecordInWifi", isUploadRecordInWifi);
        edit.commit();
    }
    /**************************************************************/

    /**********************开始任务时，是否必须填写工单号************************/
    /**
     * 设置 开始任务时，是否必须填写工单号
     *
     * @param context
     * @param mustDoneWorkNumber
     */
    public static void setMustDoneWorkNumber(Context context, boolean mustDoneWorkNumber) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(setting, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("mustDoneWorkNumber", mustDoneWorkNumber);
        edit.commit();
    }

    /**
     * 获取 开始任务时，是否必须填写工单号
     *
     * @param context
     */
    public static boolean getMustDoneWorkNumber(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(setting, Context.MODE_PRIVATE);
        // Defaults to false, so the rule stays off until true is stored.
        return sharedPreferences.getBoolean("mustDoneWorkNumber", false);
    }

    /**
     * 获取是否初始化过  开始任务时，是否必须填写工单号
     *
     * @param context
     * @return
     */
    public static boolean getInitMustDoneWorkNumber(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(setting, Context.MODE_PRIVATE);
        // Kept under initMustDoneWorkNumber, apart from mustDoneWorkNumber; both default to false
        // and change only through their own setters.
        return sharedPreferences.getBoolean("initMustDoneWorkNumber", false);
    }

    /**
     * 设置是否初始化过  开始任务时，是否必须填写工单号
     *
     * @param context
     * @param initMustDoneWorkNumber
     */
    public static void setInitMustDoneWorkNumber(Context context, boolean initMustDoneWorkNumber) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(setting, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // Writing this leaves mustDoneWorkNumber untouched.
        edit.putBoolean("initMustDoneWorkNumber", initMustDoneWorkNumber);
        edit.commit();
    }
}
