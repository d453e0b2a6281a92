package com.midedex.yuantong.view.task.detail.opt;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * The device's camera in the photo tests: Robolectric's camera shadow, whose sensor delivers a
 * real JPEG frame (640x480, landscape as a sensor gives it, dark blue) to the picture callback.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

    public static final int WIDTH = 640, HEIGHT = 480, COLOR = Color.rgb(0, 0, 128);

    @RealObject
    private Camera camera;

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        frame.eraseColor(COLOR);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
        jpeg.onPictureTaken(out.toByteArray(), camera);
    }
}
