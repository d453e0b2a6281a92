/*
 * Shows one task's recordings in three lists (uploaded, uploading, failed) and lets the user play
 * them, retry failed uploads or restart the upload. initData reads the "task" extra and fills the
 * three list fields through RecordPathsUtil. The adapters hold those same list objects, so
 * getRecordPaths refills them in place and the adapters only need to be notified. The broadcast
 * actions added in create are the cases receiveBroadcast handles, and each refresh ends in
 * viewChange. viewChange sets the empty labels, the reload and refresh buttons, and clears the
 * task's upload flag whenever the refresh button is hidden.
 */
package com.midedex.yuantong.view.task.detail.showrecord;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseActivity;
import com.midedex.yuantong.service.UpLoadRecordBroadcastReceiver;
import com.midedex.yuantong.utils.files.TaskRecordUtils;
import com.midedex.yuantong.view.libs.widget.ZHListView;
import com.midedex.yuantong.view.record.MediaManager;
import com.talnorex.entity.TaskBean;
import com.talnorex.ormlite.bean.RecordBean;
import com.talnorex.ormlite.dao.RecordDao;
import com.talnorex.preferences.IsUpLoadCurrRecordPreferences;

import java.util.ArrayList;
import java.util.List;

public class ShowRecordActivity extends BaseActivity {
    private TextView back;
    private Button reloadPhotoBtn, refreshPhotoBtn;
    private ZHListView uploadedListView, loadingListView, failListView;

    private TextView taskNumberTv;
    private TextView noUploadedPhoto, noLoadingPhoto, failPhoto
            ,showMoreFailRecordCaseNumbers;

    private RecordPathsUtil recordPathsUtil;

    private TaskBean taskBean;

    private List<RecordBean> uploadedRecordPaths = new ArrayList<>();
    private List<RecordBean> loadingRecordPaths = new ArrayList<>();
    private List<RecordBean> failRecordPaths = new ArrayList<>();

    private ShowRecordAdapter uploadedAdapter;
    private ShowRecordAdapter loadingAdapter;
    private ShowRecordAdapter failAdapter;

    private MediaManager mediaManager;

    private UpLoadRecordBroadcastReceiver mUpLoadRecordBroadcastReceiver = null;

    @Override
    protected boolean create(Bundle arg) {
        setContentView(R.layout.activity_show_record);
        // These four action strings must match the case labels in receiveBroadcast; renaming one
        // side alone leaves that broadcast unhandled.
        broadcastActionList.add("com.talnorex.driver_taskRecordStatusHasChanged");
        broadcastActionList.add("com.talnorex.driver_taskRecordViewRefresh");
        broadcastActionList.add("com.talnorex.driver_taskRecordLoadingStatusHasChanged");
        broadcastActionList.add("com.talnorex.driver_recordListViewFalsh");

        // Listens for the same action that the refresh button sends in onClick. Priority only
        // orders receivers of ordered broadcasts. onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("com.midedex.yuantong.service.UpLoadRecordBroadcastReceiver");
        filter.setPriority(20);
        mUpLoadRecordBroadcastReceiver = new UpLoadRecordBroadcastReceiver();
        this.registerReceiver(mUpLoadRecordBroadcastReceiver, filter);
        return true;
    }

    @Override
    protected void findView() {
        back = (TextView) findViewById(R.id.show_record_back);
        taskNumberTv = (TextView) findViewById(R.id.show_record_task_number);
        uploadedListView = (ZHListView) findViewById(R.id.show_record_uploaded);
        loadingListView = (ZHListView) findViewById(R.id.show_record_loading);
        failListView = (ZHListView) findViewById(R.id.show_record_fail);
        noUploadedPhoto = (TextView) findViewById(R.id.show_record_no_uploaded);
        noLoadingPhoto = (TextView) findViewById(R.id.show_record_no_loading);
        failPhoto = (TextView) findViewById(R.id.show_record_no_fail);
        showMoreFailRecordCaseNumbers = (TextView) findViewById(R.id.search_more_record_fail);
        refreshPhotoBtn = (Button) findViewById(R.id.refresh_btn);
        reloadPhotoBtn = (Button) findViewById(R.id.reloading_btn);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        // The fail and unloaded records are checked through the DAO before any paths are read, so
        // the lists built below reflect those checks.
        RecordDao recordDao = new RecordDao(ShowRecordActivity.this);
        TaskRecordUtils.checkAllFailRecord(recordDao);
        TaskRecordUtils.checkAllUnloadedRecord(recordDao);
        // The "task" extra must be a TaskBean; if it is absent, taskBean is null and the next line
        // throws.
        taskBean = (TaskBean) getIntent().getSerializableExtra("task");
        taskNumberTv.setText("案件" + taskBean.getTaskNumber() + ":");
        recordPathsUtil = new RecordPathsUtil(taskBean.getTaskNumber(),
                this);
        // The player is created before listViewInit so that all three adapters are built with this
        // one instance.
        mediaManager = new MediaManager();
        // Order matters: lists are filled first, adapters are built on them, and viewChange runs
        // last because it reads the list sizes.
        getRecordPaths();
        listViewInit();
        viewChange();
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(this);
        reloadPhotoBtn.setOnClickListener(this);
        refreshPhotoBtn.setOnClickListener(this);
        showMoreFailRecordCaseNumbers.setOnClickListener(this);
    }

