/*
 * Runs the app's recording upload against the local test server under Robolectric. Clips recorded
 * on a task go out when the task is finished: sent clips land in the backup folder, refused ones
 * in the fail folder with a failed row and a notification, and ShowRecordActivity lists and
 * retries them. Before each test the three recording folders are deleted and the server is
 * started, with tasks 1002 and 1003 set to state 4 and given a service item. After each test the
 * optional MainService controller is destroyed, MediaManager is released and the server is
 * stopped. Results are read from the server through the state dispatch (upload counts, kept
 * records, online users) and from the device through the folders and RecordDao.
 */
package com.midedex.yuantong.view.task.detail.showrecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.R;
import com.midedex.yuantong.activity.LoginActivity;
import com.midedex.yuantong.activity.MainActivity;
import com.midedex.yuantong.service.MainService;
import com.midedex.yuantong.utils.files.FileUtil;
import com.midedex.yuantong.utils.files.TaskRecordUtils;
import com.midedex.yuantong.view.record.MediaManager;
import com.midedex.yuantong.view.record.RecordActivity;
import com.midedex.yuantong.view.setting.SettingActivity;
import com.midedex.yuantong.view.task.detail.TaskDetailActivity;
import com.midedex.yuantong.view.task.detail.opt.ChooseServiceActivity;
import com.midedex.yuantong.view.task.detail.opt.TaskPhotoActivity;
import com.midedex.yuantong.view.task.notice.NoticeActivity;
import com.talnorex.ormlite.bean.RecordBean;
import com.talnorex.ormlite.dao.RecordDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploading a task's recordings when the driver finishes it, and the recordings screen of a case
 * (its recordings by upload status, and retrying the failed). TN1002 and TN1003 are in state 4 and
 * are new-car deliveries, so finishing asks for no photos.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowRecordJobsTest {

    /**
     * The bytes of the clip with sound; the same bytes must arrive in the backup folder and on the
     * server.
     */
    private static final byte[] AUDIO = "ID3 aac frames of a spoken note".getBytes(StandardCharsets.UTF_8);

    /**
     * Set only by the test that starts MainService, so stop destroys it only then.
     */
    private ServiceController<MainService> service;

    @Before
    public void server() throws Exception {
        // A fresh device: the app's recording folders are fixed when its classes load.
        for (String root : new String[]{TaskRecordUtils.RECORD_ROOT, TaskRecordUtils.RECORD_ROOT_BACKUP, TaskRecordUtils.RECORD_ROOT_FAIL}) {
            FileUtil.delFolder(root);
        }
        AppDriver.startServer();
        // Each task is set by a dispatch to the server; URLEncoder keeps the Chinese service item
        // intact in the query string.
        for (String id : new String[]{"1002", "1003"}) {
            AppDriver.dispatch("changeTask?taskId=" + id + "&state=4");
            AppDriver.dispatch("editTask?taskId=" + id + "&serviceitem=" + URLEncoder.encode("新车运送", "UTF-8"));
        }
    }

    @After
    public void stop() {
        // Tests that never start MainService leave this null.
        if (service != null) {
            service.destroy();
        }
        // MediaManager is released through a static call after every test.
        MediaManager.release();
        AppDriver.stopServer();
    }

    /** Opens the record screen of the task, records the clips (an empty one is a silent clip) and goes back. */
    private static RecordActivity recordOn(TaskDetailActivity detail, byte[]... clips) throws Exception {
        detail.findViewById(R.id.task_detail_record).performClick();
        RecordActivity rec = AppDriver.follow(RecordActivity.class, 10000);
        // The newest dialog is the record screen's loading dialog, and recording waits until it
        // has closed.
        Dialog loading = ShadowDialog.getLatestDialog();
        AppDriver.idleUntil(() -> !loading.isShowing(), 10000);
        for (byte[] clip : clips) {
            AppDriver.record(rec, clip, null);
        }
        rec.findViewById(R.id.record_crifm).performClick();
        return rec;
    }

    /** In state 4: 完成, submit (no photos), the proposed kilometres, and confirm the fees. */
    private static void finish(TaskDetailActivity detail) {
        detail.findViewById(R.id.task_detail_agree).performClick();
        TaskPhotoActivity photo = AppDriver.follow(TaskPhotoActivity.class, 10000);
        photo.findViewById(R.id.take_photo_sumit).performClick();
        ChooseServiceActivity choose = AppDriver.follow(ChooseServiceActivity.class, 10000);
        TextView gokm = choose.findViewById(R.id.gokm_val);
        // The proposed kilometres arrive asynchronously; confirm is tapped only once they are
        // filled in.
        AppDriver.idleUntil(() -> gokm.getText().length() > 0, 10000);
        choose.findViewById(R.id.task_crifm).performClick();
        PopupWindow[] fees = new PopupWindow[1];
        // The polling lambda stores the latest popup in the array, and it is tapped only once it
        // is showing.
        AppDriver.idleUntil(() -> (fees[0] = shadowOf(AppDriver.app()).getLatestPopupWindow()) != null && fees[0].isShowing(), 10000);
        fees[0].getContentView().findViewById(R.id.complete_window_sure).performClick();
    }

    /**
     * The data object of the server's state dispatch.
     */
    private static JsonObject state() throws Exception {
        return AppDriver.dispatch("state").getAsJsonObject("data");
    }

    /**
     * Recordings uploaded for the task; 0 when the server has no entry for it or the entry has no
     * record key.
     */
    private static int uploaded(String taskNumber) throws Exception {
        JsonObject task = state().getAsJsonObject("uploads").getAsJsonObject(taskNumber);
        return task == null || !task.has("record") ? 0 : task.get("record").getAsInt();
    }

    /**
     * File names in root/taskNumber; File.list returns null for a missing folder, which becomes an
     * empty array.
     */
    private static String[] files(String root, String taskNumber) {
        String[] names = new File(root, taskNumber).list();
        return names == null ? new String[0] : names;
    }

    /**
     * Collects the notifications whose text is the recording-failure text, whatever their title.
     */
    private static List<Notification> failNotices() {
        NotificationManager nm = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> found = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if ("案件录音上传失败".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                found.add(n);
            }
        }
        return found;
    }

    @Test
    public void finishingTheTaskUploadsItsRecordingsAndMovesARefusedOneToTheFailedFolder() throws Exception {
        MainActivity main = AppDriver.loginToMain();
        TaskDetailActivity detail = AppDriver.openTask(main, "SN1002");
        // One clip with sound and one silent clip.
        recordOn(detail, AUDIO, new byte[0]);
        finish(detail);
        // Done when the silent clip is in the fail folder and the other is in the backup folder.
        AppDriver.idleUntil(() -> files(TaskRecordUtils.RECORD_ROOT_FAIL, "TN1002").length == 1
                && files(TaskRecordUtils.RECORD_ROOT_BACKUP, "TN1002").length == 1, 20000);

        // The clip with sound is on the server and kept in the backup folder.
        assertEquals(1, uploaded("TN1002"));
        String sent = files(TaskRecordUtils.RECORD_ROOT_BACKUP, "TN1002")[0];
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(TaskRecordUtils.RECORD_ROOT_BACKUP + "TN1002", sent).toPath()));
        // uploadDir is where the server stored received files; record/TN1002 holds this case's.
        File[] onServer = new File(state().get("uploadDir").getAsString(), "record/TN1002").listFiles();
        assertEquals(1, onServer.length);
        assertArrayEquals(AUDIO, Files.readAllBytes(onServer[0].toPath()));
        // Nothing is left in the working folder.
        assertEquals(0, files(TaskRecordUtils.RECORD_ROOT, "TN1002").length);
        // The remark ("无": none was given) and the record date (the clip's name) went with it.
        JsonObject kept = state().getAsJsonObject("records").getAsJsonArray("TN1002").get(0).getAsJsonObject();
        assertEquals("无", kept.get("remark").getAsString());
        // recordDate equals the backup name without its extension; for example, a.aac gives a.
        assertEquals(sent.substring(0, sent.lastIndexOf('.')), kept.get("recordDate").getAsString());

        // The silent clip was refused: it is in the failed folder, marked failed, and the driver is told.
        RecordDao dao = new RecordDao(AppDriver.app());
        List<RecordBean> failed = dao.queryTaskNumberFailRecordList("TN1002");
        assertEquals(1, failed.size());
        // The failed row points at its file inside the fail folder.
        assertEquals(new File(TaskRecordUtils.RECORD_ROOT_FAIL + "TN1002", failed.get(0).getRecordName()).getPath(),
                failed.get(0).getFile());
        // Nothing for TN1002 is still marked as uploading.
        assertTrue(dao.queryTaskNumberLoadingRecordList("TN1002").isEmpty());
        List<Notification> notices = failNotices();
        assertEquals(1, notices.size());
        assertEquals("案件TN1002", String.valueOf(notices.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
        // The notice opens the cases whose recordings failed.
        ShowFailRecordCaseActivity cases = AppDriver.front(shadowOf(notices.get(0).contentIntent).getSavedIntent());
        ListView list = cases.findViewById(R.id.show_fail_case_listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("TN1002", list.getAdapter().getItem(0).toString());
    }

    /**
     * Makes a connected network of the given type the active one, so the app sees mobile or Wi-Fi.
     */
    private static void onNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void withUploadOnlyOnWifiRecordingsWaitForWifi() throws Exception {
        onNetwork(ConnectivityManager.TYPE_MOBILE);
        MainActivity main = AppDriver.loginToMain();
        main.findViewById(R.id.home_menu_setting).performClick();
        SettingActivity settings = AppDriver.follow(SettingActivity.class, 10000);
        // The Wi-Fi-only setting is changed from its settings row, through the dialog that row
        // opens.
        settings.findViewById(R.id.window_setting_is_record_wifi_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        settings.onBackPressed();

        TaskDetailActivity detail = AppDriver.openTask(main, "SN1002");
        RecordActivity rec = recordOn(detail, AUDIO);
        assertEquals("当前录音上传模式:仅Wi-Fi状态下上传",
                ((TextView) rec.findViewById(R.id.record_upload_state)).getText().toString());
        finish(detail);
        AppDriver.idleUntil(() -> detail.isFinishing(), 10000);
        // A fixed idle after the detail closes gives any upload time to happen, before the check
        // that none did.
        AppDriver.idle(2000);
        assertEquals(0, uploaded("TN1002"));
        // The clip waits in the working folder.
        assertEquals(1, files(TaskRecordUtils.RECORD_ROOT, "TN1002").length);

        // On Wi-Fi, the next finished task sends what waited.
        onNetwork(ConnectivityManager.TYPE_WIFI);
        // Finishing another task on Wi-Fi starts the pass that also sends TN1002's waiting clip.
        finish(AppDriver.openTask(main, "SN1003"));
        AppDriver.idleUntil(() -> files(TaskRecordUtils.RECORD_ROOT_BACKUP, "TN1002").length == 1, 20000);
        assertEquals(1, uploaded("TN1002"));
        assertEquals(0, files(TaskRecordUtils.RECORD_ROOT, "TN1002").length);
    }

    @Test
    public void aCaseShowsItsRecordingsByStatusAndRetriesTheFailed() throws Exception {
        MainActivity main = AppDriver.loginToMain();
        // MainService is started here so the server sees user 101 online before the relogin
        // dispatch below.
        service = AppDriver.service(MainService.class, 10000);
        AppDriver.idleUntil(ShowRecordJobsTest::online, 20000);
        TaskDetailActivity detail = AppDriver.openTask(main, "SN1002");
        recordOn(detail, AUDIO);
        finish(detail);
        // The task is finished on the server; then the dispatcher asks for a new login before the
        // app sends the recording, so the server refuses it.
        long end = System.currentTimeMillis() + 20000;
        while (!"5".equals(state().getAsJsonObject("tasks").get("1002").getAsString())) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        // The server asks user 101 to log in again, so the recording sent after this is refused.
        AppDriver.dispatch("relogin?userId=101");
        AppDriver.idleUntil(() -> files(TaskRecordUtils.RECORD_ROOT_FAIL, "TN1002").length == 1, 20000);
        assertEquals(0, uploaded("TN1002"));

        // The driver confirms the notice, logs in again and opens the failed recordings from the menu.
        started(NoticeActivity.class).findViewById(R.id.activity_notic_button).performClick();
        AppDriver.typeLogin(started(LoginActivity.class), "driver1", "123456");
        main = started(MainActivity.class);
        main.findViewById(R.id.home_menu_record_fail_layout).performClick();
        // The fail list is shown inside MainActivity.
        ListView cases = main.findViewById(R.id.show_fail_case_listView);
        assertEquals(1, cases.getAdapter().getCount());
        assertEquals("TN1002", cases.getAdapter().getItem(0).toString());
        shadowOf(cases).performItemClick(0);
        ShowRecordActivity show = started(ShowRecordActivity.class);
        assertEquals("案件TN1002:", ((TextView) show.findViewById(R.id.show_record_task_number)).getText().toString());
        // No uploaded and no uploading recordings, and one failed.
        assertEquals(View.VISIBLE, show.findViewById(R.id.show_record_no_uploaded).getVisibility());
        assertEquals(View.VISIBLE, show.findViewById(R.id.show_record_no_loading).getVisibility());
        assertEquals(1, ((ListView) show.findViewById(R.id.show_record_fail)).getAdapter().getCount());
        assertEquals(View.GONE, show.findViewById(R.id.refresh_btn).getVisibility());

        // After the retry the recording is listed as uploaded, the fail list is empty and the
        // retry button hides.
        show.findViewById(R.id.reloading_btn).performClick();
        ListView uploaded = show.findViewById(R.id.show_record_uploaded);
        AppDriver.idleUntil(() -> uploaded.getAdapter().getCount() == 1, 20000);
        assertEquals(View.VISIBLE, show.findViewById(R.id.show_record_no_fail).getVisibility());
        assertEquals(View.GONE, show.findViewById(R.id.reloading_btn).getVisibility());
        assertEquals(1, uploaded("TN1002"));
        assertEquals(0, files(TaskRecordUtils.RECORD_ROOT_FAIL, "TN1002").length);
        // Leaving the screen gives up its upload receiver.
        long receivers = uploadReceivers();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(show);
        assertEquals(receivers - 1, uploadReceivers());
    }

    /**
     * Counts registered receivers of the recording upload receiver class.
     */
    private static long uploadReceivers() {
        return shadowOf(AppDriver.app()).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver instanceof com.midedex.yuantong.service.UpLoadRecordBroadcastReceiver).count();
    }

    /** Brings to the front the next activity of the class the app starts, passing over others. */
    private static <T extends Activity> T started(Class<T> type) {
        Intent[] found = new Intent[1];
        AppDriver.idleUntil(() -> {
            Intent next;
            // Drains the started-activity queue, dropping other classes; once a match is found the
            // loop stops, so later starts stay queued.
            while (found[0] == null && (next = shadowOf(AppDriver.app()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }, 20000);
        return AppDriver.front(found[0]);
    }

    /**
     * True when the server lists user 101 as online; any error reading state counts as offline, so
     * the polling goes on.
     */
    private static boolean online() {
        try {
            // Matching the quoted "101" finds the JSON string 101 and not a longer value such as
            // 1010.
            return state().getAsJsonArray("online").toString().contains("\"101\"");
        } catch (Exception e) {
            return false;
        }
    }
}
