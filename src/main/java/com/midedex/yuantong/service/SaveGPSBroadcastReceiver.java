package com.midedex.yuantong.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.midedex.yuantong.MainApplication;
import com.talnorex.api.entity.PathModel;
import com.talnorex.entity.UserBean;
import com.talnorex.ormlite.dao.PathModelDao;
import com.talnorex.preferences.SettingPreferences;
import com.talnorex.preferences.UserInfoPreferences;

/** 保存经纬度的广播 */
public class SaveGPSBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Built when the receiver is constructed, so MainApplication must already exist. The receiver
	 * lasts as long as the process, and a logout makes a new DataHandlerApi: the current one is
	 * read on each broadcast.
	 */
	private PathModelDao pathModelDao = new PathModelDao(MainApplication
			.getInstance().getApplicationContext());

	@Override
	public void onReceive(Context context, Intent intent) {
		try {

			// Saves whichever model PositioningBroadCastReceiver stored last.
			PathModel pathModel = MainApplication.getInstance().dataHandlerApi
					.getAppDataPackage().getPathModel();
			UserBean mUserInfo = UserInfoPreferences
					.getmUserInfo(MainApplication.getInstance());
			// Without a logged-in user id nothing is written.
			if (mUserInfo != null && mUserInfo.getUser_id() != null) {
				// 设置是谁的经纬度
				pathModel.setUser_id(mUserInfo.getUser_id());
				pathModel.setCar_id(mUserInfo.getCar_id());

				// 保存数据
				if (SettingPreferences.getIsVehicleGps(MainApplication
						.getInstance().getApplicationContext())) {
					// With the vehicle GPS setting on, the existing row is updated instead of
					// adding one row per fix.
					Log.e("====>", "update数据库");
					pathModelDao.update(pathModel);
				} else {
					pathModelDao.create(pathModel);
					Log.e("====>", "create数据库");
				}
			}
		} catch (Exception e) {
			// Errors are only printed; the broadcast is not retried.
			e.printStackTrace();
		}
	}
}
