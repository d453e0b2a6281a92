/*
 * Lists the case numbers that have failed photos on disk and opens ShowPhotoActivity for the
 * tapped case, passing a TaskBean whose state comes from the number of photo type folders. Before
 * scanning, it writes back any failed photo recorded in the database whose file is missing,
 * decoding the stored code. It handles the status broadcast sent by
 * PhotoPathesUtil.copyFileToUpload by rebuilding the list from disk.
 */
package com.midedex.yuantong.view.task.detail.showphoto;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseActivity;
import com.midedex.yuantong.utils.photo.EncodeFileUtil;
import com.midedex.yuantong.utils.photo.EncodePhotoUtil;
import com.talnorex.entity.TaskBean;
import com.talnorex.ormlite.bean.CasePhotoBean;
import com.talnorex.ormlite.dao.CasePhotoDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示失败案件页面
 */
public class ShowFailPhotoCaseActivity extends BaseActivity{

	private TextView back;//返回
	private TextView nothingTv;//啥也没有的显示

	private ListView listView;
	/**
	 * Shared with the adapter; initData clears and refills this same instance, so the adapter only
	 * needs a notify and is never replaced.
	 */
	private List<String> failPhotoCaseNumbers = new ArrayList<String>();
	private PhotoPathesUtil photoPathesUtil;
	private CasePhotoDao casePhotoDao;
	private ShowFailPhotoCaseListAdapter showFailPhotoCaseListAdapter;


	@Override
	protected boolean create(Bundle arg) {
		setContentView(R.layout.activity_show_fail_photo_case);
		// receiveBroadcast handles this action by rerunning initData.
		broadcastActionList.add("com.talnorex.driver_taskPhotoLoadingStatusHasChanged");
		return true;
	}

	@Override
	protected void findView() {
		listView = (ListView)findViewById(R.id.show_fail_case_listView);
		back = (TextView)findViewById(R.id.show_fail_case_back);
		nothingTv = (TextView)findViewById(R.id.show_fai_photo_case_test);
	}

	@Override
	protected void initView() {
		showFailPhotoCaseListAdapter = new ShowFailPhotoCaseListAdapter(this,failPhotoCaseNumbers);
		listView.setAdapter(showFailPhotoCaseListAdapter);
		//查看该失败拍照案件的拍照情况
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ShowFailPhotoCaseActivity.this,ShowPhotoActivity.class);
				TaskBean taskBean = new TaskBean();
				taskBean.setTaskNumber(failPhotoCaseNumbers.get(position));
				// The state is computed at click time from the folders currently on disk, not
				// cached from the last load.
				taskBean.setCurrent_state(photoPathesUtil.getFailPhotoCaseState(failPhotoCaseNumbers.get(position)));
				intent.putExtra("task", taskBean);
				startActivity(intent);
				overridePendingTransition(R.anim.out_activity,R.anim.enter_activity);
			}
		});

	}

	@Override
	protected void initData() {
		casePhotoDao = new CasePhotoDao(ShowFailPhotoCaseActivity.this);
		//检查数据库
		checkDatebase();

		//获取失败案件单号
		photoPathesUtil = new PhotoPathesUtil(null, this);
		failPhotoCaseNumbers.clear();
		failPhotoCaseNumbers.addAll(photoPathesUtil.getListFailPhotoCaseNumbers());

		// With no cases the list is hidden and the empty text shown instead.
		if(failPhotoCaseNumbers.size()>0){
			listView.setVisibility(View.VISIBLE);
			nothingTv.setVisibility(View.GONE);
			showFailPhotoCaseListAdapter.notifyDataSetChanged();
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
		switch (intent.getAction()) {
		case "com.talnorex.driver_taskPhotoLoadingStatusHasChanged":
			// A full reload from disk, which also reruns the database check.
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
			overridePendingTransition(R.anim.out_activity,R.anim.enter_activity);
			break;

		default:
			break;
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.out_activity,R.anim.enter_activity);
	}

	/*************************私有方法****************************/
	private void checkDatebase(){

		List<CasePhotoBean> casePhotoBeanList = casePhotoDao.queryAllFail();
		//检查表是否为空
		if(casePhotoBeanList.size() != 0){
			for (CasePhotoBean casePhotoBean : casePhotoBeanList) {
				File file = new File(casePhotoBean.getFilePath());
				if(!file.exists()){
					//如果不存在，把图片补上
					EncodeFileUtil.writeImage(EncodePhotoUtil.decode(casePhotoBean.getCode()), casePhotoBean.getFilePath());
				}
			}
		}
	}

}
