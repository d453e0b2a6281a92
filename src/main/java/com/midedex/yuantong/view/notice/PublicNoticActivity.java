/*
 * Shows the latest notices in a list, choosing the source from the launching intent. A single
 * notice built from "title", "content" and "time" extras comes first; failing that, up to three
 * serialized notices under "noticBean0" to "noticBean2"; failing both, a network fetch by a
 * background task. A placeholder row is shown before any of these, then replaced, or edited in
 * place when the fetch fails, with the adapter notified after each change. initData relies on the
 * list and adapter that create and initView set up.
 */
package com.midedex.yuantong.view.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseActivity;
import com.midedex.yuantong.base.task.LoadingInfoDiaLogTask;
import com.midedex.yuantong.utils.DateTimerUtils;
import com.midedex.yuantong.utils.ToastUtils;
import com.midedex.yuantong.utils.notice.NoticeManager;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.entity.notic.NoticBean;
import com.talnorex.preferences.UserInfoPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PublicNoticActivity extends BaseActivity {
	private ListView zhlistView;
	private ImageView back;
	private List<NoticBean> noticList;
	private NoticeListAdapter adapter;
	/**
	 * Kept as a field so a failed fetch can rewrite the placeholder's text without rebuilding the
	 * list.
	 */
	private NoticBean noticBean = new NoticBean();

	@Override
	protected boolean create(Bundle arg) {
		setContentView(R.layout.notic_list_layout);
		noticList = new ArrayList<NoticBean>();
		NoticeManager.publicNoticCancel();
		return true;
	}

	@Override
	protected void findView() {
		zhlistView = (ListView) findViewById(R.id.notice_list);
		back = (ImageView) findViewById(R.id.notice_back);
	}

	@Override
	protected void initView() {
		noticBean.setApiTime("----年--月--日 --:--");
		noticBean.setApiName("----");
		noticBean.setApiContent("正在获取到数据...");
		noticList.add(noticBean);
		adapter = new NoticeListAdapter(this, noticList);
		zhlistView.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		
		// Only when all three extras are absent does it look for serialized notices; if any one is
		// present this becomes a single-notice view, and the missing ones are set as null.
		if (getIntent().getStringExtra("title") == null && getIntent().getStringExtra("content") == null && getIntent().getStringExtra("time") == null) {
			
			if (getIntent().getSerializableExtra("noticBean0") != null) {
				noticList.clear();
				noticList.add((NoticBean) getIntent().getSerializableExtra("noticBean0"));
				
				// The second and third notices are checked separately, so a missing "noticBean1"
				// does not stop "noticBean2" being added.
				if (getIntent().getSerializableExtra("noticBean1") != null ) {
					noticList.add((NoticBean) getIntent().getSerializableExtra("noticBean1"));
				}
				
				if (getIntent().getSerializableExtra("noticBean2") != null) {
					noticList.add((NoticBean) getIntent().getSerializableExtra("noticBean2"));
				}
				adapter.notifyDataSetChanged();
			}else {
				// No extras at all, so the notices are fetched from the server while the
				// placeholder stays on screen.
				new GetPublicNotic(this, "正在加载中...").execute();
			}
		}else {
			noticList.clear();
			NoticBean notic = new NoticBean();
			notic.setApiName(getIntent().getStringExtra("title"));
			notic.setApiContent(getIntent().getStringExtra("content"));
			// The "time" extra arrives as a string and is turned into display text by
			// DateTimerUtils.
			notic.setApiTime(DateTimerUtils.getDateStringfromLong(getIntent().getStringExtra("time")));
			noticList.add(notic);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void initListener() {
		back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_back:
			finish();
			// The same exit animation is used by onBackPressed so both ways out look alike.
			overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
			break;
		}

	}

	@Override
	protected void saveInstanceState(Bundle outState) {

	}


	@Override
	protected void receiveBroadcast(Intent intent) {

	}
	
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
	}
	
	/**
	 * Reads the stored user's facid and token on the UI thread, makes the request in the
	 * background, then updates the shared list on the UI thread.
	 */
	private class GetPublicNotic extends LoadingInfoDiaLogTask<String, Void, ApiJsonResult<Map<String,List<NoticBean>>>>{
		private String facid = null;
		private String tokenCode = null;
		

		public GetPublicNotic(Context context, String tooltip) {
			super(context, tooltip);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Both values are read before the background step starts, and doInBackground uses only
			// these fields.
			facid = UserInfoPreferences.getmUserInfo(PublicNoticActivity.this).getFacid();
			tokenCode = UserInfoPreferences.getmUserInfo(PublicNoticActivity.this).getTokenCode();
		}
		@Override
		protected ApiJsonResult<Map<String, List<NoticBean>>> doInBackground(String... arg0) {
			return dataHandlerApi.getAppApiSer().getAppApiInfo(facid, tokenCode);
		}
		@Override
		protected void onPostExecute(ApiJsonResult<Map<String,List<NoticBean>>> result) {
			super.onPostExecute(result);
			
			// Any result code other than 1 counts as failure: the placeholder's text changes in
			// place, the list keeps that single row, and the server's message is shown as a toast.
			if (result.getResult() != 1) {
				noticBean.setApiContent("获取数据失败...");
				adapter.notifyDataSetChanged();
				ToastUtils.showTips(PublicNoticActivity.this, result.getMessage());
			}else if(null != result && result.getData() != null){
				noticList.clear();
				// The notices come under the "apiInfos" key of the data map.
				List<NoticBean> resultData = result.getData().get("apiInfos");
				
				// A successful but empty response still shows one row, a "no notice" entry with
				// dashed time and title.
				if (resultData.size() == 0) {
					NoticBean notic = new NoticBean();
					notic.setApiContent("无公告内容...");
					notic.setApiTime("----年--月--日 --:--");
					notic.setApiName("----");
					noticList.add(notic);
				}else{
					noticList.addAll(resultData);
				}
				adapter.notifyDataSetChanged();
			}
		}
		
		
		
		
	}
}
