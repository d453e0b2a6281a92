/*
 * Runs a camera screen. CameraSurfaceView does the capture and drawing, while this activity passes
 * it the output path and watermark text from the launching Intent and switches between shooting
 * buttons and confirm/delete buttons. While the activity is in the foreground, an accelerometer
 * listener registered in onResume passes orientation to the surface view. Confirming returns
 * RESULT_OK with the photo left at currentPath. Backing out deletes that file and finishes without
 * setting a result.
 */
package com.midedex.yuantong.camera;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseActivity;

import java.io.File;

/**
 * @描述 拍照
 */

public class CameraActivity extends BaseActivity implements CameraRectView.CameraAutoFocus,SensorEventListener {

	private CameraSurfaceView cameraSurfaceView;
	private ImageButton takeBtn,deleteBtn,takePhotoBtn,backBtn,lightBtn;
	private LinearLayout showPhotoLayout;
	private SensorManager sensorManager;
	private CameraSensorEventLinstener cameraSensorEventLinstener;
	/**
	 * This is the output file the caller chose. The back button deletes it, so it must be a real
	 * path and not null.
	 */
	private String currentPath = "";//当前拍照图片路径
	private String watermark = "";//水印内容
	/**
	 * This flag tracks which flash icon is showing and flips on every click of the light button.
	 */
	private boolean light = false;//是否开灯

	@Override
	protected boolean create(Bundle arg) {
		setContentView(R.layout.activity_camera);
		return true;
	}

	@Override
	protected void findView() {
		cameraSurfaceView = (CameraSurfaceView) findViewById(R.id.main_camera_surface_view);
		takePhotoBtn = (ImageButton) findViewById(R.id.camera_take_photo_btn);
		backBtn = (ImageButton) findViewById(R.id.camera_back_btn);
		lightBtn = (ImageButton) findViewById(R.id.camera_light_btn);
		takeBtn = (ImageButton) findViewById(R.id.camera_sure_photo_btn);
		deleteBtn = (ImageButton) findViewById(R.id.camera_delete_photo_btn);
		showPhotoLayout = (LinearLayout) findViewById(R.id.show_photo_layout);
	}

	@Override
	protected void initView() {
		// The listener is only built here. It is registered in onResume and unregistered in
		// onPause.
		cameraSensorEventLinstener = new CameraSensorEventLinstener(cameraSurfaceView);	
		lightBtn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Both extras come from the launching Intent. A missing extra gives null, which is then
		// passed on to the surface view.
		currentPath=getIntent().getStringExtra("currentPath");
		watermark = getIntent().getStringExtra("watermark");
		System.out.println("watermark----"+watermark);
		cameraSurfaceView.setWatermark(watermark);
		cameraSurfaceView.setPhotoPath(currentPath);
		cameraSurfaceView.setShowPhotoImg(showPhotoLayout);
	}

	@Override
	protected void initListener() {
		takePhotoBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		takeBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
	}

	@Override
	protected void saveInstanceState(Bundle outState) {

	}

	@Override
	protected void receiveBroadcast(Intent intent) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// After a shot, only the confirm and delete buttons stay visible, so the user cannot shoot
		// again or leave until choosing one.
		case R.id.camera_take_photo_btn:
			cameraSurfaceView.takePhoto();
			deleteBtn.setVisibility(View.VISIBLE);
			takeBtn.setVisibility(View.VISIBLE);
			takePhotoBtn.setVisibility(View.GONE);
			backBtn.setVisibility(View.GONE);
			break;
		case R.id.camera_back_btn:
			// Cancelling removes any photo already written, so the caller never finds a leftover
			// file at the path it passed in.
			File file = new File(currentPath);
			if(file.exists()){
				file.delete();
			}
			this.finish();
			overridePendingTransition(R.anim.out_activity,R.anim.enter_activity);
			break;
		case R.id.camera_light_btn://闪光灯
			// openLight receives the flag's value from before this click, and then both the icon
			// and the flag flip.
			if(light){				
				cameraSurfaceView.openLight(light);
				lightBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.off_light));
				light=false;
			}else{
				cameraSurfaceView.openLight(light);
				lightBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.on_light));
				light=true;
			}
			break;
		case R.id.camera_sure_photo_btn://确定照片
			// No data Intent is attached. The caller reads the photo from the path it supplied.
			setResult(RESULT_OK);
			this.finish();
			overridePendingTransition(R.anim.out_activity,R.anim.enter_activity);
			break;
		case R.id.camera_delete_photo_btn:
			// This restores the shooting state by hiding the preview and the confirm/delete
			// buttons and showing the shutter and back buttons again.
			cameraSurfaceView.takePhotoAgain();//删除已拍摄图片,重新拍照
			showPhotoLayout.setVisibility(View.GONE);
			takePhotoBtn.setVisibility(View.VISIBLE);
			backBtn.setVisibility(View.VISIBLE);
			takeBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	public void autoFcus() {
		cameraSurfaceView.setAutoFocus();
	}

	@Override
	public void onBackPressed() {
	}



	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		// The SensorManager is fetched on every resume. onPause and onDestroy depend on this field
		// having been set here.
		sensorManager=(SensorManager)getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor_accelerometer=sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(cameraSensorEventLinstener,sensor_accelerometer,SensorManager.SENSOR_DELAY_UI);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// This stops orientation updates while the screen is not in the foreground.
		sensorManager.unregisterListener(cameraSensorEventLinstener);
		super.onPause();
	}



	@Override
	protected void onDestroy() {
		sensorManager.unregisterListener(cameraSensorEventLinstener);
		super.onDestroy();
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

}
