/*
 * Drives a single task's detail screen for a driver: it loads the task from the server, then the
 * task's price list, and only then redraws the layout and button labels from the task's
 * current_state string. The loop runs as follows: initData starts GetTaskInformation, and its
 * success starts GetcasePriceList. That task's onPostExecute computes the price totals and calls
 * resUpLoadView, which either closes the screen for end states or calls refreshView followed by
 * refreshData. The bottom-left button advances the state through a confirmation window, a
 * broadcast and ChangeStatus with state+1. The bottom-right button submits a refuse or abort
 * reason. A successful ChangeStatus broadcasts taskDetail_updateTask, which fetches the task again
 * and closes the loop. The task field and the two price strings are shared state, and each fetch
 * replaces them.
 */
package com.midedex.yuantong.view.task.detail;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseActivity;
import com.midedex.yuantong.base.task.BaseTask;
import com.midedex.yuantong.base.task.LoadGPSLocaDiaLogForTask;
import com.midedex.yuantong.base.task.LoadingInfoDiaLogTask;
import com.midedex.yuantong.dialog.AlertDialogHelper;
import com.midedex.yuantong.dialog.DialogTooltipHelper;
import com.midedex.yuantong.utils.DateTimerUtils;
import com.midedex.yuantong.utils.ToastUtils;
import com.midedex.yuantong.utils.VerifyUtils;
import com.midedex.yuantong.utils.notice.NoticeManager;
import com.midedex.yuantong.view.record.RecordActivity;
import com.midedex.yuantong.view.task.TaskTrackingView;
import com.midedex.yuantong.view.task.detail.free.TaskDetailFreeUtil;
import com.midedex.yuantong.view.task.detail.opt.EndWindow;
import com.midedex.yuantong.view.task.detail.opt.RefuseWindow;
import com.midedex.yuantong.view.task.detail.opt.TaskMixturePhotoActivity;
import com.midedex.yuantong.view.task.detail.opt.TaskNoticeWindow;
import com.midedex.yuantong.view.task.detail.opt.TaskPhotoActivity;
import com.midedex.yuantong.view.task.notice.NoticeActivity;
import com.talnorex.api.entity.PathModel;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.entity.CaseCashPriceMode;
import com.talnorex.entity.CaseCreditPriceMode;
import com.talnorex.entity.CasePriceList;
import com.talnorex.entity.ObjectionBean;
import com.talnorex.entity.TaskBean;
import com.talnorex.preferences.IsUpLoadCurrRecordPreferences;
import com.talnorex.preferences.IsUploadCurrTaskPhotoPreferences;
import com.talnorex.preferences.TaskIngTimesPreferences;
import com.talnorex.preferences.UserInfoPreferences;
import com.talnorex.utils.TimeUtil;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Extends BaseActivity, which supplies broadcastActionList, dataHandlerApi and the
 * receiveBroadcast and onClick hooks used throughout this class.
 */
public class TaskDetailActivity extends BaseActivity {

    /**
     * Refers to the most recently created instance; it is set in create and cleared in destroy.
     */
    public static TaskDetailActivity taskDetailActivity;
    /**
     * The retry dialog; showReLoadTaskInformationDialog assigns a new one on every fetch failure,
     * and its retry button dismisses whichever one is current.
     */
    private AlertDialog dialog;
    /**
     * Replaced by each successful GetTaskInformation, and saved under the "task" key in
     * saveInstanceState so that a recreated screen starts from the last fetched copy.
     */
    private TaskBean task;
    public RelativeLayout contents;
    public RelativeLayout contents_info;
    public RelativeLayout contents_map;
    private TaskInfoView taskInfoView;
    private NewTaskInfoMapView newTaskInfoMapView;
    //---
    private TextView expectTime;// 剩余距离
    private TextView topLeftBack;// 左上方返回按钮
    private TextView topRightOpt;// 右上方详情和地图跳转
    private TextView topTitle;
    private TextView bottomLeftOpt;// 左下角任务操作
    private TextView bottomRightOpt;// 右下角任务操作
    /**
     * Record button, handled by onClick, which opens RecordActivity either directly or after
     * permission request code 1 is granted.
     */
    private TextView bottomRigrtOpt;// 右下角录音操作
    private LinearLayout disTopLayout;// 最上方距离布局
    private LinearLayout bottomLayout;// 下方操作布局
    private LinearLayout taskLineLayout;// 任务布局
    private DialogTooltipHelper dialogHelper;

    /**
     * Decided once in initData from the task as it was handed in, before the first fetch.
     * resUpLoadView closes the screen for end states only when this is true, so a task that was
     * already finished when opened stays visible.
     */
    private boolean isDoTask = false;//是否是从任务列表点进来

    private RefuseWindow refuseWindow;// 拒绝原因
    private TaskNoticeWindow taskNoticeWin;// 任务提示
    /**
     * Holds the bottom bar's layout height, captured in initView before the bar is collapsed to 0,
     * so refreshView can give it back its height later.
     */
    private int bottomLayoutHeight;// 底部按钮高度
    private EndWindow completeWin;//完成

