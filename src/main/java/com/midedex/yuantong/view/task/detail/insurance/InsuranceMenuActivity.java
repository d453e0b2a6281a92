/*
 * Shows the insurance choice menu for the task passed as the "task" extra, with an
 * InsuranceMenuView supplying the body and bilingual labels on the buttons. Next opens the first
 * chosen insurance screen in the order public, driver, passenger, based on SafePreferences for the
 * task's serial number. With none chosen, a confirmation window can close the menu. Back, cancel
 * and the back key close this screen and any open TaskPhotoActivity. A static reference to the
 * current instance lets the submit task finish it.
 */
package com.midedex.yuantong.view.task.detail.insurance;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseActivity;
import com.midedex.yuantong.view.task.detail.insurance.accident.DriverInsuranceActivity;
import com.midedex.yuantong.view.task.detail.insurance.accident.PassengerInsuranceActivity;
import com.midedex.yuantong.view.task.detail.insurance.publics.PublicInsuranceActivity;
import com.midedex.yuantong.view.task.detail.opt.TaskNoticeWindow;
import com.midedex.yuantong.view.task.detail.opt.TaskPhotoActivity;
import com.talnorex.entity.TaskBean;
import com.talnorex.preferences.SafePreferences;

/**
 * 保险选择菜单。。。
 */
public class InsuranceMenuActivity extends BaseActivity{

	private TaskBean task;
	private TextView btnBack;
	private TextView btnCancel;
	private TextView btnSubmit;
	private LinearLayout layout;
	/**
	 * Set in initView so the submit task in AccidentUtils can finish this screen. It is
	 * cleared in onDestroy.
	 */
	public static InsuranceMenuActivity insuranceMenuContext;
	@Override
	protected boolean create(Bundle arg0) {
		
		task = (TaskBean) getIntent().getSerializableExtra("task");
		
		if(task==null){
			// Without a task extra this returns false before any layout is set.
			return false;
		}
		
		setContentView(R.layout.activity_insurance_menu);
		
		return true;
	}

	@Override
	protected void findView() {
		
		btnBack = (TextView) findViewById(R.id.material_menu_back);
		btnCancel = (TextView) findViewById(R.id.material_menu_cancel);
		btnSubmit = (TextView) findViewById(R.id.material_menu_next);
		
		layout = (LinearLayout) findViewById(R.id.material_menu_view);
	}

	@Override
	protected void initView() {

		insuranceMenuContext = this;
		
		InsuranceMenuView view = new InsuranceMenuView(this, task);
		
		layout.addView(view.getView());
		
		SpannableString btnBackString  = new SpannableString("返回\nback");
		// Each label is Chinese text, a newline, then English, and the span starts after the
		// newline. "返回" is 2 characters and the newline is index 2, so 38 px applies from index 3
		// to the end.
		btnBackString.setSpan(new AbsoluteSizeSpan(38), 3, btnBackString.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		btnBack.setText(btnBackString);
		
		
		SpannableString titleString  = new SpannableString("保险选择\nSelect Insurance");
		// "保险选择" covers indices 0 to 4 and is bold; the newline is index 4, so the English part is
		// sized from index 5.
		titleString.setSpan(new StyleSpan(Typeface.BOLD), 0, 4,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		titleString.setSpan(new AbsoluteSizeSpan(38), 5, titleString.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		((TextView)findViewById(R.id.material_menu_title)).setText(titleString);
		
		SpannableString btnCancelString  = new SpannableString("取消\nCancel");
		btnCancelString.setSpan(new AbsoluteSizeSpan(38), 3, btnCancelString.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		btnCancel.setText(btnCancelString);
		
		SpannableString btnSubmitString  = new SpannableString("下一步\nNext");
		// "下一步" has 3 characters, so the English text starts at index 4.
		btnSubmitString.setSpan(new AbsoluteSizeSpan(38), 4, btnSubmitString.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		btnSubmit.setText(btnSubmitString);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initListener() {
		btnBack.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	protected void saveInstanceState(Bundle arg0) {
	}

	@Override
	protected void receiveBroadcast(Intent intent) {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.material_menu_back:
		case R.id.material_menu_cancel:
			finish();
			this.overridePendingTransition(R.anim.out_activity,R.anim.enter_activity);
			
			// Also closes the photo screen if it is still referenced, so both screens close
			// together.
			if(TaskPhotoActivity.taskPhotoActivity!=null){
				TaskPhotoActivity.taskPhotoActivity.finish();
			}
			
			break;
		case R.id.material_menu_next:
			//进入
			if(SafePreferences.getSafeCheckType(this, task.getSerial_number()).publicSafe){
				startActivity(new Intent(this, PublicInsuranceActivity.class).putExtra("task", task));
				this.overridePendingTransition(R.anim.out_activity,R.anim.enter_activity);
				break;
			}
			if(SafePreferences.getSafeCheckType(this, task.getSerial_number()).driverSafe){
				startActivity(new Intent(this, DriverInsuranceActivity.class).putExtra("task", task));
				this.overridePendingTransition(R.anim.out_activity,R.anim.enter_activity);
				break;
			}
			if(SafePreferences.getSafeCheckType(this, task.getSerial_number()).passemgerSafe){
				startActivity(new Intent(this, PassengerInsuranceActivity.class).putExtra("task", task));
				this.overridePendingTransition(R.anim.out_activity,R.anim.enter_activity);
				break;
			}
			
			// Reached only when no insurance type is chosen; onComplete finishes the menu with the
			// usual transition.
			new TaskNoticeWindow(this){

				@Override
				protected void onComplete() {
					InsuranceMenuActivity.this.finish();
					InsuranceMenuActivity.this.overridePendingTransition(R.anim.out_activity,R.anim.enter_activity);
				}}
			.show(v, "您确定不购买保险吗?", "取消", "确定");
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Cleared only if it still points at this instance, so destroying an older menu does not
		// wipe a newer one's reference.
		if(insuranceMenuContext==this){
			insuranceMenuContext = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so super.onKeyDown and the default back handling
		// do not run; this matches the back and cancel buttons.
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
			this.overridePendingTransition(R.anim.out_activity,R.anim.enter_activity);
			if(TaskPhotoActivity.taskPhotoActivity!=null){
				TaskPhotoActivity.taskPhotoActivity.finish();
			}
		    return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
