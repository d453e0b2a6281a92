/*
 * Shows three check boxes for rescue, driver accident and passenger accident insurance on a task.
 * Their state is kept in a SafeCheckBean, which SafePreferences stores by task serial number.
 * initView loads the saved bean and applies it to the boxes, forces the rescue choice off for car
 * type "99", and sets two-line labels whose English line is drawn at a fixed pixel size. Each
 * box's listener then writes its own flag into the same bean and saves the whole bean again, so
 * every save stores all three flags together.
 */
package com.midedex.yuantong.view.task.detail.insurance;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseView;
import com.talnorex.entity.TaskBean;
import com.talnorex.entity.safe.SafeCheckBean;
import com.talnorex.preferences.SafePreferences;

/**
 * 安全出车类别菜单
 */
public class InsuranceMenuView extends BaseView {
	/**
	 * Root inflated from insurance_menu_view; the check boxes and the rescue row are looked up
	 * inside this view, not in an activity.
	 */
	private View view;

	private CheckBox public_material, driver_material, passenger_material;
	private LinearLayout public_insurance_menu_layout;

	/**
	 * Loaded in initView and shared by all three listeners, which change it in place before
	 * saving, so it has to be loaded before any box can fire its listener.
	 */
	private SafeCheckBean safeCheckBean;

	private TaskBean taskBean;

	public InsuranceMenuView(Context context, TaskBean taskBean) {
		super(context);
		// Assigned before super.create() so that any setup hook it triggers can read the task's
		// serial number and car type.
		this.taskBean = taskBean;
		super.create();
	}

	@Override
	protected void findView() {
		view = LayoutInflater.from(context).inflate(
				R.layout.insurance_menu_view, null);
		public_material = (CheckBox) view
				.findViewById(R.id.material_menu_public);
		driver_material = (CheckBox) view
				.findViewById(R.id.material_menu_driver);
		passenger_material = (CheckBox) view
				.findViewById(R.id.material_menu_passenger);

		public_insurance_menu_layout = (LinearLayout) view
				.findViewById(R.id.public_insurance_menu_layout);
	}

	@Override
	protected void initView() {
		// Checked states come from what was saved under this serial number, so reopening the view
		// for the same task restores the earlier choices.
		safeCheckBean = SafePreferences.getSafeCheckType(context,
				taskBean.getSerial_number());
		public_material.setChecked(safeCheckBean.publicSafe);
		driver_material.setChecked(safeCheckBean.driverSafe);
		passenger_material.setChecked(safeCheckBean.passemgerSafe);

		setView(view);

		// For car type "99" the rescue insurance row is hidden and its box is unchecked. The
		// listeners are not set yet, so the case's saved choice is updated here.
		if ("99".equals(taskBean.getCartype())) {
			public_insurance_menu_layout.setVisibility(View.GONE);
			public_material.setChecked(false);
			safeCheckBean.publicSafe = false;
			SafePreferences.setPutSafeCheckType(context, taskBean.getSerial_number(), safeCheckBean);
		}

		// The span begins after the Chinese line: the prefix is five tabs, five characters, one
		// newline and one tab, 12 chars in all, so index 12 to the end (the English line) gets a
		// 40-pixel text size.
		SpannableString publicString = new SpannableString("\t救\t援\t责\t任\t险\n\tRescue Insurance");
		publicString.setSpan(new AbsoluteSizeSpan(40),
				"\t救\t援\t责\t任\t险\n\t".length(), publicString.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		public_material.setText(publicString);

		SpannableString driverString = new SpannableString(
				"\t司\t机\t意\t外\t险\n\tAccident Insurance for Driver");
		driverString.setSpan(new AbsoluteSizeSpan(40),
				"\t司\t机\t意\t外\t险\n\t".length(), driverString.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		driver_material.setText(driverString);

		SpannableString passenderString = new SpannableString(
				"\t乘\t客\t意\t外\t险\n\tAccident Insurance for Passenger");
		passenderString.setSpan(new AbsoluteSizeSpan(40),
				"\t乘\t客\t意\t外\t险\n\t".length(), passenderString.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		passenger_material.setText(passenderString);

	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initListener() {
		// Each listener changes only its own flag, then saves the full bean under the task's
		// serial number, so the other two flags are written back as they are.
		public_material
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						safeCheckBean.publicSafe = isChecked;
						SafePreferences.setPutSafeCheckType(context,
								taskBean.getSerial_number(), safeCheckBean);
					}
				});
		driver_material
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						safeCheckBean.driverSafe = isChecked;
						SafePreferences.setPutSafeCheckType(context,
								taskBean.getSerial_number(), safeCheckBean);
					}
				});
		passenger_material
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						safeCheckBean.passemgerSafe = isChecked;
						SafePreferences.setPutSafeCheckType(context,
								taskBean.getSerial_number(), safeCheckBean);
					}
				});
	}

	@Override
	public void onClick(View v) {

	}

}
