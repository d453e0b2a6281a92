/*
 * Shows a full-screen bottom popup that lists the user's car plates, loaded from
 * UserInfoPreferences, and reports the chosen plate through OnCarNumberListener. The constructor
 * inflates the layout, wraps it in a PopupWindow, finds the widgets, fills the list and attaches
 * click handlers, in that order. The back button only hides the popup. The submit button looks for
 * a selected CarNumberBean in the shared data list, hands it to the listener and hides the popup.
 */
package com.midedex.yuantong.view.choosecar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.utils.ToastUtils;
import com.midedex.yuantong.view.libs.widget.ZHListView;
import com.talnorex.entity.CarNumberBean;
import com.talnorex.preferences.UserInfoPreferences;

import java.util.ArrayList;
import java.util.List;

public class CarNumberWindow {

	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 布局填充器
	 */
	private LayoutInflater inflater;
	/**
	 * 主布局
	 */
	private View view;
	/**
	 * PopupWindow 弹出框
	 */
	private PopupWindow popupWindow;
	/**
	 * 车牌号码显示列表
	 */
	private ZHListView zhlistView;

	/**
	 * 车牌数据列表
	 */
	private List<CarNumberBean> data = new ArrayList<CarNumberBean>();

	/**
	 * 车牌数据适配器
	 */
	private CarNumberAdapter carNumberAdapter;

	/**
	 * 返回按键
	 */
	private TextView backTextView;

	/**
	 * 提交按键
	 */
	private TextView submitTextView;

	/**
	 * 监听接口
	 */
	private OnCarNumberListener onCarNumberListener;

	public CarNumberWindow(Context context) {
		this.context = context;
		createView();
	}

	/**
	 * PopupWindow 组件填充
	 */
	private void createView() {
		inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.popup_car_number_layout, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// ColorDrawable(0) is a fully transparent ARGB color, so the popup gets a background
		// without tinting anything behind the layout.
		ColorDrawable cd = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(cd);
		// The order matters: initView() and initListener() use the widgets that findView()
		// assigns.
		this.findView();
		this.initView();
		this.initListener();
	}

	/**
	 * 查找组件
	 */
	private void findView() {
		zhlistView = (ZHListView) view.findViewById(R.id.car_number_list);
		backTextView = (TextView) view.findViewById(R.id.pop_car_number_back);
		submitTextView = (TextView) view
				.findViewById(R.id.pop_car_number_submit);
	}

	/**
	 * 初始化组件数据
	 */
	private void initView() {
		// The plate list is read only once, at construction, so later changes to the stored user
		// info are not shown by an existing window.
		data.clear();
		data.addAll(UserInfoPreferences.getmUserInfo(context).getCarList());
		carNumberAdapter = new CarNumberAdapter(context, data);
		zhlistView.setAdapter(carNumberAdapter);
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		// onLickListener is a field initializer, and those run before the constructor body, so it
		// is already set when createView() reaches this point.
		backTextView.setOnClickListener(onLickListener);
		submitTextView.setOnClickListener(onLickListener);
	}

	/**
	 * 事件点击监听器
	 */
	private OnClickListener onLickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pop_car_number_back:
				hide();
				break;
			case R.id.pop_car_number_submit:
				submit();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 提交车牌号码，并回调
	 */
	private void submit() {
		CarNumberBean carNumberBean = null;
		// The loop does not stop at the first match, so if several beans are selected the last one
		// wins: with A and C selected out of A, B, C, C is returned.
		for (CarNumberBean bean : data) {
			if (bean.isSelected()) {
				carNumberBean = bean;
			}
		}
		// With nothing selected, a tip is shown and the popup stays open so the user can pick a
		// plate.
		if (carNumberBean == null) {
			ToastUtils.showTips(context, "请选择车牌号");
		} else {
			// Without a listener the choice is dropped, but the popup still closes.
			if (onCarNumberListener != null) {
				onCarNumberListener.callback(carNumberBean);
			}
			hide();
		}
	}

	public OnCarNumberListener getOnCarNumberListener() {
		return onCarNumberListener;
	}

	/**
	 * 选择车牌监听器
	 * 
	 * @param onCarNumberListener
	 */
	public void setOnCarNumberListener(
			OnCarNumberListener onCarNumberListener) {
		this.onCarNumberListener = onCarNumberListener;
	}

	/**
	 * 显示弹出框
	 * 
	 * @param viewParent
	 *            父View
	 */
	public void show(View viewParent) {
		// Focus, outside touch and the animation style are applied after showAtLocation(), and
		// update() pushes them to the popup that is already showing. A second call while it is
		// visible does nothing.
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(viewParent, Gravity.BOTTOM, 0, 0);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setAnimationStyle(R.style.BottomPopupAnimation);
			popupWindow.update();
		}
	}

	/**
	 * 关闭弹出框
	 */
	public void hide() {
		// Calling this while the popup is hidden is a no-op, so both buttons and callers can use
		// it freely.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public interface OnCarNumberListener {
		public void callback(CarNumberBean bean);
	}

}
