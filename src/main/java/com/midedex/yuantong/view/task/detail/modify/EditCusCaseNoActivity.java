/*
 * Lets the user edit a task's customer case number and send it to the server. create needs a
 * non-empty "taskId" extra before it loads the layout. initData fills the field from the
 * "upCustomerCaseNo" extra. The submit click starts upCustomCaseNoActivity, which reads the stored
 * facid and token, calls upCustomerCaseNo off the UI thread and, when the result code is 1,
 * broadcasts two refresh actions and closes the screen. Any other result code keeps the screen
 * open and shows the server's message.
 */
package com.midedex.yuantong.view.task.detail.modify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseActivity;
import com.midedex.yuantong.base.task.LoadingInfoDiaLogTask;
import com.midedex.yuantong.utils.ToastUtils;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.preferences.UserInfoPreferences;

public class EditCusCaseNoActivity extends BaseActivity {

    private TextView back;
    private EditText editText;
    private TextView submit;
    /**
     * Starts as "" so that initData writes an empty string, not null, into the field when no
     * prefill extra is passed.
     */
    private String upCustomerCaseNo="";
    private String taskId;

	@Override
	protected boolean create(Bundle savedInstanceState) {
        // When taskId is null or empty this returns false and never sets the layout, so the views
        // looked up later only exist when it returns true.
        boolean isCreated = false;
        taskId = getIntent().getStringExtra("taskId");
        if(taskId == null || ("").equals(taskId)){
            return isCreated;
        }

        setContentView(R.layout.activity_up_customer_case_no);
        isCreated = true;

        return isCreated;
	}

	@Override
	protected void findView() {
        back = (TextView) findViewById(R.id.up_customer_case_no_back);
        submit = (TextView) findViewById(R.id.up_customer_case_no_submit);
        editText = (EditText) findViewById(R.id.up_customer_case_no_et);
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {
        if(getIntent().getStringExtra("upCustomerCaseNo")!=null){
            upCustomerCaseNo = getIntent().getStringExtra("upCustomerCaseNo");
        }
        editText.setText(upCustomerCaseNo);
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
            case R.id.up_customer_case_no_back:
                finish();
                overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                break;
            case R.id.up_customer_case_no_submit:
                // An empty field shows a tip and sends nothing; any other text, even only spaces,
                // is submitted unchanged.
                String editTextNumber=editText.getText().toString();
                if(editTextNumber==null||"".equals(editTextNumber)){
                    ToastUtils.showTips(this, "请输入客户案件编号...");
                }else {
                    new upCustomCaseNoActivity(EditCusCaseNoActivity.this,"正在提交...",taskId,editText.getText().toString()).execute();
                }

                break;
            default:
                break;
        }
	}

    /**
     * This is the background upload task; its own taskId and upCustomerCaseNo fields shadow the
     * activity's, so the values given to the constructor are the ones sent.
     */
    private class upCustomCaseNoActivity extends LoadingInfoDiaLogTask<String, Void, ApiJsonResult<String>> {

        private String taskId,tokenCode,facid,upCustomerCaseNo;

        public upCustomCaseNoActivity(Context context, String tooltip, String taskId, String upCustomerCaseNo) {
            super(context, tooltip);
            this.taskId = taskId;
            this.upCustomerCaseNo = upCustomerCaseNo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The credentials are read on the UI thread just before doInBackground, so each submit
            // uses the user info stored at that moment.
            facid = UserInfoPreferences.getmUserInfo(EditCusCaseNoActivity.this).getFacid();
            tokenCode = UserInfoPreferences.getmUserInfo(EditCusCaseNoActivity.this).getTokenCode();
        }

        @Override
        protected ApiJsonResult<String> doInBackground(String... params) {
            return dataHandlerApi.getAppApiSer().upCustomerCaseNo(taskId,facid,tokenCode,upCustomerCaseNo);
        }

        @Override
        protected void onPostExecute(ApiJsonResult<String> result) {
            super.onPostExecute(result);
            // Only a result code of exactly 1 counts as success; for any other code the server's
            // message is shown to the user.
            if (result.getResult()!=1) {
                ToastUtils.showTips(EditCusCaseNoActivity.this, result.getMessage());
            }else{
                // Both refresh actions are sent in this order before the screen finishes, the same
                // pair the other edit screens send, so a listener for either action learns of the
                // change.
                sendBroadcast(new Intent("com.talnorex.driver_finish_task"));
                sendBroadcast(new Intent("com.talnorex.driver_plateNumber"));
                EditCusCaseNoActivity.this.finish();
                overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling, then finishes explicitly so that the same exit animation
        // as the back button is applied.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
    }

}
