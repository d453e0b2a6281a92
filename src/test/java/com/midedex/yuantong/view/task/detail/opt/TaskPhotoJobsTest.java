/*
 * Robolectric tests drive the photo screens of task SN1003 from login to submit. DeviceCamera
 * supplies the camera frames, and DeviceMediaStore, registered as the media authority, feeds the
 * gallery picker. Each test begins with freshDevice, which resets the database helper, empties the
 * card and starts the server, and ends with done. Native graphics mode makes bitmaps decode for
 * real, so watermark pixels can be counted. Outcomes are checked in four places: files on the
 * card, case_photo rows via CasePhotoDao, grid adapter counts, and server state read through
 * taskState or uploaded.
 */
package com.midedex.yuantong.view.task.detail.opt;

import static com.midedex.yuantong.view.task.detail.opt.PhotoSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.R;
import com.midedex.yuantong.utils.files.FileUtil;
import com.midedex.yuantong.view.localphotoseleter.PhotoSelecterActivity;
import com.photoselecter.bean.PhotoSeleterImageBean;
import com.talnorex.entity.PhotoBean;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The photo screens of task SN1003 (state 3), opened from the main list with "作业": stage photos
 * (TaskPhotoActivity) from the in-app camera or the gallery (the picker, then the preview), and
 * customer photo slots (TaskMixturePhotoActivity) when the task is of the photo-type kind.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceCamera.class)
public class TaskPhotoJobsTest {

    /**
     * Every channel is below brightPixels' 180 threshold, so an unwatermarked gallery picture
     * counts zero bright pixels.
     */
    static final int DARK_GREEN = Color.rgb(0, 90, 0);

