/*
 * Template base for activities, run from onCreate. It takes the shared dataHandlerApi, calls
 * create, and only if that returns true runs findView, initView, initData and initListener in that
 * order; otherwise it finishes. One receiver is then registered for fixed actions plus
 * broadcastActionList. Because this happens after init, subclasses can add actions during those
 * hooks. The receiver handles exit, logout and the install prompt itself and passes other actions
 * to receiveBroadcast. onResume renews a partial wake lock and onDestroy releases it and
 * unregisters the receiver.
 */
package com.midedex.yuantong.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.R;
import com.midedex.yuantong.dialog.DialogHelper;
import com.midedex.yuantong.update.apk.ApkUtils;
import com.talnorex.api.datahandler.DataHandlerApi;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener
{
	protected PowerManager pManager;
	protected PowerManager.WakeLock mWakeLock;
	protected final List<String> broadcastActionList = new ArrayList<String>();
	protected DataHandlerApi dataHandlerApi;
	
	/**
	 * Returning false makes the activity finish without running the other setup hooks.
	 */
	protected abstract boolean create(Bundle savedInstanceState);
	protected abstract void findView();
	protected abstract void initData();
	protected abstract void initListener();
	protected abstract void initView();
	protected abstract void saveInstanceState(Bundle outState);
	protected abstract void receiveBroadcast(Intent intent);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		System.out.println("onCreate ----: "+ getClass().getSimpleName());
		dataHandlerApi = MainApplication.getInstance().dataHandlerApi;
		init(savedInstanceState);
		initReceiveBroadcast();
	}
	
	private void init(Bundle savedInstanceState) 
	{
		if(create(savedInstanceState))
		{
			findView();
			initView();
			initData();
			initListener();
		}
		else{
			finish();
		}
	}

	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// The subclass writes its state before the framework saves the bundle.
		saveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	private void initReceiveBroadcast() 
	{
		IntentFilter intentFiler = new IntentFilter();
		// These two actions are put in the filter directly; every entry of broadcastActionList is
		// added too, including anything subclasses put in the list before this point.
		intentFiler.addAction("com.talnorex.driver_ext");
		intentFiler.addAction("com.talnorex.driver_serviceUpdTaskStauts");
		broadcastActionList.add("com.talnorex.driver_serviceCancelTaskStauts");
		broadcastActionList.add("com.talnorex.driver_serviceCancleUser");
		broadcastActionList.add("com.talnorex.driver_serviceTimeOutTaskStauts");
		broadcastActionList.add("com.talnorex.driver_serviceUpdTaskStauts");
		broadcastActionList.add("com.talnorex.driver_task_has_been_done");
		broadcastActionList.add("com.talnorex.driver_task_has_been_done_by_server");
		broadcastActionList.add("com.talnorex.driver_update_appliaction");
		
		for (String broadcast : broadcastActionList) 
		{
			intentFiler.addAction(broadcast);
		}
		registerReceiver(broadcastReceiver, intentFiler);
	}
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(final Context context, Intent intent) {
			// Actions without a case here, including the cancel, timeout, update and task-done
			// ones from the list, go to the subclass's receiveBroadcast.
			switch (intent.getAction()){
			case "com.talnorex.driver_ext":// 退出软件
				finish();
				break;
			case "com.talnorex.driver_serviceCancleUser":
				MainApplication.getInstance().logout();
				break;
			case "com.talnorex.driver_update_appliaction":
				showInstallDialog(context);
				break;
			default:
				receiveBroadcast(intent);
				break;
			}
			
		}

		};
		
		@Override
		protected void onResume()
		{
			super.onResume();
			
			if (pManager == null) {
				pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			}
			
			// Any lock from an earlier resume is released first, so each activity holds at most
			// one lock, tagged with its class name.
			if (mWakeLock != null) {
				mWakeLock.release();
				mWakeLock = null;	
			}
			
			if (mWakeLock == null) {
				mWakeLock = pManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, 
						this.getClass().getCanonicalName());
				mWakeLock.acquire();
			}
			
			MobclickAgent.onResume(this);
			 // When the update config reports that an install has started, returning to the
			 // activity marks that install as cancelled.
			 if(MainApplication.getInstance().appUpdateConfig.getApkDownLoadServiceConfig().isStartToInstallApk()){
				 MainApplication.getInstance().appUpdateConfig.getApkDownLoadServiceConfig().setCancelToInstallApk(true);
			 }
			
		}

		@Override
		protected void onPause()
		{
			super.onPause();
			MobclickAgent.onPause(this);
		}
		
		@Override
		protected void onDestroy() 
		{
			super.onDestroy();
			if(mWakeLock!=null)
			{
			mWakeLock.release();
			mWakeLock=null;
			}
			// Unregistering can throw, for example if registration never happened; the error is
			// only printed so teardown carries on.
			try 
			{
				unregisterReceiver(broadcastReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Builds a dialog with a single confirm button that cannot be dismissed by back or outside
		 * touch, so the only way out is to start the install through ApkUtils with the receiver's
		 * context.
		 */
		private void showInstallDialog(final Context context)
		{
			final DialogHelper installDialog = new DialogHelper(this);
			FrameLayout layout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
			((TextView)layout.findViewById(R.id.dialog_sure) ).setText("立即安装");
			((TextView)layout.findViewById(R.id.dialog_content) ).setText("最新版本的安装包已存在，请立即安装更新！");
			layout.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
			layout.findViewById(R.id.dialog_view).setVisibility(View.GONE);
			installDialog.setCanceledOnTouchOutside(false);
			installDialog.setCancelable(false);
			layout.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
						installDialog.dismiss();
						ApkUtils.installApk(context);
				}
			});
			
			installDialog.addContentView(layout,  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			installDialog.show();
		}
}
