/*
 * Adds a sliding side menu to BaseActivity. create builds the menu, finds its header views and
 * swaps the logo by the domain string, and it always returns true, so the BaseActivity hooks
 * always run afterwards. initListener routes clicks on the menu entries to onSelectedItemMenu with
 * the clicked view's id, and the setters update the header texts and the task count badge. A
 * subclass that overrides initListener replaces this wiring unless it calls super.
 */
package com.midedex.yuantong.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.utils.DateTimerUtils;
import com.midedex.yuantong.view.libs.widget.SlidingMenu;

/**
 * 将slidingmenu独立出来
 * 需要加側滑的界面继承该类
 */
public abstract class NavigationActivity extends BaseActivity
{
	protected abstract void onSelectedItemMenu(int id);
	protected SlidingMenu slidingMenu = null;
	private TextView date;
	private TextView name;
	private TextView vehicleNum;
	private TextView menuTaskNum;
	private LinearLayout menuTaskNumLayout;
	
	
	private View.OnClickListener onMenuListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) 
		{
			onSelectedItemMenu(v.getId());
		}
	};

	private void init() 
	{
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(0);
		slidingMenu.setTouchModeAbove(1);
		slidingMenu.setMenu(R.layout.home_menu_layout);
		slidingMenu.setBehindOffsetRes(R.dimen.left_menu_margin);
		
		date = (TextView) slidingMenu.getMenu().findViewById(R.id.home_menu_date);
		name = (TextView) slidingMenu.getMenu().findViewById(R.id.home_menu_name);
		vehicleNum=(TextView) slidingMenu.getMenu().findViewById(R.id.home_menu_vehicle_num);
		menuTaskNumLayout = (LinearLayout) slidingMenu.getMenu().findViewById(R.id.home_menu_task_number_layout);
		menuTaskNum=(TextView) slidingMenu.getMenu().findViewById(R.id.home_menu_task_number);
		
		//根据配置替换不同客户端的LOGO
				String domain = getResources().getString(R.string.domain);
				// Chooses the logo by the configured domain value; for any other value the
				// layout's own logo stays.
				switch(domain){
				case "yuantongerp":
					((ImageView)slidingMenu.getMenu().findViewById(R.id.home_menu_logo)).setImageResource(R.drawable.yuantong_icon);
					// These layout params are in pixels and take effect on the next layout pass.
					slidingMenu.getMenu().findViewById(R.id.home_menu_logo).getLayoutParams().height = 100;
					slidingMenu.getMenu().findViewById(R.id.home_menu_logo).getLayoutParams().width = 100;
					break;
				case "dalu":
					((ImageView)slidingMenu.getMenu().findViewById(R.id.home_menu_logo)).setImageResource(R.drawable.dl_img_home_menu_logo);
					break;
				default:break;
				}
		
	}


	@Override
	protected boolean create(Bundle arg) 
	{
		init();
		return true;
	}

	@Override
	protected void saveInstanceState(Bundle outState) {
	}
	
	protected void setDate(String date_week)
	{
		// Expects a date, a space, then an English weekday name that DateTimerUtils turns into
		// Chinese; input with no space makes index [1] throw.
		String date=date_week.split(" ")[0];
		String week=DateTimerUtils.englishToChinese(date_week.split(" ")[1]);
		this.date.setText(date+"\t"+week);
		
		
	}
	
	protected void setCurrName(String name)
	{
		this.name.setText(name+",\t您好!");
	}
	
	protected void setCurrVehicleNum(String vehicleNum)
	{
		this.vehicleNum.setText("当前车辆:\t"+vehicleNum);
	}
	
	protected void setCurrMenuTaskNum(String taskNum){
		this.menuTaskNum.setText(""+taskNum);
		// Showing a count also makes the badge visible; cleanCurrMenuTaskNum hides it again.
		this.menuTaskNumLayout.setVisibility(View.VISIBLE);
	}
	
	protected void cleanCurrMenuTaskNum(){
		this.menuTaskNumLayout.setVisibility(View.GONE);
	}
	
	@Override
	protected void initListener(){
		slidingMenu.getMenu().findViewById(R.id.home_menu_top).setOnClickListener(onMenuListener);//菜单顶部
		slidingMenu.getMenu().findViewById(R.id.home_menu_task_layout).setOnClickListener(onMenuListener);//查看调度任务
		slidingMenu.getMenu().findViewById(R.id.home_menu_message_layout).setOnClickListener(onMenuListener);//消息记录
		slidingMenu.getMenu().findViewById(R.id.home_change_car_layout).setOnClickListener(onMenuListener);//更换车辆
		slidingMenu.getMenu().findViewById(R.id.home_menu_location_layout).setOnClickListener(onMenuListener);//定位方式
		slidingMenu.getMenu().findViewById(R.id.home_menu_photo_fail_layout).setOnClickListener(onMenuListener);//照片查看
		slidingMenu.getMenu().findViewById(R.id.home_menu_record_fail_layout).setOnClickListener(onMenuListener);//录音查看
		slidingMenu.getMenu().findViewById(R.id.home_menu_setting).setOnClickListener(onMenuListener);//设置
		slidingMenu.getMenu().findViewById(R.id.home_menu_exitsoft).setOnClickListener(onMenuListener);//退出
		slidingMenu.getMenu().findViewById(R.id.home_menu_notic_layout).setOnClickListener(onMenuListener);//查看公告
	}
	
	public void showMenu() 
	{
		slidingMenu.showMenu();
	}
}
