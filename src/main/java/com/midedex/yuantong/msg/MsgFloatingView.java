/*
 * Shows the stored messages in an overlay window that is half the screen height tall, with a close
 * button. createFloatingView first broadcasts "hind" to the upload floating receiver and adds the
 * window. It then loads messages through MsgDao and deletes those at least a week old. It hands
 * each unread message's id to msgDao.update and broadcasts it, then binds the list to
 * MsgListAdapter. close removes the window added by the last createFloatingView call and clears
 * floatingLayout, so further calls do nothing.
 */
package com.midedex.yuantong.msg;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.R;
import com.talnorex.ormlite.bean.MsgBean;
import com.talnorex.ormlite.dao.MsgDao;

import java.util.List;

public class MsgFloatingView {

    private Context context;
    private String TAG;

    private DisplayMetrics displayMetrics;
    public FrameLayout floatingLayout;
    private WindowManager.LayoutParams floatingLayoutParams;
    private WindowManager windowManager;

    private Application application;

    private ImageView floatingCloseBtn;
    private ListView floatingLv;

    private int moveScale = 0;
    private int touchSlop = 0;
    private int clickMax = 0;

    private int perX = 0;
    private int perY = 0;

    public MsgFloatingView(Context context, String TAG, Application application) {
        this.context = context;
        this.TAG = TAG;
        this.application = application;
        // Derived from the system touch slop: slop 24 gives moveScale 1, touchSlop 2 and clickMax
        // 2*2*1*1 = 4; slop 60 gives moveScale 6, touchSlop 6 and clickMax 36*36 = 1296.
        if (ViewConfiguration.get(context).getScaledTouchSlop() <= 50) {
            moveScale = 1;
        } else {
            moveScale = ViewConfiguration.get(context).getScaledTouchSlop() / 10;
        }
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() / 10;
        clickMax = touchSlop * touchSlop * moveScale * moveScale;
    }

    public void createFloatingView() {

        Intent hindIntent = new Intent("com.midedex.yuantong.service.UploadFloatingReceiver");
        // The extra value "hind" is sent before this window is added.
        hindIntent.putExtra("msg", "hind");
        context.sendBroadcast(hindIntent);

        floatingLayoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        Log.i(TAG, "mWindowManager--->" + windowManager);
        // TYPE_APPLICATION_OVERLAY is required for overlay windows from Android O; older versions
        // use TYPE_PHONE. Both need the draw-over-apps permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            floatingLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            floatingLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        floatingLayoutParams.format = 1;
        // Not focusable, so key input goes to the windows behind; touches still reach the close
        // button and the list.
        floatingLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        floatingLayoutParams.gravity = Gravity.CENTER;
        displayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);// 获取与目前屏幕的尺寸相关的信息的包括屏幕分辨率
        } else {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);// 获取与目前屏幕的尺寸相关的信息的包括屏幕分辨率
        }
        floatingLayoutParams.x = 0;
        floatingLayoutParams.y = 0;
        floatingLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Real metrics include system bars, so on a 1920-pixel-tall display the window is 960
        // pixels tall.
        floatingLayoutParams.height = displayMetrics.heightPixels / 2;

        // Inflated without a parent because the window manager becomes its parent when addView
        // attaches it with floatingLayoutParams.
        floatingLayout = (FrameLayout) LayoutInflater.from(application).inflate(R.layout.msgs_floating_view, null);

        windowManager.addView(floatingLayout, floatingLayoutParams);

        if (MainApplication.getInstance().getResources().getString(R.string.domain).equals("yuantongerp")) {
            ImageView iconView = (ImageView) floatingLayout.findViewById(R.id.msgs_floating_icon);
            iconView.setImageResource(R.drawable.yuantong_icon);
        }

        floatingCloseBtn = (ImageView) floatingLayout.findViewById(R.id.floating_msg_closebtn);
        floatingCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        floatingLv = (ListView) floatingLayout.findViewById(R.id.floating_msg_lv);
        MsgDao msgDao = new MsgDao(context);
        List<MsgBean> msgData = msgDao.queryAll();
        // msgList starts as the same list object returned by queryAll, so the placeholder is added
        // to that list.
        List<MsgBean> msgList = msgData;
        if (msgData.size() == 0) {
            MsgBean msgBean = new MsgBean();
            // Time 0 makes the adapter show an empty time; the placeholder is marked read and is
            // not stored.
            msgBean.setTime(0);
            msgBean.setContent("暂无消息通知");
            msgBean.setReaded(true);
            msgBean.setType("【系统提示】");
            msgList.add(msgBean);
        } else {
            long curTime = System.currentTimeMillis();
            //删除一周前的数据
            for (int i = 0; i < msgList.size(); i++) {
                // 604800000 ms is 7 * 24 * 3600 * 1000, one week, so a message exactly seven days
                // old is deleted too.
                if (curTime - msgList.get(i).getTime() >= 604800000) {
                    msgDao.delete(msgList.get(i).getMsgId());
                }
            }
            msgList.clear();
            // Queried again so the displayed list reflects the deletions above.
            msgList = msgDao.queryAll();
            for (int j = 0; j < msgList.size(); j++) {
                if (!msgList.get(j).isReaded()) {
                    // update receives only the id, so the bean in msgList keeps its unread flag
                    // and this listing still shows it as unread.
                    msgDao.update(msgList.get(j).getMsgId());
                    Intent intent = new Intent("com.midedex.yuantong.service.ClientProcessorReceiver");
                    intent.putExtra("msgId", msgList.get(j).getMsgId());
                    context.sendBroadcast(intent);
                }
            }
        }
        MsgListAdapter adapter = new MsgListAdapter(context, msgList);
        floatingLv.setAdapter(adapter);
    }

    public void close() {
        // windowManager is set in createFloatingView together with floatingLayout, so it is
        // non-null whenever this branch runs.
        if (floatingLayout != null) {
            windowManager.removeView(floatingLayout);
            floatingLayout = null;
        }
    }
}
