/*
 * Message dialog that cannot be dismissed by touching outside or pressing back, so its owner must
 * call dismiss. show(String) sets the text and fires the optional callback's start. dismiss fires
 * its dismiss. Each acts only when the showing state actually changes, so repeated calls fire each
 * callback once.
 */
package com.midedex.yuantong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midedex.yuantong.R;

/**
 * 基本的DialogUtil
 *
 */
public class DialogTooltipHelper extends Dialog {

	private View view;
	private TextView message;
	private Context context;
	private OnLoadingDiaLogCallBack onLoadingDiaLogCallBack;

	public DialogTooltipHelper(Context context) {
		super(context, R.style.baseDialog_notbg);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(context).inflate(R.layout.tooltip_layout2, null);
		setContentView(view);

		findView();
		initView();
		initData();
		initListener();
	}

	private void findView() {
		// The icon follows the domain string resource; for values other than these two the
		// layout's own icon stays.
		String flag = context.getResources().getString(R.string.domain);
		if("yuantongerp".equals(flag)){
			final ImageView imageView = (ImageView)view.findViewById(R.id.tooltip_icon);
			 imageView.setImageResource(R.drawable.yuantong_icon);
		}
		if ("dalu".equals(context.getResources().getString(R.string.domain))) {
			ImageView iv = ((ImageView)view.findViewById(R.id.tooltip_icon));
			iv.setImageResource(R.drawable.dl_img_home_menu_logo);
		}
		message = ((TextView)view.findViewById(R.id.tooltip_message));
	}

	private void initView() {
		setCanceledOnTouchOutside(false);
	}

	private void initListener() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming back is what keeps the dialog open until dismiss is called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void initData() {
	}

	public void show(String message) {
		if(!isShowing()) {
			// The first show runs onCreate, which inflates the layout and finds the message view,
			// so setting the text before this call would reach a null field.
			super.show();
			this.message.setText(message);
			if (onLoadingDiaLogCallBack != null)
				onLoadingDiaLogCallBack.start();
		}
	}

	@Override
	public void dismiss() {
		if(isShowing()) {
			super.dismiss();

			if (onLoadingDiaLogCallBack != null)
				onLoadingDiaLogCallBack.dismiss();
		}
	}

	public OnLoadingDiaLogCallBack getOnLoadingDiaLogCallBack() {
		return onLoadingDiaLogCallBack;
	}

	public void setOnLoadingDiaLogCallBack(
			OnLoadingDiaLogCallBack onLoadingDiaLogCallBack) {
		this.onLoadingDiaLogCallBack = onLoadingDiaLogCallBack;
	}

	public interface OnLoadingDiaLogCallBack {
		/**
		 * 加载对话框显示的方法
		 */
		void start();

		/**
		 * 加载对话框关闭的方法
		 */
		void dismiss();
	}
}
