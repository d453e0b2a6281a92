package com.midedex.yuantong.view.task.detail.opt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.R;
import com.midedex.yuantong.activity.MainActivity;
import com.midedex.yuantong.utils.files.FileUtil;
import com.midedex.yuantong.view.task.detail.TaskDetailActivity;
import com.talnorex.entity.UserBean;
import com.talnorex.preferences.SettingPreferences;
import com.talnorex.preferences.UserInfoPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Jobs of finishing a task, from the start: driver1's task TN1003 (seeded in state 3) moved on to
 * state 4 ("完成"), its finish photo taken, then the kilometres and service, the extra charges,
 * the fees window and the finished state, and the safe arrival prompt of an insured task.
 */
@RunWith(RobolectricTestRunner.class)
public class FinishTaskJobsTest {

    private TaskDetailActivity detail;
    private TaskPhotoActivity photos;

    @Before
    public void server() throws Exception {
        AppDriver.startServer();
    }

    @After
    public void stop() {
        AppDriver.stopServer();
    }

    @Test
    public void kilometresAreLoadedCheckedAgainstTheirLimitsAndSentWithWorkOrderAndService() throws Exception {
        MainActivity main = AppDriver.loginToMain();
        // The settings screen's "work order number required" switch is on.
        SettingPreferences.setMustDoneWorkNumber(main, true);
        ChooseServiceActivity service = toChooseService(main);
        // gettaskkm: 2.2 km from the car to the fault and back (rounded), no tow (two points).
        assertEquals("2", text(service, R.id.gokm_val));
        assertEquals("0", text(service, R.id.workkm_val));
        assertEquals("2", text(service, R.id.backkm_val));
        assertEquals("必填", ((TextView) service.findViewById(R.id.workcode)).getHint().toString());
        // getCasePriceList: the items the server has checked, one cash and one monthly.
        assertEquals("200.0", text(service, R.id.work_extra_charge_cash_money));
        assertEquals("200.0", text(service, R.id.work_extra_charge_month_money));
        assertEquals("\t拖车费", text(table(service, R.id.extra_charge_table_month_view, 0), R.id.extra_charge_month_item));

        type(service, R.id.workcode, " ");
        refused(service, "请输入共单号!");
        type(service, R.id.workcode, "W100");
        // 30 % either side of the server's 2.2 km.
        type(service, R.id.gokm_val, "3");
        refused(service, "前往公里数不能大于最大值2.86");
        type(service, R.id.gokm_val, "2");
        ((CheckBox) service.findViewById(R.id.activity_chooser_yue)).performClick();
        service.findViewById(R.id.task_crifm).performClick();
        completeWindow();
        JsonObject task = serverTask("TN1003");
        assertEquals("2.0", task.get("gokm").getAsString());
        assertEquals("0.0", task.get("workkm").getAsString());
        assertEquals("2.0", task.get("backkm").getAsString());
        assertEquals("W100", task.get("workNo").getAsString());
        assertEquals("1", task.get("roundStatus").getAsString());
    }

