/*
 * Shows a dialog that cannot be cancelled, asking whether to view new notices, over this activity.
 * "查看" opens PublicNoticActivity and "取消" does not; both dismiss the dialog and finish this
 * activity with the same transition that back uses. The dialog is built from initView, so it
 * appears as part of the activity's setup.
 */
package com.midedex.yuantong.view.notice;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseActivity;
import com.midedex.yuantong.dialog.AlertDialogHelper;

/**
 * 公告弹窗提醒
 * 
 * @className PublicNoticDialogActivity
 */
public class PublicNoticDialogActivity extends BaseActivity {

	/**
	 * The button listeners are made before this is assigned; they read it only when clicked, after
	 * show has set it.
	 */
	private AlertDialog dialog;
	
	@Override
	protected boolean create(Bundle arg) {
		setContentView(R.layout.activity_public_notic_dialog);
		return true;
	}

	@Override
	protected void findView() {

	}

	@Override
	protected void initView() {
		publicNoticDialog();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void saveInstanceState(Bundle outState) {

	}

	@Override
	protected void receiveBroadcast(Intent intent) {

	}

	private void publicNoticDialog() {
		// The custom layout supplies the message and both button labels and replaces the helper
		// dialog's content once it is shown.
		FrameLayout view = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
		((TextView) view.findViewById(R.id.dialog_content)).setText("当前有新公告,是否立即查看?");
		((TextView) view.findViewById(R.id.dialog_sure)).setText("查看");
		view.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The notice list starts before this activity finishes, so the dialog screen gives
				// way to it.
				Intent intent = new Intent(PublicNoticDialogActivity.this, PublicNoticActivity.class);
				startActivity(intent);
				dialog.dismiss();
				finish();
				overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
				
			}
		});
		((TextView) view.findViewById(R.id.dialog_cancel)).setText("取消");
		view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
				overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
			}
		});
		dialog = new AlertDialogHelper(this).show();
		// Not cancelable, so the dialog stays until one of its two buttons is pressed.
		dialog.setCancelable(false);
		// Set after show so the custom view replaces the layout the AlertDialog installs when it
		// is shown.
		dialog.getWindow().setContentView(view);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
	}
}
