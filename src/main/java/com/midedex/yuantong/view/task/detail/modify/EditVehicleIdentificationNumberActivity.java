/*
 * Lets the user enter a task's frame number and send it to the server. create needs a non-empty
 * "taskId" extra, and the field starts empty because no prefill is read. The submit click starts
 * upFrameNumber, which reads the stored facid and token on the UI thread and calls upFrameNumber
 * in the background. Result code 1 broadcasts two refresh actions and closes the screen; any other
 * code shows the server's message. App installation is switched off from create until onDestroy.
 */
package com.midedex.yuantong.view.task.detail.modify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseActivity;
import com.midedex.yuantong.base.task.LoadingInfoDiaLogTask;
import com.midedex.yuantong.utils.ToastUtils;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.preferences.UserInfoPreferences;

/**
 * Description :编辑车架号
 */
public class EditVehicleIdentificationNumberActivity extends BaseActivity {

    private String taskId;
    private TextView back,submit;
    private EditText editText;

	@Override
	protected boolean create(Bundle savedInstanceState) {
        boolean isCreated = false;
        // This is set before the taskId check, so it takes effect even when create returns false;
        // onDestroy turns it back on.
        MainApplication.getInstance().appUpdateConfig.setAppCanBeInstalled(false);

        taskId = getIntent().getStringExtra("taskId");
        // Without a taskId the layout is never set and false is returned, so the lookups in
        // findView depend on this check passing.
        if(taskId == null || ("").equals(taskId)){
            return isCreated;
        }

        setContentView(R.layout.activity_edit_vehicle_identification_number);
        isCreated = true;

        return isCreated;
	}

	@Override
	protected void findView() {
        back=(TextView)findViewById(R.id.window_setting_back);
        submit=(TextView)findViewById(R.id.submit);
        editText=(EditText)findViewById(R.id.edit_number);
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initListener() {
        back.setOnClickListener(this);
        submit.setOnClickListener(this);

	}

	@Override
	protected void saveInstanceState(Bundle savedInstanceState) {

	}

	@Override
	protected void receiveBroadcast(Intent intent) {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
            case R.id.window_setting_back:
                finish();
                overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                break;
            case R.id.submit:
                String editTextNumber=editText.getText().toString();
                // Empty text shows a tip and nothing is sent; any other text, spaces included,
                // goes to the server unchanged.
                if(editTextNumber==null||"".equals(editTextNumber)){
                    ToastUtils.showTips(this, "请输入车架号");
                }else{
                    new upFrameNumber(EditVehicleIdentificationNumberActivity.this,"正在提交...",taskId,editText.getText().toString()).execute();
                }
                break;
            default:
                break;
		}
	}

    private class upFrameNumber extends LoadingInfoDiaLogTask<String, Void, ApiJsonResult<String>> {
        /**
         * These fields shadow the activity's taskId, so the values passed to the constructor are
         * the ones uploaded.
         */
        private String taskId,frameNumber,facid,tokenCode;

        public upFrameNumber(Context context, String tooltip,String taskId,String frameNumber) {
            super(context, tooltip);
            this.taskId=taskId;
            this.frameNumber=frameNumber;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The user info is read just before the background step, so the request uses what is
            // stored at submit time.
            facid= UserInfoPreferences.getmUserInfo(EditVehicleIdentificationNumberActivity.this).getFacid();
            tokenCode= UserInfoPreferences.getmUserInfo(EditVehicleIdentificationNumberActivity.this).getTokenCode();
        }

        @Override
        protected ApiJsonResult<String> doInBackground(String... params) {
            // The argument order here is taskId, frameNumber, facid, tokenCode, whereas the other
            // edit screens put facid and tokenCode before the edited value; keep it matched to
            // this API method.
            return dataHandlerApi.getAppApiSer().upFrameNumber(taskId,frameNumber,facid,tokenCode);
        }

        @Override
        protected void onPostExecute(ApiJsonResult<String> result) {
            super.onPostExecute(result);
            // Any result other than exactly 1 keeps the screen open and shows the server's
            // message.
            if(result.getResult() !=1){
                ToastUtils.showTips(EditVehicleIdentificationNumberActivity.this, result.getMessage());
            }else{
                // These are the same two actions, in the same order, as the other edit screens
                // send, so one listener can refresh after any of them.
                sendBroadcast(new Intent("com.talnorex.driver_finish_task"));
                sendBroadcast(new Intent("com.talnorex.driver_plateNumber"));
                EditVehicleIdentificationNumberActivity.this.finish();
                overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
    }

    @Override
    protected void onDestroy() {
        // Turns installation back on before the base class tears down, pairing with the call in
        // create.
        MainApplication.getInstance().appUpdateConfig.setAppCanBeInstalled(true);
        super.onDestroy();
    }
}