    /**
     * Messages 0 and 1 carry the view updates from the loading tasks. 0 installs taskInfoView's
     * view into contents_info and shows the info pane, and 1 closes the loading dialog. The
     * no-argument Handler binds to the looper of the thread that builds the activity.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:// 添加视图
                    contents_info.removeAllViews();
                    contents_info.addView(taskInfoView.getView());
                    contents_info.setVisibility(View.VISIBLE);
                    contents_map.setVisibility(View.GONE);
                    contents.setVisibility(View.VISIBLE);
                    if (dialogHelper != null && dialogHelper.isShowing()) {
                        // Hands the dismissal to message 1, so closing the loading dialog stays in
                        // one case.
                        handler.sendEmptyMessage(1);
                    }
                    break;
                case 1:// 结束加载
                    if (dialogHelper.isShowing()) {
                        dialogHelper.dismiss();
                    }
                    break;
            }
        }

        ;
    };

    @Override
    protected boolean create(Bundle savedInstanceState) {
        // Keeps the screen from sleeping for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 设置常亮
        setContentView(R.layout.task_detail_layout);
        taskDetailActivity = this;
        // A saved task wins over the launch intent, so after recreation the screen resumes with
        // the copy it held rather than the original extra.
        if (savedInstanceState != null && savedInstanceState.containsKey("task")) {
            this.task = (TaskBean) savedInstanceState.getSerializable("task");
        } else {
            this.task = (TaskBean) getIntent().getSerializableExtra("task");
        }

        // Actions listed here reach receiveBroadcast. Each one is matched by a case in its switch.
        broadcastActionList.add("taskDetail_updateTask");// 1.中止，拒绝，完成界面 之后处理
        broadcastActionList.add("com.talnorex.driver_updTaskData");
        broadcastActionList.add("com.talnorex.driver_map_location");// 地图请求数据
        broadcastActionList.add("map_distance_duration");// 显示首次距离和时间
        broadcastActionList.add("com.talnorex.driver_plateNumber");//车牌变更
        broadcastActionList.add("com.talnorex.driver_send_call_time");
        return true;
    }

    @Override
    protected void findView() {
        expectTime = (TextView) findViewById(R.id.task_detail_distance);
        topLeftBack = (TextView) findViewById(R.id.task_detail_back);
        topRightOpt = (TextView) findViewById(R.id.task_detail_map);
        topTitle = (TextView) findViewById(R.id.task_detail_title);
        bottomLeftOpt = (TextView) findViewById(R.id.task_detail_agree);
        bottomRightOpt = (TextView) findViewById(R.id.task_detail_refuse);
        bottomRigrtOpt = (TextView) findViewById(R.id.task_detail_record);

        contents = (RelativeLayout) findViewById(R.id.contents);
        contents_info = (RelativeLayout) findViewById(R.id.contents_info);
        contents_map = (RelativeLayout) findViewById(R.id.contents_map);

        disTopLayout = (LinearLayout) findViewById(R.id.task_detail_distance_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.task_detail_bottom);
        taskLineLayout = (LinearLayout) findViewById(R.id.task_detail_task_line);
    }

    @Override
    protected void initView() {
        hindWindow(); // 隐藏窗口
        // 初始化属性
        topRightOpt.setVisibility(View.GONE);
        expectTime.setVisibility(View.GONE);
        taskLineLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        // The full height is read before it is zeroed; refreshView restores it once the state is
        // known to be active.
        bottomLayoutHeight = bottomLayout.getLayoutParams().height;
        // A zero height keeps the bar visible but taking no space until the first refresh decides
        // which buttons apply.
        bottomLayout.getLayoutParams().height = 0;
    }

    @Override
    protected void initData() {
        // 当前任务状态是未出车，出车，司机到达，开始干活，中途改派时标记
        if (task.getCurrent_state().equals("4") || task.getCurrent_state().equals("3") || task.getCurrent_state().equals("2")
                ||
                task.getCurrent_state().equals("1") || task.getCurrent_state().equals("0")) {
            // States "0" to "4" count as in progress. For example, a task opened in state "3" sets
            // this flag, so when it later reaches "5" the screen closes itself.
            isDoTask = true;
        }
        // 显示Dialog加载
        dialogHelper = new DialogTooltipHelper(this);
        // The loading dialog stays up until handler message 1 dismisses it, or until a failed
        // fetch dismisses it and shows the retry dialog.
        dialogHelper.show("正在努力加载中...");
        // 请求任务数据
        new GetTaskInformation(this, task.getTaskNumber()).execute();
    }

    /**
     * 刷新界面
     */
    private void refreshView() {
        hindWindow();

        // States "5" to "8" are treated as ended; any other value shows the map/info toggle, the
        // distance line, the tracking line and the full-height bottom bar.
        String cur = task.getCurrent_state();
        if (!"5".equals(cur) && !"6".equals(cur) && !"7".equals(cur) && !"8".equals(cur)) {
            topRightOpt.setVisibility(View.VISIBLE);
            expectTime.setVisibility(View.VISIBLE);
            taskLineLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.getLayoutParams().height = bottomLayoutHeight;
            expectTime.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            topRightOpt.setVisibility(View.VISIBLE);

            // A start time is stored only in states "2" and "4", and only when no positive value
            // is stored yet. It is in seconds, so 5,000 ms since the epoch is saved as 5.
            // GetTaskInformation clears it once the state reaches 5 or more.
            if (("2".equals(task.getCurrent_state()) || "4".equals(task.getCurrent_state()))//到达 完成 两种任务阶段，做时间的记录
                    && TaskIngTimesPreferences.getCurrTaskTimes(this, task.getId()) <= 0) {//没纪录过，则纪录
                long currTime = new Date().getTime() / 1000;
                TaskIngTimesPreferences.putCurrTaskTimes(this, task.getId(), currTime);
            }

            // A null tag means this is the first refresh, so only the label is set and the view is
            // left to the price-list path. Tag "map" means the info pane is showing, so it is
            // refreshed. Tag "info" means the map is showing, so the map is refreshed.
            if (topRightOpt.getTag() == null) {
                topRightOptShowType("mapView");// 显示地图
            } else {
                if ("map".equals(topRightOpt.getTag().toString())) {
                    topRightOptShowType("mapView");// 显示地图
                    showTaskInfoView();
                } else if ("info".equals(topRightOpt.getTag().toString())) {
                    topRightOptShowType("detial");// 显示详情
                    ShowTaskMapView();
                }
            }

        } else {
            // For end states the bar collapses and the extras hide only when
            // VerifyUtils.isCurrTaskPhoto is false for this task id; otherwise the layout is left
            // as it was.
            if (!VerifyUtils.isCurrTaskPhoto(task.getId())) {
                topRightOpt.setVisibility(View.GONE);
                expectTime.setVisibility(View.GONE);
                taskLineLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                bottomLayout.getLayoutParams().height = 0;
            }
        }
    }

