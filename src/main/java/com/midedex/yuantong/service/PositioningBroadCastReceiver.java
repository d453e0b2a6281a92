/*
 * Starts a one-shot AMap location fix whenever its broadcast arrives and passes each usable fix on
 * by broadcast. onReceive registers a SaveGPSBroadcastReceiver on the application context the
 * first time, then initaMap builds or reuses the static client. onLocationChanged turns the fix
 * into a PathModel, stores it in the shared app data package, and then broadcasts to the map
 * screen and the save receiver, which reads the model back from that package.
 */
package com.midedex.yuantong.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.midedex.yuantong.MainApplication;
import com.talnorex.api.entity.PathModel;

import java.util.Date;

/** 接收到广播后，注册保存经纬度的广播并开始定位 */
public class PositioningBroadCastReceiver extends BroadcastReceiver
		implements AMapLocationListener {
	/**
	 * One client and one save receiver for the process, made on the first broadcast: the splash
	 * and MainService each register this receiver, and a fix must be taken and stored once.
	 */
	//声明AMapLocationClient类对象
	public static AMapLocationClient mLocationClient = null;
	//声明mLocationOption对象
	public static AMapLocationClientOption mLocationOption = null;
	public static SaveGPSBroadcastReceiver mSaveGPSBroadcastReceiver = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("-----622");
		// The static null check registers the save receiver once per process, however many
		// instances of this receiver get broadcasts. It is not unregistered anywhere in this
		// class.
		if (mSaveGPSBroadcastReceiver == null) {
			// 注册保存经纬度广播
			IntentFilter filter = new IntentFilter(
					"com.midedex.yuantong.service.SaveGPSBroadcastReceiver");
			// Priority only orders receivers of ordered broadcasts; the save broadcast below is
			// sent with plain sendBroadcast.
			filter.setPriority(20);
			mSaveGPSBroadcastReceiver = new SaveGPSBroadcastReceiver();
			MainApplication.getInstance().registerReceiver(
					mSaveGPSBroadcastReceiver, filter);
		}

			// 开始获取经纬度
			initaMap();

	}

	/** 开始获取位置信息 */
	private void initaMap() {
		// Later broadcasts reuse the client made on the first one, with its options and with that
		// first instance as listener, and only ask for another fix.
		if (mLocationClient != null) {
			mLocationClient.startLocation();
			return;
		}
		//初始化定位
		mLocationClient = new AMapLocationClient(MainApplication.getInstance());
		//设置定位回调监听
		mLocationClient.setLocationListener(this);

		//初始化AMapLocationClientOption对象
		mLocationOption = new AMapLocationClientOption();
		//设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
		mLocationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//设置是否返回地址信息
		mLocationOption.setNeedAddress(true);
		mLocationOption.setKillProcess(true);
		//设置是否只定位一次
		mLocationOption.setOnceLocation(true);
		//设置是否强制刷新WIFI
		mLocationOption.setWifiActiveScan(true);
		//设置是否允许模拟位置
		mLocationOption.setMockEnable(false);
		//设置定位间隔,单位毫秒
		mLocationOption.setInterval(100l);

		mLocationClient.setLocationOption(mLocationOption);

		mLocationClient.startLocation();

	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		System.out.println("onLocationChanged:"+aMapLocation);

		// 保存访问返回的数据
		if (aMapLocation.getLatitude() != 0 && aMapLocation.getLongitude() != 0) {
			// Reached only when both coordinates are non-zero; a fix with latitude or longitude
			// exactly 0 stores and broadcasts nothing.
			PathModel pathModel = new PathModel();
			pathModel.setAddress(aMapLocation.getAddress());
			pathModel.setCity(aMapLocation.getCity());
			pathModel.setAltitude(aMapLocation.getAltitude());
			pathModel.setLatitude(aMapLocation.getLatitude());
			pathModel.setLongitude(aMapLocation.getLongitude());
			// The timestamp is device time in milliseconds when the callback runs, not a time
			// taken from the fix itself.
			pathModel.setDatetime(new Date().getTime());
			// This must come before the save broadcast: SaveGPSBroadcastReceiver takes the
			// PathModel from this package, not from the intent.
			MainApplication.getInstance().dataHandlerApi.getAppDataPackage()
					.setPathModel(pathModel);

			Log.e("====>", pathModel.getAddress());
			Log.e("====>", pathModel.getAltitude() + "");
			Log.e("====>", pathModel.getLatitude() + "");
			Log.e("====>", pathModel.getLongitude() + "");
			Log.e("====>", pathModel.getDatetime() + "");

			// 通知地图显示
			MainApplication.getInstance().sendBroadcast(
					new Intent("com.talnorex.driver_map_location"));

			// 通知保存GPS，每当有新的GPS信息的时候，直接通知保存GPS
			MainApplication.getInstance().sendBroadcast(
					new Intent("com.midedex.yuantong.service.SaveGPSBroadcastReceiver"));

		}

	}
}
