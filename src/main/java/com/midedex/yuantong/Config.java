/*
 * Holds app-wide constants: task service labels, broadcast action names, permission request codes,
 * province abbreviations for plate numbers and result codes. It also holds public static flags
 * that any class can read and write. The only computation is string joining when the class loads:
 * most action names are a shared prefix followed by a suffix.
 */
package com.midedex.yuantong;

public class Config {

    /**
     * task  model
     */
    public static final class model {
        /**
         * Callers pick a label by position, so reordering or inserting an entry shifts the meaning
         * of every later index; for example, index 1 is "拖车-事故".
         */
        public static final String[] seviceItems = new String[]{"拖车", "拖车-事故",
                "拖车-故障", "拖车-地库", "新车运送"};// 0  1 2 3 4
    }

    /**
     * app 包名
     */
    public static final String app_packages = "com.talnorex.driver_";
    /**
     * Each prefixed action is app_packages plus a suffix, e.g. new_task becomes
     * "com.talnorex.driver_new_task"; senders and receivers must match the exact string, so
     * changing app_packages changes every prefixed action at once.
     */
    public static final class broadcast {
        /**
         * 本地服务广播
         */
        public static final String ext = app_packages + "ext";
        public static final String new_task = app_packages + "new_task";//新任务
        public static final String taskPhotoLoadingStatusHasChanged = app_packages + "taskPhotoLoadingStatusHasChanged";//图片正在加载
        /**
         * This value and map_distance_duration carry no prefix, so each is the bare suffix string.
         */
        public static final String taskDetail_updateTask = "taskDetail_updateTask";
        public static final String updTaskData = app_packages + "updTaskData";
        public static final String destory_notice_activity = app_packages + "destory_notice_activity";
        public static final String map_location = app_packages + "map_location";
        public static final String newTaskNum = app_packages + "newTaskNum";
        public static final String serviceTimeOutTaskStauts = app_packages + "serviceTimeOutTaskStauts";
        public static final String serviceCancelTaskStauts = app_packages + "serviceCancelTaskStauts";
        public static final String serviceCancelUser = app_packages + "serviceCancleUser";
        public static final String serviceUpdTaskStauts = app_packages + "serviceUpdTaskStauts";
        /**
         * MainApplication.initData adds this action to the keep-alive receiver's filter next to
         * the screen on, screen off and user-present actions.
         */
        public static final String keep_live = app_packages + "keep_live";
        public static final String task_has_been_done_by_server = app_packages + "task_has_been_done_by_server";
        public static final String task_has_been_done = app_packages + "task_has_been_done";

        public static final String plateNumber = app_packages + "plateNumber"; //信息修改车牌
        public static final String taskRecordStatusHasChanged = app_packages + "taskRecordStatusHasChanged";//录音更新发广播
        public static final String taskRecordLoadingStatusHasChanged = app_packages + "taskRecordLoadingStatusHasChanged";//录音正在加载
        public static final String taskRecordViewRefresh = app_packages + "taskRecordViewRefresh";//列表发送广播刷新界面
        public static final String case_insurance_finish = app_packages + "case_insurance_finish";

        public static final String casePriceCash = app_packages + "casePrichCash"; //按价格现金付款广播
        public static final String casePriceCreadit = app_packages + "casePriceCreadit"; //按价格挂账广播

        public static final String updMessageData = app_packages + "updMessageData";
        public static final String new_appversion = app_packages + "new_appversion";
        public static final String update_appliaction = app_packages + "update_appliaction";

        public static final String send_call_time = app_packages + "send_call_time";//发送当前拨打电话的时间

        public static final String finish_task = app_packages + "finish_task";//完成任务
        public static final String map_distance_duration = "map_distance_duration"; //从地图发的广播
    }
    /**
     * app广播 end
     */

    public static final int REQUECT_CODE_CALL_PHONE = 0;
    /**
     * The two permission request codes are 0 and 1, so a result handler can tell the call-phone
     * request from the audio-record request.
     */
    public static final int REQUECT_CODE_RECORD_AUDIO = 1;

    public static final String appUser = "sample";//文件保存用户

    /**
     * 页面切换标识
     */
    //SERVICE 下次启动是否需要启动
    public static boolean serviceNeedLive = false;
    //主页面是否需要切换到 msg页面
    public static boolean messageListView = false;
    //是否是广播
    public static boolean isBroadCast = false;
    /**
     * serviceNeedLive is set true by MainApplication.startAll and false by logout.
     */
    public static boolean appIsShowing = false;


    /**
     * Holds 34 single-character entries, one per region abbreviation.
     */
    public static final String[] citys_SAD = new String[]{ //车牌号省份简称
            "鲁", "浙", "皖", "京", "津",
            "渝", "蒙", "新", "藏", "宁", "桂",
            "港", "澳", "黑", "吉", "辽", "晋",
            "冀", "青", "沪", "豫", "苏", "闽", "赣",
            "湘", "鄂", "粤", "琼", "甘", "陕",
            "黔", "滇", "川", "云"};

    /**
     * Codes 0 through 3 are distinct within this class, so a handler can switch on them.
     */
    public static final class QC_Result {
        public static final int QC_CAMERA = 0;
        public static final int QC_LOCATION_IMG = 1;
        public static final int QC_PREVIEW =2 ;
        public static final int INSURANCE_CAR_NUMBER =3 ;
    }


}
