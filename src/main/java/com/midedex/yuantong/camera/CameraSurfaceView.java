/*
 * Shows a live camera preview in a SurfaceView and saves captured photos to a file. The surface
 * callbacks own the camera: surfaceCreated opens it, surfaceChanged picks picture and preview
 * sizes that fit the screen ratio and starts the preview, and surfaceDestroyed releases it. The
 * public camera methods therefore work only while the surface exists, because the camera field is
 * null outside that window. Callers set the path, watermark and rotation before takePhoto. The
 * JPEG callback then rotates and writes the image on a worker thread, and signals the handler to
 * close the progress dialog.
 */
package com.midedex.yuantong.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.midedex.yuantong.R;
import com.midedex.yuantong.dialog.DialogTooltipHelper;
import com.midedex.yuantong.utils.CompressUtil;
import com.midedex.yuantong.utils.HelperByZHL;
import com.midedex.yuantong.utils.ToastUtils;
import com.midedex.yuantong.utils.files.FileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 摄像头view
 */

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Camera.AutoFocusCallback {

    private static final String TAG = "CameraSurfaceView";
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private int screenWidth;
    private int screenHeight;
    /**
     * An empty path makes the save step create a timestamped file on external storage and store it
     * back here, so later shots reuse that file until setPhotoPath is called again.
     */
    private String photoPath = "";
    private String watermark = "";
    /**
     * Rotation in degrees applied to the decoded photo with Matrix.setRotate, since
     * setDisplayOrientation turns only the preview, not the JPEG.
     */
    private int rotateAngle = 0;
    private LinearLayout imgLayout = null;
    private ImageView imageView = null;
    private boolean light = false;
    private Context context;
    private DialogTooltipHelper dialogTooltipHelper;
    private int index = -1;

    public CameraSurfaceView(Context context) {
        super(context);
        this.context = context;
        dialogTooltipHelper = new DialogTooltipHelper(context);
        // Must run before initView, which passes screenWidth and screenHeight to setFixedSize.
        getScreenMetrix(context);
        initView();
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        dialogTooltipHelper = new DialogTooltipHelper(context);
        getScreenMetrix(context);
        initView();
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        dialogTooltipHelper = new DialogTooltipHelper(context);
        getScreenMetrix(context);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        dialogTooltipHelper = new DialogTooltipHelper(context);
        getScreenMetrix(context);
        initView();
    }

    /**
     * Torch mode keeps the flash lit continuously; needs an open camera, so call it only after
     * surfaceCreated.
     */
    public void openLight(boolean flash) {
        this.light = flash;
        Camera.Parameters parameters = camera.getParameters();
        if (flash) {
            // 开启
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else {
            // 关闭
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        camera.setParameters(parameters);
    }

    //获取当前手机的高和宽
    private void getScreenMetrix(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // From API 17, getRealMetrics counts the full display including system bars; older devices
        // fall back to getMetrics.
        if (Build.VERSION.SDK_INT >= 17) {
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        Log.e(TAG, "screenWidth=" + screenWidth + "   screenHeight=" + screenHeight);
    }

    //初始化界面view
    private void initView() {
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // Older platforms need push-buffer surfaces for camera preview; newer ones set this
        // automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The surface buffer is fixed to the full screen pixel size, whatever size the view is
        // laid out at.
        surfaceHolder.setFixedSize(screenWidth, screenHeight);
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            Log.e(TAG, "onAutoFocus success=" + success);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.e(TAG, "surfaceCreated");
        // Only opens when no camera is held, so a repeated create does not open it twice.
        if (camera == null) {
            camera = Camera.open();
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtils.showTips(context, "相机预览失败！");
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int width, int height) {
        Log.e(TAG, "surfaceChanged");
        Log.e(TAG, "摄像头合适的width:" + width);
        Log.e(TAG, "height:" + height);
        // Passes the screen size rather than the surface width and height, so size selection
        // follows the display ratio.
        setCameraParams(camera, screenWidth, screenHeight);
        camera.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.e(TAG, "surfaceDestroyed");
        camera.stopPreview();
        // Releasing and nulling the camera lets the next surfaceCreated open it again.
        camera.release();
        camera = null;
        this.surfaceHolder = null;
    }

    //设置相机参数
    private void setCameraParams(Camera camera, int width, int height) {
        // Reads parameters from the field but applies them through the argument; surfaceChanged
        // passes the field, so both are the same camera.
        Camera.Parameters parameters = this.camera.getParameters();
        //获取摄像头支持的PreviewSize列表
        List<Camera.Size> previewSizeList = parameters.getSupportedPreviewSizes();
        Log.e(TAG, "摄像头支持的previewSizeList列表:" + new Gson().toJson(previewSizeList));
        //获取摄像头支持的PictureSize列表
        List<Camera.Size> pictureSizeList = parameters.getSupportedPictureSizes();
        Log.e(TAG, "摄像头支持的PictureSize列表:" + new Gson().toJson(pictureSizeList));
        float screenRatio;
        // Ratio is always long side over short side, so it is at least 1; for 1080x2340 it is
        // 2340/1080 ≈ 2.167.
        if (width > height) {
            screenRatio = (float) width / (float) height;
            Log.e(TAG, "screenRatio:   " + width + "/" + height + "=" + screenRatio);
        } else {
            screenRatio = (float) height / (float) width;
            Log.e(TAG, "screenRatio:   " + height + "/" + width + "=" + screenRatio);
        }
        //从列表中获取与屏幕比例相符的尺寸
        Camera.Size pictrueSize = getProperSize(pictureSizeList, screenRatio, camera.new Size(height, width));
        Camera.Size previewSize = getProperSize(previewSizeList, screenRatio, camera.new Size(height, width));
        Log.e(TAG, "摄像头合适的PictureSize:" + new Gson().toJson(pictrueSize));
        Log.e(TAG, "摄像头合适的PreviewSize:" + new Gson().toJson(previewSize));
        // A picture size is applied only when a preview size was also found; otherwise both keep
        // the device defaults.
        if (previewSize != null) {
            if (pictrueSize != null) {
                Log.e(TAG, "合适width:" + pictrueSize.width);
                Log.e(TAG, "合适height:" + pictrueSize.height);
                parameters.setPictureSize(pictrueSize.width, pictrueSize.height);
            }
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        // 设置照片的质量
        parameters.setJpegQuality(100);
        // Continuous-picture focus is set only where supported; other devices keep their default
        // focus mode.
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            //连续对焦模式
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        parameters.getSupportedFlashModes();
        camera.setParameters(parameters);
        // Turns the preview upright for portrait display; saved photos are rotated separately with
        // rotateAngle.
        camera.setDisplayOrientation(90);
    }

    /**
     * Picks a size in three stages: the exact screen size if listed, otherwise the largest size
     * with exactly the screen ratio, otherwise the first size whose width/height equals 16/9, or
     * null. Sample ordering decides "largest": if the first entry's width+height exceeds the
     * last's, the list is descending and the loop stops at the first match; otherwise it keeps
     * going to the last match. For example, with [4000x3000, 1920x1080, 1280x720] and ratio 16/9,
     * 7000 > 2000, so 1920x1080 is returned. The list must be non-empty, since get(0) throws
     * otherwise.
     */
    private Camera.Size getProperSize(List<Camera.Size> pictureSizeList, float screenRatio, Camera.Size curSize) {
        Camera.Size largestSize = null;
        int firstTaltolXp = (pictureSizeList.get(0).height + pictureSizeList.get(0).width);
        int lastTaltolXp = (pictureSizeList.get(pictureSizeList.size() - 1).height + pictureSizeList.get(pictureSizeList.size() - 1).width);
        // 优选比例与屏幕相同的 尺寸
        if (!pictureSizeList.contains(curSize)) {
            for (Camera.Size size : pictureSizeList) {
                float curRatio;
                if (size.width > size.height) {
                    curRatio = (float) size.width / (float) size.height;
                } else {
                    curRatio = (float) size.height / (float) size.width;
                }
                // Exact float comparison: only sizes whose division gives the very same float as
                // the screen ratio count.
                if (curRatio - screenRatio == 0) {
                    largestSize = size;
                    if (firstTaltolXp > lastTaltolXp) {
                        break;
                    }
                }
            }
        } else {
            return curSize;
        }
        // 没找到同比例的尺寸，则找16:9的尺寸。
        if (largestSize == null) {
            for (Camera.Size size : pictureSizeList) {
                // Unlike the first pass, this divides width by height without ordering, so only
                // landscape-listed sizes can match 16:9.
                if ((float) size.width / (float) size.height == 16f / 9) {
                    largestSize = size;
                    break;
                }
            }
        } else {
            return largestSize;
        }
        return largestSize;
    }

    //拍照方法
    public void takePhoto() {
        // Only the JPEG callback is registered; the dialog opened here is closed by the handler
        // once the worker thread finishes saving.
        camera.takePicture(null, null, jpegCallback);
        dialogTooltipHelper.show("正在压缩照片...");
    }

    //自动聚焦
    public void setAutoFocus() {
        camera.autoFocus(this);
    }

    //删除当前图片
    public void deletePhoto() {
        File file = new File(photoPath);
        if (file.exists())
            file.delete();
    }

    //拍照再次预览
    public void takePhotoAgain() {
        // Capturing stops the preview, and the save thread also calls stopPreview, so it must be
        // restarted for another shot.
        camera.startPreview();
    }

    //设置图片保存路径
    public void setPhotoPath(String path) {
        photoPath = path;
    }

    //添加水印文字
    public void setWatermark(String water) {
        watermark = water;
    }

    //设置拍照后图片旋转角度
    public void setRotateAngle(int angle) {
        rotateAngle = angle;
    }

    //设置拍完照后显示图片布局
    public void setShowPhotoImg(LinearLayout linearLayout) {
        imgLayout = linearLayout;
        // The given layout must contain a view with id show_photo_img.
        imageView = (ImageView) linearLayout.findViewById(R.id.show_photo_img);
    }

    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, final Camera camera) {
            // Decoding, rotating and writing run on a new thread so the callback returns at once.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    BufferedOutputStream bos = null;
                    Bitmap bitmap = null;
                    try {
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        Matrix matrix = new Matrix();
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // Images over 2000 pixels on either side are first copied with an identity
                        // matrix and then rotated; smaller ones are rotated directly. Either way a
                        // 4000x3000 shot at 90 degrees ends as 3000x4000.
                        if (width > 2000 || height > 2000) {
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                            matrix.setRotate(rotateAngle);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        } else {
                            matrix.setRotate(rotateAngle);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                        }
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            if (TextUtils.isEmpty(photoPath))
                                photoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
                            File file = new File(photoPath);
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            bos = new BufferedOutputStream(new FileOutputStream(file));
                            // The full-quality JPEG must be on disk first, because
                            // CompressUtil.process reads it back from photoPath before the result
                            // overwrites the same file.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            bos.flush();
                            System.out.println("water---" + watermark);
                            if (TextUtils.isEmpty(watermark)) {
                                Bitmap createBitmap = CompressUtil.process(photoPath);
                                FileUtil.writeImage(createBitmap, photoPath, 100);
                            } else {
                                // The watermark is drawn onto the processed bitmap, and the result
                                // replaces the file at photoPath.
                                Bitmap bitmap1 = HelperByZHL.addWaterMark(context, CompressUtil.process(photoPath), watermark);
                                FileUtil.writeImage(bitmap1, photoPath, 100);
                            }
                        } else {
                            ToastUtils.showTips(context, "请插入内存卡！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // Sent in finally so the progress dialog closes whether saving
                            // succeeded or threw.
                            handler.sendEmptyMessage(0);
                            // 未挂载存储或保存失败时可能没有打开输出流
                            if (bos != null) {
                                try {
                                    // Flush sits in its own try so close still runs if flush
                                    // throws.
                                    bos.flush();
                                } finally {
                                    bos.close();
                                }
                            }
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                            try {
                                // Any RuntimeException from stopPreview is only logged, so cleanup
                                // does not end the thread with an exception.
                                camera.stopPreview();
                            } catch (RuntimeException re) {
                                re.printStackTrace();
                            }
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    };
    /**
     * Created during construction, so it runs on the looper of the thread that built the view; it
     * closes the dialog shown by takePhoto and then requests garbage collection.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dialogTooltipHelper.dismiss();
            System.gc();
        }
    };
}
