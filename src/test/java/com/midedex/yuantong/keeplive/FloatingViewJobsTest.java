package com.midedex.yuantong.keeplive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.R;
import com.midedex.yuantong.service.MainService;
import com.midedex.yuantong.view.setting.SettingActivity;
import com.talnorex.ormlite.bean.MsgBean;
import com.talnorex.ormlite.dao.MsgDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * The floating button that MainService shows over other apps and the message list it opens
 * (keeplive/FloatingView, msg/MsgFloatingView), and pushes without it.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingViewJobsTest {

    private ServiceController<MainService> service;
    private ServiceController<KeepLiveService> keepLive;

    @Before
    public void start() throws Exception {
        AppDriver.startServer();
        // The user allows the app to draw over other apps, as KeepLiveService asks.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stop() {
        if (keepLive != null) {
            keepLive.destroy();
        }
        if (service != null) {
            service.destroy();
        }
        AppDriver.stopServer();
    }

    @Test
    public void floatingListShowsMessagesMarksThemReadAndSendsReceipts() throws Exception {
        AppDriver.loginToMain();
        service = AppDriver.service(MainService.class, 10000);
        keepLive = AppDriver.service(KeepLiveService.class, 10000);
        AppDriver.idleUntil(() -> state().contains("\"online\":[\"101\"]"), 20000);
        View button = window(R.id.floating_img).findViewById(R.id.floating_btn);
        TextView badge = (TextView) button.findViewById(R.id.floating_msg);

        // Without messages the list says there are none; a second tap closes it.
        tap(button);
        assertEquals("暂无消息通知", row(0, R.id.msg_content));
        tap(button);
        assertNull(window(R.id.floating_msg_lv));

        // One message from last week, then two pushed now: the badge shows.
        MsgBean old = new MsgBean();
        old.setMsgId("900");
        old.setType("【任务信息变更】");
        old.setContent("上周的消息");
        old.setTime(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        new MsgDao(AppDriver.app()).insert(old);
        AppDriver.dispatch("editTask?taskId=1001&remark=x");
        AppDriver.dispatch("timeoutTask?taskId=1003");
        AppDriver.idleUntil(() -> new MsgDao(AppDriver.app()).queryUnRead().size() == 3, 20000);
        AppDriver.idleUntil(() -> badge.getVisibility() == View.VISIBLE, 5000);

        // The list drops the week-old message, shows the two new ones (newest first), marks them
        // read and tells the server; the badge goes.
        tap(button);
        ListView list = (ListView) window(R.id.floating_msg_lv).findViewById(R.id.floating_msg_lv);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("【任务超时提醒】", row(0, R.id.msg_title));
        assertEquals("任务TN1003已超时，请尽快处理", row(0, R.id.msg_content));
        assertEquals("【任务信息变更】", row(1, R.id.msg_title));
        List<MsgBean> stored = new MsgDao(AppDriver.app()).queryAll();
        assertEquals(2, stored.size());
        assertTrue(new MsgDao(AppDriver.app()).queryUnRead().isEmpty());
        AppDriver.idleUntil(() -> state().contains("\"readReceipts\":[\"" + stored.get(0).getMsgId() + "\",\""
                + stored.get(1).getMsgId() + "\"]"), 10000);
        assertEquals(View.GONE, badge.getVisibility());

        // The list's close button closes it.
        window(R.id.floating_msg_closebtn).findViewById(R.id.floating_msg_closebtn).performClick();
        assertNull(window(R.id.floating_msg_lv));
    }

    @Test
    public void withoutTheOverlayPermissionPushesAreHandledAndGrantingItOpensTheButton() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        SettingActivity settings = AppDriver.loginToSettings();
        service = AppDriver.service(MainService.class, 10000);
        AppDriver.idleUntil(() -> state().contains("\"online\":[\"101\"]"), 20000);
        assertNull(window(R.id.floating_img));

        // Two messages pushed: the app asks for the badge, which has no button to show on.
        AppDriver.dispatch("editTask?taskId=1001&remark=x");
        AppDriver.dispatch("timeoutTask?taskId=1003");
        AppDriver.idleUntil(() -> new MsgDao(AppDriver.app()).queryUnRead().size() == 2, 20000);
        AppDriver.idle(500);

        // The settings screen's overlay row, granted: the button opens, with its badge to come.
        settings.findViewById(R.id.floating_manager_layout).performClick();
        Intent ask;
        do {
            ask = AppDriver.nextStarted(5000);
        } while (!Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(ask.getAction()));
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(settings).receiveResult(ask, Activity.RESULT_OK, null);
        AppDriver.idle(200);
        assertNotNull(window(R.id.floating_img));
    }

    /** A tap on the floating button: down and up at one place. */
    private static void tap(View button) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 300, 0));
        AppDriver.idle(200);
    }

    /** The window over other apps that holds a view of the id, or null. */
    private static View window(int id) {
        WindowManager manager = (WindowManager) AppDriver.app().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(manager);
        for (View view : shadow.getViews()) {
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        return null;
    }

    private static String row(int position, int id) {
        ListView list = (ListView) window(R.id.floating_msg_lv).findViewById(R.id.floating_msg_lv);
        assertNotNull(list);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String state() {
        try {
            return AppDriver.dispatch("state").getAsJsonObject("data").toString();
        } catch (Exception e) {
            return "";
        }
    }
}
