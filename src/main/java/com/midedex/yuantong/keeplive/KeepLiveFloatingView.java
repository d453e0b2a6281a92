/*
 * Shows a second overlay holding a progress bar that takes neither touch nor focus, so input
 * passes through to whatever lies beneath. It shares FloatingView's gravity, so x and y from that
 * view's broadcasts, applied through updateViewLayout, place it at the same spot.
 * createFloatingView must run before updateViewLayout, since the window manager and params are
 * assigned there.
 */
package com.midedex.yuantong.keeplive;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.midedex.yuantong.R;

public class KeepLiveFloatingView {

    private WindowManager windowManager;
    private LinearLayout floatingLayout;
    private WindowManager.LayoutParams floatingLayoutParams;
    private ProgressBar floatingBtn;

    /**
     * 滑动系数
     */
    private int moveScale = 0;
    private int touchSlop = 0;
    /**
     * 单击事件时认定的坐标差值
     */
    private int clickMax = 0;

    /**
     * 按下时的坐标
     */
    private int perX = 0;
    private int perY = 0;

    private boolean isShowing = false;

    private Context context;
    private String TAG;
    private Application application;

    public KeepLiveFloatingView(Context context, String TAG, Application application) {
        this.context = context;
        this.TAG = TAG;
        this.application = application;
        moveScale = ViewConfiguration.get(context).getScaledTouchSlop() <= 50 ? 1 : ViewConfiguration.get(context).getScaledTouchSlop() / 10;
        // Unlike FloatingView, touchSlop has no floor of 1. A scaled slop under 10 makes touchSlop
        // 0 and so clickMax 0; a slop of 24 gives 1, 2 and 4.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() / 10;
        clickMax = (touchSlop * touchSlop) * (moveScale * moveScale);
    }

    public void createFloatingView() {
        System.out.println("-----KeepLiveFloatingView");
        floatingLayoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        Log.i(TAG, "mWindowManager--->" + windowManager);
        // 设置LayoutParams的类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            floatingLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            floatingLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        floatingLayoutParams.format = PixelFormat.RGBA_8888;
        // NOT_TOUCHABLE passes every touch through, so this window never receives input;
        // NOT_TOUCH_MODAL lets touches outside it reach windows behind.
        floatingLayoutParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // Same gravity as FloatingView, so both read x from the left edge and y from the vertical
        // middle.
        floatingLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER;

        // 设置控件的弹出的位置x坐标
        floatingLayoutParams.x = 0;
        // 设置控件的弹出的位置y坐标
        floatingLayoutParams.y = 0;
        // 设置通过LayoutParams显示的widget的宽，高
        // WRAP_CONTENT 为 高或宽取决于本身，而非父亲View
        floatingLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        floatingLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // 获得悬浮布局实例
        floatingLayout = (LinearLayout) LayoutInflater.from(application).inflate(R.layout.floating_keep_live_layout, null);

        // 把悬浮布局放在WindowManager里面
        windowManager.addView(floatingLayout, floatingLayoutParams);
        floatingBtn = (ProgressBar)floatingLayout.findViewById(R.id.floating_btn);

        //请求测量该布局。以便让外部调用者知道他有多大，以及他们在布局的时候有多大的作用。
        floatingLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        System.out.println("-----KeepLiveFloatingView");
        isShowing = true;
    }

    public void close() {
        if (floatingLayout != null) {
            // isShowing turning false lets the receiver create a fresh window on the next "open"
            // intent.
            windowManager.removeView(floatingLayout);
            isShowing = false;
        }
    }

    /**
     * Requires createFloatingView to have run, since floatingLayoutParams and windowManager are
     * null until then.
     */
    public void updateViewLayout(int x, int y){
        floatingLayoutParams.x = x;
        floatingLayoutParams.y = y;
        windowManager.updateViewLayout(floatingLayout, floatingLayoutParams);
    }

    public boolean isShowing(){
        return isShowing;
    }
}
