/*
 * Tests the record screen of task TN1002, reached by logging in and opening the task's detail,
 * against the AppDriver server. ShadowMicrophone replaces MediaRecorder's getMaxAmplitude and
 * start. Its two static fields let a test set the reported loudness or make starting fail, and the
 * setup resets both before each test. Setup also deletes the app's three recording folders, so
 * every test begins with no clips. The helpers open the recorder and wait out its loading dialog,
 * wait for list rows to be laid out, read the app's custom toast, and query the saved RecordBean
 * rows for TN1002. Teardown releases MediaManager's player.
 */
package com.midedex.yuantong.view.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.R;
import com.midedex.yuantong.utils.files.FileUtil;
import com.midedex.yuantong.utils.files.TaskRecordUtils;
import com.midedex.yuantong.view.task.detail.TaskDetailActivity;
import com.talnorex.ormlite.bean.RecordBean;
import com.talnorex.preferences.IsUploadCurrTaskPhotoPreferences;
import com.talnorex.ormlite.dao.RecordDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

/**
 * Recording on a task (view/record): from the start, driver1 opens TN1002 from the in-progress
 * list and taps 录音 on its detail screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordJobsTest.ShadowMicrophone.class)
public class RecordJobsTest {

    /**
     * These 31 ASCII bytes are the clip every recording saves, so a row's size text reads 31.00B.
     */
    private static final byte[] AUDIO = "ID3 aac frames of a spoken note".getBytes(StandardCharsets.UTF_8);

    /** The device's microphone: how loud it hears, and whether another app holds it. */
    @Implements(MediaRecorder.class)
    public static class ShadowMicrophone extends ShadowMediaRecorder {
        /**
         * Static so a test can set it without reaching the shadow instance Robolectric creates for
         * the app's recorder.
         */
        static int amplitude;
        /**
         * When true, start throws before the recorder's state changes, as when another app holds
         * the microphone.
         */
        static boolean busy;

        @Implementation
        protected int getMaxAmplitude() {
            return amplitude;
        }

        @Implementation
        @Override
        protected void start() {
            if (busy) {
                throw new IllegalStateException("microphone in use");
            }
            super.start();
        }
    }

    @Before
    public void server() throws Exception {
        // Reset so values set by one test do not reach the next.
        ShadowMicrophone.amplitude = 0;
        ShadowMicrophone.busy = false;
        // A fresh device: the app's recording folders are fixed when its classes load.
        for (String root : new String[]{TaskRecordUtils.RECORD_ROOT, TaskRecordUtils.RECORD_ROOT_BACKUP, TaskRecordUtils.RECORD_ROOT_FAIL}) {
            // The folder paths are constants, so files an earlier test wrote would otherwise
            // remain and count toward this test's clips.
            FileUtil.delFolder(root);
        }
        AppDriver.startServer();
    }

    @After
    public void stop() {
        // Releases any player a test left running before the next test starts.
        MediaManager.release();
        AppDriver.stopServer();
    }

    private static TaskDetailActivity openTn1002() {
        return AppDriver.openTask(AppDriver.loginToMain(), "SN1002");
    }

    private static RecordActivity openRecorder(TaskDetailActivity detail) {
        detail.findViewById(R.id.task_detail_record).performClick();
        RecordActivity rec = AppDriver.follow(RecordActivity.class, 10000);
        // The latest dialog right after the record screen opens is taken as its loading dialog;
        // waiting until it hides means the list has loaded.
        Dialog loading = ShadowDialog.getLatestDialog();
        AppDriver.idleUntil(() -> !loading.isShowing(), 10000);
        return rec;
    }

    private static View row(RecordActivity rec, int position, int count) {
        ListView list = rec.findViewById(R.id.listview);
        // getChildAt returns only laid-out rows, so this waits until both the adapter and the
        // laid-out children reach count; otherwise the row could be null.
        AppDriver.idleUntil(() -> list.getAdapter().getCount() == count && list.getChildCount() == count, 10000);
        return list.getChildAt(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown; otherwise the text of the toast_tv view in the app's
        // custom toast layout.
        return toast == null ? null : text(toast.getView(), R.id.toast_tv);
    }

    private static List<RecordBean> rows() {
        return new RecordDao(AppDriver.app()).queryTaskNumberRecordList("TN1002");
    }

    @Test
    public void recordSavesTheClipWithItsRemarkAndDatabaseCopy() throws Exception {
        RecordActivity rec = openRecorder(openTn1002());
        assertEquals("当前录音上传模式:Wi-Fi和移动数据网络下都可上传", text(rec.getWindow().getDecorView(), R.id.record_upload_state));

        AppDriver.record(rec, AUDIO, "车主不在现场");
        View row = row(rec, 0, 1);
        assertEquals("1", text(row, R.id.record_number));
        assertEquals("车主不在现场", text(row, R.id.record_remark));
        // The size text is the byte count with two decimals: 31 bytes gives 31.00B.
        assertEquals(AUDIO.length + ".00B", text(row, R.id.record_time_longth));

        List<RecordBean> rows = rows();
        assertEquals(1, rows.size());
        RecordBean saved = rows.get(0);
        assertEquals("车主不在现场", saved.getRecordRemark());
        assertTrue(saved.getRecordName().matches("\\d+\\.mp3"));
        // The clip is stored twice, as a file and as Base64 text in the database; the MIME decoder
        // also accepts Base64 split into lines.
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(saved.getFile()).toPath()));
        assertArrayEquals(AUDIO, Base64.getMimeDecoder().decode(saved.getCode()));
    }

    @Test
    public void playSeekEditTheRemarkAndDeleteARecording() throws Exception {
        RecordActivity rec = openRecorder(openTn1002());
        AppDriver.record(rec, AUDIO, "现场情况");
        View row = row(rec, 0, 1);
        String file = rows().get(0).getFile();
        // The device's player reads the clip: ten seconds long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(10000, 0));

        row.findViewById(R.id.record_play_btn).performClick();
        assertTrue(MediaManager.isPlaying());
        // Binds the row again, because the list may have laid out new row views after playback
        // started.
        row = row(rec, 0, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.record_layout).getVisibility());
        SeekBar bar = row.findViewById(R.id.record_seekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(60);
        // The assertion below expects progress 60 to seek to about 6000 ms of the 10000 ms clip,
        // allowing up to 500 ms of further playback.
        drag.onStopTrackingTouch(bar);
        // Runs the seek and any other work the listener posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        int at = MediaManager.mMediaPlayer.getCurrentPosition();
        assertTrue("position " + at, at >= 6000 && at < 6500);
        AppDriver.idleUntil(() -> bar.getProgress() >= 60, 5000);
        // Five more seconds covers the roughly four seconds left, so playback completes and the
        // row hides its player controls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        row = row(rec, 0, 1);
        assertEquals(View.GONE, row.findViewById(R.id.record_layout).getVisibility());
        assertFalse(MediaManager.isPlaying());

        ListView list = rec.findViewById(R.id.listview);
        // Calls the long-click listener directly with row 0, as a long press on the first row
        // would.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("是否要修改备注?", text(edit.getWindow().getDecorView(), R.id.dialog_content));
        ((EditText) edit.findViewById(R.id.dialog_remark)).setText("车主已到场");
        edit.findViewById(R.id.dialog_sure).performClick();
        // The remark is updated asynchronously; this waits for the row to show it before checking
        // the database.
        AppDriver.idleUntil(() -> "车主已到场".equals(text(list.getChildAt(0), R.id.record_remark)), 5000);
        assertEquals("车主已到场", rows().get(0).getRecordRemark());

        list.getChildAt(0).findViewById(R.id.record_delete).performClick();
        Dialog delete = ShadowDialog.getLatestDialog();
        assertEquals("是否要删除该录音?", text(delete.getWindow().getDecorView(), R.id.dialog_content));
        delete.findViewById(R.id.dialog_sure).performClick();
        AppDriver.idleUntil(() -> list.getAdapter().getCount() == 0, 5000);
        // Deleting removes both the clip file and its database row.
        assertFalse(new File(file).exists());
        assertTrue(rows().isEmpty());
    }

    @Test
    public void atMostFiveACaseCountingAClipRestoredFromItsDatabaseCopy() throws Exception {
        TaskDetailActivity detail = openTn1002();
        RecordActivity rec = openRecorder(detail);
        // The list lays out its rows (what a frame does) the moment each background task is done,
        // before its result reaches the main thread: the rows are still those it was told of.
        ListView list = rec.findViewById(R.id.listview);
        java.lang.reflect.Method layoutRows = android.widget.AbsListView.class.getDeclaredMethod("layoutChildren");
        layoutRows.setAccessible(true);
        // Runs each background task on the calling thread and then lays out the list at once;
        // layoutChildren is protected in AbsListView, so it is reached by reflection.
        ShadowPausedAsyncTask.overrideExecutor(work -> {
            work.run();
            try {
                layoutRows.invoke(list);
            } catch (ReflectiveOperationException e) {
                // Unwraps the InvocationTargetException so a failure shows the real cause.
                throw new AssertionError(e.getCause());
            }
        });
        for (int i = 0; i < 5; i++) {
            AppDriver.record(rec, AUDIO, null);
        }
        // Restores Robolectric's normal executor so later background tasks are no longer laid out
        // early.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // A clip saved with a null remark shows the placeholder text in its row.
        assertEquals("无", text(row(rec, 4, 5), R.id.record_remark));
        rec.findViewById(R.id.record_back).performClick();
        assertTrue(rec.isFinishing());

        // The device loses a clip; the record screen writes it again from the database copy.
        File lost = new File(rows().get(2).getFile());
        // The delete must succeed, or the restore checked below would prove nothing.
        assertTrue(lost.delete());
        rec = openRecorder(detail);
        // Waiting for all five rows gives the screen time to rewrite the lost file.
        row(rec, 4, 5);
        assertArrayEquals(AUDIO, Files.readAllBytes(lost.toPath()));

        // With five clips already saved, a sixth tap is refused: a toast, the button stays
        // unchecked, and the recording panel stays hidden.
        rec.findViewById(R.id.record_but_layout).performClick();
        assertEquals("每个案件最多只能录5次音", toast());
        assertFalse(((CheckBox) rec.findViewById(R.id.recordBtn)).isChecked());
        assertEquals(View.GONE, rec.findViewById(R.id.record_dialog).getVisibility());
    }

    @Test
    public void noMicrophoneTheVoiceLevelNoLeavingWhileRecordingAndAFailedRecorder() throws Exception {
        TaskDetailActivity detail = openTn1002();
        shadowOf(AppDriver.app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        detail.findViewById(R.id.task_detail_record).performClick();
        // The detail screen asks for the microphone permission itself before it opens the
        // recorder.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        // The driver answers Android's question with "deny".
        detail.onRequestPermissionsResult(shadowOf(detail).getLastRequestedPermission().requestCode, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("您禁止了录音的授权!", toast());
        Intent started;
        // Every intent started after the denial is checked, and none may open the record screen;
        // an intent with no component counts as a different screen.
        while ((started = shadowOf(AppDriver.app()).getNextStartedActivity()) != null) {
            assertNotEquals(RecordActivity.class.getName(), started.getComponent() == null ? null : started.getComponent().getClassName());
        }

        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RecordActivity rec = openRecorder(detail);
        CheckBox button = rec.findViewById(R.id.recordBtn);
        ShadowMicrophone.amplitude = 16384; // half the loudest the microphone reports: level 50 of 100
        rec.findViewById(R.id.record_but_layout).performClick();
        ImageView voice = rec.findViewById(R.id.record_dialog_voice);
        // Polls the voice level image until it shows the v3 drawable for the amplitude set above.
        AppDriver.idleUntil(() -> voice.getDrawable() != null
                && shadowOf(voice.getDrawable()).getCreatedFromResId() == R.drawable.v3, 5000);
        assertTrue(button.isChecked());
        assertEquals("点击\t 完成录音", button.getText().toString());
        assertEquals(View.VISIBLE, rec.findViewById(R.id.record_dialog).getVisibility());
        assertEquals(View.GONE, rec.findViewById(R.id.record_lv_layout).getVisibility());
        // Trying to confirm while recording is refused with a toast, and the screen stays open.
        rec.findViewById(R.id.record_crifm).performClick();
        assertEquals("正在录音,无法进行此操作...", toast());
        assertFalse(rec.isFinishing());

        // Back while recording stops and throws the clip away, staying on the screen.
        rec.onBackPressed();
        assertFalse(rec.isFinishing());
        assertFalse(button.isChecked());
        assertEquals(View.VISIBLE, rec.findViewById(R.id.record_lv_layout).getVisibility());
        assertEquals(View.GONE, rec.findViewById(R.id.record_dialog).getVisibility());
        // Nothing records now, so a task-done or cancel push is no longer held back.
        assertFalse(MainApplication.getInstance().currentTaskingStatus.isRecording());

        // Another app holds the microphone: the recorder does not start and the driver is told.
        ShadowMicrophone.busy = true;
        // start throws because of busy, so the screen must show its failure toast, leave the
        // button unchecked, save no clip and not mark recording.
        rec.findViewById(R.id.record_but_layout).performClick();
        AppDriver.idleUntil(() -> "抱歉，录音失败，请重试!".equals(toast()), 5000);
        assertFalse(button.isChecked());
        assertEquals(View.GONE, rec.findViewById(R.id.record_dialog).getVisibility());
        assertEquals(0, ((ListView) rec.findViewById(R.id.listview)).getAdapter().getCount());
        assertTrue(rows().isEmpty());
        assertFalse(MainApplication.getInstance().currentTaskingStatus.isRecording());
        // Another task is cancelled: its notice forwards that task's id. This screen and this
        // task's upload hold stay.
        IsUploadCurrTaskPhotoPreferences.setIsUploadCurrTaskPhoto(rec, "TN1002");
        AppDriver.app().sendBroadcast(new Intent("com.talnorex.driver_serviceCancelTaskStauts").putExtra("result", "1001"));
        // Delivers the broadcast to its receivers on the main looper before the screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rec.isFinishing());
        rec.onBackPressed();
        assertTrue(rec.isFinishing());
        assertTrue(IsUploadCurrTaskPhotoPreferences.IsUploadCurrTaskPhoto(rec, "TN1002"));
    }
}
