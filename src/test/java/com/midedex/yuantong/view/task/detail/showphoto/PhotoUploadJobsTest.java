/*
 * Drives the app end to end under Robolectric to check how a case's photos are uploaded, after a
 * stage submit or after a retry, and how ShowPhotoActivity then lists them. The checks cover where
 * each file ends up: the casephoto working folder, the backup folder or the fail folder. Each test
 * starts from freshDevice with MediaStore bound to DeviceMediaStore, and done clears up after it.
 * AppDriver runs the server and the screens. The tests never use fixed sleeps: they poll with
 * idleUntil on files, on CasePhotoDao rows for TN1003/TN1004, on view states and on the uploaded
 * helper.
 */
package com.midedex.yuantong.view.task.detail.showphoto;

import static com.midedex.yuantong.view.task.detail.opt.PhotoSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.R;
import com.midedex.yuantong.activity.MainActivity;
import com.midedex.yuantong.utils.files.FileUtil;
import com.midedex.yuantong.view.localphotoseleter.PhotoSelecterActivity;
import com.midedex.yuantong.view.task.detail.TaskDetailActivity;
import com.midedex.yuantong.view.task.detail.opt.DeviceCamera;
import com.midedex.yuantong.view.task.detail.opt.DeviceMediaStore;
import com.midedex.yuantong.view.task.detail.opt.TaskPhotoActivity;
import com.midedex.yuantong.view.task.detail.opt.TaskPhotosPreviewActivity;
import com.talnorex.ormlite.bean.CasePhotoBean;
import com.talnorex.ormlite.dao.CasePhotoDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/**
 * The upload of a case's photos (UpLoadTaskPhotoBroadcastReceiver) once its stage is submitted,
 * counted failures and the fail folder, and a case's photos by status (ShowPhotoActivity): shown
 * one by one, failed ones retried, supplementary ones added to a finished case.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceCamera.class)
public class PhotoUploadJobsTest {

    /**
     * Root of device storage; the casephoto, backup and fail folders checked below are built from
     * it.
     */
    private static final String CARD = FileUtil.SDCARD_PAHT;

    /**
     * Before each test the device state is reset first, and only then is the MediaStore authority
     * bound to DeviceMediaStore, so media queries from the app and the picker reach it.
     */
    @Before
    public void start() throws Exception {
        freshDevice();
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    /**
     * JUnit runs this after every test, also after a failed one, so one test's state cannot leak
     * into the next.
     */
    @After
    public void stop() {
        done();
    }

    @Test
    public void submittedPhotoIsUploadedBackedUpAndShownAsUploaded() throws Exception {
        TaskDetailActivity detail = AppDriver.openTask(AppDriver.loginToMain(), "SN1003");
        detail.findViewById(R.id.task_detail_agree).performClick();
        TaskPhotoActivity stage = AppDriver.followPast(TaskPhotoActivity.class, 10000);
        // The grid is filled asynchronously, so the test waits for its one cell before tapping it.
        AppDriver.idleUntil(() -> grid(stage).getChildCount() == 1, 10000);
        tapCell(stage, 0);
        // Only the file name is kept, because the same name is looked for in the backup and
        // casephoto folders below.
        String name = new File(AppDriver.shoot(stage, true)).getName();
        stage.findViewById(R.id.take_photo_sumit).performClick();

        File backup = new File(CARD + "/talnorex/backup/TN1003/res/" + name);
        // The upload counts as done only when the backup copy exists and no res row is left for
        // TN1003. Waiting on both keeps the count check from running mid-upload.
        AppDriver.idleUntil(() -> backup.exists() && dao().query("TN1003", "res").isEmpty(), 20000);
        assertEquals(1, uploaded("TN1003"));
        // Once backed up, the working copy under casephoto is gone.
        assertFalse(new File(CARD + "/casephoto/TN1003/res/" + name).exists());

        // The case's photos from its detail: one uploaded, none uploading or failed.
        detail.findViewById(R.id.task_photo).performClick();
        ShowPhotoActivity shown = AppDriver.followPast(ShowPhotoActivity.class, 10000);
        RecyclerView uploaded = shown.findViewById(R.id.uploaded_recycler_view);
        // The uploaded list must be visible and hold one item before its row is read.
        AppDriver.idleUntil(() -> uploaded.getVisibility() == View.VISIBLE && uploaded.getChildCount() == 1, 10000);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.show_photo_no_loading).getVisibility());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.show_photo_fail).getVisibility());
        ImageView thumb = uploaded.getChildAt(0).findViewById(R.id.task_photo_recycler_img);
        AppDriver.idleUntil(() -> thumb.getDrawable() != null, 10000);
        thumb.performClick();
        ShowSinglePhotoActivity single = AppDriver.followPast(ShowSinglePhotoActivity.class, 10000);
        // The single-photo screen is opened with the backup path, since the casephoto copy no
        // longer exists.
        assertEquals(backup.getPath(), single.getIntent().getStringExtra("photo"));
        // 90% of the screen's width (1080), the photo's proportions (480x640) kept.
        View photo = single.findViewById(R.id.show_photo_img);
        // Width 1080 × 0.9 = 972; height 972 × 640 / 480 = 1296.
        assertEquals(972, photo.getLayoutParams().width);
        assertEquals(1296, photo.getLayoutParams().height);
        // A tap on the photo closes the screen.
        photo.performClick();
        assertTrue(single.isFinishing());
    }

    @Test
    public void failedUploadIsCountedMovedToTheFailFolderAndRetriedFromTheFailList() throws Exception {
        TaskPhotoActivity stage = openStagePhotos();
        tapCell(stage, 0);
        String name = new File(AppDriver.shoot(stage, true)).getName();
        // Submitted while the phone has no data connection: nothing is sent.
        ConnectivityManager connectivity = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be put back after the offline submit.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network info, the app sees no data connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        stage.findViewById(R.id.take_photo_sumit).performClick();
        AppDriver.idleUntil(stage::isFinishing, 10000);
        assertEquals("4", taskState("1003"));

        // Connected again, the server out of reach: each pass counts a failure, the third gives up.
        AppDriver.stopServer();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Passes 1 and 2 each raise the row's upload count by one. pass is copied into count
        // because a lambda needs an effectively final local.
        for (int pass = 1; pass <= 2; pass++) {
            uploadPass();
            int count = pass;
            AppDriver.idleUntil(() -> row(name).getUploadCount() == count, 10000);
        }
        // The third failing pass marks the row failed, points it at the fail folder, moves the
        // file there and posts the notification.
        uploadPass();
        AppDriver.idleUntil(() -> failNotice() != null, 10000);
        assertEquals("案件图片上传失败", failNotice().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        File failed = new File(CARD + "/zherp_fail/casephoto/TN1003/res/" + name);
        assertTrue(row(name).isFail());
        assertEquals(failed.getPath(), row(name).getFilePath());
        assertTrue(failed.exists());

        // The server is back, the file got lost; the driver starts the app again (it logs in on
        // its own) and taps the notification.
        AppDriver.startServer();
        // Removing the failed file means the check after the notification tap can only pass if the
        // app writes the file again.
        assertTrue(failed.delete());
        AppDriver.front(AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName()));
        AppDriver.followPast(MainActivity.class, 40000);
        // The notification's saved content intent is brought to the front as if the notice had
        // been tapped.
        ShowFailPhotoCaseActivity cases = AppDriver.front(shadowOf(failNotice().contentIntent).getSavedIntent());
        // Written back from the database copy, and its case listed.
        assertTrue(failed.exists());
        ListView list = cases.findViewById(R.id.show_fail_case_listView);
        assertEquals("TN1003", list.getAdapter().getItem(0));
        // A click on the first case opens its photos.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        ShowPhotoActivity shown = AppDriver.followPast(ShowPhotoActivity.class, 10000);
        RecyclerView failList = shown.findViewById(R.id.fail_recycler_view);
        // The fail list shows the one failed photo.
        AppDriver.idleUntil(() -> failList.getVisibility() == View.VISIBLE && failList.getAdapter().getItemCount() == 1, 10000);
        // The retry runs with the server up, and success is checked the same way as in the first
        // test; the fail list then hides.
        shown.findViewById(R.id.reloading_btn).performClick();
        File backup = new File(CARD + "/talnorex/backup/TN1003/res/" + name);
        AppDriver.idleUntil(() -> backup.exists() && dao().query("TN1003", "res").isEmpty(), 20000);
        assertEquals(1, uploaded("TN1003"));
        AppDriver.idleUntil(() -> failList.getVisibility() == View.GONE, 10000);
    }

    @Test
    public void supplementaryPhotosOfAFinishedCaseAreWatermarkedPreviewedAndUploaded() throws Exception {
        // Two 800x600 pictures in the same dark green for the picker to offer, with different last
        // numbers.
        DeviceMediaStore.photo("DCIM/Camera/a.jpg", 800, 600, Color.rgb(0, 90, 0), 1000);
        DeviceMediaStore.photo("DCIM/Camera/b.jpg", 800, 600, Color.rgb(0, 90, 0), 2000);
        // A finished case (SN1004) from the finished tasks' list, its photos from the detail.
        MainActivity main = AppDriver.loginToMain();
        main.findViewById(R.id.tasklist_end).performClick();
        RecyclerView tasks = main.findViewById(R.id.home_list_end_layout).findViewById(R.id.recyclerview);
        // A one-element array lets the lambda keep the matching row. A later scan that misses
        // keeps an earlier match, since card[0] is only replaced by a matching row.
        View[] card = new View[1];
        AppDriver.idleUntil(() -> {
            for (int i = 0; i < tasks.getChildCount(); i++) {
                TextView sn = tasks.getChildAt(i).findViewById(R.id.item_task_serial_number);
                card[0] = sn != null && "SN1004".contentEquals(sn.getText()) ? tasks.getChildAt(i) : card[0];
            }
            return card[0] != null;
        }, 20000);
        card[0].performClick();
        TaskDetailActivity detail = AppDriver.followPast(TaskDetailActivity.class, 10000);
        AppDriver.idleUntil(() -> detail.findViewById(R.id.task_photo) != null, 20000);
        // At a fix with one place of the place list within reach, the screen keeps locating again.
        AppDriver.fix(31.1950, 121.4370);
        detail.findViewById(R.id.task_photo).performClick();
        ShowPhotoActivity shown = AppDriver.followPast(ShowPhotoActivity.class, 10000);
        // The loading dialog must close before the header is read.
        AppDriver.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertEquals("案件TN1004:", text(shown, R.id.show_photo_task_number));
        // A finished case with fewer than 10 photos takes supplementary ones, up to 10.
        shown.findViewById(R.id.show_photo_repair_photo).performClick();
        PhotoSelecterActivity picker = shownPicker();
        assertEquals(10, picker.getIntent().getIntExtra("maxCount", 0));
        // Two pictures are chosen.
        pick(picker, 2);
        returnResult(picker, shown);
        // This count is the baseline for the receiver checks at the end.
        long receivers = uploadReceivers();

        TaskPhotosPreviewActivity preview = AppDriver.followPast(TaskPhotosPreviewActivity.class, 10000);
        List<String> copies = preview.getIntent().getStringArrayListExtra("file_path");
        for (String path : copies) {
            // Each watermarked copy is written into the case's card folder.
            assertTrue(path, path.startsWith(FileUtil.SDCARD_PAHT + "/casephoto/TN1004/card/"));
            // On a dark green picture, bright pixels can only come from the watermark drawn on the
            // copy.
            assertTrue(brightPixels(BitmapFactory.decodeFile(path), 525, 600) > 200);
        }
        preview.findViewById(R.id.photos_preview_sumit).performClick();
        // Submit is tapped a second time, yet the count must still end at exactly 2 below.
        preview.findViewById(R.id.photos_preview_sumit).performClick();
        returnResult(preview, shown);

        AppDriver.idleUntil(() -> uploaded("TN1004") == 2, 20000);
        RecyclerView uploaded = shown.findViewById(R.id.uploaded_recycler_view);
        AppDriver.idleUntil(() -> uploaded.getVisibility() == View.VISIBLE && uploaded.getAdapter().getItemCount() == 2, 10000);
        for (String path : copies) {
            // Each copy's name is looked for in the case's card backup folder.
            assertTrue(new File(FileUtil.SDCARD_PAHT + "/talnorex/backup/TN1004/card/" + new File(path).getName()).exists());
        }
        // The screen's one upload receiver served both results, and goes when the screen does.
        assertEquals(receivers, uploadReceivers());
        // Destroying the screen must unregister its upload receiver.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(shown);
        assertEquals(receivers - 1, uploadReceivers());
    }

    /**
     * Counts registered receivers of the photo upload receiver class; the tests compare counts,
     * not identities.
     */
    private static long uploadReceivers() {
        return shadowOf(AppDriver.app()).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver instanceof com.midedex.yuantong.service.UpLoadTaskPhotoBroadcastReceiver).count();
    }

    /**
     * A new DAO over the app context is made on each call.
     */
    private static CasePhotoDao dao() {
        return new CasePhotoDao(AppDriver.app());
    }

    /**
     * Finds the TN1003 res row with this photo name; get throws NoSuchElementException when no row
     * has that name.
     */
    private static CasePhotoBean row(String name) {
        return dao().query("TN1003", "res").stream().filter(r -> r.getTaskPhotoName().equals(name)).findFirst().get();
    }

    /** One upload pass: the broadcast the app's screens send to start one. */
    private static void uploadPass() {
        // The action string alone addresses the receiver; no extras are sent.
        AppDriver.app().sendBroadcast(new Intent("com.midedex.yuantong.service.UpLoadPhotoBroadcastReceiver"));
    }

    /**
     * Returns the posted notification titled with case TN1003, or null while none is posted, which
     * idleUntil polls for.
     */
    private static Notification failNotice() {
        NotificationManager manager = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().stream()
                .filter(n -> "案件TN1003".contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE))).findFirst().orElse(null);
    }
}
