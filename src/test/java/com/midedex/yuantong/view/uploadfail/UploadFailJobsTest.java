/*
 * Drives the app's side menu under Robolectric against the local server AppDriver starts, after
 * writing failed-upload files under FileUtil.SDCARD_PAHT. One JPEG is placed in a case's livePhoto
 * fail folder before login. The test then opens the record-fail and photo-fail menu items and
 * checks each list, its empty-state view and the activity that a row click starts. A recording
 * file is written later, and the record item is opened again to show that its list is read from
 * the folder each time it is shown.
 */
package com.midedex.yuantong.view.uploadfail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.R;
import com.midedex.yuantong.activity.MainActivity;
import com.midedex.yuantong.utils.files.FileUtil;
import com.midedex.yuantong.view.task.detail.showphoto.ShowPhotoActivity;
import com.midedex.yuantong.view.task.detail.showrecord.ShowRecordActivity;
import com.talnorex.entity.TaskBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The failed-uploads views of the side menu: each lists the cases whose photos or recordings
 * failed to upload and opens the chosen case.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadFailJobsTest {

    @Before
    public void server() throws Exception {
        // Runs before each test so that the login and case calls the app makes have a server to
        // answer.
        AppDriver.startServer();
    }

    @After
    public void stop() {
        AppDriver.stopServer();
    }

    @Test
    public void failedPhotosAndRecordingsAreListedAndOpenTheirCase() throws Exception {
        // On the phone: a photo of TN1004 that gave up uploading.
        File photo = new File(FileUtil.SDCARD_PAHT + "/zherp_fail/casephoto/TN1004/livePhoto/1700000000000.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Compressing an 8x8 bitmap writes a real JPEG, so the fail view finds an image file
            // rather than an empty one.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MainActivity main = AppDriver.loginToMain();
        AppDriver.idle(2000);
        // Reaching the main screen starts other activities. Draining getNextStartedActivity until
        // it returns null clears them, so the later nextStarted call returns the intent started by
        // the row click.
        while (shadowOf(AppDriver.app()).getNextStartedActivity() != null) {
            // the notice board of the start is passed
        }

        // No recording failed yet: the view says so.
        ListView records = open(main, R.id.home_menu_record_fail_layout);
        // With no recording file on disk, the list is hidden and the empty-state view is shown in
        // its place.
        assertEquals(View.GONE, records.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.show_fai_record_case_test).getVisibility());

        ListView photos = open(main, R.id.home_menu_photo_fail_layout);
        // The photo list becomes visible only once the fail folder has been read, so the test
        // waits up to 10 seconds instead of asserting at once.
        AppDriver.idleUntil(() -> photos.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, main.findViewById(R.id.show_fai_photo_case_test).getVisibility());
        assertEquals(1, photos.getAdapter().getCount());
        assertEquals("TN1004", caseNumber(photos, 0));
        // performItemClick needs a row view, and getView with a null convertView builds a fresh
        // one for row 0.
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        Intent photoCase = AppDriver.nextStarted(10000);
        TaskBean photoTask = (TaskBean) photoCase.getSerializableExtra("task");
        assertEquals("TN1004", photoTask.getTaskNumber());
        // One photo type failed so far: the case counts as under way (state 3).
        assertEquals("3", photoTask.getCurrent_state());
        ShowPhotoActivity shown = AppDriver.front(photoCase);
        // Waits until the recycler holds the single JPEG written at the start.
        AppDriver.idleUntil(() -> ((RecyclerView) shown.findViewById(R.id.fail_recycler_view)).getAdapter().getItemCount() == 1, 10000);
        assertEquals("案件TN1004:", ((TextView) shown.findViewById(R.id.show_photo_task_number)).getText().toString());

        // A recording of TN1005 fails; the record view reads again when it is shown again.
        File record = new File(FileUtil.SDCARD_PAHT + "/zherp_fail/recorder/TN1005/1700000000000.mp3");
        record.getParentFile().mkdirs();
        Files.write(record.toPath(), new byte[]{1, 2, 3, 4});
        // Opening the menu item again makes the record view read the folder again, and this time
        // it finds the TN1005 mp3.
        assertEquals(View.VISIBLE, open(main, R.id.home_menu_record_fail_layout).getVisibility());
        // records was looked up before the file existed, so this check expects the same ListView
        // to carry the reloaded data.
        assertEquals("TN1005", caseNumber(records, 0));
        records.performItemClick(records.getAdapter().getView(0, null, records), 0, 0);
        Intent recordCase = AppDriver.nextStarted(10000);
        assertEquals(ShowRecordActivity.class.getName(), recordCase.getComponent().getClassName());
        assertEquals("TN1005", ((TaskBean) recordCase.getSerializableExtra("task")).getTaskNumber());
        ShowRecordActivity recordings = AppDriver.front(recordCase);
        assertEquals(1, ((ListView) recordings.findViewById(R.id.show_record_fail)).getAdapter().getCount());
    }

    /**
     * Both menu items are expected to put their list, with the same id, inside R.id.contents, so a
     * single lookup serves the photo and record views.
     */
    private static ListView open(MainActivity main, int item) {
        main.showMenu();
        main.findViewById(item).performClick();
        return (ListView) main.findViewById(R.id.contents).findViewById(R.id.show_fail_case_listView);
    }

    private static String caseNumber(ListView list, int row) {
        // Builds row views through the adapter, so rows are read even if the ListView has not laid
        // them out.
        View view = list.getAdapter().getView(row, null, (ViewGroup) list);
        return ((TextView) view.findViewById(R.id.item_fail_case_number)).getText().toString();
    }
}