    @Test
    public void extraChargesChosenAreShownInTheTables() throws Exception {
        ChooseServiceActivity service = toChooseService(AppDriver.loginToMain());

        service.findViewById(R.id.work_extra_charge_cash).performClick();
        ExtraChargeActivity cash = AppDriver.follow(ExtraChargeActivity.class, 10000);
        assertEquals("附加费\t(\t现金\t)", text(cash, R.id.extra_charge_title));
        ViewGroup items = cash.findViewById(R.id.extra_charge_items);
        assertEquals(3, items.getChildCount());
        assertTrue(((CheckBox) items.getChildAt(0).findViewById(R.id.extra_charge_unfixed_checkbox)).isChecked());
        // The driver also charges the auxiliary wheels (辅助轮), at 60 instead of 50.
        View wheels = items.getChildAt(2);
        wheels.findViewById(R.id.extra_charge_unfixed_checkbox).performClick();
        EditText price = wheels.findViewById(R.id.extra_charge_cash_money);
        price.requestFocus();
        price.setText("60");
        cash.findViewById(R.id.extra_charge_sure).performClick();
        assertTrue(cash.isFinishing());
        AppDriver.idleUntil(() -> "260.0".equals(text(service, R.id.work_extra_charge_cash_money)), 10000);
        View row = table(service, R.id.extra_charge_table_cash_view, 1);
        assertEquals("\t辅助轮", text(row, R.id.extra_charge_month_item));
        assertEquals("60.0", text(row, R.id.extra_charge_month_money));

        // Monthly: the underground garage work (地库作业) is added to the tow fee.
        service.findViewById(R.id.work_extra_charge_month).performClick();
        ExtraChargeActivity month = AppDriver.follow(ExtraChargeActivity.class, 10000);
        assertEquals("附加费\t(\t月结\t)", text(month, R.id.extra_charge_title));
        ViewGroup monthItems = month.findViewById(R.id.extra_charge_items);
        monthItems.getChildAt(1).findViewById(R.id.extra_charge_unfixed_checkbox).performClick();
        // Its price typed anew: a lone decimal point is no price yet.
        EditText garage = monthItems.getChildAt(1).findViewById(R.id.extra_charge_cash_money);
        garage.requestFocus();
        garage.setText(".");
        garage.setText("100");
        month.findViewById(R.id.extra_charge_sure).performClick();
        AppDriver.idleUntil(() -> "300.0".equals(text(service, R.id.work_extra_charge_month_money)), 10000);
        assertEquals("\t地库作业", text(table(service, R.id.extra_charge_table_month_view, 1), R.id.extra_charge_month_item));

        // The chosen items go with the kilometres; the server's fees come back in the fees window.
        service.findViewById(R.id.task_crifm).performClick();
        PopupWindow fees = completeWindow();
        assertEquals("月结费用：300.00元", text(fees.getContentView(), R.id.complete_window_credit));
        assertEquals("现金费用：260.00元", text(fees.getContentView(), R.id.complete_window_cash));
    }

    @Test
    public void confirmingTheFeesFinishesTheTaskClosesItsScreensAndUploads() throws Exception {
        ChooseServiceActivity service = toChooseService(AppDriver.loginToMain());
        service.findViewById(R.id.task_crifm).performClick();
        PopupWindow fees = completeWindow();
        View window = fees.getContentView();
        assertEquals("月结费用：200.00元", text(window, R.id.complete_window_credit));
        assertEquals("现金费用：200.00元", text(window, R.id.complete_window_cash));
        // Cash to settle on the platform: its amount and payment code are shown.
        assertEquals(View.VISIBLE, window.findViewById(R.id.complete_window_pay_layout).getVisibility());
        assertEquals("平台结算金额：200.0元（请扫码支付）", text(window, R.id.complete_window_pay_fee));
        assertEquals("4", taskState("1003"));

        window.findViewById(R.id.complete_window_sure).performClick();
        assertFalse(fees.isShowing());
        AppDriver.idleUntil(() -> service.isFinishing() && photos.isFinishing() && detail.isFinishing(), 20000);
        assertEquals("5", taskState("1003"));
        boolean recordUpload = false;
        for (Intent sent : shadowOf(AppDriver.app()).getBroadcastIntents()) {
            recordUpload |= "com.midedex.yuantong.service.UpLoadRecordBroadcastReceiver".equals(sent.getAction());
        }
        assertTrue(recordUpload);
        // The finish photo is uploaded now that the task is no longer being worked on.
        AppDriver.idleUntil(() -> uploads("TN1003", "photo") == 1, 20000);
    }

