package com.midedex.yuantong.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.midedex.yuantong.keeplive.FloatingView;

/**
 * Only the first matching extra is acted on. An intent carrying both "show" and "msg" only changes
 * the upload text. The hints need the view: without the overlay permission none was created.
 */
public class UploadFloatingReceiver extends BroadcastReceiver {

	private FloatingView floatingView;

	public UploadFloatingReceiver(FloatingView floatingView) {
		this.floatingView = floatingView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any non-null "open" value creates the view, unless it is already showing.
		if (intent.getStringExtra("open") != null) {
			if (!floatingView.isShowing()) {
				floatingView.createFloatingView();
			}
		} else if (!floatingView.isShowing()) {
			return;
		} else if (intent.getStringExtra("show") != null&&intent.getStringExtra("show").equals("show")) {
			floatingView.showUploadTv();
		} else if (intent.getStringExtra("hind") != null&&intent.getStringExtra("hind").equals("hind")) {
			floatingView.hindUploadTv();
		} else if(intent.getStringExtra("msg") != null&&intent.getStringExtra("msg").equals("show")){
			floatingView.showMsgIcon();
		}else if (intent.getStringExtra("msg") != null&&intent.getStringExtra("msg").equals("hind")){
			floatingView.hindMsgIcon();
		}
	}
}
