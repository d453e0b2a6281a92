/*
 * Shows a draggable overlay button over other apps and mirrors its position to a second overlay
 * through broadcasts. createFloatingView adds the window, starts the badge shake after two seconds
 * and sets up touch handling. Every touch event moves the window and broadcasts the new x and y on
 * one reused intent; a KeepLiveIconReceiver registered for that action passes them to
 * KeepLiveFloatingView.updateViewLayout. A press and release within clickMax on both axes also
 * toggles the message overlay. close removes the window, the pending start and the animator.
 */
package com.midedex.yuantong.keeplive;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.R;
import com.midedex.yuantong.msg.MsgFloatingView;

public class FloatingView {

    private WindowManager windowManager;
    private KeepLiveFloatingView mKeepLiveFloatingView;
    private LinearLayout floatingLayout;
    private WindowManager.LayoutParams floatingLayoutParams;
    private FrameLayout floatingBtn;
    private ImageView floatingImg;
    private TextView floatingTv;
    private TextView msgTv;
    private KeepLiveIconReceiver mLiveIconReceiver;
    private Intent intent;
    private DisplayMetrics displayMetrics;

    private MsgFloatingView msgFloatingView;

    private Handler handler;
    private ObjectAnimator objectAnimator;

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

    public FloatingView(Context context, String TAG, Application application) {
        this.context = context;
        this.TAG = TAG;
        this.application = application;
        // Example: a scaled touch slop of 24 px gives moveScale 1 (24 ≤ 50), touchSlop 2 (24/10)
        // and clickMax 2²·1² = 4, so a tap must stay under 4 px each way. A slop of 60 gives 6, 6
        // and 1296.
        moveScale = ViewConfiguration.get(context).getScaledTouchSlop() <= 50 ? 1 : ViewConfiguration.get(context).getScaledTouchSlop() / 10;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() > 10 ? ViewConfiguration.get(context).getScaledTouchSlop() / 10 : 1;
        clickMax = (touchSlop * touchSlop) * (moveScale * moveScale);
    }