    @Test
    public void safeArrivalOfAnInsuredTaskIsSentAndThanked() throws Exception {
        // The dispatcher's record: the task is insured.
        AppDriver.dispatch("editTask?taskId=1003&safeok=true");
        MainActivity main = AppDriver.loginToMain();
        toPhotos(main);
        Dialog prompt = safePrompt();
        assertEquals("是否安全抵达?\nWhether arrived safely?", text(prompt.getWindow().getDecorView(), R.id.dialog_content));
        prompt.findViewById(R.id.dialog_sure).performClick();

        PopupWindow[] end = new PopupWindow[1];
        AppDriver.idleUntil(() -> (end[0] = shadowOf(AppDriver.app()).getLatestPopupWindow()) != null
                && end[0].getContentView().findViewById(R.id.end_window_content) != null, 20000);
        assertTrue(end[0].isShowing());
        assertTrue(text(end[0].getContentView(), R.id.end_window_content).startsWith("谢谢您对人保的支持，\nThank you for your support,"));
        assertEquals("确定\tconfirm", text(end[0].getContentView(), R.id.end_window_sure));
        JsonObject task = serverTask("TN1003");
        assertTrue(task.get("safeArrival").getAsBoolean());
        assertEquals("1", task.get("claimsStatus").getAsString());
        end[0].getContentView().findViewById(R.id.end_window_sure).performClick();
        assertFalse(end[0].isShowing());

        // An accident is reported as such, not as a safe arrival.
        AppDriver.dispatch("editTask?taskId=1003&safeArrival=false");
        AppDriver.dispatch("changeTask?taskId=1003&state=3");
        toPhotos(main);
        safePrompt().findViewById(R.id.dialog_cancel).performClick();
        AppDriver.idleUntil(() -> (end[0] = shadowOf(AppDriver.app()).getLatestPopupWindow()).isShowing(), 20000);
        assertEquals("0", serverTask("TN1003").get("claimsStatus").getAsString());
        // The pushes reloaded the open screens: their loads end before the server stops.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        AppDriver.idleUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && shadowOf(android.os.Looper.getMainLooper()).isIdle(), 20000);
    }

