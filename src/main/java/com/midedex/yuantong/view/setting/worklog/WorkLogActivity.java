/*
 * Hosts the work-log screen by placing the view built by WorkLogView into the layout's contents
 * container, and closes with a custom transition when the back control is tapped. findView must
 * run before initView and initListener, because both use the fields it sets.
 */
package com.midedex.yuantong.view.setting.worklog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseActivity;

/**
 * 工作日志(工作详情)
 */
public class WorkLogActivity extends BaseActivity {
	
	private TextView back;
	
	private RelativeLayout contents;
	@Override
	protected boolean create(Bundle savedInstanceState) {
		setContentView(R.layout.activity_work_log);
		return true;
	}
	
	@Override
	protected void findView() {
		back = (TextView) findViewById(R.id.window_setting_back);
		contents = (RelativeLayout) findViewById(R.id.contents);
	}

	@Override
	protected void initView() {
		// The WorkLogView constructor calls create() itself, so only its root view needs attaching
		// here.
		contents.addView(new WorkLogView(this).getView());
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initListener() {
		// The activity itself is the listener, so taps arrive in onClick below.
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
		super.onClick(v);
		switch (v.getId()) {
		case R.id.window_setting_back:
			this.finish();
			// Called right after finish so that closing uses these animations instead of the
			// default transition.
			overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
