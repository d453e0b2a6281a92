/*
 * Builds a home-screen page frame from the home_super_main_view layout, with a title, a new-task
 * badge and a menu button, and lets subclasses add their own content into its sub_contents
 * container. The base view's create() runs after the root view is set, and findView() caches the
 * child widgets that the other methods use. A click on the menu layout opens the hosting
 * activity's menu.
 */
package com.midedex.yuantong.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.activity.MainActivity;
import com.midedex.yuantong.base.BaseView;

public abstract class SuperMainView extends BaseView {

	private TextView title;

	private TextView taskNum;

	private LinearLayout showMenu;

	private LinearLayout subContentLayout;

	public SuperMainView(Context context) {
		super(context);
	}

	@Override
	protected void create() {
		// The root view is set before delegating to the base create(), so anything the base class
		// does with getView() already sees this layout.
		this.setView(View.inflate(context, R.layout.home_super_main_view, null));
		super.create();
	}

	@Override
	protected void findView() {
		subContentLayout = (LinearLayout) getView().findViewById(
				R.id.sub_contents);
		showMenu = (LinearLayout) getView().findViewById(
				R.id.home_content_menu_layout);
		title = (TextView) getView().findViewById(R.id.home_content_title);
		taskNum = (TextView) getView()
				.findViewById(R.id.home_content_task_num);
	}

	/**
	 * subContentLayout is null until findView() has run, and each call appends another inflated
	 * layout rather than replacing the previous one.
	 */
	protected void setCotentView(int resId) {
		subContentLayout.addView(View.inflate(context, resId, null));
	}

	@Override
	protected void initListener() {
		showMenu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The context must be a MainActivity, otherwise this cast throws ClassCastException.
		case R.id.home_content_menu_layout:
			((MainActivity) context).showMenu();
			break;

		default:
			break;
		}
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	/**
	 * setNewTaskCount() and cleanNewTaskCount() are a pair: one shows the badge with the given
	 * text, the other empties it and sets it to GONE so it takes no layout space.
	 */
	public void setNewTaskCount(String newTaskCount) {
		this.taskNum.setText(newTaskCount);
		this.taskNum.setVisibility(View.VISIBLE);
	}

	public void cleanNewTaskCount() {
		this.taskNum.setText("");
		this.taskNum.setVisibility(View.GONE);
	}

}
