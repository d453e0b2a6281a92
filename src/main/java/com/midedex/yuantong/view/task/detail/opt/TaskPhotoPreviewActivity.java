/*
 * Previews one captured photo and lets the user keep or discard it. The image comes from the
 * launching intent's data URI, while the file path to delete or return comes from the "file_path"
 * extra. Keeping the photo sets RESULT_OK with the path under "cropImagePath". The back button,
 * the cancel button and the system back key all delete the file and its CasePhotoDao record before
 * closing.
 */
package com.midedex.yuantong.view.task.detail.opt;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.utils.files.FileUtil;
import com.talnorex.ormlite.dao.CasePhotoDao;

import java.io.File;

public class TaskPhotoPreviewActivity extends Activity {
	private ImageView 	mView;
	private TextView 	btnCancel,btnSumit, btnBack;
	private TextView title;
	/**
	 * Set only when the "file_path" extra is non-empty; both the delete and the return branches
	 * use it.
	 */
	private String path;
	private CasePhotoDao casePhotoDao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_preview_layout);
		findView();
		initData();
		setListener();
	}

	private void findView() {
		mView = (ImageView) findViewById(R.id.photo_preview_pic);
		btnBack = (TextView) findViewById(R.id.photo_preview_back);
		btnCancel = (TextView) findViewById(R.id.photo_preview_cancel);
		btnSumit = (TextView) findViewById(R.id.photo_preview_sumit);
		title = (TextView) findViewById(R.id.photo_preview_title);
	}
	private void initData() {
		casePhotoDao = new CasePhotoDao(this);
		Intent intent = getIntent();
		if (!TextUtils.isEmpty(intent.getStringExtra("file_path"))) {
			path = intent.getStringExtra("file_path");
		}
		if (!TextUtils.isEmpty(intent.getStringExtra("title"))) {
			title.setText(intent.getStringExtra("title"));
		}
		// The shown image is read from the intent's data URI, not from path.
		mView.setImageURI(intent.getData());
	}
	private void setListener(){
		btnBack.setOnClickListener(listener);
		btnCancel.setOnClickListener(listener);
		btnSumit.setOnClickListener(listener);
	}
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The back and cancel buttons take identical steps: delete the file, drop its record,
			// and close with no result set.
			case R.id.photo_preview_back:
				FileUtil.deleteFile(path);
				// The record is keyed by the bare file name, so "/dir/a.jpg" deletes the entry
				// "a.jpg".
				casePhotoDao.delete(new File(path).getName());
				finish();
				// Same close animation pair on every exit path.
				overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
				break;
			case R.id.photo_preview_cancel:
				FileUtil.deleteFile(path);
				casePhotoDao.delete(new File(path).getName());
				finish();
				overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
				break;
			case R.id.photo_preview_sumit:
				Intent mIntent = new Intent();
				// Returns the path unchanged, under the extra name "cropImagePath".
				setResult(RESULT_OK, mIntent.putExtra("cropImagePath", path));
				finish();
				overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
				break;
			}
		}
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public void onBackPressed() {
		// The system back key discards the photo the same way the back and cancel buttons do.
		super.onBackPressed();
		FileUtil.deleteFile(path);
		casePhotoDao.delete(new File(path).getName());
		finish();
		overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
	}
}
