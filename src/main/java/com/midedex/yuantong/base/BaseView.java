/*
 * Base for view controllers that are not activities. The constructor takes the shared
 * dataHandlerApi and its AppDataPackage. Subclasses call create, which registers one static
 * UpLoadTaskPhotoBroadcastReceiver on the application context the first time in the process and
 * shares it across all instances. It then runs findView, initView, initListener and initData in
 * that order.
 */
package com.midedex.yuantong.base;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.service.UpLoadTaskPhotoBroadcastReceiver;
import com.talnorex.api.datahandler.DataHandlerApi;
import com.talnorex.api.entity.AppDataPackage;

/**
 * 用于自定义View的抽象类
 */
public abstract class BaseView implements View.OnClickListener
{
	private View view;
	private UpLoadTaskPhotoBroadcastReceiver mUpLoadTaskPhotoBroadcastReceiver= null;
	/**
	 * Static, so every BaseView instance uses the same receiver and it is registered only once per
	 * process.
	 */
	private static UpLoadTaskPhotoBroadcastReceiver sUpLoadTaskPhotoBroadcastReceiver = null;
	protected Context context;
	protected DataHandlerApi dataHandlerApi ;
	protected AppDataPackage appDataPackage;
	
	public View getView()
	{
		return view;
	}

	public void setView(View view) 
	{
		this.view = view;
	}

	public BaseView(Context context) {
		this.context = context;
		dataHandlerApi = MainApplication.getInstance().dataHandlerApi;
		appDataPackage = MainApplication.getInstance().dataHandlerApi.getAppDataPackage();
	}

	private void init() 
	{
		IntentFilter intentFilter = new IntentFilter(
				"com.midedex.yuantong.service.UpLoadPhotoBroadcastReceiver");
		// Priority 20 affects where this receiver runs among ordered broadcast receivers for the
		// same action.
		intentFilter.setPriority(20);
		if (sUpLoadTaskPhotoBroadcastReceiver == null) {
			sUpLoadTaskPhotoBroadcastReceiver = new UpLoadTaskPhotoBroadcastReceiver();
			MainApplication.getInstance().registerReceiver(sUpLoadTaskPhotoBroadcastReceiver, intentFilter);
		}
		mUpLoadTaskPhotoBroadcastReceiver = sUpLoadTaskPhotoBroadcastReceiver;
		
		findView();
		initView();
		initListener();
		initData();
	}

	protected void create() {
		init();
	}

	/**
	 * A no-op default; subclasses that care about broadcasts override it.
	 */
	public void receiveBroadcast(Intent intent) {
	}

	protected abstract void findView();

	protected abstract void initView();

	protected abstract void initListener();

	protected abstract void initData();

}
