/*
 * Turns accelerometer readings into one of four rotation angles (0, 180, 90 or -90) and passes it
 * to CameraSurfaceView. The angle is chosen from whichever of the x and y axes carries the larger
 * gravity component.
 */
package com.midedex.yuantong.camera;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.ImageButton;

public class CameraSensorEventLinstener implements SensorEventListener {
	private CameraSurfaceView cameraSurfaceView;
	private ImageButton takePhotoBtn,backBtn,takeBtn,deleteBtn,lightBtn;

	/**
	 * The first constructor also stores the screen's buttons, but onSensorChanged uses only the
	 * surface view.
	 */
	public CameraSensorEventLinstener(ImageButton takePhotoBtn,
			ImageButton backBtn, ImageButton takeBtn, ImageButton deleteBtn,
			ImageButton lightBtn, CameraSurfaceView cameraSurfaceView) {
		super();
		this.takePhotoBtn = takePhotoBtn;
		this.backBtn = backBtn;
		this.takeBtn = takeBtn;
		this.deleteBtn = deleteBtn;
		this.lightBtn = lightBtn;
		this.cameraSurfaceView = cameraSurfaceView;
	}

	public CameraSensorEventLinstener(CameraSurfaceView cameraSurfaceView) {
		super();
		this.takePhotoBtn = takePhotoBtn;
		this.backBtn = backBtn;
		this.takeBtn = takeBtn;
		this.deleteBtn = deleteBtn;
		this.cameraSurfaceView = cameraSurfaceView;

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		// Only accelerometer events change the angle. Other sensor types are ignored.
		if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float x = sensorEvent.values[SensorManager.DATA_X];
			float y = sensorEvent.values[SensorManager.DATA_Y];
			float z = sensorEvent.values[SensorManager.DATA_Z];

			// The comparison uses values truncated to integers. For example, x = 9.6 and y = 0.4
			// become 9 and 0, so the x branch gives 0. A tie such as x = 0.5 and y = 0.9 (both 0)
			// also takes the x branch.
			int nowX = (int) x;
			int nowY = (int) y;
			if (Math.abs(nowX) >= Math.abs(nowY)) {
				if (x >= 0) {
					
					cameraSurfaceView.setRotateAngle(0);
				} else {
					cameraSurfaceView.setRotateAngle(180);
				}
			} else {
				// With y dominant, for example y = 9.8, the angle is 90. A negative y gives -90.
				if (y >= 0) {
					cameraSurfaceView.setRotateAngle(90);
				} else {
					cameraSurfaceView.setRotateAngle(-90);
				}
			}
		}
	}

}