    // 隐藏窗口
    private void hindWindow() {
        // Closes any of the three popups still open, so a refresh never leaves a window acting on
        // the previous state.
        if (refuseWindow != null && refuseWindow.isShowing()) {
            refuseWindow.hidden();
        }
        if (taskNoticeWin != null && taskNoticeWin.isShowing()) {
            taskNoticeWin.hidden();
        }
        if(completeWin != null && completeWin.isShowing()){
            completeWin.hidden();
        }
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Sets the labels and the tracking line. It runs after refreshView, which has already
        // sized the layout.
        String cur = task.getCurrent_state();
        System.out.println("cur---"+cur);
        // States "0" to "3" register this task as the app-wide current task; the overridden finish
        // clears it again.
        if("0".equals(cur) || "1".equals(cur) || "2".equals(cur) || "3".equals(cur)){
            MainApplication.getInstance().currentTaskingStatus.setCurTaskNumber(task.getTaskNumber());
        }
        //显示底部按钮的名字
        if ("0".equals(cur)) {
            bottomLeftOpt.setText("接受");
            bottomRightOpt.setText("拒绝");
        } else if ("1".equals(cur)) {
            bottomLeftOpt.setText("开始");
            bottomRightOpt.setText("中止");
        } else if ("2".equals(cur)) {
            bottomLeftOpt.setText("抵达");
            bottomRightOpt.setText("中止");
        } else if ("3".equals(cur)) {
            bottomLeftOpt.setText("作业");
            bottomRightOpt.setText("中止");
        } else if ("4".equals(cur)) {
            bottomLeftOpt.setText("完成");
            bottomRightOpt.setText("中止");
        }

        // A parse failure, such as non-numeric mileage, is caught here, leaving the previous
        // distance text in place.
        try {
            taskLineLayout.removeAllViews();// 移除所有视图
            //获取任务进度view
            TaskTrackingView taskTrackingView = new TaskTrackingView(this, task);// 创建视图
            taskLineLayout.addView(taskTrackingView.getView()); // 添加视图

            String stime = TimeUtil.long2Time2(task.getExpectTime());
            // A null mileage is read as "0", and the Float prints with a decimal, for example
            // "12.5".
            Float mills = Float.parseFloat(task.getExpectFirsthalfMileage() == null ? "0" : task.getExpectFirsthalfMileage());
            // The text is built as HTML so the mileage and time render in the given colour inside
            // the sentence.
            expectTime.setText(Html.fromHtml("预计<font color=\"#33b294\">" + mills + "</font>" + "公里/" + "<font color=\"#33b294\">" + stime + "</font>" + "后抵达"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void initListener() {
        topLeftBack.setOnClickListener(this);
        topRightOpt.setOnClickListener(this);
        bottomLeftOpt.setOnClickListener(this);
        bottomRightOpt.setOnClickListener(this);
        bottomRigrtOpt.setOnClickListener(this);
    }

    @Override
    protected void saveInstanceState(Bundle outState) {
        outState.putSerializable("task", task);
    }

    /**
     * 接收广播
     */
    @Override
    protected void receiveBroadcast(Intent intent) {
        // Dispatches on the broadcast action. Several branches start a new GetTaskInformation,
        // which refreshes the whole screen once it returns.
        switch (intent.getAction()) {
            case "taskDetail_updateTask":// 任务状态改变
                dialogHelper.show("正在更新数据...");
                new GetTaskInformation(this, task.getTaskNumber()).execute();// 再次发起任务请求
                break;
            case "com.talnorex.driver_updTaskData":
                // 更改任务状态值
                int currentState = Integer.parseInt(task.getCurrent_state()) + 1;
                System.out.println("do---"+currentState);
                new ChangeStatus(this, "正在提交...", task.getId(), currentState + "", "").execute();
                // 重置
                IsUploadCurrTaskPhotoPreferences.cleanIsUploadCurrTaskPhoto(this, task.getTaskNumber());

                break;
            case "com.talnorex.driver_serviceUpdTaskStauts":// 推送消息-->任务状态变化
                String json = intent.getStringExtra("result");
                serviceUpdateEdTask(json);
                break;
            case "com.talnorex.driver_serviceTimeOutTaskStauts":// 推送消息-->任务超时
                String json2 = intent.getStringExtra("result");
                serviceTimeOutTask(json2);
                break;
            case "com.talnorex.driver_serviceCancelTaskStauts":// 推送消息-->取消任务
                String json3 = intent.getStringExtra("result");
                serviceCancelTask(json3);
                break;
            case "map_distance_duration":// 显示首次距离和时间
                float distance = intent.getFloatExtra("distance", 0);
                long duration = intent.getLongExtra("duration", 0);

                // Distance arrives in metres, so 2500 becomes 2.5 km. The duration is formatted by
                // TimeUtil.long2Time2 the same way refreshData formats the expected time.
                float km = distance / 1000;
                expectTime.setText(Html.fromHtml("预计<font color=\"#33b294\">" + km + "</font>" + "公里/" + "<font color=\"#33b294\">" + TimeUtil.long2Time2(duration) + "</font>" + "后抵达"));
                break;
            case "com.talnorex.driver_map_location":
                // Location updates are forwarded only once the map view exists; before that they
                // are dropped.
                if (newTaskInfoMapView != null) {
                    newTaskInfoMapView.receiveBroadcast(intent);
                }
                break;
            case "com.talnorex.driver_plateNumber"://车牌变更了
                dialogHelper.show("正在更新数据...");
                // 请求任务数据
                new GetTaskInformation(this, task.getTaskNumber()).execute();
                break;
            case "com.talnorex.driver_task_has_been_done_by_server"://后台推送任务已被处理
                // A missing extra becomes an empty string, so equals can be called without a null
                // check, and only the task on screen is closed.
                String tasknumber = intent.getStringExtra("taskNumber") == null ? "" : intent.getStringExtra("taskNumber");
                if (tasknumber.equals(task.getTaskNumber())) {//只处理当前任务

                    finish();
                    overridePendingTransition(R.anim.out_activity,
                            R.anim.enter_activity);
                }
                break;
            case "com.talnorex.driver_send_call_time":// 发送通话时长
                // The raw currTime extra is turned into a date string first, and that string is
                // what UploadCallTime sends.
                String currTime = DateTimerUtils.getDateStringfromLong(intent.getStringExtra("currTime"));
                // 上传通话时长
                new UploadCallTime(this, currTime).execute();//上传通话时间
                break;
        }
    }

    /**
     * 设置右上角地图
     *
     * @param opt
     */
    private void topRightOptShowType(String opt) {
        // The label names what tapping will switch to, and the tag records it; clickTop and
        // refreshView both branch on this tag.
        switch (opt) {
            case "mapView":// 地图显示
                topRightOpt.setText("地图");// 获取指定右上角文字
                topRightOpt.setTag("map");// 获取指定标记
                break;
            case "detial":// 详情显示
                topRightOpt.setText("详细");
                topRightOpt.setTag("info");
                break;
        }
    }

    /**
     * 点击上面Top 详情与地图
     *
     * @param v
     */
    private void clickTop(View v) {
        // Tag "map" switches to the map and relabels the button to details; tag "info" switches
        // back to the info pane.
        if ("map".equals(v.getTag())) {
            topRightOptShowType("detial");// 显示详情
            ShowTaskMapView();
            contents_info.setVisibility(View.GONE);
            contents_map.setVisibility(View.VISIBLE);
        } else if ("info".equals(v.getTag())) {
            topRightOptShowType("mapView");// 显示地图
            showTaskInfoView();
            contents_info.setVisibility(View.VISIBLE);
            contents_map.setVisibility(View.GONE);
        }
    }

    /**
     * With no PathModel yet, LoadGPSLocaDiaLogForTask runs first and its callBack decides: a
     * failed fix closes the screen, and a successful one builds the map.
     */
    private void ShowTaskMapView() {
        // 没有定位数据时先定位
        if (dataHandlerApi.getAppDataPackage().getPathModel() == null) {
            // 开始加载弹窗动画
            new LoadGPSLocaDiaLogForTask(this, "正在定位...") {
                @Override
                public void callBack(boolean bool) {
                    if (!bool) {
                        ToastUtils.showTips(TaskDetailActivity.this, "定位失败，请稍后再试！");
                        finish();
                        overridePendingTransition(R.anim.out_activity,
                                R.anim.enter_activity);
                    } else {
                        ShowMapView();
                    }
                }
            };
        } else {
            ShowMapView();
        }
    }

    private void ShowMapView() {
        // 如果没有实例化过
        if (newTaskInfoMapView == null) {
            newTaskInfoMapView = new NewTaskInfoMapView(this, task);
            contents_map.removeAllViews();
            contents_map.addView(newTaskInfoMapView.getView());
        }
    }

    /**
     * 显示任务详情视图
     */
    private void showTaskInfoView() {
        // 创建详细信息视图
        if (taskInfoView == null) {
            // Built with the current price strings, which are still the "(未加载成功)0.0" placeholders
            // when the price list failed to load.
            taskInfoView = new TaskInfoView(this, task, crashprojects, creditprojects);
            // 跳转到主线程中去修改视图
            handler.sendEmptyMessage(0);
            contents_info.setVisibility(View.VISIBLE);
            contents_map.setVisibility(View.GONE);
            contents.setVisibility(View.VISIBLE);
        } else {// 直接上传最新数据
            // An existing view is updated in place, and message 1 closes the loading dialog.
            taskInfoView.upLoadData(task, crashprojects, creditprojects);
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 点击拒绝施救
     *
     * @param v
     */
    private void clickRefuse(View v) {
        // Reasons come from the stored user info. rtype "1" applies to state "0" (refusing) and
        // rtype "2" to every other state (aborting). A null reason list leaves this list empty.
        final List<ObjectionBean> objectionBeanList = new ArrayList<>();
        // 过滤原因
        if (UserInfoPreferences.getmUserInfo(this).getObjection() != null) {
            for (ObjectionBean obj : UserInfoPreferences.getmUserInfo(this).getObjection()) {
                if ("0".equals(task.getCurrent_state()) && "1".equals(obj.getRtype())) {
                    objectionBeanList.add(obj);
                } else if (!"0".equals(task.getCurrent_state()) && "2".equals(obj.getRtype())) {
                    objectionBeanList.add(obj);
                }
            }
        }
        // 显示拒绝选择
        // A new reason window on each press: its choice is checked against this press's list.
        refuseWindow = new RefuseWindow(TaskDetailActivity.this) {
            @Override
            protected void onSelect(ObjectionBean objectionBean) {
                // 选中原因
                for (ObjectionBean obj : objectionBeanList) {
                    // A selection counts only when its id is in this press's filtered list. For
                    // example, with state "3" and a chosen reason, ChangeStatus is sent with
                    // action "7" and that reason's id; in state "0" it would be "6".
                    if (obj.getId().equals(objectionBean.getId())) {
                        refuseWindow.hidden();
                        // 中止任务或拒绝任务
                        new ChangeStatus(TaskDetailActivity.this, "正在提交...", task.getId(), "0".equals(task.getCurrent_state()) ? "6" : "7", obj.getId()).execute();
                    }
                }
            }
        };
        // The window title follows the same state test as the action code: the refuse wording for
        // state "0" and the abort wording otherwise.
        if ("0".equals(task.getCurrent_state())) {
            refuseWindow.show(v, "拒绝理由", objectionBeanList);
        } else {
            refuseWindow.show(v, "中止理由", objectionBeanList);
        }
    }

    /**
     * 有任务变化后刷新视图
     */
    private void resUpLoadView() {
        // Clears the task notification before any other step, whichever branch follows.
        NoticeManager.taskCancel();//点击删除通知
        // Only state "5" gets the completed toast; states "6" to "8" close the screen silently.
        if (isDoTask && task.getCurrent_state().equals("5")){//如果是已经完成了
            ToastUtils.showTips(this, "该任务已完成!");
        }

        // When the task was opened in progress and has now ended, the screen tells others through
        // the finish-task broadcast and clears this task's photo and record flags before closing.
        if (isDoTask && ("5".equals(task.getCurrent_state()) || "6".equals(task.getCurrent_state()) || "7".equals(task.getCurrent_state()) || "8".equals(task.getCurrent_state()))) {//回来的时候刚好是完成了
            sendBroadcast(new Intent("com.talnorex.driver_finish_task"));
            // 重置
            IsUploadCurrTaskPhotoPreferences.cleanIsUploadCurrTaskPhoto(this, task.getTaskNumber());
            IsUpLoadCurrRecordPreferences.cleanIsUpLoadCurrRecord(this, task.getTaskNumber());

            finish();
            overridePendingTransition(R.anim.out_activity,
                    R.anim.enter_activity);
        } else {

            // Otherwise the new task object is pushed into the existing views. refreshView sets
            // visibility and height before refreshData sets the labels and the tracking line.
            if (newTaskInfoMapView != null) {
                newTaskInfoMapView.setTaskBean(task);
            }
            if (taskInfoView != null) {
                taskInfoView.upLoadData(task, crashprojects, creditprojects);
            }
            refreshView();
            refreshData();
        }
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first, and then the ids of this layout are matched.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.task_detail_back:// 返回
                finish();
                overridePendingTransition(R.anim.out_activity,
                        R.anim.enter_activity);
                break;
            case R.id.task_detail_map:// 地图
                clickTop(v);
                break;
            case R.id.task_detail_refuse:
                clickRefuse(v);
                break;
            case R.id.task_detail_agree:// 开始
                doTask();
                break;
            case R.id.task_detail_record:
                // On API 23 and above, recording first asks for RECORD_AUDIO with code 1. The
                // answer returns through onRequestPermissionsResult to requestRecordAudioSuccess
                // or requestRecordAudioFailed. Older versions grant permissions at install, so the
                // screen opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //API 23及以上动态申请录音权限
                    MPermissions.requestPermissions(TaskDetailActivity.this, 1, Manifest.permission.RECORD_AUDIO);
                } else {
                    startActivity(new Intent(this, RecordActivity.class).putExtra("task", task));
                    overridePendingTransition(R.anim.out_activity,
                            R.anim.enter_activity);
                }
                break;
        }
    }

    /**
     * 执行任务操作
     */
    private void doTask() {
        System.out.println("doTask---"+task.getCurrent_state());
        // States "2" to "4" open a photo upload screen, the mixture variant when isPhotoType is
        // true, instead of changing state here. Every other state asks for confirmation first.
        switch (task.getCurrent_state()) {
            case "2":// 到达任务
            case "3":// 作业任务
            case "4":// 完成任务
                // 如果当前是现场图类型 -->启动新版图片上传视图
                if (task.isPhotoType()) {
                    Intent intent = new Intent(this, TaskMixturePhotoActivity.class);
                    intent.putExtra("task", task);
                    startActivity(intent);
                    overridePendingTransition(R.anim.out_activity,
                            R.anim.enter_activity);
                } else {
                    // 启动图片上传视图
                    Intent intent = new Intent(this, TaskPhotoActivity.class);
                    intent.putExtra("task", task);
                    startActivity(intent);
                    overridePendingTransition(R.anim.out_activity,
                            R.anim.enter_activity);
                }
                break;
            default:
                showTaskNoticWindow();
                break;
        }
    }

    /**
     * 显示提示信息
     */
    private void showTaskNoticWindow() {
        // The window is built once and reused. Its onComplete sends driver_updTaskData, which
        // receiveBroadcast turns into a ChangeStatus with state+1.
        if (taskNoticeWin == null) {
            taskNoticeWin = new TaskNoticeWindow(this) {
                @Override
                protected void onComplete() {
                    System.out.println("doTa---8");
                    sendBroadcast(new Intent("com.talnorex.driver_updTaskData"));
                }
            };
        }
        // The prompt is built from the current left label, so the question always names the step
        // about to be taken.
        taskNoticeWin.show(bottomLeftOpt, "确认是否" + bottomLeftOpt.getText().toString(), "取消", "确定");
    }

    /**
     * 推送消息-->取消任务
     *
     * @param taskId
     */
    private void serviceCancelTask(String taskId) {
        // The "result" extra is compared with the task id, and only a match closes the screen.
        if (taskId.equals(task.getId())) {
            finish();
            overridePendingTransition(R.anim.out_activity,
                    R.anim.enter_activity);
        }
    }

    /**
     * 推送消息-->任务超时
     *
     * @param taskId
     */
    private void serviceTimeOutTask(String taskId) {


    }

    /**
     * 推送消息 --> 任务状态变化
     *
     * @param taskId
     */
    private void serviceUpdateEdTask(String taskId) {
        // Only a change to the task on screen triggers the loading dialog and a fresh fetch.
        if (taskId.equals(task.getId())) {
            dialogHelper.show("正在更新数据...");
            new GetTaskInformation(this, task.getTaskNumber()).execute();// 再次发起任务请求
        }

    }

    @Override
    protected void onDestroy() {

        // The map view is destroyed and released first. The info view reference is then dropped.
        if (newTaskInfoMapView != null) {
            newTaskInfoMapView.onDestroy();
            newTaskInfoMapView = null;
        }
        if (taskInfoView != null) {
            taskInfoView = null;
        }
        // The static reference is cleared only if it still points here, so a newer instance
        // created meanwhile keeps its own.
        if (taskDetailActivity == this) {
            taskDetailActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaves through finish with the same animation as the other exits, so the current-task
        // number is cleared here too.
        finish();
        overridePendingTransition(R.anim.out_activity,
                R.anim.enter_activity);
    }

    /**
     * 显示重新加载提示框
     *
     * @param result 请求失败的结果，显示其错误信息
     */
    private void showReLoadTaskInformationDialog(ApiJsonResult<TaskBean> result) {
        // 显示重新加载
        FrameLayout layout = (FrameLayout) LayoutInflater.from(this).inflate(
                R.layout.dialog_layout, null);
        // Shows the failure message returned by the server.
        TextView dialog_content = (TextView) layout
                .findViewById(R.id.dialog_content);
        dialog_content.setText(result.getMessage());

        TextView dialog_sure = (TextView) layout.findViewById(R.id.dialog_sure);
        dialog_sure.setText("重试");
        // Retry starts a new fetch, closes this dialog and shows the loading dialog again,
        // repeating the initData sequence.
        dialog_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetTaskInformation(TaskDetailActivity.this, task.getTaskNumber()).execute();
                dialog.dismiss();
                dialogHelper.show("正在努力加载中...");
            }
        });
        // With cancel hidden, retry is the only button left in the dialog.
        layout.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
        layout.findViewById(R.id.dialog_view).setVisibility(View.GONE);

        // 显示弹窗对话框
        dialog = new AlertDialogHelper(TaskDetailActivity.this).show();
        dialog.getWindow().setContentView(layout);
    }

    /**
     * 任务详情
     */
    private class GetTaskInformation extends
            BaseTask<String, Void, ApiJsonResult<TaskBean>> {

        /**
         * User id, facid and token are read when the task is constructed, not when it runs.
         */
        private Context context;
        private String userId;
        private String taskNumber;
        private String facid;
        private String tokenCode;

        public GetTaskInformation(Context context, String taskNumber) {
            this.context = context;
            this.userId = UserInfoPreferences.getmUserInfo(TaskDetailActivity.this).getUser_id();
            this.taskNumber = taskNumber;
            this.facid = UserInfoPreferences.getmUserInfo(TaskDetailActivity.this).getFacid();
            this.tokenCode = UserInfoPreferences.getmUserInfo(TaskDetailActivity.this).getTokenCode();
        }

        @Override
        protected ApiJsonResult<TaskBean> doInBackground(String... params) {
            // One server call returns the whole task, keyed by task number.
            return dataHandlerApi.getAppApiSer().getTaskInfo(userId, taskNumber, facid, tokenCode);
        }

        @Override
        protected void onPostExecute(ApiJsonResult<TaskBean> result) {
            super.onPostExecute(result);
            // 如果请求失败
            if (result.getResult() != 1) {
                // 如果正在加载中，那么显示失败
                if (dialogHelper != null && dialogHelper.isShowing()) {
                    dialogHelper.dismiss();
                }
                showReLoadTaskInformationDialog(result);
            } else {
                // The shared task is replaced before any view changes. The price-list fetch
                // started after this is what finally triggers resUpLoadView.
                task = result.getData();
                System.out.println("task--" + task.getCurrent_state());
                // A state of 5 or more ends the task, so both timing records refreshView may have
                // stored are cleared.
                if (Integer.parseInt(result.getData().getCurrent_state()) >= 5) {//任务已结束，清除计时记录
                    TaskIngTimesPreferences.ClearCurrTaskTimes(TaskDetailActivity.this, task.getId());
                    TaskIngTimesPreferences.ClearTaskTimeS(TaskDetailActivity.this, task.getId());
                }

                //刷新计费项目
                new GetcasePriceList(context, task).execute();
            }
        }

    }

    /**
     * 改变任务状态
     */
    private class ChangeStatus extends
            LoadingInfoDiaLogTask<String, Void, ApiJsonResult<TaskBean>> {

        /**
         * The action is the target state string, and reasonId is empty except when refusing or
         * aborting.
         */
        private String carId;
        private String userId;
        private String taskId;
        private String action;
        private String reasonId;
        private String facid;
        private String tokenCode;

        public ChangeStatus(Context context, String tooltip, String taskId, String action, String reasonId) {
            super(context, tooltip);
            this.taskId = taskId;
            this.carId = UserInfoPreferences.getmUserInfo(TaskDetailActivity.this).getCar_id();
            this.userId = UserInfoPreferences.getmUserInfo(TaskDetailActivity.this).getUser_id();
            this.taskId = taskId;
            this.action = action;
            this.reasonId = reasonId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Unlike the user and car ids, facid and token are read just before the call runs.
            this.facid = UserInfoPreferences.getmUserInfo(TaskDetailActivity.this).getFacid();
            this.tokenCode = UserInfoPreferences.getmUserInfo(TaskDetailActivity.this).getTokenCode();
        }

        @Override
        protected ApiJsonResult<TaskBean> doInBackground(String... params) {
            return dataHandlerApi.getAppApiSer().changeTaskStatus(userId, taskId, carId, action, reasonId, facid, tokenCode);
        }

        @Override
        protected void onPostExecute(ApiJsonResult<TaskBean> result) {
            super.onPostExecute(result);
            System.out.println("resrlt--" + result.getMessage());
            // Results 1 and -5 both count as success. When GPS upload is not running and a
            // PathModel exists, the ClientProcessorReceiver broadcast goes out first. The
            // taskDetail_updateTask broadcast then refetches the task.
            if (result.getResult() == 1 || result.getResult() == -5) {
                PathModel pathModel = dataHandlerApi.getAppDataPackage().getPathModel();
                Log.e("=====>", String.valueOf(MainApplication.getInstance().dataHandlerApi.getAppDataPackage().isUpLoadGPSing()));
                Log.e("=====>", String.valueOf(pathModel));

                if (!MainApplication.getInstance().dataHandlerApi.getAppDataPackage().isUpLoadGPSing() && pathModel != null) {
                    Log.e("=====>", "sendBroad-pathModel");
                    sendBroadcast(new Intent("com.midedex.yuantong.service.ClientProcessorReceiver"));
                }

                sendBroadcast(new Intent("taskDetail_updateTask"));
            } else if (result.getResult() == -99) {
                // Result -99 opens NoticeActivity in reLogin mode. The new-task flag lets it start
                // from this context.
                startActivity(new Intent(TaskDetailActivity.this,
                        NoticeActivity.class).putExtra("json", "===")
                        .putExtra("type", "reLogin")
                        .putExtra("message", "您的登录状态已改变,请重新登录...")
                        .putExtra("title", "登录状态变更").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                // Any other result only shows the server's message, and the task is not refetched.
                ToastUtils.showTips(TaskDetailActivity.this, result.getMessage());
            }
        }
    }

    /**
     * Holds the last price list fetched; analysisCasePriceList reads it.
     */
    private CasePriceList casePriceList;
    private TaskDetailFreeUtil taskDetailFreeUtil;
    private List<CaseCashPriceMode> cashDatas;
    private List<CaseCreditPriceMode> ceditDatas;
    private List<Object> list;

    /*
    计费项目
    */
    private String crashprojects = "(未加载成功)0.0";
    /**
     * These placeholders stay in place until a successful price fetch replaces both with computed
     * totals.
     */
    private String creditprojects = "(未加载成功)0.0";

    private class GetcasePriceList extends BaseTask<String, Void, ApiJsonResult<CasePriceList>> {
        private Context context;
        private String taskId;

        /**
         * The task id is taken from the task passed in, which is the copy just fetched.
         */
        public GetcasePriceList(Context context, TaskBean task) {
            this.taskId = task.getId();
            this.context = context;
        }

        private String facid;
        private String tokenCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.facid = UserInfoPreferences.getmUserInfo(TaskDetailActivity.this).getFacid();
            this.tokenCode = UserInfoPreferences.getmUserInfo(TaskDetailActivity.this).getTokenCode();
        }

        @Override
        protected ApiJsonResult<CasePriceList> doInBackground(String... params) {
            return dataHandlerApi.getAppApiSer().getCasePriceList(taskId, facid, tokenCode);
        }

        @Override
        protected void onPostExecute(ApiJsonResult<CasePriceList> result) {
            super.onPostExecute(result);
            // 如果请求失败
            if (result.getResult() != 1) {
                ToastUtils.showTips(context, result.getMessage());
                showTaskInfoView();
                resUpLoadView();
            } else {
                casePriceList = result.getData();
                analysisCasePriceList();
                resUpLoadView();
            }
        }
    }

    //<editor-fold desc="计费项目分析">
    private void analysisCasePriceList() {
        // The lists and helper are rebuilt on each call, so totals never carry over from an
        // earlier fetch.
        cashDatas = new ArrayList<>();
        ceditDatas = new ArrayList<>();
        taskDetailFreeUtil = new TaskDetailFreeUtil();
        if (casePriceList != null) {
            cashDatas.addAll(taskDetailFreeUtil.getSelectedCashs(casePriceList));
            ceditDatas.addAll(taskDetailFreeUtil.getSelectedCreadit(casePriceList));
            Double cash = 0d;
            Double credit = 0d;
            // Each total is the sum of price times count, with the count converted through a
            // string to double. Cash items at 50.0 x 2 and 30.0 x 1 give 130.0, stored as "130.0".
            for (CaseCashPriceMode caseCashPriceMode : cashDatas) {
                cash += caseCashPriceMode.getCashPrice() * Double.parseDouble(caseCashPriceMode.getCashCount() + "");
            }
            for (CaseCreditPriceMode caseCreditPriceMode : ceditDatas) {
                credit += caseCreditPriceMode.getCreditPrice() * Double.parseDouble(caseCreditPriceMode.getCreditCount() + "");
            }
            crashprojects = cash + "";
            creditprojects = credit + "";
        }
        // The info view is created here when absent, and message 0 installs it. Otherwise it is
        // updated and message 1 closes the loading dialog.
        if (taskInfoView == null) {
            taskInfoView = new TaskInfoView(this, task, crashprojects, creditprojects);
            handler.sendEmptyMessage(0);
        } else {
            taskInfoView.upLoadData(task, crashprojects, creditprojects);
            handler.sendEmptyMessage(1);
        }
    }
//</editor-fold>

    /**
     * 上传通话时长
     */
    private class UploadCallTime extends
            BaseTask<String, Void, ApiJsonResult<Object>> {

        /**
         * The field initializer runs before the constructor body, so the id comes from the task
         * held when the upload was requested.
         */
        private String taskid = task.getId();
        private String userId;
        private String callDate;
        private String tokenCode;
        private String facid;

        public UploadCallTime(Context context, String callDate) {
            Log.e("==taskid==>", "" + taskid);

            this.userId = UserInfoPreferences.getmUserInfo(TaskDetailActivity.this).getUser_id();
            Log.e("==userId==>", "" + userId);

            this.callDate = callDate;
            Log.e("==callDate==>", "" + callDate);

            this.tokenCode = UserInfoPreferences.getmUserInfo(TaskDetailActivity.this).getTokenCode();

            this.facid = UserInfoPreferences.getmUserInfo(TaskDetailActivity.this).getFacid();
            Log.e("==facid==>", "" + facid);
        }

        @Override
        protected ApiJsonResult<Object> doInBackground(String... params) {
            // Arguments are passed in the order task id, user id, call date, token, then facid.
            return dataHandlerApi.getAppApiSer().uploadCustomeLinkTime(taskid, userId, callDate, tokenCode, facid);
        }

        @Override
        protected void onPostExecute(ApiJsonResult<Object> result) {
            super.onPostExecute(result);
            // The outcome is only logged; nothing is retried or shown.
            if (result.getResult() != 1) {
                Log.e("=======>", "失败");
            } else {
                Log.e("========>", "成功");
            }
        }
    }

    /*
    * 权限MPermissions拨打电话
    * */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions matches the request code to the methods annotated below, through the proxy
        // class for this activity.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(0)
    public void requestCallPhoneSuccess() {
        // taskInfoView.chooseTel selects the call: 2 calls the destination owner, 1 the owner and
        // 0 the start linkman. Any other value places no call.
        if (taskInfoView.chooseTel == 2) {
            taskInfoView.callDestOwner();
        } else if (taskInfoView.chooseTel == 1) {
            taskInfoView.callOwner();
        } else if (taskInfoView.chooseTel == 0) {
            taskInfoView.callStartLinkman();
        }
    }

    @PermissionDenied(0)
    public void requestCallPhoneFailed() {
        ToastUtils.showTips(this, "您禁止了该拨打电话的授权!");
    }

    @PermissionGrant(1)
    public void requestRecordAudioSuccess() {
        startActivity(new Intent(this, RecordActivity.class).putExtra("task", task));
        overridePendingTransition(R.anim.out_activity,
                R.anim.enter_activity);
    }

    @PermissionDenied(1)
    public void requestRecordAudioFailed() {
        ToastUtils.showTips(this, "您禁止了录音的授权!");
    }

    @Override
    public void finish() {
        // Every exit passes through here, including back, push-driven and end-state closes, so the
        // app-wide current task number is always cleared.
        super.finish();
        //清空当前正在执行的任务
        MainApplication.getInstance().currentTaskingStatus.setCurTaskNumber("");
    }
}
