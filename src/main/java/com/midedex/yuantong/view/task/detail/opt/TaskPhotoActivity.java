/*
 * Drives the photo step of a task, showing the current photo set for the task's state and letting
 * the user add, delete and submit photos. The task's current state picks the photo type ("car",
 * "res" or "card"), and that type is used in the storage directory, the database query and the
 * grid adapter. LoadPhotoTask builds carList from storage on a background thread and rewrites any
 * file that has a database record but no file on disk. Camera, album and preview screens send
 * their results back through onActivityResult; album processing runs on a worker thread and
 * returns to the main thread through myHandler. Broadcasts from the server can close the screen at
 * once or defer that until photo taking ends, and Submit either moves the task one state on
 * through ChangeStatus or hands off to ChooseServiceActivity.
 */
package com.midedex.yuantong.view.task.detail.opt;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.R;
import com.midedex.yuantong.adapter.PhotoAdapter;
import com.midedex.yuantong.base.BaseActivity;
import com.midedex.yuantong.base.task.BaseTask;
import com.midedex.yuantong.base.task.LoadingInfoDiaLogTask;
import com.midedex.yuantong.camera.CameraActivity;
import com.midedex.yuantong.dialog.AlertDialogHelper;
import com.midedex.yuantong.dialog.DialogTooltipHelper;
import com.midedex.yuantong.service.UpLoadSafePhotoBroadcastReceiver;
import com.midedex.yuantong.service.UpLoadTaskPhotoBroadcastReceiver;
import com.midedex.yuantong.utils.CompressUtil;
import com.midedex.yuantong.utils.HelperByZHL;
import com.midedex.yuantong.utils.ToastUtils;
import com.midedex.yuantong.utils.files.FileUtil;
import com.midedex.yuantong.utils.photo.EncodeFileUtil;
import com.midedex.yuantong.utils.photo.EncodePhotoUtil;
import com.midedex.yuantong.utils.photo.TaskPhotoUtils;
import com.midedex.yuantong.view.libs.widget.ZHGridView;
import com.midedex.yuantong.view.localphotoseleter.PhotoSelecterActivity;
import com.midedex.yuantong.view.task.detail.insurance.InsuranceMenuActivity;
import com.midedex.yuantong.view.task.detail.insurance.InsuranceTableActivity;
import com.midedex.yuantong.view.task.notice.NoticeActivity;
import com.talnorex.api.entity.PathModel;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.entity.PhotoBean;
import com.talnorex.entity.TaskBean;
import com.talnorex.ormlite.bean.CasePhotoBean;
import com.talnorex.ormlite.dao.CasePhotoDao;
import com.talnorex.preferences.IsUpLoadCurrRecordPreferences;
import com.talnorex.preferences.IsUploadCurrTaskPhotoPreferences;
import com.talnorex.preferences.SettingPreferences;
import com.talnorex.preferences.TaskIngTimesPreferences;
import com.talnorex.preferences.UserInfoPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class TaskPhotoActivity extends BaseActivity implements AMapLocationListener {
    /**
     * Request codes for startActivityForResult, and also the what values that myHandler switches
     * on. QC_PHOTO_SELECTER does both jobs: it is the message sent after album processing and the
     * request code of the multi-photo preview.
     */
    private static final int QC_CAMERA = 0;//相机
    private static final int QC_LOCATION_IMG = 1;//从相册选择的照片
    private static final int QC_PREVIEW = 2;
    private static final int QC_PHOTO_SELECTER = 3;
    /**
     * Set in create and cleared in destroy. It points at the most recently created instance.
     */
    public static TaskPhotoActivity taskPhotoActivity;
    /**
     * Passed to requestPermissions. onRequestPermissionsResult matches on the literal 1, so if
     * this value changes without that case, the results fall through to the superclass instead of
     * the denial handling.
     */
    public static int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 1;//申请摄像头，存储

    private TextView btnBack, btnMaterial, btnCancel, btnSubmit, rowtitle;
    private TextView photoTips;//拍照提示
    private ZHGridView carGridView;
    private PhotoAdapter carAdapter;
    /**
     * Synchronized because LoadPhotoTask clears and refills it on a background thread, while the
     * adapter and the result handlers read and append on the main thread. The adapter holds this
     * same list instance, so the list is only ever mutated in place and never reassigned.
     */
    private List<PhotoBean> carList = Collections.synchronizedList(new LinkedList<PhotoBean>());
    private TaskBean task;
    /**
     * True after a restore from saved state. While it is true, the next photo result is not
     * appended to carList, because LoadPhotoTask has already rebuilt the list from disk and would
     * otherwise show the photo twice. Each result handler resets it to false.
     */
    private Boolean isRestoreInstanceState = false;
    private String photoType = "";

    private CasePhotoDao casePhotoDao;
    /**
     * Saved records for this task number and photo type, queried once in initData before
     * LoadPhotoTask runs. contrastDatabase compares them with carList.
     */
    private List<CasePhotoBean> casePhotoBeanDatabaseList;
    /**
     * Scratch flag for contrastDatabase. It becomes false when a record's path is found in carList
     * and true after a record is compared with an entry whose path differs.
     */
    private boolean daoToDelete = true;
    /**
     * Target file of the photo being taken. setCurrentPath sets it and it is saved across
     * recreation. When it is non-empty on restore, a loading tooltip is shown until the result
     * arrives.
     */
    private String currentPath = "";
    /**
     * Paths written by the album worker thread, which the handler then passes on to the
     * multi-photo preview.
     */
    private ArrayList<String> currentPaths = new ArrayList<>();
    /**
     * Records built for the latest camera shot or album batch and waiting to be inserted by
     * storedInDatabase. It is cleared before each new batch.
     */
    private ArrayList<CasePhotoBean> curCasePhotoBean = new ArrayList<>();
    /**
     * Shared by the insurance prompt, the safe-arrival prompt and the delete confirmation. Each
     * button dismisses whatever dialog the field holds at the moment of the click.
     */
    private AlertDialog dialog;
    private AlertDialog dialog_photo;
    private DialogTooltipHelper dialogTooltipHelper;
    /**
     * 服务端完成工单时正在拍照
     */
    private boolean taskHaseBeenDone = false;
    /**
     * Set when a cancel broadcast's result does not match this task's id. finish() then clears the
     * upload preference flags for the task.
     */
    private boolean taskHaseBeenCancel = false;

    /**
     * Created only when the activity is restored with a pending currentPath. The result paths
     * dismiss it once the photo is handled.
     */
    private DialogTooltipHelper dialogHelper;

    private UpLoadTaskPhotoBroadcastReceiver mUpLoadTaskPhotoBroadcastReceiver = null;

    private UpLoadSafePhotoBroadcastReceiver mSafePhotoBroadcastReceiver = null;


    /**
     * Built on the main thread as a field initializer, so handleMessage runs on the UI thread. The
     * album worker thread relies on this to touch the database and start activities after it
     * finishes.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Inserts the pending records, then opens the single-photo preview for currentPath
                // with QC_PREVIEW. The preview's result is what appends the photo to carList.
                case QC_CAMERA:
                    if (dialogHelper != null) {
                        dialogHelper.dismiss();
                    }
                    //入库
                    storedInDatabase(curCasePhotoBean);
                    dialogTooltipHelper.dismiss();
                    File f = new File(currentPath);
                    Intent intent2 = new Intent(TaskPhotoActivity.this, TaskPhotoPreviewActivity.class);//进入照片预览界面
                    intent2.putExtra("file_path", currentPath);
                    intent2.setData(Uri.fromFile(f));
                    startActivityForResult(intent2, QC_PREVIEW);
                    overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                    currentPath = "";//currentPath要清空,(不为空时进入Activity会加载load...)
                    break;

                // Reached when the album worker thread finishes. The pending records are inserted
                // here on the main thread, and the list of processed paths is handed to the
                // multi-photo preview.
                case QC_PHOTO_SELECTER:
                    if (dialogHelper != null) {
                        dialogHelper.dismiss();
                    }
                    //入库
                    storedInDatabase(curCasePhotoBean);
                    Intent intent = new Intent(TaskPhotoActivity.this, TaskPhotosPreviewActivity.class);//进入照片预览界面
                    intent.putExtra("file_path", currentPaths);
                    dialogTooltipHelper.dismiss();
                    startActivityForResult(intent, QC_PHOTO_SELECTER);
                    overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                    currentPath = "";//currentPath要清空,(不为空时进入Activity会加载load...)
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected boolean create(Bundle savedInstanceState) {
        setContentView(R.layout.take_photo_layout);

        // Blocks app installation while this screen is open. onDestroy sets it back to true.
        MainApplication.getInstance().appUpdateConfig.setAppCanBeInstalled(false);

        addPression();


        taskPhotoActivity = this;
        task = (TaskBean) this.getIntent().getSerializableExtra("task");
        // The intent's task takes priority. The saved bundle is used only when the intent carries
        // none.
        if (task == null && savedInstanceState != null && savedInstanceState.containsKey("task")) {//被系统回收了
            task = (TaskBean) savedInstanceState.getSerializable("task");
        } else if (task == null && (savedInstanceState == null || !savedInstanceState.containsKey("task"))) {
            return false;
        }
        // A non-empty saved currentPath means a camera shot was in progress when the activity was
        // destroyed, so a loading tooltip helper is prepared here and shown in findView.
        if (savedInstanceState != null) {
            currentPath = savedInstanceState.getString("currentPath", "");
            if (!TextUtils.isEmpty(currentPath))
                dialogHelper = new DialogTooltipHelper(this);
        }
        // Extra actions for receiveBroadcast: an insurance finish marks the task insured, and a
        // server-side completion may close this screen.
        broadcastActionList.add("com.talnorex.driver_case_insurance_finish");
        broadcastActionList.add("com.talnorex.driver_task_has_been_done_by_server");
        // Recorded against the task number. ChangeStatus success, a matching cancel broadcast and
        // a deferred cancel in finish() clear it again.
        IsUploadCurrTaskPhotoPreferences.setIsUploadCurrTaskPhoto(TaskPhotoActivity.this, task.getTaskNumber());
        return true;
    }

    /**
     * Only shows the restore tooltip when the pending file already exists on disk. This needs
     * currentPath to be read in create first.
     */
    protected void findView() {
        btnBack = (TextView) findViewById(R.id.take_photo_back);

        btnMaterial = (TextView) findViewById(R.id.take_photo_material);//投保
        btnCancel = (TextView) findViewById(R.id.take_photo_cancel);
        btnSubmit = (TextView) findViewById(R.id.take_photo_sumit);
        carGridView = (ZHGridView) findViewById(R.id.take_photo_allcar_gridview);

        photoTips = (TextView) findViewById(R.id.photo_tips);
        rowtitle = (TextView) findViewById(R.id.rowtitle);

        // The tooltip is dismissed by the QC_CAMERA or QC_PHOTO_SELECTER handler message, or by
        // the QC_PREVIEW or QC_PHOTO_SELECTER result.
        if (dialogHelper != null && new File(currentPath).exists())
            dialogHelper.show("正在加载图片...");
    }

    @Override
    protected void initView() {
        //注册图片更新广播
        IntentFilter intentFilter = new IntentFilter("com.midedex.yuantong.service.UpLoadPhotoBroadcastReceiver");
        // Ordered-broadcast priority 20 for these receivers. Both are unregistered in onDestroy.
        intentFilter.setPriority(20);
        mUpLoadTaskPhotoBroadcastReceiver = new UpLoadTaskPhotoBroadcastReceiver();
        registerReceiver(mUpLoadTaskPhotoBroadcastReceiver, intentFilter);

        IntentFilter safePhotoFilter = new IntentFilter("com.midedex.yuantong.service.UpLoadSafePhotoBroadcastReceiver");
        safePhotoFilter.setPriority(20);
        mSafePhotoBroadcastReceiver = new UpLoadSafePhotoBroadcastReceiver();
        registerReceiver(mSafePhotoBroadcastReceiver, safePhotoFilter);

        // Starts location early so the watermark address and coordinates are likely to be ready by
        // the time a photo is taken.
        getLocationAddress();

        // Example: state "3" gives the title for job photos and photoType "res", so photos live
        // under the res directory and the database query filters on "res".
        switch (task.getCurrent_state()) {
            case "2":
                rowtitle.setText("现场照");
                photoType = "car";
                // The insurance offer appears only when the task is not yet insured, has at least
                // 3 points, and the stored user has the can-insure flag. For example, pointCount 2
                // skips it.
                if (!task.isSafeok() && task.getPointCount() >= 3
                        && UserInfoPreferences.getmUserInfo(TaskPhotoActivity.this).isCansafe()) {
                    FrameLayout layout = (FrameLayout) LayoutInflater.from(TaskPhotoActivity.this).inflate(R.layout.dialog_layout, null);
                    ((TextView) layout.findViewById(R.id.dialog_content)).setText("是否需要开通保险?");
                    ((TextView) layout.findViewById(R.id.dialog_sure)).setText("确定");
                    layout.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(TaskPhotoActivity.this, InsuranceMenuActivity.class).putExtra("task", task));
                            overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                            dialog.dismiss();
                        }
                    });
                    ((TextView) layout.findViewById(R.id.dialog_cancel)).setText("取消");
                    layout.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // The dialog is shown first and its window content is replaced afterwards.
                    // Making it non-cancelable forces a choice between the two buttons.
                    dialog = new AlertDialogHelper(this)
                            .show();
                    dialog.setCancelable(false);
                    dialog.getWindow().setContentView(layout);
                }
                break;
            // In state "3" the material button either shows the insured label or is hidden.
            // onClick then opens the insurance table only when the task is insured.
            case "3":
                rowtitle.setText("作业照");
                photoType = "res";
                if (task.isSafeok()) {
                    btnMaterial.setText("已投保");
                } else {
                    btnMaterial.setVisibility(View.GONE);
                }
                break;
            // In state "4" the material button is hidden only for insured tasks. When it stays
            // visible and the task is uninsured, onClick does nothing, because the menu opens only
            // in state "2".
            case "4":
                rowtitle.setText("完成照,工单照,证件照");
                photoType = "card";
                if (task.isSafeok()) {
                    btnMaterial.setVisibility(View.GONE);
                }
                boolean safeok = task.isSafeok();
                // The arrival prompt appears only for insured tasks not yet marked as arrived, and
                // only when the safe resource flag is on. Safe arrival submits status "1", an accident "0".
                if (!task.isSafeArrival() & safeok && getResources().getBoolean(R.bool.safe)) {
                    FrameLayout layout = (FrameLayout) LayoutInflater.from(TaskPhotoActivity.this).inflate(R.layout.dialog_layout, null);
                    SpannableString contentString = new SpannableString("是否安全抵达?\nWhether arrived safely?");
                    // Index 7 is the newline after the seven-character Chinese question, so the
                    // 38-unit size applies to the English line only.
                    contentString.setSpan(new AbsoluteSizeSpan(38), 7, contentString.length(), 17);
                    ((TextView) layout.findViewById(R.id.dialog_content)).setText(contentString);
                    SpannableString sureString = new SpannableString("安全抵达\tYes");
                    // Index 4 is the tab, so the span from 5 sizes just the English word. The
                    // cancel label uses the same offsets.
                    sureString.setSpan(new AbsoluteSizeSpan(38), 5, sureString.length(), 17);
                    ((TextView) layout.findViewById(R.id.dialog_sure)).setText(sureString);
                    layout.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // SubmitSafeArrival shows the completion window whatever the outcome,
                            // so both buttons end with that window.
                            new SubmitSafeArrival(TaskPhotoActivity.this, "1").execute();
                        }
                    });
                    SpannableString cancelString = new SpannableString("发生意外\tNo");
                    cancelString.setSpan(new AbsoluteSizeSpan(38), 5, cancelString.length(), 17);
                    ((TextView) layout.findViewById(R.id.dialog_cancel)).setText(cancelString);
                    layout.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The accident choice submits status "0" through the same request as
                            // the safe choice.
                            new SubmitSafeArrival(TaskPhotoActivity.this, "0").execute();
                            dialog.dismiss();
                        }
                    });
                    dialog = new AlertDialogHelper(this)
                            .show();
                    dialog.setCancelable(false);
                    dialog.getWindow().setContentView(layout);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void initData() {
        casePhotoDao = new CasePhotoDao(this);
        carAdapter = new PhotoAdapter(this, carList, photoType) {
            @Override
            public void onAddPhoto(int poi) {
                showGetPicDialog(photoType, poi);
            }

            @Override
            public void onDelItem(final int position) {
                FrameLayout layout = (FrameLayout) LayoutInflater.from(TaskPhotoActivity.this).inflate(R.layout.dialog_layout, null);
                ((TextView) layout.findViewById(R.id.dialog_content)).setText("确认删除照片吗?");
                layout.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String string = carList.get(position).getPhotoPath();
                        Log.e("===>", string);
                        // The file is deleted first. The list entry and the database row, which is
                        // keyed by the file's name, are removed only if that deletion succeeds.
                        // The grid is refreshed either way.
                        if (FileUtil.deleteFile(string)) {
                            carList.remove(position);
                            casePhotoDao.delete(new File(string).getName());
                        } else {
                            ToastUtils.showTips(TaskPhotoActivity.this, "删除失败,请重试...");
                        }
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
                layout.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog = new AlertDialogHelper(TaskPhotoActivity.this)
                        .show();
                dialog.getWindow().setContentView(layout);
            }
        };
        carGridView.setAdapter(carAdapter);
        dialogTooltipHelper = new DialogTooltipHelper(this);
        dialogTooltipHelper.show("正在加载图片...");
        // Queried before LoadPhotoTask starts, so contrastDatabase works on this snapshot and not
        // on rows inserted later.
        casePhotoBeanDatabaseList = casePhotoDao.query(this.task.getTaskNumber(), photoType);
        // Runs in the background. Photo results that arrive before it finishes are appended to
        // carList, which this task then clears and rebuilds.
        new LoadPhotoTask().execute();

    }

    @Override
    protected void initListener() {
        btnBack.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        photoTips.setOnClickListener(this);

    }

    @Override
    protected void saveInstanceState(Bundle outState) {
        outState.putSerializable("task", task);
        // Stored as a Serializable but read back with getString. That works because a String is
        // the stored value.
        outState.putSerializable("currentPath", currentPath);
        outState.putBoolean("isRestoreInstanceState", true);//防止多位相片加载时，回收重复显示

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        task = (TaskBean) savedInstanceState.getSerializable("task");
        currentPath = savedInstanceState.getString("currentPath", "");
        isRestoreInstanceState = savedInstanceState.getBoolean("isRestoreInstanceState", false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_photo_back:
            case R.id.take_photo_cancel:
                finish();
                overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                break;
            case R.id.take_photo_material:
                // Three outcomes: uninsured with the safe flag on opens the insurance menu, but
                // only in state "2"; insured opens the insurance table; any other case does
                // nothing.
                if (!task.isSafeok() && getResources().getBoolean(R.bool.safe)) {
                    if (task.getCurrent_state().equals("2")) {
                        startActivity(new Intent(TaskPhotoActivity.this, InsuranceMenuActivity.class).putExtra("task", task));
                        overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                    }
                } else if (task.isSafeok()) {
                    startActivity(new Intent(TaskPhotoActivity.this, InsuranceTableActivity.class).putExtra("task", task));
                    overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                }
                break;
            case R.id.photo_tips:
                // The tips popup is shown with an empty photo callback, so it only displays
                // guidance.
                new TipsPhotoWindow(this, "") {
                    @Override
                    public void onStartPhoto() {

                    }
                }.show(v, false);

                break;
            case R.id.take_photo_sumit:
                // Cleared before validation, so the flag stays off even when submission is refused
                // for having no photos.
                MainApplication.getInstance().currentTaskingStatus.setTakingPhoto(false);
                // At least one photo is required unless the task's service item contains "新车运送".
                if (carList.size() <= 0 & !task.getServiceitem().contains("新车运送")) {
                    ToastUtils.showTips(TaskPhotoActivity.this, "请拍照...");
                    return;
                }

                // The next state is the current one plus one. For example, state "2" posts action
                // "3", while state "4" gives 5 and goes to ChooseServiceActivity with no status
                // request.
                int status = Integer.parseInt(task.getCurrent_state()) + 1;//status加一
                if (status == 5) {
                    Intent intent = new Intent(TaskPhotoActivity.this, ChooseServiceActivity.class);
                    intent.putExtra("task", task);
                    startActivity(intent);
                    overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                } else {
                    // ChangeStatus finishes this screen only after the server accepts the change.
                    // On failure the user stays here.
                    new ChangeStatus(TaskPhotoActivity.this, "正在提交...", task.getId(), status + "", "").execute();
                }


                break;

            default:
                break;
        }

    }

    // 定位
    private String city;
    /**
     * Watermark address, overwritten by each accepted POI result. Until then photos carry this
     * failure text.
     */
    private String localAddress = "地址获取失败！";
    private String localLatLon = "";

    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption = null;
    /**
     * The newest POI query. Results whose query does not equal it are treated as stale.
     */
    private PoiSearch.Query query;// Poi查询条件类

    /**
     * 获取定位
     */
    private void getLocationAddress() {
        // The POI listener calls this again on every failed or stale search, so a destroyed
        // activity must not start a new client.
        if (isDestroyed()) {
            return;
        }
        // The previous client is stopped and destroyed before it is replaced, so only one client
        // at a time reports to this listener.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        //初始化定位
        mlocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);

        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Continuous updates every 2000 ms. Each successful fix starts a new POI search and
        // replaces query.
        mLocationOption.setInterval(2000L);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null) {
            if (location.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                city = location.getCityCode();
                // Six decimal places, so a latitude of 31.2304 and a longitude of 121.4737 become
                // "31.230400,121.473700".
                localLatLon = String.format("%.6f",location.getLatitude()) + ","
                        + String.format("%.6f",location.getLongitude());
                // city is set just above, so the search is limited to the city code of this fix.
                doSearchQuery(new LatLng(location.getLatitude(), location.getLongitude()));

            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息
                Log.e("AmapError", "location Error, ErrCode:"
                        + location.getErrorCode() + ", errInfo:"
                        + location.getErrorInfo());

            }
        }
    }

    /**
     * 搜索附近POI
     */
    protected void doSearchQuery(LatLng latlon) {
        // Keyword-less search across these categories. Only the nearby results decide the address
        // text.
        String type = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施";
        query = new PoiSearch.Query("", type, city);// 第一个参数表示搜索字符串，第二个参数表示POI搜索类型，第三个参数表示POI搜索区域
        query.setPageSize(50);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查第一页

        PoiSearch poiSearch = new PoiSearch(this, query);
        // Searches within 3000 m of the fix, returning at most 50 items on the first page.
        poiSearch.setBound(new PoiSearch.SearchBound(convertToLatLonPoint(latlon), 3000));//设置周边搜索的中心点以及区域
        poiSearch.setOnPoiSearchListener(new LocationPoiSearchListener());//设置数据返回的监听器
        poiSearch.searchPOIAsyn();//开始搜索
    }

    /**
     * 点转化
     */
    public static LatLonPoint convertToLatLonPoint(LatLng latlon) {
        return new LatLonPoint(latlon.latitude, latlon.longitude);
    }

    class LocationPoiSearchListener implements PoiSearch.OnPoiSearchListener {

        @Override
        public void onPoiSearched(PoiResult result, int rcode) {
            // Only rcode 1000 is handled as a result. Any other code starts location again, which
            // leads to another fix and another search.
            if (rcode == 1000) {
                if (result != null && result.getQuery() != null) {// 搜索poi的结果
                    // At least two POIs are required, because the second item's snippet may be
                    // used below.
                    if (result.getPois().size() > 1) {
                        // A result for an older query restarts location instead of overwriting the
                        // address with stale data.
                        if (result.getQuery().equals(query)) {// 是否是同一条
                            StringBuffer stringBuffer = new StringBuffer();
                            stringBuffer.append(result.getPois().get(0).getCityName());
                            stringBuffer.append(result.getPois().get(0).getAdName());
                            // Address = first POI's city name + district name + snippet. If the
                            // first snippet contains an ASCII or full-width semicolon, the second
                            // POI's snippet is used instead.
                            if (result.getPois().get(0).getSnippet().contains(";") || result.getPois().get(0).getSnippet().contains("；")) {
                                stringBuffer.append(result.getPois().get(1).getSnippet());
                            } else {
                                stringBuffer.append(result.getPois().get(0).getSnippet());

                            }


                            localAddress = stringBuffer.toString();

                        } else {
                            getLocationAddress();
                        }
                    } else {
                        getLocationAddress();
                    }

                } else {
                    getLocationAddress();

                }
            } else {
                getLocationAddress();


            }

        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int i) {

        }
    }


    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void receiveBroadcast(Intent intent) {
        String json = "";
        switch (intent.getAction()) {
            case "com.talnorex.driver_case_insurance_finish":
                // Updates the in-memory task only, so the material button and arrival prompt
                // behave as insured from now on.
                task.setSafeok(true);
                break;
            case "com.talnorex.driver_serviceUpdTaskStauts":
            case "com.talnorex.driver_serviceCancelTaskStauts":
                json = intent.getStringExtra("result");
                serviceCancelTask(json);
                break;
            case "com.talnorex.driver_task_has_been_done_by_server":
                // Both extras default to empty strings. They are kept in fields so finish() can
                // forward them later.
                broadGetTaskNumber = intent.getStringExtra("taskNumber")==null ? "" : intent.getStringExtra("taskNumber");
                broadGetTaskStatus = intent.getStringExtra("currTaskState")==null ? "" : intent.getStringExtra("currTaskState");
                // If the user is not taking a photo, the screen closes at once. If a photo is in
                // progress, taskHaseBeenDone defers the notice until finish(). Broadcasts for
                // other tasks are ignored.
                if(broadGetTaskNumber.equals(task.getTaskNumber()) && !MainApplication.getInstance().currentTaskingStatus.isTakingPhoto())
                {
                    finish();
                    overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                }else if(broadGetTaskNumber.equals(task.getTaskNumber()) && MainApplication.getInstance().currentTaskingStatus.isTakingPhoto()) {
                    taskHaseBeenDone = true;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Called after the user picks camera or album. Submit, finish() and the done-by-server check
     * all read or clear this shared status.
     */
    public void setIsTakingPhoto(){
        MainApplication.getInstance().currentTaskingStatus.setTakingPhoto(true);
    }

    private void showGetPicDialog(final String photoType, final int position) {
        // Every time the chooser opens, the stored compression preference is switched to high.
        SettingPreferences.setIsPhotoAutoHighCompress(TaskPhotoActivity.this, true);
        FrameLayout dialogUser = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.photo_choose_dialog, null);
        dialogUser.findViewById(R.id.photo_choose_dialog_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path must be set before dialogToQC_CAMERA, because the camera intent carries
                // currentPath. If storage is not mounted, the previous value is used.
                setCurrentPath(photoType);
                dialogToQC_CAMERA(position);
                TaskPhotoActivity.this.setIsTakingPhoto();
                dialog_photo.dismiss();
            }
        });
        dialogUser.findViewById(R.id.photo_choose_dialog_local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentPath(photoType);
                dialogToQC_LOCATION_IMG();
                TaskPhotoActivity.this.setIsTakingPhoto();
                dialog_photo.dismiss();
            }
        });
        dialogUser.findViewById(R.id.photo_choose_dialog_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog_photo.dismiss();
            }
        });
        // The dialog is shown first and its content replaced afterwards. Each button dismisses it
        // through the dialog_photo field.
        dialog_photo = new AlertDialogHelper(this)
                .show();
        dialog_photo.getWindow().setContentView(dialogUser);

    }


    private void setCurrentPath(String photoType) {
        // When storage is not mounted, only a log line is written and currentPath is left
        // unchanged.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.v("TestFile", "SD card is not avaiable/writeable right now.");
        } else {
            StringBuffer sbPath = new StringBuffer();
            sbPath.append(FileUtil.SDCARD_PAHT + "/casephoto/");
            sbPath.append(task.getTaskNumber() + "/");
            sbPath.append(photoType + "/");
            // File names are the current time in milliseconds, for example
            // <SDCARD_PAHT>/casephoto/<taskNumber>/car/<millis>.jpg.
            long t = System.currentTimeMillis();
            File file = new File(sbPath.toString());
            if (!file.exists()) {
                file.mkdirs();
            }
            // The directory is created before the file name is appended, so mkdirs receives the
            // folder path only.
            sbPath.append(t + ".jpg");
            currentPath = sbPath.toString();


        }
    }

    /**
     * Dispatches returns from insurance, safe-arrival, camera, album and preview screens. The two
     * literal code pairs only update flags on the task and apply to any resultCode; the photo
     * cases run only when resultCode is RESULT_OK.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        Log.e("=requestCode=>", requestCode + "");
        Log.e("=resultCode=>", resultCode + "");
        // A null result is replaced with an empty Intent, so the extra lookups below are made on a
        // real object and return null instead of failing on data itself.
        if (data == null) {
            data = new Intent();
        }
        if (resultCode == 222 & requestCode == 111) {
            task.setSafeok(true);
        }
        if (resultCode == 1212 & requestCode == 1111) {
            task.setSafeArrival(true);
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case QC_CAMERA:
                    System.out.println("---zheli");
                    // CameraActivity is expected to have written the file at currentPath. Without
                    // that file nothing is stored or shown.
                    File file = new File(currentPath);
                    if (file.exists()) {
                        HelperByZHL.sendBroadcastForImageUpdate(this, currentPath);
                        Bitmap bm = CompressUtil.process(currentPath);
                        // The pending list is cleared first, so only this shot is inserted.
                        curCasePhotoBean.clear();
                        curCasePhotoBean.add(casePhotoBeanFactory(bm, task, currentPath, photoType));
                        storedInDatabase(curCasePhotoBean);
                        // After a restore the shot is saved to the database but not appended,
                        // because LoadPhotoTask already lists it from disk.
                        if (!isRestoreInstanceState) {
                            carList.add(new PhotoBean(photoType, currentPath, "", "" + (new Date().getTime()), bm, null));
                            carAdapter.notifyDataSetChanged();
                        }
                        isRestoreInstanceState = false;
                    } else {
                        Log.e("", "crop image is not exist!!!");
                    }
                    break;
                case QC_LOCATION_IMG:
                    dialogTooltipHelper.show("正在处理照片...");
                    // The extra can be null. The worker thread then processes nothing and still
                    // sends the handler message.
                    final List<String> imgs = data.getStringArrayListExtra("imagesPath");
                    currentPaths.clear();
                    // Compression, watermarking and writing happen off the UI thread.
                    // curCasePhotoBean and currentPaths are filled here and then read by the
                    // handler on the main thread.
                    new Thread() {
                        @Override
                        public void run() {
                            curCasePhotoBean.clear();
                            if (imgs != null) {
                                for (int i = 0; i < imgs.size(); i++) {
                                    String img = imgs.get(i);
                                    File file = new File(img);
                                    if (file.exists()) {
                                        // Each picked image gets a fresh target path. The original
                                        // file is read and never overwritten.
                                        setCurrentPath(photoType);
                                        String type = "救援现场";
                                        switch (task.getCurrent_state()) {
                                            case "2":
                                                type = "现场照";
                                                break;
                                            case "3":
                                                type = "作业照";
                                                break;
                                            case "4":
                                                type = "完成照,工单照,证件照";
                                                break;
                                        }
                                        //拼接水印
                                        StringBuffer waterMark = new StringBuffer();
                                        // The photo number continues after the existing photos.
                                        // With 2 in carList and 3 picked, the watermarks read 3, 4
                                        // and 5.
                                        waterMark.append(HelperByZHL.getNowTime()).append(" ").append(UserInfoPreferences.getmUserInfo(TaskPhotoActivity.this).getTrue_name()).append(" - ").append("第").append(carList.size() + i + 1).append("张：").append(type).append("\n")
                                                .append(TaskPhotoActivity.this.localAddress).append("\n当前位置经纬度：").append(localLatLon);

                                        Bitmap bitmap = HelperByZHL.addWaterMark(TaskPhotoActivity.this, CompressUtil.process(img), waterMark.toString());
                                        // The watermarked bitmap is saved at the new path, with 30
                                        // as the third argument to writeImage.
                                        FileUtil.writeImage(bitmap, currentPath, 30);
                                        //更新图片
                                        HelperByZHL.sendBroadcastForImageUpdate(TaskPhotoActivity.this, currentPath);

                                        // Path and record are added together, so the preview list
                                        // and the database rows stay in step.
                                        currentPaths.add(currentPath);
                                        curCasePhotoBean.add(casePhotoBeanFactory(bitmap, task, currentPath, photoType));
                                    } else {
                                        Log.e("", "crop image is not exist!!!");
                                    }
                                }
                            }
                            // Sent even when no image survived, so the tooltip is still dismissed
                            // and the preview opens with an empty list.
                            myHandler.sendEmptyMessage(QC_PHOTO_SELECTER);
                        }
                    }.start();
                    break;
                case QC_PREVIEW:
                    if (dialogHelper != null) {
                        dialogHelper.dismiss();
                    }
                    // The single-photo preview returns the final path, which can differ from the
                    // one the camera wrote.
                    String path = data.getStringExtra("cropImagePath");
                    File file2 = new File(path);
                    if (file2.exists()) {
                        Bitmap bm = CompressUtil.process(path);
                        // Same restore rule as the camera case: the file is already on disk and
                        // LoadPhotoTask lists it.
                        if (!isRestoreInstanceState) {
                            carList.add(new PhotoBean(photoType, path, "", "" + (new Date().getTime()), bm, null));
                            carAdapter.notifyDataSetChanged();
                        }
                        isRestoreInstanceState = false;
                    } else {
                        Log.e("", "crop image is not exist!!!");
                    }
                    break;
                case QC_PHOTO_SELECTER:
                    if (dialogHelper != null) {
                        dialogHelper.dismiss();
                    }
                    // Each returned path that exists is appended. Missing files are only logged.
                    List<String> imgs2 = data.getStringArrayListExtra("cropImagePath");
                    for (String img : imgs2) {
                        File imgFile = new File(img);
                        if (imgFile.exists()) {
                            // currentPath is moved to a new timestamp here, but the entry appended
                            // to the list uses img.
                            setCurrentPath(photoType);
                            Bitmap bm = CompressUtil.process(img);
                            if (!isRestoreInstanceState) {
                                carList.add(new PhotoBean(photoType, img, "", "" + (new Date().getTime()), bm, null));
                                carAdapter.notifyDataSetChanged();
                            }
                            // The restore flag is cleared only when the last list element is
                            // reached, so a whole batch is skipped after a restore.
                            if (img.equals(imgs2.get(imgs2.size() - 1))) {
                                isRestoreInstanceState = false;
                            }
                        } else {
                            Log.e("", "crop image is not exist!!!");
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Re-enables app installation, which create disabled.
        MainApplication.getInstance().appUpdateConfig.setAppCanBeInstalled(true);
        // Cleared only when the static still points at this instance, so a newer instance created
        // earlier is not dropped.
        if (taskPhotoActivity == this) {
            taskPhotoActivity = null;
        }
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
            mlocationClient = null;
        }
        // Both receivers were registered in initView and are released here.
        unregisterReceiver(mUpLoadTaskPhotoBroadcastReceiver);
        if (mSafePhotoBroadcastReceiver != null) {
            unregisterReceiver(mSafePhotoBroadcastReceiver);
        }
        super.onDestroy();
        System.gc();
    }

    /**
     * Opens CameraActivity with the target path and a watermark text. currentPath must already be
     * set by setCurrentPath.
     */
    private void dialogToQC_CAMERA(int position) {
        String type = "救援现场";
        switch (task.getCurrent_state()) {
            case "2":
                type = "现场照";
                break;
            case "3":
                type = "作业照";
                break;
            case "4":
                type = "完成照,工单照,证件照";
                break;
        }
        StringBuffer waterMark = new StringBuffer();
        // The number is carList.size() + 1, so with 4 photos shown the new one is labelled 5. The
        // address and coordinates are whatever the latest location and POI callbacks left.
        waterMark.append(HelperByZHL.getNowTime()).append(" ").append(UserInfoPreferences.getmUserInfo(this).getTrue_name()).append(" - ").append("第").append(carList.size() + 1).append("张：").append(type).append("\n")
                .append(localAddress).append("\n当前位置经纬度：").append(localLatLon);

        // Static switch inside CompressUtil, set before the camera screen starts.
        CompressUtil.compress_high = true;

        Intent toQCIntent = new Intent(TaskPhotoActivity.this, CameraActivity.class);
        toQCIntent.putExtra("currentPath", currentPath);
        toQCIntent.putExtra("watermark", waterMark.toString());
        startActivityForResult(toQCIntent, QC_CAMERA);
        overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
    }

    private void dialogToQC_LOCATION_IMG() {
        Intent intentPic = new Intent(TaskPhotoActivity.this, PhotoSelecterActivity.class);//选择照片
        startActivityForResult(intentPic, QC_LOCATION_IMG);
        overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
    }

    /**
     * 图片制造工厂:
     *
     * @param bitmap    完全构造CasePhotoBean的bitmap
     * @param task      案件
     * @param filePaht  路径
     * @param tasktType 案件类型
     * @return 未存入数据库的CasePhotoBean
     */
    private CasePhotoBean casePhotoBeanFactory(Bitmap bitmap, TaskBean task, String filePaht, String tasktType) {
        // The bitmap is stored encoded as a string in the record. contrastDatabase decodes it to
        // rebuild a missing file.
        String code = EncodePhotoUtil.bitmapToString(bitmap);
        CasePhotoBean casePhotoBean = new CasePhotoBean();
        casePhotoBean.setCaseNumber(task.getTaskNumber());
        casePhotoBean.setCode(code);
        casePhotoBean.setFail(false);
        casePhotoBean.setFilePath(filePaht);//添加文件路径
        casePhotoBean.setUploadCount(0);
        casePhotoBean.setTaskType(tasktType);
        // The file name is stored separately. onDelItem deletes database rows by this name.
        casePhotoBean.setTaskPhotoName(new File(filePaht).getName());
        return casePhotoBean;
    }

    /**
     * 将图片入库
     */
    private void storedInDatabase(ArrayList<CasePhotoBean> cpbs) {
        // One insert per pending record. The list is not cleared here, so callers clear it before
        // refilling.
        for (CasePhotoBean casePhotoBean : cpbs) {
            casePhotoDao.insert(casePhotoBean);
        }
    }

    /**
     * 对比是否有漏图片
     */
    private boolean contrastDatabase(List<CasePhotoBean> list) {
        // Returns true when the counts match, without checking paths. When they differ, it
        // rewrites every record whose file is not in carList and returns false so the caller
        // reloads from disk.
        if (list.size() == carList.size()) return true;
        for (CasePhotoBean casePhotoBean : list) {
            // With an empty list there is nothing to compare against, so every record's file is
            // rewritten.
            if (carList.size() == 0) {
                EncodeFileUtil.writeImage(EncodePhotoUtil.decode(casePhotoBean.getCode()), casePhotoBean.getFilePath());//如果照片位置被删除，先要把照片"恢复"回去
                continue;
            }
            // Stops at the first entry whose path matches the record. Otherwise the flag ends up
            // reflecting the comparison with the last entry.
            for (PhotoBean photoBean : carList) {
                if (photoBean.getPhotoPath().equals(casePhotoBean.getFilePath())) {
                    daoToDelete = false;
                    break;
                } else {
                    daoToDelete = true;
                }
            }
            // Example: the database has 3 records and the disk 2. The record for the missing file
            // is written back and the reload shows 3.
            if (daoToDelete) {
                EncodeFileUtil.writeImage(EncodePhotoUtil.decode(casePhotoBean.getCode()), casePhotoBean.getFilePath());//如果照片位置被删除，先要把照片"恢复"回去
                daoToDelete = false;
            }
        }
        // Returning false makes LoadPhotoTask reload carList so the rewritten files appear.
        return false;
    }


    private String broadGetTaskNumber;
    private String broadGetTaskStatus;
    /**
     * The result extra is compared with the task id. A match closes the screen and clears both
     * upload flags for the task number.
     */
    private void serviceCancelTask(String json)
    {
        Log.e("task.getId()===>", task.getId());
        if (json.equals(task.getId())) {
            finish();
            overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
            IsUploadCurrTaskPhotoPreferences.cleanIsUploadCurrTaskPhoto(TaskPhotoActivity.this, task.getTaskNumber());
            IsUpLoadCurrRecordPreferences.cleanIsUpLoadCurrRecord(TaskPhotoActivity.this, task.getTaskNumber());
        }else{
            // A non-matching id only sets the flag. finish() clears the upload flags when the
            // screen eventually closes.
            taskHaseBeenCancel = true;
        }
    }

    /**
     * Posts the new state for this task with the stored user, car, facid and token. The screen
     * finishes only on result 1.
     */
    private class ChangeStatus extends LoadingInfoDiaLogTask<String, Void, ApiJsonResult<TaskBean>> {
        private String taskId, userId, carId, facid, tokenCode, action, reasonId;

        public ChangeStatus(Context context, String tooltip, String taskId, String action, String reasonId) {
            super(context, tooltip);
            this.taskId = taskId;
            carId = UserInfoPreferences.getmUserInfo(TaskPhotoActivity.this).getCar_id();
            userId = UserInfoPreferences.getmUserInfo(TaskPhotoActivity.this).getUser_id();
            this.taskId = taskId;
            this.action = action;
            this.reasonId = reasonId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // facid and the token are read on the UI thread just before doInBackground uses them.
            facid = UserInfoPreferences.getmUserInfo(TaskPhotoActivity.this).getFacid();
            tokenCode = UserInfoPreferences.getmUserInfo(TaskPhotoActivity.this).getTokenCode();
        }

        @Override
        protected ApiJsonResult<TaskBean> doInBackground(String... params) {
            // The action is the new state as a string, for example "3" when moving from state "2".
            return dataHandlerApi.getAppApiSer().changeTaskStatus(userId, taskId, carId, action, reasonId, facid, tokenCode);
        }

        @Override
        protected void onPostExecute(ApiJsonResult<TaskBean> result) {
            super.onPostExecute(result);
            // Result -99 opens the re-login notice, and any other non-1 result shows the server
            // message. On success, timers are cleared when there is no data or the new state is at
            // least 5, GPS upload is triggered if it is idle and a path model exists, and
            // broadcasts refresh the task detail and start photo upload before finishing.
            if (result.getResult() != 1) {
                if (result.getResult() == -99) {
                    startActivity(new Intent(TaskPhotoActivity.this, NoticeActivity.class).putExtra("json", "===").putExtra("type", "reLogin").putExtra("message", "您的登录状态已改变,请重新登录...").putExtra("title", "登录状态变更").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else
                    ToastUtils.showTips(TaskPhotoActivity.this, result.getMessage());
            } else {
                //结束救援后，就清空救援用户现场上传位置计时并发广播 发送位置
                if (result.getData() == null || Integer.parseInt(result.getData().getCurrent_state()) >= 5) {
                    TaskIngTimesPreferences.ClearCurrTaskTimes(TaskPhotoActivity.this, task.getId());
                    TaskIngTimesPreferences.ClearTaskTimeS(TaskPhotoActivity.this, taskId);
                }
                // The path-model broadcast is sent only when GPS upload is not already running, so
                // no second upload starts.
                PathModel pathModel = dataHandlerApi.getAppDataPackage().getPathModel();
                boolean isUpLoadGPSing = MainApplication.getInstance().dataHandlerApi.getAppDataPackage().isUpLoadGPSing();
                if (!isUpLoadGPSing && pathModel != null) {
                    Log.e("=====>", "sendBroad-pathModel");
                    sendBroadcast(new Intent("com.midedex.yuantong.service.ClientProcessorReceiver"));
                }
                // Cleared before the upload broadcast, since this step of the task is finished.
                IsUploadCurrTaskPhotoPreferences.cleanIsUploadCurrTaskPhoto(TaskPhotoActivity.this, task.getTaskNumber());
                sendBroadcast(new Intent("taskDetail_updateTask"));
                sendBroadcast(new Intent("com.midedex.yuantong.service.UpLoadPhotoBroadcastReceiver"));
                // Finishing here also forwards any deferred done-by-server event through finish().
                finish();
                overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
            }
        }
    }

    //提交安全抵达
    private class SubmitSafeArrival extends LoadingInfoDiaLogTask<String, Void, ApiJsonResult<String>> {
        private String stauts, facid, tokenCode;

        /**
         * Status "1" is sent for safe arrival and "0" for an accident. Token and facid are read
         * when the task is built, from the given context.
         */
        public SubmitSafeArrival(Context context, String stauts) {
            super(context, "正在提交...");
            this.stauts = stauts;
            tokenCode = UserInfoPreferences.getmUserInfo(context).getTokenCode();
            facid = UserInfoPreferences.getmUserInfo(context).getFacid();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ApiJsonResult<String> doInBackground(String... params) {
            // The request is keyed by the task's serial number.
            return dataHandlerApi.getSafeApiMgr().postSafeArrival(tokenCode, facid, task.getSerial_number(), stauts);
        }

        @Override
        protected void onPostExecute(ApiJsonResult<String> result) {
            super.onPostExecute(result);
            // A failure shows the server message, but the completion window and the refresh
            // broadcast below still run.
            if (!result.isSuccess()) {
                ToastUtils.showTips(TaskPhotoActivity.this, result.getMessage());
            }
            SpannableString contentString = new SpannableString("谢谢您对人保的支持，\nThank you for your support, \n\n此次保险已经完成。\nthe insurance has been completed.");
            // Spans are placed with prefix lengths. The first starts after the Chinese opening
            // line and ends after the first English line and the blank line; the second covers the
            // last English line. Both English lines get size 48.
            contentString.setSpan(new AbsoluteSizeSpan(48), "谢谢您对人保的支持，".length(), "谢谢您对人保的支持，\nThank you for your support, \n\n".length(), 17);
            contentString.setSpan(new AbsoluteSizeSpan(48), "谢谢您对人保的支持，\nThank you for your support, \n\n此次保险已经完成。\n".length(), contentString.length(), 17);
            SpannableString sureString = new SpannableString("确定\tconfirm");
            sureString.setSpan(new AbsoluteSizeSpan(48), 3, sureString.length(), 17);

            new EndWindow(TaskPhotoActivity.this) {
                @Override
                protected void onComplete() {
                }
            }.show(btnSubmit, contentString, sureString);

            // Asks the task detail screen to reload, so the arrival state shown there follows the
            // server.
            sendBroadcast(new Intent("taskDetail_updateTask"));
        }
    }

    /**
     * Rebuilds carList from the task's photo directory for the current type, restoring files from
     * the database when counts differ. Then it refreshes the grid and hides the loading tooltip.
     */
    private class LoadPhotoTask extends BaseTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Cleared and refilled in place, because the adapter holds this same list.
                carList.clear();
                carList.addAll(TaskPhotoUtils.initTaskPhotoList(task.getTaskNumber(), photoType));
                // A false result means files were rewritten from the database, so the list is read
                // again to include them.
                if (!contrastDatabase(casePhotoBeanDatabaseList)) {
                    carList.clear();
                    carList.addAll(TaskPhotoUtils.initTaskPhotoList(task.getTaskNumber(), photoType));
                }
                return true;
            } catch (Exception e) {

                // On an exception the list may be empty or partly filled. The grid is still
                // refreshed and the tooltip dismissed.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            carAdapter.notifyDataSetChanged();
            dialogTooltipHelper.dismiss();


        }


    }

    /**
     * 退出时若工单已被服务端完成则转发广播，若被取消则清除上传标记
     */
    @Override
    public void finish() {
        // Runs on every exit path, including back, cancel, submit and broadcast-driven closes, so
        // the shared taking-photo status never stays set.
        MainApplication.getInstance().currentTaskingStatus.setTakingPhoto(false);
        if(taskHaseBeenDone)
        {
            Intent intent = new Intent();
            intent.setAction("com.talnorex.driver_task_has_been_done");
            // Forwards the task number and state captured from the deferred done-by-server
            // broadcast under a different action name.
            intent.putExtra("taskNumber", broadGetTaskNumber);
            intent.putExtra("currTaskState", broadGetTaskStatus);
            sendBroadcast(intent);
        }
        if(taskHaseBeenCancel)
        {
            IsUploadCurrTaskPhotoPreferences.cleanIsUploadCurrTaskPhoto(TaskPhotoActivity.this, task.getTaskNumber());
            IsUpLoadCurrRecordPreferences.cleanIsUpLoadCurrRecord(TaskPhotoActivity.this, task.getTaskNumber());
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Routed through finish() so the deferred broadcast and cleanup run, with the same
        // transition as the other exits.
        finish();
        overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
    }

    /**
     * 动态申请权限
     */
    private void addPression() {
        // Runtime checks only on API 23 and above. Only permissions that are not yet granted are
        // requested.
        if (Build.VERSION.SDK_INT >= 23) {
            int isHasReadPermission = this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            List<String> permissions = new ArrayList<String>();

            if (isHasReadPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            //照相的权限
            int checkCallPhonePermission = checkSelfPermission(Manifest.permission.CAMERA);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            //写入SD卡的权限
            int isHasWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (isHasWritePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            //请求权限
            if (!permissions.isEmpty()) {
                // One request for all missing permissions, answered in onRequestPermissionsResult
                // under code 1.
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            }
        }
    }

    /**
     * 处理权限申请结果
     *
     * @param requestCode 请求权限时传入的请求码,用于区别是哪一次请求的
     * @param permissions 所请求的权限
     * @param grantResults 权限授予结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Each denied permission gets its own toast. The screen closes only if the last entry
            // in the array is denied. For example, with camera denied and write granted last, the
            // toast appears but the screen stays open.
            case 1:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            if (permissions[i].equals(Manifest.permission.CAMERA))
                                ToastUtils.showTips(this,"您禁止了拍照权限，无法进行正常操作！");
                            if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE))
                                ToastUtils.showTips(this,"您禁止了读取本地文件权限，无法进行正常操作！");
                            if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                                ToastUtils.showTips(this,"您禁止了写入本地文件权限，无法进行正常操作！");
                            // The check depends on array order, so moving the denied permission to
                            // the last position is what makes the screen finish.
                            if (i == permissions.length - 1) {
                                finish();
                                overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                            }
                        }
                    }
                }
                break;
            default://其他权限的处理
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
