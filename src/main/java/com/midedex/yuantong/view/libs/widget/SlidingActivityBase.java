/*
 * Declares the controls an activity exposes for a sliding menu: setting the behind view in three
 * ways, reaching the SlidingMenu, toggling, and showing the content or either menu.
 */
package com.midedex.yuantong.view.libs.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Controlling interface for SlidingActivity
 */
public interface SlidingActivityBase {

	void setBehindContentView(int id);

	void setBehindContentView(View v);

	void setBehindContentView(View v, ViewGroup.LayoutParams params);

	SlidingMenu getSlidingMenu();

	void toggle();

	void showContent();

	void showMenu();

	void showSecondaryMenu();

	void setSlidingActionBarEnabled(boolean b);

}
