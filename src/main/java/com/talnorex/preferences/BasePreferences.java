/*
 * Names the private SharedPreferences files that the subclasses open. Each constant is passed as
 * the file name to getSharedPreferences, so any code using the same constant reads and writes the
 * same file, as NetrafficPreference and SettingPreferences both do with setting. taskcurrIngTimes
 * and taskTimes share a comment but hold different strings, so they name two separate files.
 * Renaming a string leaves data already written under the old name unreachable.
 */
package com.talnorex.preferences;

/**
 * Has no members beyond these names; subclasses extend it only so they can use the names without
 * qualification.
 */
public class BasePreferences {
    /**用户信息**/
    public static final String user = "com_talnorex_driver_user";
    /**登陆信息**/
    public static final String login = "com_talnorex_driver_login";
    /**app配置**/
    public static final String apk = "com_talnorex_driver_apk";
    /**可配置属性**/
    public static final String setting = "com_talnorex_driver_setting";
    /**当前工单记录**/
    public static final String currRecord = "com_talnorex_driver_iscurrRecord";
    /**当前工单拍照**/
    public static final String currTaskPhoto = "com_talnorex_driver_iscurrTaskPhoto";
    /**当前工单安检拍照**/
    public static final String currSafePhoto = "com_talnorex_driver_iscurrSafePhoto";
    /**是第一次开机**/
    public static final String isfirstboot = "com_talnorex_driver_isfirstboot";
    /**自动重传拍照的配置设置**/
    public static final String autoReloadFailPhoto = "com_talnorex_driver_autoReloadFailPhoto";
    /** 进行中的安检配置 */
    public static final String safe_check_type = "com_talnorex_driver_safe_check_type";
    /** 未完成拍照安检车的安检图片 */
    public static final String safePolicyHoldersMode_public = "com_talnorex_driver_safePolicyHoldersMode_public";
    /** 未完成拍照安检司机的安检图片 */
    public static final String safePolicyHoldersMode_driver = "com_talnorex_driver_safePolicyHoldersMode_driver";
    /** 未完成拍照安检乘客的安检图片 */
    public static final String safePolicyHoldersMode_passenger = "com_talnorex_driver_safePolicyHoldersMode_passenger";
    /**进行中的任务**/
    public static final String task = "com_talnorex_driver_task";
    /**进行中任务的开始时间**/
    public static final String taskcurrIngTimes = "com_talnorex_driver_currtasking_times";
    /**进行中任务的开始时间**/
    public static final String taskTimes = "com_talnorex_driver_tasking_times";
}
