package com.midedex.yuantong.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.R;
import com.midedex.yuantong.activity.LoginActivity;
import com.midedex.yuantong.activity.MainActivity;
import com.midedex.yuantong.view.notice.PublicNoticActivity;
import com.midedex.yuantong.view.task.notice.NoticeActivity;
import com.talnorex.ormlite.bean.MsgBean;
import com.talnorex.ormlite.dao.MsgDao;
import com.talnorex.preferences.UserInfoPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The push socket from the app's start: MainService's connection to the login answer's push
 * server, and the pushes that netty/DataHandler turns into notifications, screens and messages.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private ServiceController<MainService> service;

    @Before
    public void start() throws Exception {
        AppDriver.startServer();
        // The user allows the app to draw over other apps, as KeepLiveService asks.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
        AppDriver.stopServer();
    }

    @Test
    public void mainServiceLogsInOnThePushSocketAndConnectsAgainAfterADrop() throws Exception {
        AppDriver.loginToMain();
        service = AppDriver.service(MainService.class, 10000);
        AppDriver.idleUntil(PushJobsTest::online, 20000);

        // The push server goes down and comes back: the drop is noticed and the service logs in again.
        AppDriver.startServer();
        assertFalse(online());
        AppDriver.idleUntil(PushJobsTest::online, 30000);

        // The service going away closes the socket.
        service.destroy();
        service = null;
        AppDriver.idleUntil(() -> !online(), 10000);
    }

    @Test
    public void taskPushesNotifyOpenTheNoticeAndStoreTheMessage() throws Exception {
        MainActivity main = connectedMain();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerview);
        int rows = list.getAdapter().getItemCount();

        // 6: a new task is counted, notified and the list refreshes.
        AppDriver.dispatch("newTask?userId=101");
        AppDriver.idleUntil(() -> list.getAdapter().getItemCount() == rows + 1, 20000);
        AppDriver.idleUntil(() -> titles().contains("新任务通知"), 5000);
        // Another within 30 s is not notified again.
        AppDriver.dispatch("newTask?userId=101");
        AppDriver.idle(1500);
        assertEquals(1, java.util.Collections.frequency(titles(), "新任务通知"));

        // 119: the main screen tells the task's new state; confirming sends the read receipt.
        AppDriver.dispatch("changeTask?taskId=1003&state=4");
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        Dialog changed = ShadowDialog.getLatestDialog();
        assertEquals("任务编号：TN1003\n已被管理人员变更为：作业中\t！",
                ((TextView) changed.findViewById(R.id.dialog_content)).getText().toString());
        String changedId = messages().get(0).getMsgId();
        changed.findViewById(R.id.dialog_sure).performClick();
        AppDriver.idleUntil(() -> receipts().contains(changedId), 10000);
        assertTrue(messages().isEmpty());

        // 18, 8, 7, 16: each opens the notice with its title, notifies and stores a message.
        AppDriver.dispatch("editTask?taskId=1001&remark=" + java.net.URLEncoder.encode("带好拖车绳", "UTF-8"));
        Intent edited = started(NoticeActivity.class);
        AppDriver.dispatch("cancelTask?taskId=1002");
        Intent cancelled = started(NoticeActivity.class);
        // The cancel notice stays open through the next pushes; each sends the close-notice broadcast once.
        AppDriver.idleUntil(() -> messages().size() == 2, 10000);
        NoticeActivity cancelNotice = AppDriver.front(cancelled);
        long closes = closes();
        AppDriver.dispatch("cancelTask?taskId=1001&mode=passive");
        Intent passive = started(NoticeActivity.class);
        AppDriver.dispatch("timeoutTask?taskId=1003");
        Intent late = started(NoticeActivity.class);
        assertEquals("edit", edited.getStringExtra("type"));
        assertEquals("initiativeCancel", cancelled.getStringExtra("type"));
        assertEquals("TN1002任务已取消", cancelled.getStringExtra("message"));
        assertEquals("unactiveCancel", passive.getStringExtra("type"));
        assertEquals("timeOut", late.getStringExtra("type"));
        AppDriver.idleUntil(() -> messages().size() == 4, 10000);
        assertFalse(cancelNotice.isFinishing());
        assertEquals(closes + 2, closes());
        assertTrue(titles().containsAll(java.util.Arrays.asList("任务信息变更", "任务已经取消", "超时提醒")));
        List<String> types = new ArrayList<>();
        for (MsgBean m : messages()) {
            types.add(m.getType());
        }
        assertTrue(types.containsAll(java.util.Arrays.asList("【任务信息变更】", "【任务已经取消】", "【任务超时提醒】")));

        // The driver reads the edit notice and confirms it: the message goes and its receipt is sent.
        NoticeActivity notice = AppDriver.front(edited);
        assertEquals("提示:任务信息变更", ((TextView) notice.findViewById(R.id.activity_notic_title)).getText().toString());
        assertEquals("任务TN1001的信息已变更", ((TextView) notice.findViewById(R.id.activity_notic_context)).getText().toString());
        notice.findViewById(R.id.activity_notic_button).performClick();
        assertTrue(notice.isFinishing());
        String editId = edited.getStringExtra("msgId");
        AppDriver.idleUntil(() -> receipts().contains(editId), 10000);
        assertEquals(3, messages().size());
    }

    @Test
    public void noticePushOpensTheBoardAndLoginAgainPushEndsTheSession() throws Exception {
        connectedMain();

        // 136: a notice posted by the dispatcher opens on the board.
        AppDriver.dispatch("notice?apiName=" + java.net.URLEncoder.encode("暴雨预警", "UTF-8")
                + "&apiContent=" + java.net.URLEncoder.encode("今晚有暴雨，注意安全", "UTF-8"));
        PublicNoticActivity board = AppDriver.followPast(PublicNoticActivity.class, 20000);
        android.widget.ListView notices = (android.widget.ListView) board.findViewById(R.id.notice_list);
        assertEquals("暴雨预警", ((TextView) notices.getAdapter().getView(0, null, notices)
                .findViewById(R.id.apiName)).getText().toString());
        assertTrue(titles().contains("新通告通知"));

        // 153: the login changed; confirming the notice logs out to the login screen.
        AppDriver.dispatch("relogin?userId=101");
        NoticeActivity notice = AppDriver.followPast(NoticeActivity.class, 20000);
        assertEquals("提示:登录状态变更", ((TextView) notice.findViewById(R.id.activity_notic_title)).getText().toString());
        notice.findViewById(R.id.activity_notic_button).performClick();
        AppDriver.follow(LoginActivity.class, 10000);
        assertNull(UserInfoPreferences.getmUserInfo(AppDriver.app()));
        assertTrue(MainService.isStop);
        // Logged out, the home key no longer brings the service back.
        while (shadowOf(AppDriver.app()).getNextStartedService() != null) {
            // the stop
        }
        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AppDriver.idle(500);
        assertNull(shadowOf(AppDriver.app()).getNextStartedService());
    }

    /** From the start to the main screen with MainService logged in on the push socket. */
    private MainActivity connectedMain() {
        MainActivity main = AppDriver.loginToMain();
        service = AppDriver.service(MainService.class, 10000);
        AppDriver.idleUntil(PushJobsTest::online, 20000);
        // The notice board opens by itself at the start (the seed's notices are recent).
        started(PublicNoticActivity.class);
        return main;
    }

    private static boolean online() {
        try {
            JsonObject state = AppDriver.dispatch("state").getAsJsonObject("data");
            return state.getAsJsonArray("online").toString().contains("\"101\"");
        } catch (Exception e) {
            return false;
        }
    }

    private static String receipts() {
        try {
            return AppDriver.dispatch("state").getAsJsonObject("data").getAsJsonArray("readReceipts").toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static long closes() {
        return shadowOf(AppDriver.app()).getBroadcastIntents().stream()
                .filter(i -> "com.talnorex.driver_destory_notice_activity".equals(i.getAction())).count();
    }

    private static List<MsgBean> messages() {
        return new MsgDao(AppDriver.app()).queryAll();
    }

    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        NotificationManager manager = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }

    /** Waits for an activity of the class to be started, passing over others started meanwhile. */
    private static Intent started(Class<?> type) {
        Intent[] found = new Intent[1];
        AppDriver.idleUntil(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(AppDriver.app()).getNextStartedActivity()) != null) {
                if (type.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }, 20000);
        return found[0];
    }
}