    public void createFloatingView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        }

        // One intent is reused for every broadcast, so an extra put once, such as "soudao", stays
        // on later sends. The receiver reads x, y and "open", and nothing here adds "open".
        intent = new Intent("com.midedex.yuantong.keeplive.KeepLiveIconReceiver");
        floatingLayoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        Log.i(TAG, "mWindowManager--->" + windowManager);
        // 设置LayoutParams的类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            floatingLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            floatingLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // 设置浮动窗口的显示像素
        floatingLayoutParams.format = PixelFormat.RGBA_8888;
        floatingLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）

        // CENTER also centres vertically, so x counts from the left edge and y from the screen's
        // vertical middle; the touch handler converts raw coordinates to match.
        floatingLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER;
        //获取手机屏幕的宽高  窗口的 宽高
        displayMetrics = new DisplayMetrics();
        // API 17以上才有
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Real metrics include system bars, giving the full display height that the y
            // conversion halves.
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
    
        floatingLayoutParams.x = 0;
        floatingLayoutParams.y = 0;
        // The starting position is broadcast at once so the mirrored overlay starts at the same
        // spot.
        intent.putExtra("x", floatingLayoutParams.x);
        intent.putExtra("y", floatingLayoutParams.y);
        context.sendBroadcast(intent);

        // 设置通过LayoutParams显示的widget的宽，高
        // WRAP_CONTENT 为 高或宽取决于本身，而非父亲View
        floatingLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        floatingLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // 获得悬浮布局实例
        floatingLayout = (LinearLayout) LayoutInflater.from(application).inflate(R.layout.floating_layout, null);

        // 把悬浮布局放在WindowManager里面
        windowManager.addView(floatingLayout, floatingLayoutParams);
        floatingBtn = (FrameLayout) floatingLayout.findViewById(R.id.floating_btn);
        floatingImg = (ImageView) floatingLayout.findViewById(R.id.floating_img);
        floatingTv = (TextView) floatingLayout.findViewById(R.id.floating_tv);
        msgTv = (TextView)floatingLayout.findViewById(R.id.floating_msg);

        if(MainApplication.getInstance().getResources().getString(R.string.domain).equals("yuantongerp")){
            System.out.println("----");
            floatingImg.setImageResource(R.drawable.yuantong_icon);
        }

        handler = new Handler();
        // The shake waits two seconds, then repeats without end until close cancels it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                objectAnimator = tada(msgTv);
                objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                objectAnimator.start();
            }
        }, 2000);


        // The unspecified measure that follows gives floatingImg a measured size before first
        // layout, which the drag math uses to centre the image under the finger.
        Animation animation = AnimationUtils.loadAnimation(context,R.anim.keep_live_anim);
        floatingImg.setAnimation(animation);
        //请求测量该布局。以便让外部调用者知道他有多大，以及他们在布局的时候有多大的作用。
        floatingLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Created once and reused; a tap creates or closes it depending on whether its
        // floatingLayout is null.
        msgFloatingView = new MsgFloatingView(context, TAG, application);

        // 设置按钮的触摸事件
        floatingBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //通过判断ACTION_DOWN和ACTION_UP的坐标位置
                //判断是否需要触发点击事件
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //按下的时候记录下坐标
                    perX = (int) event.getRawX();
                    perY = (int) event.getRawY();
                }
                // Example with clickMax 4: down at (100,200) and up at (102,203) differ by 2 and
                // 3, both under 4, so it is a tap. A difference of 4 or more on either axis is
                // only a drag. The window still moves below on every event, the tap included.
                if (event.getAction() == MotionEvent.ACTION_UP && Math.abs((int) event.getRawX() - perX) < clickMax && Math.abs((int) event.getRawY() - perY) < clickMax) {
                    if(msgFloatingView.floatingLayout == null){
                        msgFloatingView.createFloatingView();
                    }else {
                        if (msgFloatingView.floatingLayout != null) {
                            msgFloatingView.close();
                        }
                    }
                }

                // 设置控件的移动的位置x坐标,float getRawX() Returns the original raw X coordinate of this event.
                floatingLayoutParams.x = (int) (event.getRawX() - floatingImg.getMeasuredWidth() * 0.5);
                // 设置控件的移动的位置y坐标
                floatingLayoutParams.y = (int) (event.getRawY() - displayMetrics.heightPixels * 0.5 - floatingImg.getMeasuredHeight() * 0.5);
                // The position just set puts the image centre under the finger. With raw (300,
                // 1000), a 100×100 image and a 1920 px display, x is 300-50 = 250 and y is
                // 1000-960-50 = -10, measured from the vertical middle.
                intent.putExtra("soudao", 1);
                intent.putExtra("x", floatingLayoutParams.x);
                intent.putExtra("y", floatingLayoutParams.y);
                context.sendBroadcast(intent);

                // 更新WindowManager
                windowManager.updateViewLayout(floatingLayout, floatingLayoutParams);
                System.out.println("-----FloatingView");
                // Consuming every event keeps the move and up events coming to this listener.
                return true;
            }

        });
        isShowing = true;
    }

    public void close() {
        if (floatingLayout != null) {
            // Callbacks go first so a pending delayed start cannot create an animator after the
            // one below is cancelled.
            handler.removeCallbacksAndMessages(null);
            if (objectAnimator != null) {
                objectAnimator.cancel();
                objectAnimator = null;
            }
            floatingImg.clearAnimation();
            msgTv.clearAnimation();
            windowManager.removeView(floatingLayout);
            isShowing = false;
        }
    }

    /**
     * These four toggles need createFloatingView to have run, since floatingTv and msgTv are only
     * looked up there.
     */
    public void showUploadTv() {
        floatingTv.setVisibility(View.VISIBLE);
    }

    public void hindUploadTv() {
        floatingTv.setVisibility(View.GONE);
    }

    public void showMsgIcon(){
        msgTv.setVisibility(View.VISIBLE);
    }

    public void hindMsgIcon(){
        msgTv.setVisibility(View.GONE);
    }

    public static ObjectAnimator tada(View view){
        return tada(view,1);
    }

    /**
     * Scale dips to 0.9 for the first fifth, holds 1.1 until 90% and returns to 1, while rotation
     * swings ±3 degrees times shakeFactor. With the one-second duration and the caller's infinite
     * repeat, the badge shakes once per second.
     */
    public static ObjectAnimator tada(View view,float shakeFactor){
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, .9f),
                Keyframe.ofFloat(.2f, .9f),
                Keyframe.ofFloat(.3f, 1.1f),
                Keyframe.ofFloat(.4f, 1.1f),
                Keyframe.ofFloat(.5f, 1.1f),
                Keyframe.ofFloat(.6f, 1.1f),
                Keyframe.ofFloat(.7f, 1.1f),
                Keyframe.ofFloat(.8f, 1.1f),
                Keyframe.ofFloat(.9f, 1.1f),
                Keyframe.ofFloat(1f, 1f)
        );

        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, .9f),
                Keyframe.ofFloat(.2f, .9f),
                Keyframe.ofFloat(.3f, 1.1f),
                Keyframe.ofFloat(.4f, 1.1f),
                Keyframe.ofFloat(.5f, 1.1f),
                Keyframe.ofFloat(.6f, 1.1f),
                Keyframe.ofFloat(.7f, 1.1f),
                Keyframe.ofFloat(.8f, 1.1f),
                Keyframe.ofFloat(.9f, 1.1f),
                Keyframe.ofFloat(1f, 1f)
        );

        PropertyValuesHolder pvhRotate = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.1f, -3f * shakeFactor),
                Keyframe.ofFloat(.2f, -3f * shakeFactor),
                Keyframe.ofFloat(.3f, 3f * shakeFactor),
                Keyframe.ofFloat(.4f, -3f * shakeFactor),
                Keyframe.ofFloat(.5f, 3f * shakeFactor),
                Keyframe.ofFloat(.6f, -3f * shakeFactor),
                Keyframe.ofFloat(.7f, 3f * shakeFactor),
                Keyframe.ofFloat(.8f, -3f * shakeFactor),
                Keyframe.ofFloat(.9f, 3f * shakeFactor),
                Keyframe.ofFloat(1f, 0f)
        );

        return ObjectAnimator.ofPropertyValuesHolder(view, pvhScaleX, pvhScaleY, pvhRotate).setDuration(1000);
    }

    /**
     * True between createFloatingView and close.
     */
    public boolean isShowing(){
        return isShowing;
    }
}