    @Before
    public void start() throws Exception {
        freshDevice();
        // This is registered after freshDevice has emptied the card, so the picker's scan sees
        // only files the test itself writes.
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    @After
    public void stop() {
        // Emptying the card here keeps one test's DCIM and Pictures files out of the next test's
        // picker.
        done();
    }

    @Test
    public void cameraPhotoIsRotatedWatermarkedKeptAndTheStageSubmitted() throws Exception {
        TaskPhotoActivity stage = openStagePhotos();
        assertEquals("作业照", text(stage, R.id.rowtitle));
        tapCell(stage, 0);
        String path = AppDriver.shoot(stage, true);

        assertTrue(path, path.startsWith(FileUtil.SDCARD_PAHT + "/casephoto/TN1003/res/"));
        Bitmap photo = BitmapFactory.decodeFile(path);
        // The sensor's landscape frame turned upright for a phone held upright.
        assertEquals(DeviceCamera.HEIGHT, photo.getWidth());
        // DeviceCamera gives a 640x480 landscape frame. Turned upright, the photo is 480 wide and
        // 640 tall, so its width equals HEIGHT.
        assertEquals(DeviceCamera.WIDTH, photo.getHeight());
        // The watermark's white text sits at the bottom; the top stays the picture.
        assertTrue(brightPixels(photo, 560, 640) > 200);
        assertEquals(0, brightPixels(photo, 0, 320));
        // A count of 2 means the new photo plus the add cell; after a discard or delete the count
        // returns to 1.
        assertEquals(2, grid(stage).getAdapter().getCount());
        // The copy kept in table case_photo to restore a lost file.
        List<CasePhotoBean> rows = new CasePhotoDao(AppDriver.app()).query("TN1003", "res");
        assertEquals(path, rows.get(0).getFilePath());
        // The kept row points at the same file shoot() returned and carries a non-empty code.
        assertFalse(rows.get(0).getCode().isEmpty());

        stage.findViewById(R.id.take_photo_sumit).performClick();
        AppDriver.idleUntil(stage::isFinishing, 10000);
        // Submitting with a photo moves the task on the server from state 3 to 4.
        assertEquals("4", taskState("1003"));
    }

    @Test
    public void cameraRetakeThenBackDiscardsThePicture() throws Exception {
        TaskPhotoActivity stage = openStagePhotos();
        tapCell(stage, 0);
        // With false, the retaken picture is discarded, so the returned path no longer exists and
        // no row is stored.
        assertFalse(new File(AppDriver.shoot(stage, false)).exists());
        assertEquals(1, grid(stage).getAdapter().getCount());
        assertTrue(new CasePhotoDao(AppDriver.app()).query("TN1003", "res").isEmpty());
    }

    @Test
    public void submitIsRefusedWithoutAPhotoAndALongPressDeletesOne() throws Exception {
        TaskPhotoActivity stage = openStagePhotos();
        stage.findViewById(R.id.take_photo_sumit).performClick();
        assertEquals("请拍照...", toast());
        tapCell(stage, 0);
        String path = AppDriver.shoot(stage, true);
        // Waits for the grid's views to be laid out, because the long press below needs child 0 to
        // exist.
        AppDriver.idleUntil(() -> grid(stage).getChildCount() == 2, 5000);

        grid(stage).getChildAt(0).findViewById(R.id.item_photo_pic).performLongClick();
        dialogWith(R.id.dialog_sure).findViewById(R.id.dialog_sure).performClick();
        assertFalse(new File(path).exists());
        assertEquals(1, grid(stage).getAdapter().getCount());
        assertTrue(new CasePhotoDao(AppDriver.app()).query("TN1003", "res").isEmpty());

        stage.findViewById(R.id.take_photo_sumit).performClick();
        assertEquals("请拍照...", toast());
        // Idles briefly so that any request would have finished; the screen stays open and the
        // task stays in state 3.
        AppDriver.idle(500);
        assertFalse(stage.isFinishing());
        assertEquals("3", taskState("1003"));
    }

    @Test
    public void newCarDeliveryIsSubmittedWithoutAPhoto() throws Exception {
        // With this service item, submitting needs no photo: the screen finishes and the task goes
        // to 4.
        AppDriver.dispatch("editTask?taskId=1003&serviceitem=" + java.net.URLEncoder.encode("新车运送", "UTF-8"));
        TaskPhotoActivity stage = openStagePhotos();
        stage.findViewById(R.id.take_photo_sumit).performClick();
        AppDriver.idleUntil(stage::isFinishing, 10000);
        assertEquals("4", taskState("1003"));
    }

    @Test
    public void pickedPhotosFromAnotherFolderArePreviewedWatermarkedAndListed() throws Exception {
        for (String name : new String[]{"a", "b", "c"}) {
            DeviceMediaStore.photo("DCIM/Camera/" + name + ".jpg", 800, 600, DARK_GREEN, 100000);
        }
        // DCIM/Camera holds 3 images and Screenshots holds 2. The picker first shows the larger
        // folder, hence "3张".
        File s1 = DeviceMediaStore.photo("Pictures/Screenshots/s1.jpg", 800, 600, DARK_GREEN, 1000);
        File s2 = DeviceMediaStore.photo("Pictures/Screenshots/s2.jpg", 800, 600, DARK_GREEN, 2000);
        TaskPhotoActivity stage = openStagePhotos();
        tapCell(stage, 0);
        PhotoSelecterActivity picker = openPicker();
        // The folder with the most images first; the bottom bar lists all.
        assertEquals("当前相册共3张", text(picker, R.id.id_total_count));
        picker.findViewById(R.id.id_bottom_ly).performClick();
        PopupWindow folders = shadowOf(AppDriver.app()).getLatestPopupWindow();
        ListView list = folders.getContentView().findViewById(R.id.id_list_dir);
        assertEquals(2, list.getAdapter().getCount());
        // The folder order in the list is not fixed, so the Screenshots index is found from its
        // directory suffix.
        int shots = ((PhotoSeleterImageBean) list.getAdapter().getItem(0)).getDir().endsWith("Screenshots") ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(shots, null, list), shots, shots);
        assertFalse(folders.isShowing());
        assertEquals("当前相册共2张", text(picker, R.id.id_total_count));
        GridView images = picker.findViewById(R.id.id_gridView);
        AppDriver.idleUntil(() -> images.getChildCount() == 2, 5000);
        // Newest first; stage photos set no limit.
        pick(picker, 2);
        // s2 (time 2000) comes before s1 (time 1000), although DeviceMediaStore returns oldest
        // first.
        assertEquals(Arrays.asList(s2.getPath(), s1.getPath()), shadowOf(picker).getResultIntent().getStringArrayListExtra("imagesPath"));
        // Delivers the picker's result to the stage screen, which then opens the preview.
        returnResult(picker, stage);

        TaskPhotosPreviewActivity preview = AppDriver.followPast(TaskPhotosPreviewActivity.class, 10000);
        // The preview's paths are copied here so the files can still be checked after cancel
        // removes one from the preview.
        List<String> copies = new ArrayList<>(preview.getIntent().getStringArrayListExtra("file_path"));
        assertEquals("阅览照片\t(1/2)", text(preview, R.id.photos_preview_title));
        // Each picked image already has a case_photo row while the preview is open.
        assertEquals(2, new CasePhotoDao(AppDriver.app()).query("TN1003", "res").size());
        preview.findViewById(R.id.photos_preview_cancel).performClick();
        assertFalse(new File(copies.get(0)).exists());
        // Cancel deletes the current copy and drops the total from 2 to 1.
        assertEquals("阅览照片\t(1/1)", text(preview, R.id.photos_preview_title));
        preview.findViewById(R.id.photos_preview_sumit).performClick();
        returnResult(preview, stage);

        assertEquals(2, grid(stage).getAdapter().getCount());
        // The remaining one photo plus the add cell gives 2 grid items and one row.
        assertEquals(1, new CasePhotoDao(AppDriver.app()).query("TN1003", "res").size());
        // A watermarked copy in the case's folder; the gallery's files stay.
        assertTrue(copies.get(1).startsWith(FileUtil.SDCARD_PAHT + "/casephoto/TN1003/res/"));
        // Rows 525 to 600 are the bottom 75 rows of the 600-row source; bright pixels there show
        // the watermark.
        assertTrue(brightPixels(BitmapFactory.decodeFile(copies.get(1)), 525, 600) > 200);
        assertTrue(s1.exists() && s2.exists());
    }

