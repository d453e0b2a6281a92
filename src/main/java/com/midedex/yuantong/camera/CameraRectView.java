/*
 * Draws a camera framing overlay: a dashed rectangle inset from the screen edges and a focus
 * marker made of three circles. The marker moves to each touch point, and a CameraAutoFocus
 * listener is notified on every touch. All geometry is computed once in the constructors from the
 * display size rather than the view's own bounds, so the overlay lines up only when the view
 * covers the whole display.
 */
package com.midedex.yuantong.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class CameraRectView extends View {

    private static final String TAG = "CameraRectView";
    /**
     * Sizes are in pixels. On API 17 and later they include the system bar areas.
     */
    private int screenWidth, screenHeight;
    private RectF rectF;
    private Paint paint;
    private Point centerPoint;
    /**
     * This is the outer marker circle's radius, 10% of the screen width.
     */
    private int radio;
    private CameraAutoFocus autoFocus;


    public CameraRectView(Context context) {
        super(context);
        getScreenMetrix(context);
        initView(context);
    }

    public CameraRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getScreenMetrix(context);
        initView(context);
    }

    public CameraRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getScreenMetrix(context);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CameraRectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        getScreenMetrix(context);
        initView(context);
    }

    //获取屏幕宽度和高度
    private void getScreenMetrix(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics, added in API 17, reports the full display. getMetrics on older versions
        // excludes system decorations.
        if (Build.VERSION.SDK_INT >= 17) {
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        Log.e(TAG, "screenWidth=" + screenWidth + "   screenHeight=" + screenHeight);
    }

    private void initView(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);   //抗锯齿
        paint.setDither(true);      //防抖动
        paint.setStyle(Paint.Style.STROKE);

        // For a 1080x1920 display, left = 86 and top = 96, so the rectangle spans (86, 96) to
        // (994, 1824).
        int left = (int) ((double) screenWidth * 0.08);
        int top = (int) ((double) screenHeight * 0.05);
        rectF = new RectF(left, top, screenWidth - left, screenHeight - top);

        centerPoint = new Point(screenWidth / 2, screenHeight / 2);
        // For a 1080-pixel width, the radius is 108.
        radio = (int) (screenWidth * 0.1);

    }

    //画矩形框桥接线和中心园
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Stroke, alpha and style are set again on every draw because the previous draw leaves the
        // paint filled at alpha 188.
        paint.setStrokeWidth(3);
        paint.setAlpha(255);
        // The dash pattern draws 58 px and skips 28 px, starting 1 px into the pattern.
        PathEffect pathEffect = new DashPathEffect(new float[]{58, 28, 58, 28}, 1);
        paint.setPathEffect(pathEffect);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rectF, paint);

        // The marker has three parts: a solid ring of radius radio, a dashed ring of 25 px and a
        // filled dot of 20 px.
        paint.setColor(Color.WHITE);
        paint.setPathEffect(null);
        canvas.drawCircle(centerPoint.x, centerPoint.y, radio, paint);

        PathEffect circlePathEffect = new DashPathEffect(new float[]{28, 28, 28, 28}, 1);
        paint.setPathEffect(circlePathEffect);
        canvas.drawCircle(centerPoint.x, centerPoint.y, 25, paint);

        paint.setPathEffect(null);
        paint.setAlpha(188);
        // Alpha 188 of 255 leaves the dot partly see-through.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerPoint.x, centerPoint.y, 20, paint);

    }

    //处理事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down, move and up events all move the marker, so a drag triggers autoFcus on every move
        // event.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int x = (int) event.getX();
                int y = (int) event.getY();
                centerPoint = new Point(x, y);
                invalidate();
                if (autoFocus != null) {
                    autoFocus.autoFcus();
                }
                break;
            default:
                break;
        }
        // Returning true for ACTION_DOWN is what makes Android deliver the rest of the gesture to
        // this view.
        return true;
    }

    //自动聚焦
    public interface CameraAutoFocus {
        void autoFcus();
    }

    public void setAutoFocus(CameraAutoFocus autoFocus) {
        this.autoFocus = autoFocus;
    }

}
