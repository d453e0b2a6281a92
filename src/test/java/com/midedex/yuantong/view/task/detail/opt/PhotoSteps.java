package com.midedex.yuantong.view.task.detail.opt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.R;
import com.midedex.yuantong.utils.files.FileUtil;
import com.midedex.yuantong.view.localphotoseleter.PhotoSelecterActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Steps the photo job tests share (stage photos, customer slots, uploads, previews). */
public final class PhotoSteps {

    private PhotoSteps() {
    }

    /**
     * Before each test: a fresh database helper (OpenHelperManager keeps one a JVM), a mounted and
     * empty card (FileUtil keeps the first test's card root), the server.
     */
    public static void freshDevice() throws Exception {
        OpenHelperManager.setHelper(null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        emptyCard();
        AppDriver.startServer();
    }

    /** After each test: the server stopped, the card emptied for the tests that follow. */
    public static void done() {
        AppDriver.stopServer();
        emptyCard();
    }

    private static void emptyCard() {
        for (String dir : new String[]{"casephoto", "talnorex", "zherp_fail", "DCIM", "Pictures"}) {
            FileUtil.delFolder(FileUtil.SDCARD_PAHT + "/" + dir);
        }
    }

    /** From the start: main list, task SERIAL, its left bottom button ("作业" in state 3), the photo screen. */
    public static <T extends Activity> T openPhotos(String serial, Class<T> screen) {
        AppDriver.openTask(AppDriver.loginToMain(), serial).findViewById(R.id.task_detail_agree).performClick();
        return AppDriver.followPast(screen, 10000);
    }

    /** The stage photo screen of SN1003 (state 3, "作业照") with its photos loaded. */
    public static TaskPhotoActivity openStagePhotos() {
        TaskPhotoActivity stage = openPhotos("SN1003", TaskPhotoActivity.class);
        AppDriver.idleUntil(() -> grid(stage).getChildCount() == grid(stage).getAdapter().getCount(), 10000);
        return stage;
    }

    /** Hands what SHOWN set as its result back to CALLER, as Android does when SHOWN finishes. */
    public static void returnResult(Activity shown, Activity caller) {
        shadowOf(caller).receiveResult(shown.getIntent(), shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
    }

    public static GridView grid(Activity screen) {
        return screen.findViewById(R.id.take_photo_allcar_gridview);
    }

    /** Taps a cell of the photo grid (the add cell or an empty slot opens the chooser). */
    public static void tapCell(Activity screen, int position) {
        grid(screen).getChildAt(position).findViewById(
                screen instanceof TaskPhotoActivity ? R.id.item_photo_pic : R.id.item_mixture_photo_pic).performClick();
    }

    /** The chooser's "从相册选择", then the picker once its scan of the media store is shown. */
    public static PhotoSelecterActivity openPicker() {
        dialogWith(R.id.photo_choose_dialog_local).findViewById(R.id.photo_choose_dialog_local).performClick();
        return shownPicker();
    }

    public static PhotoSelecterActivity shownPicker() {
        PhotoSelecterActivity picker = AppDriver.followPast(PhotoSelecterActivity.class, 10000);
        GridView images = picker.findViewById(R.id.id_gridView);
        AppDriver.idleUntil(() -> images.getAdapter() != null && images.getChildCount() == images.getAdapter().getCount(), 10000);
        return picker;
    }

    /** Taps the picker's first COUNT images and its submit. */
    public static void pick(PhotoSelecterActivity picker, int count) {
        GridView images = picker.findViewById(R.id.id_gridView);
        for (int i = 0; i < count; i++) {
            images.getChildAt(i).performClick();
        }
        picker.findViewById(R.id.photo_selecter_submit).performClick();
    }

    /** The latest showing dialog that holds the view ID. */
    public static Dialog dialogWith(int id) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                found = d;
            }
        }
        if (found == null) {
            throw new AssertionError("no dialog shows " + id);
        }
        return found;
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The latest toast's text (the app's toasts have their own view). */
    public static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    public static String taskState(String id) throws Exception {
        return AppDriver.dispatch("state").getAsJsonObject("data").getAsJsonObject("tasks").get(id).getAsString();
    }

    /** How many photos of the case the server has received. */
    public static int uploaded(String caseNumber) {
        try {
            com.google.gson.JsonObject all = AppDriver.dispatch("state").getAsJsonObject("data").getAsJsonObject("uploads");
            return all.has(caseNumber) ? all.getAsJsonObject(caseNumber).get("photo").getAsInt() : 0;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Pixels of the rows [from, to) that are near white: watermark text on the dark test pictures. */
    public static int brightPixels(Bitmap bitmap, int from, int to) {
        int n = 0;
        for (int y = from; y < to; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                n += Color.red(c) > 180 && Color.green(c) > 180 && Color.blue(c) > 180 ? 1 : 0;
            }
        }
        return n;
    }
}
