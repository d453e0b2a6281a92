/*
 * Shows a floating instruction panel over other apps, anchored at the bottom centre, which follows
 * vertical touches and has its own close label. The constructor only stores its inputs and derives
 * touch thresholds from the system touch slop. createFloatingView builds the window parameters,
 * reads the screen size, adds the inflated layout to the WindowManager and wires the touch and
 * close handlers. close removes the window and clears floatingLayout, so it does nothing before
 * createFloatingView has run or after the panel is already closed.
 */
package com.midedex.yuantong.view.setting;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midedex.yuantong.R;

public class SettingFloatingView {
    private WindowManager windowManager;
    private WindowManager.LayoutParams floatingLayoutParams;
    private Context context;
    private LinearLayout floatingLayout,settingFloatingLayout;
    private TextView floatingBtn,closeBtn;
    private DisplayMetrics displayMetrics;
    private int moveScale = 0;
    private int touchSlop = 0;
    private int clickMax = 0;
    private String TAG;
    private Application application;

    private int perX = 0;
    private int perY = 0;
    /**
     * Chooses the instruction text: 0 gives the first set of steps, and any other value gives the
     * second.
     */
    private int contentSign;

    public SettingFloatingView(Context context,String TAG,Application application,int contentSign) {
        this.context = context;
        this.TAG=TAG;
        this.application=application;
        // All of this is integer division. A scaled touch slop of 24 gives moveScale 1, touchSlop
        // 2 and clickMax 2*2*1*1 = 4. A slop of 60 gives moveScale 6, touchSlop 6 and clickMax
        // 6*6*6*6 = 1296.
        this.moveScale = ViewConfiguration.get(context).getScaledTouchSlop() <= 50 ? 1 : ViewConfiguration.get(context).getScaledTouchSlop() / 10;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() / 10; //单位是像素
        this.clickMax = touchSlop * touchSlop * moveScale * moveScale;
        this.contentSign=contentSign;
    }

    public void createFloatingView(){
        floatingLayoutParams=new WindowManager.LayoutParams();
        windowManager=(WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        Log.i(TAG, "mWindowManager--->" + windowManager);
        // From Android 8.0 on, overlay windows need TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){//8.0新特性
            floatingLayoutParams.type=WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else{
            floatingLayoutParams.type=WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        floatingLayoutParams.format=1;
        // The panel is not focusable, so key input such as Back goes to the window underneath
        // rather than to this panel.
        floatingLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;//约束焦点、触摸
        // With bottom gravity, y counts upward from the bottom edge, and the touch handler relies
        // on that.
        floatingLayoutParams.gravity= Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        displayMetrics=new DisplayMetrics();
        // Real metrics include the navigation bar area, so heightPixels covers the full display
        // that the bottom-anchored y is measured against.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics); //有导航栏显示导航栏
        } else {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics); //无导航栏
        }
        floatingLayoutParams.x = 0;
        floatingLayoutParams.y = 0;
        floatingLayoutParams.width=WindowManager.LayoutParams.WRAP_CONTENT;
        floatingLayoutParams.height= WindowManager.LayoutParams.WRAP_CONTENT;
        floatingLayout=(LinearLayout) LayoutInflater.from(application).inflate(R.layout.setting_floating_view_layout,null);

        windowManager.addView(floatingLayout,floatingLayoutParams);
        settingFloatingLayout=(LinearLayout)floatingLayout.findViewById(R.id.setting_floating_layout);
        floatingBtn=(TextView) floatingLayout.findViewById(R.id.setting_floating_tv);
        closeBtn=(TextView) floatingLayout.findViewById(R.id.close_setting_floating_view);
        floatingBtn.getLayoutParams().width=displayMetrics.widthPixels-100;
        if(contentSign==0){
            floatingBtn.setText("1、点击设置图标>加速白名单>示例应用\n2、点击软件管理>软件管理权限>软件>示例应用>信任该软件\n注：点击返回即可回到app");
        }else{
            floatingBtn.setText("1、点击权限隐私>自启动管理>示例应用\n2、点击设置图标>应用权限管理>按应用程序管理>示例应用>我信任该应用\n注：点击返回即可回到app");
        }
        // The layout is measured up front so that settingFloatingLayout's measured height is
        // available to the touch handler.
        floatingLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        floatingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This centres the panel on the finger. With heightPixels 2000, raw Y 1200 and a
                // measured height of 300, y = 2000 - 1200 - 150 = 650 above the bottom.
                floatingLayoutParams.y =(int)((displayMetrics.heightPixels -event.getRawY()-(0.5d * settingFloatingLayout.getMeasuredHeight())));
                windowManager.updateViewLayout(floatingLayout, floatingLayoutParams);
                // Returning false leaves the event unconsumed, so the view's own handling still
                // runs.
                return false;
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
    }
    /**
     * Nulling floatingLayout makes later calls no-ops, so removeView runs at most once for each
     * created panel.
     */
    public void close(){
        if(floatingLayout!=null){
            windowManager.removeView(floatingLayout);
            floatingLayout=null;
        }
    }
}