    @Override
    protected void saveInstanceState(Bundle outState) {
    }

    @Override
    protected void receiveBroadcast(Intent intent) {
        switch (intent.getAction()) {
            // Releases any current player and replaces it with a new MediaManager.
            case "com.talnorex.driver_taskRecordStatusHasChanged":
                if (mediaManager != null) {
                    mediaManager.release();
                    mediaManager = null;
                }
                mediaManager = new MediaManager();
                break;
            // Both actions reload the three lists in place, then reset each adapter's playing row
            // and polling through reFlashListView. viewChange then recomputes which lists, labels
            // and buttons are visible.
            case "com.talnorex.driver_taskRecordViewRefresh":
            case "com.talnorex.driver_taskRecordLoadingStatusHasChanged":
                getRecordPaths();
                uploadedAdapter.notifyDataSetChanged();
                loadingAdapter.notifyDataSetChanged();
                failAdapter.notifyDataSetChanged();
                uploadedAdapter.reFlashListView();
                loadingAdapter.reFlashListView();
                failAdapter.reFlashListView();
                viewChange();
                break;
            // "sign" names the list whose play button was tapped; the other two lists are reset,
            // so only that list can keep a playing row. If the extra is missing, equals is called
            // on null and throws.
            case "com.talnorex.driver_recordListViewFalsh":
                if (intent.getStringExtra("sign").equals("uploaded")) {
                    loadingAdapter.reFlashListView();
                    failAdapter.reFlashListView();
                }
                if (intent.getStringExtra("sign").equals("loading")) {
                    uploadedAdapter.reFlashListView();
                    failAdapter.reFlashListView();
                }
                if (intent.getStringExtra("sign").equals("fail")) {
                    uploadedAdapter.reFlashListView();
                    loadingAdapter.reFlashListView();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Clears this task's upload flag, fires the action the receiver registered in create
            // listens for, and hides the button until viewChange shows it again.
            case R.id.refresh_btn:
                IsUpLoadCurrRecordPreferences.cleanIsUpLoadCurrRecord(ShowRecordActivity.this, taskBean.getTaskNumber());
                sendBroadcast(new Intent("com.midedex.yuantong.service.UpLoadRecordBroadcastReceiver"));
                refreshPhotoBtn.setVisibility(View.GONE);
                break;
            // Marks the app data package as uploading and touches the task's upload flag before
            // copying. The copy runs on a new thread so the main thread is not blocked; the button
            // is hidden at once.
            case R.id.reloading_btn:
                dataHandlerApi.getAppDataPackage().setUpLoadRecording(true);
                IsUpLoadCurrRecordPreferences.isUpLoadCurrRecord(ShowRecordActivity.this, taskBean.getTaskNumber());
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        recordPathsUtil.copyFileToUpload(
                                ShowRecordActivity.this, taskBean,
                                dataHandlerApi);
                    }

                }.start();
                reloadPhotoBtn.setVisibility(View.GONE);
                break;
            case R.id.show_record_back:
                finish();
                // The transition is applied right after finish so the closing animation uses these
                // resources.
                this.overridePendingTransition(R.anim.out_activity,
                        R.anim.enter_activity);
                break;
            case R.id.search_more_record_fail:
                // Releases the player before opening the fail-case screen; onResume creates a new
                // one on return.
                if (mediaManager != null) {
                    mediaManager.release();
                    mediaManager = null;
                }
                intent = new Intent(ShowRecordActivity.this, ShowFailRecordCaseActivity.class);
                startActivity(intent);
                ShowRecordActivity.this.overridePendingTransition(R.anim.out_activity,
                        R.anim.enter_activity);
                break;
            default:
                break;
        }
    }

    /**
     * Each list is cleared and refilled rather than reassigned. Assigning a new list would
     * disconnect it from the adapter built in listViewInit, which keeps its own reference.
     */
    private void getRecordPaths() {
        uploadedRecordPaths.clear();
        uploadedRecordPaths.addAll(recordPathsUtil
                .getUploadedRecordPathes());
        loadingRecordPaths.clear();
        loadingRecordPaths.addAll(recordPathsUtil.getLoadingRecordPathes());
        failRecordPaths.clear();
        failRecordPaths.addAll(recordPathsUtil.getFailRecordPathes());
    }

    private void listViewInit() {
        // The sign strings "uploaded", "loading" and "fail" come back in the recordListViewFalsh
        // broadcast and must match the checks in receiveBroadcast.
        uploadedAdapter = new ShowRecordAdapter(
                ShowRecordActivity.this, uploadedRecordPaths, mediaManager, "uploaded");
        loadingAdapter = new ShowRecordAdapter(
                ShowRecordActivity.this, loadingRecordPaths, mediaManager, "loading");
        failAdapter = new ShowRecordAdapter(ShowRecordActivity.this,
                failRecordPaths, mediaManager, "fail");
        uploadedListView.setAdapter(uploadedAdapter);
        loadingListView.setAdapter(loadingAdapter);
        failListView.setAdapter(failAdapter);
    }

    private void viewChange() {
        // The reload button starts hidden and is shown only when nothing is uploading and at least
        // one record failed. For example, loading 0 and fail 2 shows it, while loading 1 and fail
        // 2 keeps it hidden.
        reloadPhotoBtn.setVisibility(View.GONE);
        if (uploadedRecordPaths.size() != 0) {
            noUploadedPhoto.setVisibility(View.GONE);
            uploadedListView.setVisibility(View.VISIBLE);
        } else {
            noUploadedPhoto.setVisibility(View.VISIBLE);
            uploadedListView.setVisibility(View.GONE);
        }
        if (loadingRecordPaths.size() != 0) {
            noLoadingPhoto.setVisibility(View.GONE);
            loadingListView.setVisibility(View.VISIBLE);
        } else {
            noLoadingPhoto.setVisibility(View.VISIBLE);
            loadingListView.setVisibility(View.GONE);
        }
        if (failRecordPaths.size() != 0) {
            failPhoto.setVisibility(View.GONE);
            failListView.setVisibility(View.VISIBLE);
        } else {
            failPhoto.setVisibility(View.VISIBLE);
            failListView.setVisibility(View.GONE);
        }
        //没有上传中的录音且有失败的录音时显示补传按钮
        if (loadingRecordPaths.size() == 0 && failRecordPaths.size() != 0) {
            reloadPhotoBtn.setVisibility(View.VISIBLE);
        }
        //只有状态为5、6、7、8时才可能显示刷新按钮
        if (taskBean.getCurrent_state().equals("5")
                || taskBean.getCurrent_state().equals("6")
                || taskBean.getCurrent_state().equals("7")
                || taskBean.getCurrent_state().equals("8")) {
            //如果案件在上传队列里并且loading有案件就可以显示刷新按钮
            if (IsUpLoadCurrRecordPreferences.isUpLoadCurrRecord(ShowRecordActivity.this, taskBean.getTaskNumber()) && loadingRecordPaths.size() > 0) {
                // Visible only if the task's upload flag is set and at least one record is
                // uploading. For example, state "6" with the flag set but an empty loading list
                // falls to the else branch, which hides the button and clears the flag.
                refreshPhotoBtn.setVisibility(View.VISIBLE);
            } else {
                refreshPhotoBtn.setVisibility(View.GONE);
                if (IsUpLoadCurrRecordPreferences.isUpLoadCurrRecord(ShowRecordActivity.this, taskBean.getTaskNumber())) {
                    //不显示刷新按钮时清除上传标记
                    IsUpLoadCurrRecordPreferences.cleanIsUpLoadCurrRecord(ShowRecordActivity.this, taskBean.getTaskNumber());
                }
            }
        } else {
            // Any other state never shows the refresh button, and a leftover upload flag for this
            // task is cleared.
            refreshPhotoBtn.setVisibility(View.GONE);
            if (IsUpLoadCurrRecordPreferences.isUpLoadCurrRecord(ShowRecordActivity.this, taskBean.getTaskNumber())) {
                IsUpLoadCurrRecordPreferences.cleanIsUpLoadCurrRecord(ShowRecordActivity.this, taskBean.getTaskNumber());
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Releases the player on back so playback stops with the screen.
        if (mediaManager != null) {
            mediaManager.release();
            mediaManager = null;
        }
        finish();
        this.overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
    }

    @Override
    protected void onDestroy() {
        Intent i = new Intent();
        i.setAction("com.midedex.yuantong.service.UpLoadRecordBroadcastReceiver");
        this.getPackageManager();
        // Undoes the registerReceiver call in create; without it the receiver would outlive this
        // activity.
        unregisterReceiver(mUpLoadRecordBroadcastReceiver);
        super.onDestroy();
        if (mediaManager != null) {
            mediaManager.release();
            mediaManager = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets every adapter's playing row, for example after returning from the fail-case
        // screen where the player was released. It then creates a new player and refreshes
        // visibility.
        uploadedAdapter.reFlashListView();
        loadingAdapter.reFlashListView();
        failAdapter.reFlashListView();
        mediaManager = new MediaManager();
        viewChange();
    }
}
