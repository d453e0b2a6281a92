/*
 * Shows the driver's current position as a single marker on an AMap MapView. The position comes
 * from the PathModel in dataHandlerApi's app data package. If there is none yet, a GPS location
 * task with a progress dialog runs first and places the marker only if it succeeds. The marker is
 * redrawn whenever the com.talnorex.driver_map_location broadcast arrives. The activity forwards
 * its create, save-state, resume, pause and destroy events to the MapView, which needs them to
 * manage its map.
 */
package com.midedex.yuantong.view.loca;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseActivity;
import com.midedex.yuantong.base.task.LoadGPSLocaDiaLogForTask;
import com.midedex.yuantong.utils.ToastUtils;
import com.talnorex.api.entity.PathModel;

import java.util.ArrayList;

public class LocationActivity extends BaseActivity {

	private LinearLayout my_location_back;

	private MapView mapView;

	private AMap aMap;

	@Override
	protected boolean create(Bundle arg) {
		setContentView(R.layout.my_location_layout);
		// Adds the action to the base class's broadcastActionList; receiveBroadcast() below
		// handles this same action by redrawing the marker.
		broadcastActionList.add("com.talnorex.driver_map_location");
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must get the saved-state bundle here before getMap() is used in initView().
		mapView.onCreate(arg);// 此方法必须重写
		return true;
	}

	@Override
	protected void findView() {
		my_location_back = (LinearLayout) this
				.findViewById(R.id.my_location_back);
	}

	@Override
	protected void initView() {
		aMap = mapView.getMap();
		// 显示定位图标
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(1);
		// location() dereferences the PathModel, so it is only called directly when one already
		// exists.
		PathModel pathModel = dataHandlerApi.getAppDataPackage().getPathModel();
		// 重新定位
		if (pathModel == null) {
			// The task's callback reports success as a boolean; on failure only a tip is shown and
			// the map keeps no marker.
			new LoadGPSLocaDiaLogForTask(this, "正在定位...") {
				@Override
				public void callBack(boolean bool) {
					if (!bool) {
						ToastUtils.showTips(LocationActivity.this, "定位失败，请稍后再试！");
					} else {
						location();
					}
				}
			};
		} else {
			location();
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initListener() {
		my_location_back.setOnClickListener(this);
	}

	private void location() {
		// The PathModel is fetched again rather than passed in, so a broadcast or a finished
		// location task always draws the latest stored position.
		PathModel pathModel = dataHandlerApi.getAppDataPackage().getPathModel();
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(new LatLng(pathModel.getLatitude().doubleValue(),
				pathModel.getLongitude().doubleValue()));
		markerOptions.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.icon_res));
		ArrayList<MarkerOptions> listMarkerOptions = new ArrayList<MarkerOptions>();
		listMarkerOptions.add(markerOptions);
		// Clearing first keeps exactly one marker on the map, so repeated broadcasts never stack
		// old positions.
		aMap.clear();
		aMap.addMarkers(listMarkerOptions, true);
	}

	@Override
	protected void saveInstanceState(Bundle outState) {
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.my_location_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void receiveBroadcast(Intent intent) {
		String action = intent.getAction();
		switch (action) {
		case "com.talnorex.driver_map_location":
			location();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// MapView's own lifecycle calls follow the activity's super calls in onDestroy, onResume
		// and onPause.
		mapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

}
