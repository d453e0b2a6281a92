/*
 * Template base for fragments. It builds its view once and keeps it in view, and on later
 * onCreateView calls it detaches that view from its old parent and returns it again. The first
 * build runs createView, which must set view through setContentView, then findView, initData and
 * initListener, and then registers one receiver for the actions in broadcastActionList. Actions
 * must be added before that registration, and every match goes to onReceiveBroadcast. The receiver
 * is unregistered in onDestroy and any error there is ignored.
 */
package com.midedex.yuantong.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有Fragment的父类
 * 
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener 
{
	protected View view;
	protected final List<String> broadcastActionList = new ArrayList<String>();
	
	protected abstract void createView(Bundle savedInstanceState);
	protected abstract void findView();
	protected abstract void initData();
	protected abstract void initListener();
	protected abstract void onReceiveBroadcast(Intent intent);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		if (view == null) {
			createView(savedInstanceState);
			initView();
		} else {
			// A view kept from an earlier onCreateView may still be attached to the old container,
			// and adding it again while it has a parent would throw.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	private void initView() 
	{
		findView();
		initData();
		initListener();
		initReceiveBroadcast();
	}

	protected void setContentView(int layoutResID) {
		view = View.inflate(getActivity(), layoutResID, null);
	}

	protected void setContentView(View view) {
		this.view = view;
	}
	
	private void initReceiveBroadcast() 
	{
		IntentFilter intentFiler = new IntentFilter();
		for (String broadcast : broadcastActionList) {
			intentFiler.addAction(broadcast);
		}
		// Registration goes through the host activity, so it needs getActivity() to be non-null
		// during this first view build.
		getActivity().registerReceiver(broadcastReceiver, intentFiler);
	}
	
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
				onReceiveBroadcast(intent);
		}
		};
		
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		System.out.println("------------frament destroy-------------------");
		if (broadcastReceiver != null)
		{
			try
			{
				getActivity().unregisterReceiver(broadcastReceiver);
			}catch (Exception e) {
			}
		}
	}
}
