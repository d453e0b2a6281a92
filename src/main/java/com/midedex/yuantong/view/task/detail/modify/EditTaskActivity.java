/*
 * Lets the user change a task's plate number, which is split into a one-character prefix picked
 * from Config.citys_SAD in a grid and the rest typed into a text field. initView splits the
 * "plate_number" extra into prefix and remainder and highlights the matching grid entry. Clicking
 * city shows or hides the grid, and clicking a grid entry changes the prefix. On submit,
 * upCaseCarNumber sends the typed text and the prefix as separate values; result code 1 broadcasts
 * two refresh actions and closes the screen. App installation is switched off from create until
 * onDestroy.
 */
package com.midedex.yuantong.view.task.detail.modify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.midedex.yuantong.Config;
import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.R;
import com.midedex.yuantong.adapter.EditTaskAdapter;
import com.midedex.yuantong.base.BaseActivity;
import com.midedex.yuantong.base.task.LoadingInfoDiaLogTask;
import com.midedex.yuantong.utils.ToastUtils;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.preferences.UserInfoPreferences;

/**
 * Description :编辑车牌号
 */
public class EditTaskActivity extends BaseActivity {

    private EditTaskAdapter editTaskAdapter;
    private TextView back, submit, city;
    private GridView gridView;
    private EditText editText;
    /**
     * Tracks whether the prefix grid is showing; only clicks on city toggle it.
     */
    private Boolean isOpen = false;
    private String taskId;
    private TextView perPlateNumber;

	@Override
	protected boolean create(Bundle savedInstanceState) {
        boolean isCreated = false;
        // This runs before the taskId check, so it takes effect even when create returns false;
        // onDestroy switches it back on.
        MainApplication.getInstance().appUpdateConfig.setAppCanBeInstalled(false);

        taskId = getIntent().getStringExtra("taskId");
        if(taskId == null || ("").equals(taskId)){
            return isCreated;
        }

        setContentView(R.layout.activity_edittask);
        isCreated = true;

        return isCreated;
	}

	@Override
	protected void findView() {
		back = (TextView) findViewById(R.id.window_setting_back);
		submit = (TextView) findViewById(R.id.submit);
        editText=(EditText)findViewById(R.id.edittext);
        gridView = (GridView) findViewById(R.id.edittask_gv);
		city=(TextView) findViewById(R.id.edittask_city);
        perPlateNumber=(TextView)findViewById(R.id.edittask_carnamber_before);
	}

	@Override
	protected void initView() {
        editTaskAdapter = new EditTaskAdapter(this);
		gridView.setAdapter(editTaskAdapter);

		String plateNumber="";
		// isEmpty covers both a missing extra and an empty one, so plateNumber stays "" whenever
		// the else branch runs.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("plate_number"))){
            plateNumber=getIntent().getStringExtra("plate_number").toString();
			city.setText(plateNumber.charAt(0)+"");
			// 100 is what flashView receives when no entry matches; if the array holds duplicates,
			// the loop keeps the last matching index.
			int num=100;
			for (int i = 0; i < Config.citys_SAD.length; i++) {
				if(Config.citys_SAD[i].toString().equals(plateNumber.charAt(0)+"")){
					num=i;
				}
			}
			editTaskAdapter.flashView(num);
		}else{
			// With no plate extra, the highlight follows whatever text city already shows from the
			// layout.
			int num=100;
			for (int i = 0; i < Config.citys_SAD.length; i++) {
				if(Config.citys_SAD[i].toString().equals(city.getText()+"")){
					num=i;
				}
			}
			editTaskAdapter.flashView(num);
		}
		perPlateNumber.setText("当前车牌号:\t\t"+plateNumber);
		// For a seven-character plate, charAt(0) already went to city above, and the remaining six
		// characters fill editText here; nothing is set when plateNumber is "".
		if (plateNumber.length() > 0) {
			editText.setText(plateNumber.subSequence(1, plateNumber.length()));
		}

        city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isOpen) {
					// The roll_left animation plays only when the grid opens; closing hides it at
					// once.
					isOpen = true;
					gridView.setAnimation(AnimationUtils.loadAnimation(
							EditTaskActivity.this, R.anim.roll_left));
					gridView.setVisibility(View.VISIBLE);
				} else {
					isOpen = false;
					gridView.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void initData() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes Config.citys_SAD directly, so the adapter's items must stay in
                // the same order as that array.
                editTaskAdapter.flashView(position);
                city.setText(Config.citys_SAD[position].toString());
            }
        });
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
                // Only the typed part is checked; the prefix from city is sent whatever it shows,
                // even if no grid entry was ever chosen.
                if(editTextNumber==null||"".equals(editTextNumber)){
                    ToastUtils.showTips(this, "请输入车牌号");
                }else{
                    new upCaseCarNumber(EditTaskActivity.this,"正在提交...",taskId,editText.getText().toString(),city.getText().toString()).execute();
                }
                break;
            default:
                break;
		}
	}
    /**
     * Its fields shadow the activity's taskId, so the constructor's values are what gets uploaded.
     */
    private class upCaseCarNumber extends LoadingInfoDiaLogTask<String, Void, ApiJsonResult<String>> {
        private String taskId,plateNumber,pshortName,tokenCode,facid;
        public upCaseCarNumber(Context context, String tooltip,String taskId,String plateNumber,String pshortName) {
            super(context, tooltip);
            this.taskId=taskId;
            this.plateNumber=plateNumber;
            this.pshortName=pshortName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            facid= UserInfoPreferences.getmUserInfo(EditTaskActivity.this).getFacid();
            tokenCode= UserInfoPreferences.getmUserInfo(EditTaskActivity.this).getTokenCode();
        }

        @Override
        protected ApiJsonResult<String> doInBackground(String... params) {
            // plateNumber holds only the typed remainder and pshortName the prefix, and the server
            // receives them as separate values.
            return dataHandlerApi.getAppApiSer().upCaseCarNumber(taskId,facid,tokenCode,plateNumber,pshortName);
        }

        @Override
        protected void onPostExecute(ApiJsonResult<String> result) {
            super.onPostExecute(result);
            if(result.getResult()!=1){
                ToastUtils.showTips(EditTaskActivity.this, result.getMessage());
            }else{
                // Success means result code 1 only; the task broadcasts the same two refresh
                // actions as the other edit screens, then closes with the exit animation.
                sendBroadcast(new Intent("com.talnorex.driver_finish_task"));
                sendBroadcast(new Intent("com.talnorex.driver_plateNumber"));
                EditTaskActivity.this.finish();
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
        // Installation is switched back on before the base class tears down, pairing with the call
        // in create.
        MainApplication.getInstance().appUpdateConfig.setAppCanBeInstalled(true);
        super.onDestroy();
    }
}
