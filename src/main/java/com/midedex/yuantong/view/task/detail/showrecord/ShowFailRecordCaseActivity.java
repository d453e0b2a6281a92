/*
 * Lists the cases that have failed recording uploads and opens the recording screen for a chosen
 * case. initData asks RecordPathsUtil for the case directories and switches between the list and
 * an empty-state text. It runs again whenever the loading-status broadcast added in create
 * arrives. Each row launches ShowRecordActivity with a TaskBean built from that case number.
 */
package com.midedex.yuantong.view.task.detail.showrecord;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseActivity;
import com.midedex.yuantong.service.UpLoadRecordBroadcastReceiver;
import com.midedex.yuantong.utils.files.TaskRecordUtils;
import com.midedex.yuantong.view.task.detail.showphoto.ShowFailPhotoCaseListAdapter;
import com.talnorex.entity.TaskBean;
import com.talnorex.ormlite.dao.RecordDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传录音失败的案件
 */
public class ShowFailRecordCaseActivity extends BaseActivity {


	private TextView back, nothingTv;
	private ListView listView;
	private RecordPathsUtil recordPathsUtil;
	/**上传失败的案件号**/
	private List<String> failRecordCaseNumbers;
	private ShowFailPhotoCaseListAdapter showFailRecodCaseListAdapter;
	/**上传录音的广播*/
	private UpLoadRecordBroadcastReceiver mUpLoadRecordBroadcastReceiver = null;

	/**
	 * The list exists before initView so the adapter and initData share this one instance, which
	 * initData refills in place.
	 */
	public ShowFailRecordCaseActivity(){
		 failRecordCaseNumbers = new ArrayList<String>();
	}
	
	@Override
	protected boolean create(Bundle arg) {
		setContentView(R.layout.activity_show_fail_record_case);
		// receiveBroadcast handles this action by reloading the case list.
		broadcastActionList
				.add("com.talnorex.driver_taskRecordLoadingStatusHasChanged");
		return true;
	}

	@Override
	protected void findView() {
		listView = (ListView) findViewById(R.id.show_fail_case_listView);
		back = (TextView) findViewById(R.id.show_fail_case_back);
		nothingTv = (TextView) findViewById(R.id.show_fai_record_case_test);
	}

	@Override
	protected void initView() {
		 mUpLoadRecordBroadcastReceiver = new UpLoadRecordBroadcastReceiver();
		// The photo-case adapter is reused; it holds the same list, so notifyDataSetChanged after
		// a refill is enough to redraw.
		showFailRecodCaseListAdapter = new ShowFailPhotoCaseListAdapter(
				ShowFailRecordCaseActivity.this, failRecordCaseNumbers);
		listView.setAdapter(showFailRecodCaseListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(ShowFailRecordCaseActivity.this,
						ShowRecordActivity.class);
				// Only the task number and state "5" are set; every other TaskBean field keeps its
				// default.
				TaskBean taskBean = new TaskBean();
				taskBean.setTaskNumber(failRecordCaseNumbers.get(position));
				taskBean.setCurrent_state("5");
				intent.putExtra("task", taskBean);
				startActivity(intent);
				overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
			}
		});
	}

	@Override
	protected void onDestroy() {
		Intent intent = new Intent();
		intent.setAction("com.midedex.yuantong.service.UpLoadRecordBroadcastReceiver");
		this.getPackageManager();
		super.onDestroy();
	}
	
	@Override
	protected void initData() {
		TaskRecordUtils.checkAllFailRecord(new RecordDao(this));
		// A null task number is passed because only getListFailRecordCaseNumbers is called, and
		// the failed-case root it scans has no task segment.
		recordPathsUtil = new RecordPathsUtil(null, this);
		// Clearing first keeps entries from doubling when initData reruns on a broadcast.
		failRecordCaseNumbers.clear();
		failRecordCaseNumbers.addAll(recordPathsUtil.getListFailRecordCaseNumbers());
		// With no cases the list is hidden and the text shown; the adapter is notified only when
		// there is something to display.
		if (failRecordCaseNumbers.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			nothingTv.setVisibility(View.GONE);
			showFailRecodCaseListAdapter.notifyDataSetChanged();
		}else{
			listView.setVisibility(View.GONE);
			nothingTv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initListener() {
		back.setOnClickListener(this);
	}

	@Override
	protected void saveInstanceState(Bundle outState) {
		
	}

	@Override
	protected void receiveBroadcast(Intent intent) {
		String action = intent.getAction();
		switch (action) {
		// Reloads the whole list from disk on each status change.
		case "com.talnorex.driver_taskRecordLoadingStatusHasChanged":// 上传录音状态改变
			initData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_fail_case_back:
			finish();
			overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Applies the same exit animation as the back button in onClick.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
	}

}
