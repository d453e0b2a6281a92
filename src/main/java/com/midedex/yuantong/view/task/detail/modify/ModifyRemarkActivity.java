/*
 * Lets the user edit a task's remark and send it to the server. create always loads the layout,
 * and initData fills the field from the "remark" extra and reads "taskId". The submit click starts
 * UpCaseRemark, which reads the stored facid and token and calls modifyRemark in the background.
 * On result code 1 it broadcasts two refresh actions, shows the server's message and closes the
 * screen. App installation is switched off from create until onDestroy.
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
 * Description :编辑备注
 */
public class ModifyRemarkActivity extends BaseActivity {

    private TextView back, submit;
    private EditText modifyRemark;

    private String remark;
    private String taskid;

    @Override
	protected boolean create(Bundle savedInstanceState) {
        MainApplication.getInstance().appUpdateConfig.setAppCanBeInstalled(false);
        setContentView(R.layout.activity_modify_remark);

        return true;
	}

	@Override
	protected void findView() {
        this.back = (TextView) findViewById(R.id.remark_back);
        this.submit = (TextView) findViewById(R.id.remark_submit);
        modifyRemark = (EditText) findViewById(R.id.edit_remark);

	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {
        // taskid is read here rather than in create, so it may be null, and it is passed to the
        // server as it is.
        this.taskid = getIntent().getStringExtra("taskId");
        this.remark = getIntent().getStringExtra("remark");
        this.modifyRemark.setText(remark);

	}

	@Override
	protected void initListener() {
        this.back.setOnClickListener(this);
        this.submit.setOnClickListener(this);
	}

	@Override
	protected void saveInstanceState(Bundle savedInstanceState) {

	}

	@Override
	protected void receiveBroadcast(Intent intent) {

	}

    @Override
    public void onClick(View v) {
        // Only the two ids are handled; a click on any other view falls through the switch and
        // does nothing.
        switch (v.getId()) {
            case R.id.remark_back:
                finish();
                overridePendingTransition(R.anim.out_activity,R.anim.enter_activity);
                break;
            case R.id.remark_submit:
                // There is no empty check, so an empty field sends an empty remark, which lets the
                // user clear it.
                new UpCaseRemark(ModifyRemarkActivity.this,"正在提交...",taskid,modifyRemark.getText().toString()).execute();
                break;
        }
    }

    private class UpCaseRemark extends LoadingInfoDiaLogTask<String, Void, ApiJsonResult<String>> {
        private String taskid,remark,facid,tokenCode;

        public UpCaseRemark(Context context, String tooltip,String taskid,String remark) {
            super(context, tooltip);
            this.taskid=taskid;
            this.remark=remark;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            facid= UserInfoPreferences.getmUserInfo(ModifyRemarkActivity.this).getFacid();
            tokenCode= UserInfoPreferences.getmUserInfo(ModifyRemarkActivity.this).getTokenCode();
        }


        @Override
        protected ApiJsonResult<String> doInBackground(String... params) {
            // The arguments go in the order taskid, facid, tokenCode, remark.
            return dataHandlerApi.getAppApiSer().modifyRemark(taskid,facid,tokenCode,remark);
        }

        @Override
        protected void onPostExecute(ApiJsonResult<String> result) {
            super.onPostExecute(result);
            if(result.getResult() != 1){
                ToastUtils.showTips(ModifyRemarkActivity.this, result.getMessage());
            }else{
                sendBroadcast(new Intent("com.talnorex.driver_finish_task"));
                sendBroadcast(new Intent("com.talnorex.driver_plateNumber"));
                // Unlike the other edit screens, success here also shows the server's message
                // before the screen closes.
                ToastUtils.showTips(ModifyRemarkActivity.this, result.getMessage());
                ModifyRemarkActivity.this.finish();
                overridePendingTransition(R.anim.out_activity,R.anim.enter_activity);

            }

        }
    }

    @Override
    protected void onDestroy() {
        // Turns installation back on, undoing the call in create.
        MainApplication.getInstance().appUpdateConfig.setAppCanBeInstalled(true);
        super.onDestroy();
    }
}