    @Test
    public void eachCustomerSlotMustHoldAPhotoBeforeTheStageIsSubmitted() throws Exception {
        DeviceMediaStore.photo("DCIM/Camera/a.jpg", 800, 600, DARK_GREEN, 1000);
        DeviceMediaStore.photo("DCIM/Camera/b.jpg", 800, 600, DARK_GREEN, 2000);
        // isPhotoType switches the screen to TaskMixturePhotoActivity.
        AppDriver.dispatch("editTask?taskId=1003&isPhotoType=true");
        TaskMixturePhotoActivity slots = openPhotos("SN1003", TaskMixturePhotoActivity.class);
        GridView grid = grid(slots);
        // Two operation slots plus the "其它" cell make 3.
        AppDriver.idleUntil(() -> grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3, 10000);
        // C01's operation photos, then the cell for other photos.
        assertEquals("装车过程", title(grid, 0));
        assertEquals("固定绑带", title(grid, 1));
        assertEquals("其它", title(grid, 2));
        slots.findViewById(R.id.take_photo_sumit).performClick();
        assertEquals("您还有照片未拍摄...", toast());

        tapCell(slots, 0);
        String shot = AppDriver.shoot(slots, true);
        // The camera shot fills slot 0 with the exact returned path.
        assertEquals(shot, ((PhotoBean) grid.getAdapter().getItem(0)).getPhotoPath());
        slots.findViewById(R.id.take_photo_sumit).performClick();
        assertEquals("您还有照片未拍摄...", toast());
        // A refused submit leaves the task in state 3.
        assertEquals("3", taskState("1003"));

        // A slot takes one photo from the gallery: a second pick is refused.
        tapCell(slots, 1);
        PhotoSelecterActivity picker = openPicker();
        pick(picker, 2);
        assertEquals("只能选择一张照片！", ShadowToast.getTextOfLatestToast());
        // Picking 2 in a one-photo slot shows the toast, and the result keeps a single path.
        assertEquals(1, shadowOf(picker).getResultIntent().getStringArrayListExtra("imagesPath").size());
        returnResult(picker, slots);
        TaskPhotosPreviewActivity preview = AppDriver.followPast(TaskPhotosPreviewActivity.class, 10000);
        preview.findViewById(R.id.photos_preview_sumit).performClick();
        returnResult(preview, slots);
        // After the preview is confirmed, slot 1's item carries subtype "22".
        assertEquals("22", ((PhotoBean) grid.getAdapter().getItem(1)).getPhotoSubType());

        slots.findViewById(R.id.take_photo_sumit).performClick();
        AppDriver.idleUntil(slots::isFinishing, 10000);
        // With every slot filled, submit finishes the screen and the task reaches 4.
        assertEquals("4", taskState("1003"));
        // The mended broadcast reaches the upload receiver: both slot photos go to the server.
        AppDriver.idleUntil(() -> uploaded("TN1003") == 2, 20000);
        // The app moves the shot once the server's answer has reached it.
        AppDriver.idleUntil(() -> !new File(shot).exists(), 10000);
    }

    private static String title(GridView grid, int position) {
        // Reads the caption of the grid cell at that position.
        return ((TextView) grid.getChildAt(position).findViewById(R.id.item_mixture_photo_title)).getText().toString();
    }
}