    /** The safe arrival prompt last shown over the photo screen. */
    private static Dialog safePrompt() {
        Dialog prompt = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(R.id.dialog_content) != null) prompt = shown;
        }
        return prompt;
    }

    /**
     * Each refusal is shown before anything is sent; a leg whose percentage is "0" has no limit;
     * a refused comtaskkm shows the server's message.
     */
    @Test
    public void kilometresRefusedBeforeSending() throws Exception {
        ChooseServiceActivity service = toChooseService(AppDriver.loginToMain());
        assertEquals("选填", ((TextView) service.findViewById(R.id.workcode)).getHint().toString());
        type(service, R.id.gokm_val, "");
        refused(service, "请输入前往公里数!");
        type(service, R.id.gokm_val, "2");
        type(service, R.id.workkm_val, "");
        refused(service, "请输入作业公里数!");
        type(service, R.id.workkm_val, "0");
        type(service, R.id.backkm_val, "100001");
        refused(service, "请输入正确的公里数！");
        type(service, R.id.backkm_val, "2");
        type(service, R.id.gokm_val, "1.5");
        refused(service, "前往公里数不能小于最小值1.54");
        type(service, R.id.gokm_val, "2");
        type(service, R.id.workkm_val, "1");
        refused(service, "作业公里数不能大于最大值0.00");
        assertFalse(serverTask("TN1003").has("gokm"));

        // The return leg's percentage is "0": any return distance up to the cap is taken.
        type(service, R.id.workkm_val, "0");
        type(service, R.id.backkm_val, "500");
        service.findViewById(R.id.task_crifm).performClick();
        completeWindow().getContentView().findViewById(R.id.complete_window_back).performClick();
        assertEquals("500.0", serverTask("TN1003").get("backkm").getAsString());

        // The driver logs in on another phone: comtaskkm's refusal is shown and the screen stays.
        post("app/applogin", "loginname=driver1&password=123456&deviceno=dev-0001");
        service.findViewById(R.id.task_crifm).performClick();
        AppDriver.idleUntil(() -> "您的登录状态已改变,请重新登录".equals(lastToast()), 20000);
        assertFalse(service.isFinishing());
        assertFalse(shadowOf(AppDriver.app()).getLatestPopupWindow().isShowing());
    }

    /**
     * Moves TN1003 on to state 4 as the app's advance does (appwork), opens it from the in-progress
     * list, puts a finish photo where the camera leaves it and taps "完成": the photo screen.
     */
    private void toPhotos(MainActivity main) throws Exception {
        UserBean user = UserInfoPreferences.getmUserInfo(main);
        assertEquals(1, MainApplication.getInstance().dataHandlerApi.getAppApiSer().changeTaskStatus(user.getUser_id(),
                "1003", user.getCar_id(), "4", "", user.getFacid(), user.getTokenCode()).getResult());
        detail = AppDriver.openTask(main, "SN1003");
        AppDriver.idleUntil(() -> "完成".equals(text(detail, R.id.task_detail_agree)), 20000);
        // The storage outlives a test: the photo folder of the last one is removed first.
        FileUtil.delFolder(FileUtil.SDCARD_PAHT + "/casephoto/TN1003");
        File dir = new File(FileUtil.SDCARD_PAHT + "/casephoto/TN1003/card");
        dir.mkdirs();
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(dir, System.currentTimeMillis() + ".jpg"))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        detail.findViewById(R.id.task_detail_agree).performClick();
        photos = AppDriver.follow(TaskPhotoActivity.class, 10000);
        GridView grid = photos.findViewById(R.id.take_photo_allcar_gridview);
        AppDriver.idleUntil(() -> grid.getAdapter().getCount() == 2, 20000);
    }

    /** From the photo screen, submitting opens the kilometres and service screen; waits for its data. */
    private ChooseServiceActivity toChooseService(MainActivity main) throws Exception {
        toPhotos(main);
        photos.findViewById(R.id.take_photo_sumit).performClick();
        ChooseServiceActivity service = AppDriver.follow(ChooseServiceActivity.class, 10000);
        ViewGroup cash = service.findViewById(R.id.extra_charge_table_cash_view);
        AppDriver.idleUntil(() -> cash.getChildCount() == 1, 20000);
        return service;
    }

    private static void type(ChooseServiceActivity service, int id, String value) {
        ((TextView) service.findViewById(id)).setText(value);
    }

    /** Taps submit and expects the message, with no fees window. */
    private static void refused(ChooseServiceActivity service, String message) {
        service.findViewById(R.id.task_crifm).performClick();
        AppDriver.idle(100);
        assertEquals(message, lastToast());
        assertNull(shadowOf(AppDriver.app()).getLatestPopupWindow());
    }

    /** Waits for the fees window (CompleteWindow) to show. */
    private static PopupWindow completeWindow() {
        PopupWindow[] window = new PopupWindow[1];
        AppDriver.idleUntil(() -> (window[0] = shadowOf(AppDriver.app()).getLatestPopupWindow()) != null
                && window[0].isShowing() && window[0].getContentView().findViewById(R.id.complete_window_sure) != null, 20000);
        return window[0];
    }

    /** The row of the chosen extras table at that position. */
    private static View table(ChooseServiceActivity service, int id, int row) {
        return ((ViewGroup) ((ViewGroup) service.findViewById(id)).getChildAt(0)).getChildAt(row);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : text(toast.getView(), R.id.toast_tv);
    }

    private static String taskState(String id) throws Exception {
        return AppDriver.dispatch("state").getAsJsonObject("data").getAsJsonObject("tasks").get(id).getAsString();
    }

    private static int uploads(String caseNumber, String kind) {
        try {
            JsonObject counted = AppDriver.dispatch("state").getAsJsonObject("data").getAsJsonObject("uploads").getAsJsonObject(caseNumber);
            return counted == null || !counted.has(kind) ? 0 : counted.get(kind).getAsInt();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The task as the server keeps it (taskinfo, with the logged-in driver's token). */
    private static JsonObject serverTask(String taskNumber) throws Exception {
        UserBean user = UserInfoPreferences.getmUserInfo(AppDriver.app());
        return post("app/taskinfo", "userId=" + user.getUser_id() + "&taskNumber=" + taskNumber + "&facid=" + user.getFacid()
                + "&tokenCode=" + URLEncoder.encode(user.getTokenCode(), "UTF-8")).getAsJsonObject("data");
    }

    private static JsonObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:18080/" + path).openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        try (java.io.InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject();
        }
    }
}
