/*
 * Robolectric tests that change a task's state from its detail screen against a local server,
 * which is started before and stopped after every test. The confirm helper taps the left button
 * and accepts its popup prompt. Each refuse or stop goes through the reason popup. The results are
 * checked through the detail labels, the in-progress list on the main screen, and the server's
 * "state" data holding task states and reasons. The refusal tests change the task on the server
 * while the detail is open, so the app's request meets a state it no longer expects.
 */
package com.midedex.yuantong.view.task.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.R;
import com.midedex.yuantong.activity.MainActivity;
import com.midedex.yuantong.view.task.notice.NoticeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * A task's state from its detail screen, from the start (a task tapped in the in-progress list):
 * accepting and advancing it, refusing or stopping it, and the refusals the server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskStateJobsTest {

    @Before
    public void server() throws Exception {
        AppDriver.startServer();
    }

    @After
    public void stop() {
        AppDriver.stopServer();
    }

    @Test
    public void acceptAdvancesTheTaskAndRefreshesDetailAndListAndALaterStopSendsItsReason() throws Exception {
        MainActivity main = AppDriver.loginToMain();
        // SN1001 opens in state 0, where the buttons offer accepting or refusing.
        TaskDetailActivity detail = AppDriver.openTask(main, "SN1001");
        assertEquals("接受", text(detail, R.id.task_detail_agree));
        assertEquals("拒绝", text(detail, R.id.task_detail_refuse));
        // The refuse reasons opened and cancelled: the task goes on.
        detail.findViewById(R.id.task_detail_refuse).performClick();
        // The cancel button closes the reason popup without sending anything.
        shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.refuse_window_cancel).performClick();

        confirm(detail, "确认是否接受");
        AppDriver.idleUntil(() -> "开始".equals(text(detail, R.id.task_detail_agree)), 20000);
        // The server records accepting as state "1".
        assertEquals("1", taskState("1001"));
        // The list heard the change too and shows the task's new state.
        AppDriver.idleUntil(() -> "已接受".equals(listState(main, "SN1001")), 20000);

        confirm(detail, "确认是否开始");
        AppDriver.idleUntil(() -> "抵达".equals(text(detail, R.id.task_detail_agree)), 20000);
        // Starting moves the task on to state "2".
        assertEquals("2", taskState("1001"));

        // Under way now: the stop reason chosen from the list shown is sent.
        detail.findViewById(R.id.task_detail_refuse).performClick();
        // Under way, the right button opens the list of stop reasons.
        ListView reasons = shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.refuse_window_list);
        assertEquals("客户取消救援", reasons.getAdapter().getItem(0));
        reasons.performItemClick(null, 0, 0);
        AppDriver.idleUntil(detail::isFinishing, 20000);
        // The server stores the reason with a prefix that tells refusing apart from stopping.
        assertEquals("已中止:客户取消救援", state().getAsJsonObject("reasons").get("1001").getAsString());
    }

    @Test
    public void refuseAndStopSendTheChosenReasonOfTheirKind() throws Exception {
        MainActivity main = AppDriver.loginToMain();
        TaskDetailActivity detail = AppDriver.openTask(main, "SN1001");
        // In state 0 the same button opens the refuse reasons, titled "拒绝理由".
        detail.findViewById(R.id.task_detail_refuse).performClick();
        PopupWindow refuse = shadowOf(AppDriver.app()).getLatestPopupWindow();
        assertEquals("拒绝理由", text(refuse.getContentView(), R.id.refuse_window_title));
        ListView reasons = refuse.getContentView().findViewById(R.id.refuse_window_list);
        // Two refuse reasons are offered, and the first is chosen.
        assertEquals(2, reasons.getAdapter().getCount());
        assertEquals("距离太远", reasons.getAdapter().getItem(0));
        reasons.performItemClick(null, 0, 0);
        // The refused task leaves the detail screen and the in-progress list.
        AppDriver.idleUntil(detail::isFinishing, 20000);
        // Refusing puts the task in state "6".
        assertEquals("6", taskState("1001"));
        assertEquals("已拒绝:距离太远", state().getAsJsonObject("reasons").get("1001").getAsString());
        // The refused task's card has to leave the in-progress list, so listState returns null.
        AppDriver.idleUntil(() -> listState(main, "SN1001") == null, 20000);

        // SN1002 is seeded in state 1, so its right button offers stop reasons.
        TaskDetailActivity started = AppDriver.openTask(main, "SN1002");
        started.findViewById(R.id.task_detail_refuse).performClick();
        PopupWindow stop = shadowOf(AppDriver.app()).getLatestPopupWindow();
        assertEquals("中止理由", text(stop.getContentView(), R.id.refuse_window_title));
        ListView stopReasons = stop.getContentView().findViewById(R.id.refuse_window_list);
        assertEquals("现场无法施救", stopReasons.getAdapter().getItem(1));
        stopReasons.performItemClick(null, 1, 1);
        AppDriver.idleUntil(started::isFinishing, 20000);
        // Stopping puts the task in state "7".
        assertEquals("7", taskState("1002"));
        assertEquals("已中止:现场无法施救", state().getAsJsonObject("reasons").get("1002").getAsString());
    }

    /** ConfigError's ChangeTaskStatus messages are shown and the detail stays as it was. */
    @Test
    public void refusedActionsShowTheirReason() throws Exception {
        TaskDetailActivity detail = AppDriver.openTask(AppDriver.loginToMain(), "SN1001");
        // The dispatcher changes the state behind the driver's back (the detail still shows 0).
        AppDriver.dispatch("editTask?taskId=1001&current_state=1");
        confirm(detail, "确认是否接受");
        AppDriver.idleUntil(() -> "任务状态已变更,请返回任务列表".equals(lastToast()), 20000);
        // The refused accept leaves the label as it was.
        assertEquals("接受", text(detail, R.id.task_detail_agree));

        // After the cancel is dispatched, the next accept is answered with the cancel message.
        AppDriver.dispatch("cancelTask?taskId=1001");
        confirm(detail, "确认是否接受");
        AppDriver.idleUntil(() -> "案件已经取消了".equals(lastToast()), 20000);
        // The cancelled task is in state "8" on the server.
        assertEquals("8", taskState("1001"));
    }

    /** A token replaced by a newer login makes the state change ask to log in again. */
    @Test
    public void staleLoginAsksToLogInAgain() throws Exception {
        TaskDetailActivity detail = AppDriver.openTask(AppDriver.loginToMain(), "SN1001");
        // A second login to the same local server with the same account replaces the token the app
        // holds; the direct connection avoids any proxy.
        HttpURLConnection login = (HttpURLConnection) new URL("http://localhost:18080/app/applogin").openConnection(Proxy.NO_PROXY);
        login.setDoOutput(true);
        // The credentials are sent as a form-encoded body.
        login.getOutputStream().write("loginname=driver1&password=123456&deviceno=dev-0001".getBytes("UTF-8"));
        assertEquals(200, login.getResponseCode());
        while (shadowOf(AppDriver.app()).getNextStartedActivity() != null) {
            // what was started before the tap is not of interest
        }
        confirm(detail, "确认是否接受");
        // The stale token's answer opens the notice screen with the type "reLogin".
        Intent notice = AppDriver.nextStarted(20000);
        assertEquals(NoticeActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("reLogin", notice.getStringExtra("type"));
        // The state change was not applied, so the task is still in state "0".
        assertEquals("0", taskState("1001"));
    }

    /** Taps the left bottom button and confirms the prompt it shows. */
    private static void confirm(Activity detail, String prompt) {
        detail.findViewById(R.id.task_detail_agree).performClick();
        // The popup shown by the tap is the latest one, and it has to be showing with the given
        // prompt.
        PopupWindow window = shadowOf(AppDriver.app()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        assertEquals(prompt, text(window.getContentView(), R.id.pop_photo_notice_content));
        window.getContentView().findViewById(R.id.pop_photo_notice_sure).performClick();
        // Confirming closes the popup.
        assertFalse(window.isShowing());
    }

    /** The state label of the task's card in the in-progress list, null when it is not listed. */
    private static String listState(MainActivity main, String serial) {
        // The search covers only the card views present in the recycler view.
        ViewGroup list = main.findViewById(R.id.home_list_ing_layout).findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            // Children without a serial view are skipped.
            if (card.findViewById(R.id.item_task_serial_number) != null && serial.equals(text(card, R.id.item_task_serial_number))) {
                return text(card, R.id.item_task_current_state);
            }
        }
        return null;
    }

    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : text(toast.getView(), R.id.toast_tv);
    }

    private static JsonObject state() throws Exception {
        // The server's "state" call reports the task states and the stored reasons under "data".
        return AppDriver.dispatch("state").getAsJsonObject("data");
    }

    private static String taskState(String id) throws Exception {
        // Task states come back as strings keyed by task id, such as "6" for "1001".
        return state().getAsJsonObject("tasks").get(id).getAsString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
