/*
 * Shows the safe-arrival prompt for a task and submits the arrival to the safe API. create() needs
 * a TaskBean in the "task" extra. findView adds safe_ok_layout into the shared menu container, and
 * initView sets the upload-photo flag for the "taskNum" extra. Back and cancel just close the
 * screen. Submit clears that flag for the task's serial number and starts GetSafeArrival. Only a
 * successful response whose data is "1" sets result code 1212, broadcasts "taskDetail_updateTask"
 * and closes the screen.
 */
package com.midedex.yuantong.view.task.detail.insurance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseActivity;
import com.midedex.yuantong.base.task.LoadingInfoDiaLogTask;
import com.midedex.yuantong.utils.ToastUtils;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.entity.TaskBean;
import com.talnorex.entity.safe.SafeIdCardTypeBean;
import com.talnorex.preferences.IsUploadCurrSafePhotoPreferences;
import com.talnorex.preferences.UserInfoPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 安全出车到达
 *
 */
public class SafeFinishActivity extends BaseActivity {
    private TextView title, btnBack, btnCancel, btnSubmit;
    private LinearLayout layout;

    private TaskBean taskBean;

    private View v;

    private TextView safeFinish_ok;

    @Override
    protected boolean create(Bundle savedInstanceState) {
        boolean ret = false;
        // Without this extra, create() returns false and no layout is set.
        taskBean = (TaskBean) getIntent().getSerializableExtra("task");
        if (taskBean != null && !"".equals(taskBean)) {
            ret = true;
            setContentView(R.layout.activity_insurance_menu);
        }
        return ret;
    }

    private List<SafeIdCardTypeBean> datas = new ArrayList<>();// 证件类型list

    @Override
    protected void findView() {
        title = (TextView) findViewById(R.id.material_menu_title);
        btnBack = (TextView) findViewById(R.id.material_menu_back);
        btnCancel = (TextView) findViewById(R.id.material_menu_cancel);
        btnSubmit = (TextView) findViewById(R.id.material_menu_next);
        layout = (LinearLayout) findViewById(R.id.material_menu_view);
        // The arrival content is inflated into the generic menu container, so the title and the
        // buttons come from activity_insurance_menu.
        layout.addView(View.inflate(this, R.layout.safe_ok_layout, null));
    }

    @Override
    protected void initView() {
        // The flag is set under the key in the "taskNum" extra, but submit clears it by the task's
        // serial number, so both must name the same task for the clear to reach it.
        IsUploadCurrSafePhotoPreferences.setIsUploadCurrSafePhoto(this, getIntent().getStringExtra("taskNum"));
        btnSubmit.setText("提交");
    }

    @Override
    protected void initData() {
        title.setText("安全到达提示\nthe prompt of safe arrival");
    }

    @Override
    protected void initListener() {
        btnBack.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    protected void saveInstanceState(Bundle outState) {

    }

    @Override
    protected void receiveBroadcast(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Back and cancel fall through to one branch and close the screen without submitting.
            case R.id.material_menu_back:
            case R.id.material_menu_cancel:
                finish();
                overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                break;
            case R.id.material_menu_next:
                // The flag is cleared before the request is sent, so it stays cleared even if the
                // submission then fails.
                IsUploadCurrSafePhotoPreferences.cleanIsUploadCurrSafePhoto(this, taskBean.getSerial_number());
                new GetSafeArrival(this).execute();
                break;
            default:
                break;
        }
    }


    /**
     * 提交安全到达
     */
    private class GetSafeArrival extends LoadingInfoDiaLogTask<String, Void, ApiJsonResult<String>> {
        private String tokenCode;
        private String facid;

        public GetSafeArrival(Context context) {
            super(context, "正在提交...\nSubmitting...");
            tokenCode = UserInfoPreferences.getmUserInfo(context).getTokenCode();
            facid = UserInfoPreferences.getmUserInfo(context).getFacid();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ApiJsonResult<String> doInBackground(String... params) {
            // The last argument is always the fixed string "0".
            return dataHandlerApi.getSafeApiMgr().postSafeArrival(tokenCode, facid, taskBean.getSerial_number(), "0");
        }

        @Override
        protected void onPostExecute(ApiJsonResult<String> result) {
            super.onPostExecute(result);
            // On failure the server message is shown as a toast and the screen stays open.
            if (!result.isSuccess()) {
                ToastUtils.showTips(SafeFinishActivity.this, result.getMessage());
            } else {
                // A success whose data is not "1" does nothing, so the screen stays open with no
                // message.
                if (result.getData().equals("1")) {

                    setResult(1212);
                    sendBroadcast(new Intent("taskDetail_updateTask"));
                    finish();
                    overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                }

            }

        }

    }

}
