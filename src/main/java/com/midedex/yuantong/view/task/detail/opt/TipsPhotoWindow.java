/*
 * Shows a full-screen popup anchored at the bottom that reminds the user about taking photos. Both
 * buttons dismiss it and then call onStartPhoto, but only if the last show call passed startPhoto
 * as true. The agree button also stores false through SettingPreferences.setTipsPhoto, which the
 * existing comment marks as "don't remind again".
 */
package com.midedex.yuantong.view.task.detail.opt;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.talnorex.preferences.SettingPreferences;

/**
 * 拍照提醒
 *
 */
public abstract class TipsPhotoWindow implements OnClickListener {
	private Context context;
	private View view;
	private PopupWindow popupWindow;

	private String type;
	private ImageView tips_photo;
	private TextView task_detail_refuse, task_detail_agree;

	/**
	 * Remembered from the last show call and read when a button is clicked.
	 */
	private boolean startPhoto;

	public TipsPhotoWindow(Context context, String type) {
		this.context = context;
		this.type = type;
		createView();
	}

	private void createView() {
		view = View.inflate(context, R.layout.view_photo_tips, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// ColorDrawable(0) gives the popup a fully transparent background.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		findView();
		initView();
		initListener();
	}

	private void findView() {
		tips_photo = (ImageView) view.findViewById(R.id.tips_photo);
		task_detail_agree = (TextView) view.findViewById(R.id.task_detail_agree);
		task_detail_refuse = (TextView) view.findViewById(R.id.task_detail_refuse);
	}

	private void initView() {

	}

	private void initListener() {
		task_detail_refuse.setOnClickListener(this);
		task_detail_agree.setOnClickListener(this);
	}

	public void show(View viewParent, boolean startPhoto) {
		// A call while already showing is ignored, so the earlier startPhoto value stays in
		// effect.
		if (!popupWindow.isShowing()) {
			this.startPhoto = startPhoto;
			popupWindow.showAtLocation(viewParent, Gravity.BOTTOM, 0, 0);
			// Focus and outside-touch are set after showing, so update() is needed to apply them
			// to the visible popup.
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.update();
		}
	}

	public void hide() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.task_detail_refuse: {
			popupWindow.dismiss();
			if (startPhoto) {
				onStartPhoto();
			}
		}
			break;
		case R.id.task_detail_agree: {
			popupWindow.dismiss();
			// 不再提醒false，提醒true
			SettingPreferences.setTipsPhoto(context, false);
			if (startPhoto) {
				onStartPhoto();
			}
		}
			break;
		}
	}

	/**
	 * Called after dismissal, and only when show was given startPhoto as true.
	 */
	public abstract void onStartPhoto();
}
