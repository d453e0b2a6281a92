/*
 * Steps one at a time through a list of photo paths taken from the "file_path" extra. The user can
 * delete the current photo or move on, and confirming on the last photo returns the remaining list
 * under "cropImagePath" with RESULT_OK. curIndex and paths are shared by every branch. The title
 * and button labels are rewritten after each step so the position and the available action stay
 * current. The back button and the system back key delete every remaining file and its
 * CasePhotoDao record.
 */
package com.midedex.yuantong.view.task.detail.opt;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseActivity;
import com.midedex.yuantong.utils.files.FileUtil;
import com.talnorex.ormlite.dao.CasePhotoDao;

import java.io.File;
import java.util.ArrayList;

public class TaskPhotosPreviewActivity extends BaseActivity {
	private ImageView 	mView;
	private TextView 	btnCancel,btnSumit, btnBack;
	private TextView title;
	/**
	 * Starts empty and is replaced only when the intent carries the extra; deletions remove
	 * entries from it.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	private CasePhotoDao casePhotoDao;
	private String titilName;
	/**
	 * Index of the photo on screen; branches keep it within 0 to paths.size()-1 while a photo is
	 * shown.
	 */
	private int curIndex = 0;
	@Override
	protected boolean create(Bundle savedInstanceState) {
		setContentView(R.layout.activity_task_photos_preview);
		return true;
	}

	@Override
	protected void findView() {
		mView = (ImageView) findViewById(R.id.photos_preview_pic);
		btnBack = (TextView) findViewById(R.id.photos_preview_back);
		btnCancel = (TextView) findViewById(R.id.photos_preview_cancel);
		btnSumit = (TextView) findViewById(R.id.photos_preview_sumit);
		title = (TextView) findViewById(R.id.photos_preview_title);
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void initData() {
		casePhotoDao = new CasePhotoDao(this);
		Intent intent = getIntent();
		if (intent.getStringArrayListExtra("file_path") != null) {
			paths = intent.getStringArrayListExtra("file_path");
		}
		titilName = "阅览照片";
		// Title shows position over total, e.g. the first of three photos reads "阅览照片\t(1/3)".
		title.setText(titilName + "\t(" + (curIndex + 1) + "/" + paths.size() + ")");
		mView.setImageURI(Uri.fromFile(new File(paths.get(curIndex))));
		// Buttons become delete and next only when there is more than one photo; a single photo
		// keeps the layout's labels.
		if (paths.size() > 1) {
			btnCancel.setText("删除");
			btnSumit.setText("下一张");
		}
	}

	@Override
	protected void initListener() {
		btnBack.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnSumit.setOnClickListener(this);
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
			case R.id.photos_preview_back:
				// Discards every remaining photo, including the ones already viewed, not just the
				// current one.
				for (String path : paths) {
					FileUtil.deleteFile(path);
					casePhotoDao.delete(new File(path).getName());
				}
				finish();
				overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
				break;
			case R.id.photos_preview_cancel:
				FileUtil.deleteFile(paths.get(curIndex));
				casePhotoDao.delete(new File(paths.get(curIndex)).getName());
				// The screen closes, with no result set, only when the deleted photo was the sole
				// one left.
				if (paths.size() == curIndex + 1 && curIndex == 0) {
					finish();
					overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
				} else {
					paths.remove(curIndex);
					// After removal the view steps back one, or stays at 0; e.g. [a,b,c] at index
					// 1, delete b, gives [a,c] at index 0 showing a, title 1/2.
					if (curIndex != 0) {
						curIndex--;
					}
					title.setText(titilName + "\t(" + (curIndex + 1) + "/" + paths.size() + ")");
					mView.setImageURI(Uri.fromFile(new File(paths.get(curIndex))));
					// Once the shown photo is the last in the list, the buttons switch to
					// re-select and confirm.
					if (curIndex + 1 == paths.size()) {
						btnCancel.setText("重选");
						btnSumit.setText("确定");
					}
				}
				break;
			case R.id.photos_preview_sumit:
				// Confirming on the last photo returns the whole remaining list, not just the
				// current path.
				if (paths.size() == curIndex + 1) {
					Intent mIntent = new Intent();
					setResult(RESULT_OK, mIntent.putExtra("cropImagePath", paths));
					finish();
					overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
				} else {
					curIndex++;
					title.setText(titilName + "\t(" + (curIndex + 1) + "/" + paths.size() + ")");
					mView.setImageURI(Uri.fromFile(new File(paths.get(curIndex))));
				}
				// Checked after advancing: with three photos, moving from index 1 to 2 gives 2+1
				// == 3, so the label becomes confirm.
				if (paths.size() == curIndex + 1) {
					btnSumit.setText("确定");
				}
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Same discard as the back button; finish is called directly, without the superclass
		// handler.
		for (String path : paths) {
			FileUtil.deleteFile(path);
			casePhotoDao.delete(new File(path).getName());
		}
		finish();
		overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
	}
}
