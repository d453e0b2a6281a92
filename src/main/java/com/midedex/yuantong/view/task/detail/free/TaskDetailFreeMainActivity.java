/*
 * Shows the selected service-fee items of one task in cash or credit mode, chosen by the "type"
 * intent extra ("crash" picks cash). initData builds an empty list and adapter, then starts
 * GetcasePriceList. That task reads the user's facid and token, fetches the task's price list, and
 * on success passes it to analysisCasePriceList. That method filters the checked entries through
 * TaskDetailFreeUtil and refills the list the adapter reads from. The back button and system back
 * both finish the screen with the same transition.
 */
package com.midedex.yuantong.view.task.detail.free;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseActivity;
import com.midedex.yuantong.base.task.LoadingInfoDiaLogTask;
import com.midedex.yuantong.utils.ToastUtils;
import com.midedex.yuantong.view.libs.widget.ZHListView;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.entity.CaseCashPriceMode;
import com.talnorex.entity.CaseCreditPriceMode;
import com.talnorex.entity.CasePriceList;
import com.talnorex.entity.TaskBean;
import com.talnorex.preferences.UserInfoPreferences;

import java.util.ArrayList;
import java.util.List;

public class TaskDetailFreeMainActivity extends BaseActivity {

	private TextView title, back;
	private ZHListView listView;
	private TaskDetailFreeAdapter adapter;
	private TaskBean taskBean;
	private TaskDetailFreeUtil taskDetailFreeUtil;
	private CasePriceList casePriceList; // 服务费对象

	private List<CaseCashPriceMode> cashDatas;
	private List<CaseCreditPriceMode> ceditDatas;
	/**
	 * The adapter keeps this exact list instance, so updates must change its contents and never
	 * replace it.
	 */
	private List<Object> list;

	@Override
	protected boolean create(Bundle arg) {

		setContentView(R.layout.activity_task_detail_free_main);

		return true;
	}

	@Override
	protected void findView() {

		title = (TextView) findViewById(R.id.task_detial_free_title);
		back = (TextView) findViewById(R.id.task_detial_free_back);
		listView = (ZHListView) findViewById(R.id.task_detial_free_lv);

	}

	@Override
	protected void initView() {

		if (this.getIntent().getStringExtra("type").toString()
				.equals("crash")) {

			title.setText("服务费\t(\t现金\t)\t");

		} else {

			title.setText("服务费\t(\t挂帐\t)\t");

		}

	}

	@Override
	protected void initData() {

		// Runs before the task starts so the adapter exists when results arrive; it needs
		// listView, which findView sets.
		initListView();
		taskBean = (TaskBean) this.getIntent().getSerializableExtra("taskBean");

		taskDetailFreeUtil = new TaskDetailFreeUtil();
		
		new GetcasePriceList(this, "正在努力地加载中...", taskBean).execute();

	}

	private void initListView() {

		list = new ArrayList<Object>();

		if (this.getIntent().getStringExtra("type").toString()
				.equals("crash")) {

			cashDatas = new ArrayList<CaseCashPriceMode>();
			// The new source list is empty here, so the adapter starts with its one placeholder
			// row.
			list.addAll(cashDatas);

		} else {

			ceditDatas = new ArrayList<CaseCreditPriceMode>();
			list.addAll(ceditDatas);

		}

		adapter = new TaskDetailFreeAdapter(this, list);
		listView.setAdapter(adapter);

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

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.task_detial_free_back:
			// 返回
			finish();
			this.overridePendingTransition(R.anim.out_activity,
					R.anim.enter_activity);

			break;

		}

	}

	@Override
	public void onBackPressed() {

		finish();
		// System back does the same as the back button; super is not called, so only this finish
		// and transition run.
		this.overridePendingTransition(R.anim.out_activity,
				R.anim.enter_activity);

	}

	private void analysisCasePriceList() {

		if (this.getIntent().getStringExtra("type").toString()
				.equals("crash")) {

			cashDatas.addAll(taskDetailFreeUtil.getSelectedCashs(casePriceList));
			// Clearing and refilling in place lets notifyDataSetChanged show the new rows through
			// the adapter's existing reference.
			list.clear();
			list.addAll(cashDatas);
			
		}else{
			
			ceditDatas.addAll(taskDetailFreeUtil.getSelectedCreadit(casePriceList));
			list.clear();
			list.addAll(ceditDatas);
			
		}

		adapter.notifyDataSetChanged();

	}

	/*********************************** 内部异步类 ***********************************/

	private class GetcasePriceList extends
			LoadingInfoDiaLogTask<String, Void, ApiJsonResult<CasePriceList>> {

		private String taskId, facid, tokenCode;
		private Context context;

		public GetcasePriceList(Context context, String tooltip,
				TaskBean taskBean) {
			super(context, tooltip);

			// Only the task id is taken here; facid and tokenCode are read from
			// UserInfoPreferences in onPreExecute, on the UI thread, before the request.
			this.taskId = taskBean.getId();
			this.context = context;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			facid = UserInfoPreferences.getmUserInfo(
					TaskDetailFreeMainActivity.this).getFacid();
			tokenCode = UserInfoPreferences.getmUserInfo(
					TaskDetailFreeMainActivity.this).getTokenCode();

		}

		@Override
		protected ApiJsonResult<CasePriceList> doInBackground(String... arg0) {

			// Runs off the UI thread and uses only the three ids collected earlier.
			return dataHandlerApi.getAppApiSer().getCasePriceList(taskId,
					facid, tokenCode);

		}

		@Override
		protected void onPostExecute(ApiJsonResult<CasePriceList> result) {

			super.onPostExecute(result);

			// A result code of 1 means success; any other code shows the server's message and
			// leaves the list untouched.
			if (result.getResult() != 1) {

				ToastUtils.showTips(context, result.getMessage());

			} else {

				casePriceList = result.getData();
				analysisCasePriceList();

			}

		}
	}

}
