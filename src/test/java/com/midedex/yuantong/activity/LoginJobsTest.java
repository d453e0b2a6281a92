/*
 * Exercises the login screen end to end against a server that AppDriver starts fresh for each
 * test. Each test types credentials and then waits for either the next activity or a toast. It
 * then checks the saved user, the saved login list and the server's state. Helpers read views by
 * id, the newest toast's text, and the newest popup and dialog. started() drains the queue of
 * started activities, so it reports only starts made since its previous call. State checks read
 * the server's state object, whose cars and devices maps are keyed by user name.
 */
package com.midedex.yuantong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.R;
import com.midedex.yuantong.keeplive.KeepLiveService;
import com.midedex.yuantong.service.MainService;
import com.talnorex.preferences.UserInfoPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The login screen's jobs from the launcher: log in, choose the vehicle, log out, and the
 * refusals they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void server() throws Exception {
        AppDriver.startServer();
    }

    @After
    public void stop() {
        AppDriver.stopServer();
    }

    @Test
    public void logInWithNameAndPasswordOpensMain() {
        LoginActivity login = AppDriver.startToLogin();
        // driver1 already has a car, so login goes straight to MainActivity and the header shows
        // that car's plate. The first saved login entry is marked as the default.
        AppDriver.typeLogin(login, "driver1", "123456");
        MainActivity main = AppDriver.follow(MainActivity.class, 30000);
        assertEquals("当前车辆:\t沪A12345", text(main, R.id.home_menu_vehicle_num));
        assertEquals("101", UserInfoPreferences.getmUserInfo(main).getUser_id());
        assertTrue(UserInfoPreferences.getLoginList(main).get(0).isDefault());
    }

    @Test
    public void loginRefusalsAreShownAndNothingIsSaved() {
        LoginActivity login = AppDriver.startToLogin();
        // An empty field is refused on the screen, before any call.
        AppDriver.typeLogin(login, "", "123456");
        assertEquals("请输入用户名！", toast());
        // The password check shows its own message. Reading the toast again after idling 500
        // checks that no later toast replaced it.
        AppDriver.typeLogin(login, "driver1", "");
        assertEquals("请输入密码！", toast());
        AppDriver.idle(500);
        assertEquals("请输入密码！", toast());
        // The server's refusals, as ConfigError's loginStatus words them.
        refused(login, "driver1", "999999", "登录账户名或密码不正确");
        refused(login, "clerk1", "000000", "岗位不匹配");
        // Only the device id changes here, so this refusal comes from the device and not from the
        // credentials.
        AppDriver.device("dev-0002");
        refused(login, "driver1", "123456", "设备号不匹配");
        // None of the refusals launched the main screen or left a saved login list or user behind.
        assertFalse(started().contains(MainActivity.class.getName()));
        assertTrue(UserInfoPreferences.getLoginList(login).isEmpty());
        assertNull(UserInfoPreferences.getmUserInfo(login));
    }

    @Test
    public void userWithoutACarChoosesOneAndMainOpensWithIt() throws Exception {
        LoginActivity login = AppDriver.startToLogin();
        // driver2 has no car, so the login opens the car popup over the login screen instead of
        // opening main.
        AppDriver.typeLogin(login, "driver2", "654321");
        PopupWindow window = carWindow();
        // tapRow searches only the list's laid-out children, so the plate's row must already be on
        // screen.
        tapRow((ListView) window.getContentView().findViewById(R.id.car_number_list), "沪B67890");
        window.getContentView().findViewById(R.id.pop_car_number_submit).performClick();
        MainActivity main = AppDriver.follow(MainActivity.class, 30000);
        assertFalse(window.isShowing());
        assertEquals("当前车辆:\t沪B67890", text(main, R.id.home_menu_vehicle_num));
        // After the submit, the server records car 202 for driver2, which matches the chosen
        // plate.
        JsonObject state = state();
        assertEquals("202", state.getAsJsonObject("cars").get("driver2").getAsString());
        // The first login bound the phone.
        assertEquals("dev-0001", state.getAsJsonObject("devices").get("driver2").getAsString());
    }

    @Test
    public void carWindowRefusesASubmitWithoutAChoice() throws Exception {
        LoginActivity login = AppDriver.startToLogin();
        AppDriver.typeLogin(login, "driver2", "654321");
        PopupWindow window = carWindow();
        // A submit with no row chosen is refused with a toast and leaves the window open. The back
        // button then closes it without starting main and without giving driver2 a car.
        window.getContentView().findViewById(R.id.pop_car_number_submit).performClick();
        assertEquals("请选择车牌号", toast());
        assertTrue(window.isShowing());
        window.getContentView().findViewById(R.id.pop_car_number_back).performClick();
        assertFalse(window.isShowing());
        assertFalse(started().contains(MainActivity.class.getName()));
        // An empty string in cars means the user holds no car on the server.
        assertEquals("", state().getAsJsonObject("cars").get("driver2").getAsString());
    }

    @Test
    public void exitItemLogsOutStopsTheServicesAndOpensLogin() throws Exception {
        // The car's open tasks are finished first: a car with one cannot log out.
        AppDriver.dispatch("changeTask?taskId=1002&state=5");
        AppDriver.dispatch("changeTask?taskId=1003&state=5");
        // This logs driver1 in through the launcher. The exit item then raises the dialog that
        // confirm() checks and accepts.
        MainActivity main = AppDriver.loginToMain();
        main.findViewById(R.id.home_menu_exitsoft).performClick();
        confirm();
        AppDriver.followPast(LoginActivity.class, 30000);
        assertNull(UserInfoPreferences.getmUserInfo(main));
        List<String> stopped = new ArrayList<>();
        Intent service;
        // Drains every stop request recorded on the application, so both service stops are found
        // whatever their order.
        while ((service = shadowOf(AppDriver.app()).getNextStoppedService()) != null) {
            stopped.add(service.getComponent().getClassName());
        }
        assertTrue(stopped.toString(), stopped.contains(MainService.class.getName()));
        assertTrue(stopped.toString(), stopped.contains(KeepLiveService.class.getName()));
        // Logging out also clears driver1's car on the server.
        assertEquals("", state().getAsJsonObject("cars").get("driver1").getAsString());
    }

    @Test
    public void logoutWithAnOpenTaskIsRefusedAndTheUserStays() throws Exception {
        // No task is finished first in this test, so driver1's car still has open tasks and the
        // server refuses the logout.
        MainActivity main = AppDriver.loginToMain();
        // Back asks the same question as the exit item, and the screen stays under it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        confirm();
        // The refusal arrives as a toast. No login screen starts, and both the saved user id and
        // car 201 stay.
        AppDriver.idleUntil(() -> "车辆有未完成任务无法退出".equals(toast()), 20000);
        assertFalse(started().contains(LoginActivity.class.getName()));
        assertEquals("101", UserInfoPreferences.getmUserInfo(main).getUser_id());
        assertEquals("201", state().getAsJsonObject("cars").get("driver1").getAsString());
    }

    private static void refused(LoginActivity login, String name, String password, String message) {
        // Types the credentials, then polls for up to 20000 until the newest toast reads exactly
        // the expected message. A toast with other text does not end the wait.
        AppDriver.typeLogin(login, name, password);
        AppDriver.idleUntil(() -> message.equals(toast()), 20000);
    }

    /** The car window that opens over the login screen after the login of a user without a car. */
    private static PopupWindow carWindow() {
        // The one-element array lets the lambda pass the popup it found back out of idleUntil.
        PopupWindow[] window = new PopupWindow[1];
        AppDriver.idleUntil(() -> {
            window[0] = shadowOf(AppDriver.app()).getLatestPopupWindow();
            // The latest popup may not exist yet or may not be showing yet, so each poll checks
            // both.
            return window[0] != null && window[0].isShowing();
        }, 20000);
        return window[0];
    }

    private static void tapRow(ListView list, String text) {
        // Only the children currently laid out are searched. A row outside them is not found and
        // ends in the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(text(row, R.id.item_car_number_text))) {
                row.performClick();
                AppDriver.idle(200);
                // After a short idle, the child at the same index is read again and its selected
                // mark must be visible.
                assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.item_car_number_selected).getVisibility());
                return;
            }
        }
        throw new AssertionError("no row " + text + " among " + list.getChildCount());
    }

    /** Taps the sure button of the logout question. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The newest dialog must carry the logout question as its content. A different dialog
        // therefore fails here instead of being confirmed.
        assertEquals("确认注销登录吗？", text(dialog.getWindow().getDecorView(), R.id.dialog_content));
        dialog.findViewById(R.id.dialog_sure).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of the last toast (ToastUtils shows it in its own view). */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown. Otherwise the text comes from toast_tv inside
        // the toast's custom view.
        return toast == null ? null : text(toast.getView(), R.id.toast_tv);
    }

    /** The classes of the activities started since the last look. */
    private static List<String> started() {
        List<String> started = new ArrayList<>();
        Intent intent;
        // Each call consumes the queued start intents, so a second call returns only newer starts.
        // Intents without a component are skipped.
        while ((intent = shadowOf(AppDriver.app()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) {
                started.add(intent.getComponent().getClassName());
            }
        }
        return started;
    }

    /** What the stand-in server holds (its /dispatch/state). */
    private static JsonObject state() throws Exception {
        // dispatch("state") answers with an envelope whose data object holds the server's maps,
        // such as cars and devices.
        return AppDriver.dispatch("state").getAsJsonObject("data");
    }
}
