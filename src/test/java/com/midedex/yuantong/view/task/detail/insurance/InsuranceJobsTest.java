/*
 * Robolectric tests that drive the insurance flow from login to the server's stored record. Each
 * test starts a local server through AppDriver and clears the app's folder. It then reaches the
 * case's photo screen and agrees to the insure dialog to open the menu. From there it fills the
 * chosen forms and checks what is kept in preferences, on disk and on the server. The static
 * helpers below are also used by InsuranceRulesTest. They share the static fields server, detail
 * and photos, so toPhotos must run before reopenMenu, before any check on photos and before
 * insured(). Started activities are taken from the shadow application's queue and brought to the
 * front with AppDriver.front.
 */
package com.midedex.yuantong.view.task.detail.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.R;
import com.midedex.yuantong.service.MainService;
import com.midedex.yuantong.utils.files.FileUtil;
import com.midedex.yuantong.view.localphotoseleter.PhotoSelecterActivity;
import com.midedex.yuantong.view.task.detail.TaskDetailActivity;
import com.midedex.yuantong.view.task.detail.insurance.accident.DriverInsuranceActivity;
import com.midedex.yuantong.view.task.detail.insurance.accident.PassengerInsuranceActivity;
import com.midedex.yuantong.view.task.detail.insurance.publics.EditInsuranceCarNumberActivity;
import com.midedex.yuantong.view.task.detail.insurance.publics.PublicInsuranceActivity;
import com.midedex.yuantong.view.task.detail.opt.TaskPhotoActivity;
import com.talnorex.entity.safe.SafePolicyHoldersModeBean;
import com.talnorex.entity.safe.SafePublicLiabilityModeBean;
import com.talnorex.preferences.SafePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Insurance jobs, from the start: driver1 (who may insure) opens task TN1002 / SN1002, which the
 * dispatcher has moved to state 2 (arrived) and which is not insured; its photo screen asks
 * whether to insure. The photos come from the gallery picker, which answers with one picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class InsuranceJobsTest {

    /**
     * Serial of the case under test. It is the key for the kept form beans, the photo folder under
     * insurances, the server's upload counts and the server's stored insurance.
     */
    static final String CASE = "SN1002";

    static standin.StandinServer server;
    /**
     * Task detail screen opened by toPhotos; reopenMenu taps its agree button again to return to
     * the same case.
     */
    static TaskDetailActivity detail;
    /**
     * The current photo screen, replaced by toPhotos and reopenMenu; tests check whether the
     * insurance steps finish it.
     */
    static TaskPhotoActivity photos;

    @Before
    public void start() throws Exception {
        server = AppDriver.startServer();
        // Clearing the folder makes the photo counts in photo() and the folder listings start from
        // zero, so pictures kept by an earlier test cannot be counted.
        FileUtil.delFolder(FileUtil.SDCARD_PAHT + "/talnorex");
    }

    @After
    public void stop() {
        // Stops the server so the next @Before can start a new one.
        AppDriver.stopServer();
    }

    @Test
    public void typesChosenAreKeptForTheCaseAndNoneChosenAsksToConfirm() throws Exception {
        InsuranceMenuActivity menu = toMenu();
        // A case not chosen for yet: rescue liability only.
        assertChecked(menu, true, false, false);
        // The first tick clears rescue liability and the second sets driver, so the case is left
        // at false, true, false, which the reopened menu must show.
        tick(menu, R.id.material_menu_public);
        tick(menu, R.id.material_menu_driver);
        menu.findViewById(R.id.material_menu_back).performClick();
        // Back closes the photo screen that opened the menu as well as the menu itself.
        assertTrue(menu.isFinishing() && photos.isFinishing());

        // Back on the same case: its choice is kept, and Next opens the first chosen form.
        menu = reopenMenu();
        assertChecked(menu, false, true, false);
        menu.findViewById(R.id.material_menu_next).performClick();
        // With driver as the only choice, Next goes straight to the driver form and skips the
        // rescue form.
        started(DriverInsuranceActivity.class);

        // Nothing chosen: Next asks to confirm buying none; "取消" keeps the menu, "确定" closes it only.
        tick(menu, R.id.material_menu_driver);
        // Driver was just cleared again, so no type is chosen and Next shows the confirm popup
        // instead of a form.
        menu.findViewById(R.id.material_menu_next).performClick();
        // The popup is read as the shadow application's latest popup window, so the second Next
        // must fetch it again.
        PopupWindow confirm = shadowOf(AppDriver.app()).getLatestPopupWindow();
        assertEquals("您确定不购买保险吗?", text(confirm.getContentView(), R.id.pop_photo_notice_content));
        confirm.getContentView().findViewById(R.id.pop_photo_notice_jump).performClick();
        assertFalse(confirm.isShowing() || menu.isFinishing());
        menu.findViewById(R.id.material_menu_next).performClick();
        confirm = shadowOf(AppDriver.app()).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.pop_photo_notice_sure).performClick();
        assertTrue(menu.isFinishing());
        // Confirming none closes only the menu, whereas Back also closed the photo screen.
        assertFalse(photos.isFinishing());
    }

    @Test
    public void rescueLiabilityFormTakesPhonePlateOrFrameNumberPriceAndTheVinPhoto() throws Exception {
        InsuranceMenuActivity menu = toMenu();
        // The default rescue choice plus driver makes the rescue form not the last one, so its
        // button reads Next and submitting it opens the driver form.
        tick(menu, R.id.material_menu_driver);
        PublicInsuranceActivity form = rescueForm(menu);
        assertEquals("下一步\nNext", text(form, R.id.material_menu_next));
        // Filled from the task: the owner's phone and the car's plate.
        assertEquals("13900000000", text(form, R.id.material_date_phone));
        assertEquals("有车牌", text(form, R.id.material_public_carnumber_type));
        assertEquals("沪D22222", text(form, R.id.material_public_carnumber));

        // The plate editor: another region from the grid and the rest typed.
        form.findViewById(R.id.material_public_carnumber_lay).performClick();
        Intent asked = started(EditInsuranceCarNumberActivity.class);
        EditInsuranceCarNumberActivity editor = AppDriver.front(asked);
        assertEquals("沪", text(editor, R.id.edittask_city));
        editor.findViewById(R.id.edittask_city).performClick();
        GridView regions = editor.findViewById(R.id.edittask_gv);
        // Picks position 3 of the region grid; the typed rest is then appended to that region in
        // the plate shown below.
        regions.performItemClick(null, 3, 3);
        ((EditText) editor.findViewById(R.id.edittext)).setText("A12345");
        editor.findViewById(R.id.submit).performClick();
        assertTrue(editor.isFinishing());
        // The editor's result is handed to the form through the shadow, using the intent the form
        // started as the request.
        shadowOf(form).receiveResult(asked, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("京A12345", text(form, R.id.material_public_carnumber));

        // No plate: the frame number row takes the plate's place.
        form.findViewById(R.id.material_public_carnumber_type_layout).performClick();
        // Row 1 of the plate type list is the no-plate choice.
        pick(1);
        assertEquals("无车牌", text(form, R.id.material_public_carnumber_type));
        assertEquals(View.GONE, form.findViewById(R.id.material_public_carnumber_layout).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.material_public_frame_layout).getVisibility());
        ((EditText) form.findViewById(R.id.material_public_frame)).setText("LSVAA4182E2000001");

        form.findViewById(R.id.material_public_worth).performClick();
        // The row position maps to the kept price plus one: row 2 is kept as "3", and row 0 is
        // sent as "1" in the submit test.
        pick(2);
        assertEquals("30万-50万\n300 thousand to 500 thousand", text(form, R.id.material_public_worth));
        // A VIN photo is required before Next; InsuranceRulesTest shows the refusal when it is
        // missing.
        photo(form, form.findViewById(R.id.material_recycler_img));
        form.findViewById(R.id.material_menu_next).performClick();
        started(DriverInsuranceActivity.class);

        // What the form keeps for the case, with the first photo type the server lists.
        SafePublicLiabilityModeBean kept = SafePreferences.getSafePolicyHoldersMode_public(form, CASE);
        // The plate number is still kept after the number type was switched to frame.
        assertEquals("13900000000", kept.getPhone());
        assertEquals("京A12345", kept.getPlateNumber());
        assertEquals("frame", kept.getNumberType());
        assertEquals("LSVAA4182E2000001", kept.getFrameNumber());
        assertEquals("3", kept.getPrice());
        assertEquals("b1", kept.getPhotoType());
        // The single picture returned by photo() is the only file in the rescue form's folder.
        assertEquals(1, new File(FileUtil.SDCARD_PAHT + "/talnorex/insurances/" + CASE + "/publicDuty").list().length);
    }

    @Test
    public void driverAndPassengerFormsStartFromTheUserAndTheOwnerAndTakeIdCountAndPhoto() throws Exception {
        InsuranceMenuActivity menu = toMenu();
        tick(menu, R.id.material_menu_public);
        tick(menu, R.id.material_menu_driver);
        tick(menu, R.id.material_menu_passenger);
        menu.findViewById(R.id.material_menu_next).performClick();
        // Rescue cleared and driver plus passenger set, so the driver form opens first and its
        // button reads Next.
        DriverInsuranceActivity driver = follow(DriverInsuranceActivity.class);
        assertEquals("下一步\nNext", text(driver, R.id.material_menu_next));
        // The logged-in driver's name, phone and ID card number.
        assertEquals("王师傅", text(driver, R.id.material_acc_name));
        assertEquals("13800000001", text(driver, R.id.material_acc_phone));
        assertEquals("310101198001010018", text(driver, R.id.material_acc_idcard));
        assertEquals("身份证\nID card", text(driver, R.id.certificate_type));
        driver.findViewById(R.id.certificate_type).performClick();
        // Row 0 of the certificate list is kept as type "1".
        pick(0);
        assertEquals("驾驶证\nDriver License", text(driver, R.id.certificate_type));
        driver.findViewById(R.id.count).performClick();
        // Count rows map to their position plus one, so row 1 gives "2" copies.
        pick(1);
        assertEquals("2", text(driver, R.id.count));
        photo(driver, driver.findViewById(R.id.material_recycler_img));
        driver.findViewById(R.id.material_menu_next).performClick();

        PassengerInsuranceActivity guest = follow(PassengerInsuranceActivity.class);
        assertEquals("提交\nSubmit", text(guest, R.id.material_menu_next));
        // The first passenger is the car's owner; a second may be added, a third is refused.
        assertEquals("张先生", text(guest, R.id.material_acc_name));
        assertEquals("13900000000", text(guest, R.id.material_acc_phone));
        guest.findViewById(R.id.material_menu_cancel).performClick();
        // Idle lets the added passenger form be laid out before its children are counted.
        AppDriver.idle(300);
        ViewGroup forms = guest.findViewById(R.id.material_menu_view);
        assertEquals(2, forms.getChildCount());
        assertEquals("", text(forms.getChildAt(1), R.id.material_acc_name));
        guest.findViewById(R.id.material_menu_cancel).performClick();
        // A third add is refused with a toast and the form count stays at two.
        assertEquals("最多添加两个乘客！", toast());
        // The second form's delete button removes it once the main looper has run.
        forms.getChildAt(1).findViewById(R.id.del).performClick();
        AppDriver.idle(300);
        assertEquals(1, forms.getChildCount());
        // Next is never tapped on this form, so the driver bean read below was kept when the
        // driver form moved on.
        guest.findViewById(R.id.count).performClick();
        pick(0);
        photo(guest, guest.findViewById(R.id.material_recycler_img));

        SafePolicyHoldersModeBean kept = SafePreferences.getSafePolicyHoldersMode_driver(guest, CASE);
        assertEquals("王师傅", kept.getName());
        assertEquals("1", kept.getIdCardType());
        assertEquals("2", kept.getCount());
        // Driver photos go into a subfolder named by the photo number the bean keeps.
        assertEquals(1, new File(FileUtil.SDCARD_PAHT + "/talnorex/insurances/" + CASE + "/driver/" + kept.getPhotoNumber()).list().length);
        File guests = new File(FileUtil.SDCARD_PAHT + "/talnorex/insurances/" + CASE + "/Guest");
        // The Guest folder holds one subfolder per passenger with a photo; one passenger here
        // gives one subfolder with one picture.
        assertEquals(1, guests.list().length);
        assertEquals(1, guests.listFiles()[0].list().length);
    }

    @Test
    public void submitClosesTheFormsInsuresTheTaskUploadsItsPhotosAndShowsThePremiums() throws Exception {
        InsuranceMenuActivity menu = toMenu();
        // The device runs the app's service too, with its own copy of the photo receiver.
        AppDriver.service(MainService.class, 10000);
        tick(menu, R.id.material_menu_driver);
        tick(menu, R.id.material_menu_passenger);
        PublicInsuranceActivity rescue = rescueForm(menu);
        rescue.findViewById(R.id.material_public_worth).performClick();
        // Row 0 of the price list, sent as price "1".
        pick(0);
        photo(rescue, rescue.findViewById(R.id.material_recycler_img));
        rescue.findViewById(R.id.material_menu_next).performClick();
        DriverInsuranceActivity driver = follow(DriverInsuranceActivity.class);
        driver.findViewById(R.id.count).performClick();
        pick(0);
        photo(driver, driver.findViewById(R.id.material_recycler_img));
        driver.findViewById(R.id.material_menu_next).performClick();
        PassengerInsuranceActivity guest = follow(PassengerInsuranceActivity.class);
        guest.findViewById(R.id.count).performClick();
        pick(0);
        photo(guest, guest.findViewById(R.id.material_recycler_img));
        // A second passenger, with three copies.
        guest.findViewById(R.id.material_menu_cancel).performClick();
        AppDriver.idle(300);
        View second = ((ViewGroup) guest.findViewById(R.id.material_menu_view)).getChildAt(1);
        ((EditText) second.findViewById(R.id.material_acc_name)).setText("李四");
        ((EditText) second.findViewById(R.id.material_acc_phone)).setText("13900000009");
        second.findViewById(R.id.count).performClick();
        // Row 2 gives three copies for the second passenger, matching count "3" in the sent
        // holders.
        pick(2);
        photo(guest, second.findViewById(R.id.material_recycler_img));
        guest.findViewById(R.id.material_menu_next).performClick();

        // Submit runs asynchronously; the test waits up to 20 seconds for the passenger form to
        // finish.
        AppDriver.idleUntil(guest::isFinishing, 20000);
        assertEquals("投保成功!\nInsurance has been successful!", toast());
        // Success closes the menu and every form before it but keeps the photo screen.
        assertTrue(menu.isFinishing() && rescue.isFinishing() && driver.isFinishing());
        assertFalse(photos.isFinishing());
        // The server's record of the case: the three forms as JSON.
        JsonObject sent = insured(CASE);
        assertEquals("yt01", sent.get("facId").getAsString());
        JsonObject publics = sent.getAsJsonObject("publicLiabilityInsurance");
        // The rescue form was never edited, so it sends the task's plate.
        assertEquals("沪D22222", publics.get("plateNumber").getAsString());
        assertEquals("1", publics.get("price").getAsString());
        assertEquals("b1", publics.get("photoType").getAsString());
        JsonArray holders = sent.getAsJsonArray("policyHolders");
        // Holders are sent in form order: the driver (type "1"), the owner as first passenger
        // (type "2"), then the added passenger.
        assertEquals(3, holders.size());
        assertEquals("王师傅", holders.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("1", holders.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals("张先生", holders.get(1).getAsJsonObject().get("name").getAsString());
        assertEquals("2", holders.get(1).getAsJsonObject().get("type").getAsString());
        assertEquals("3", holders.get(2).getAsJsonObject().get("count").getAsString());
        // Each insurance photo is uploaded once: the VIN photo, the driver's and the passengers'.
        AppDriver.idleUntil(() -> safeUploads() >= 4, 20000);
        // Waiting a little longer after reaching 4 lets a duplicate upload from the service's
        // receiver show up before the exact count is checked. The 4 are the VIN photo, the
        // driver's photo and one photo per passenger.
        AppDriver.idle(1000);
        assertEquals(4, safeUploads());

        // The photo screen's task is insured now: its insurance button shows the premiums of what
        // was bought (the seed's rates: band 1 of the rescue liability, 3.00 a driver's copy, 2.00
        // a passenger's).
        photos.findViewById(R.id.take_photo_material).performClick();
        // The photo screen's insurance button opens the premium table for an insured case.
        InsuranceTableActivity table = follow(InsuranceTableActivity.class);
        // The table stays hidden until the server's answer fills it.
        AppDriver.idleUntil(() -> table.findViewById(R.id.insurance_table).getVisibility() == View.VISIBLE, 10000);
        assertEquals("5.00元", text(table, R.id.insurance_public_table));
        assertEquals("王师傅", text(table, R.id.insurance_driver_name));
        // One driver copy at 3.00 gives 3.00.
        assertEquals("3.00元", text(table, R.id.insurance_driver_money));
        assertEquals("张先生", text(table, R.id.insurance_passenger_name));
        assertEquals("2.0元", text(table, R.id.insurance_passenger_money));
        ListView more = table.findViewById(R.id.insurance_lv);
        // Passengers after the first are listed in this list; one added passenger gives one row.
        assertEquals(1, more.getAdapter().getCount());
        View third = more.getAdapter().getView(0, null, more);
        assertEquals("李四", text(third, R.id.item_insuranced_name));
        // Three copies at 2.00 each give 6.00.
        assertEquals("6.00元", text(third, R.id.item_insuranced_money));
    }

    @Test
    public void premiumsOfACaseNeverInsuredAreRefused() throws Exception {
        // Flags the task through the dispatcher while the server stores no insurance for the case,
        // so the table request gets the refusal toast.
        AppDriver.dispatch("editTask?taskId=1002&safeok=true");
        toPhotos();
        photos.findViewById(R.id.take_photo_material).performClick();
        InsuranceTableActivity table = follow(InsuranceTableActivity.class);
        AppDriver.idleUntil(() -> "该案件未投保".equals(toast()), 10000);
        // After the refusal, the table is never shown.
        assertEquals(View.GONE, table.findViewById(R.id.insurance_table).getVisibility());
    }

    // ------------------------------------------------------------------ shared steps

    /** From the start to the photo screen of TN1002 in state 2. */
    static void toPhotos() throws Exception {
        // The state must be set before login so that opening the task lets agree lead to the photo
        // screen.
        AppDriver.dispatch("changeTask?taskId=1002&state=2");
        detail = AppDriver.openTask(AppDriver.loginToMain(), CASE);
        detail.findViewById(R.id.task_detail_agree).performClick();
        // follow waits until the photo screen is started and brings it to the front.
        photos = follow(TaskPhotoActivity.class);
    }

    /** From the start to the insurance menu: the photo screen asks to insure and the driver agrees. */
    static InsuranceMenuActivity toMenu() throws Exception {
        toPhotos();
        return agree();
    }

    private static InsuranceMenuActivity agree() {
        // Checking the question text confirms that the dialog found is the insure prompt and not
        // some other dialog.
        assertEquals("是否需要开通保险?", text(dialogView(R.id.dialog_content).getRootView(), R.id.dialog_content));
        dialogView(R.id.dialog_sure).performClick();
        return follow(InsuranceMenuActivity.class);
    }

    /**
     * Reuses detail from toPhotos in the same test and replaces photos with the new photo screen.
     */
    private static InsuranceMenuActivity reopenMenu() {
        detail.findViewById(R.id.task_detail_agree).performClick();
        photos = follow(TaskPhotoActivity.class);
        return agree();
    }

    /** Next on the menu, to the rescue liability form once its photo types are loaded. */
    static PublicInsuranceActivity rescueForm(InsuranceMenuActivity menu) {
        menu.findViewById(R.id.material_menu_next).performClick();
        PublicInsuranceActivity form = follow(PublicInsuranceActivity.class);
        ViewGroup body = form.findViewById(R.id.material_menu_view);
        // The form body gets children only after the photo types load from the server, so finds
        // made before then would hit an empty form.
        AppDriver.idleUntil(() -> body.getChildCount() > 0, 10000);
        return form;
    }

    /**
     * On a CheckBox, a click toggles its checked state.
     */
    static void tick(Activity a, int box) {
        a.findViewById(box).performClick();
    }

    private static void assertChecked(Activity menu, boolean rescue, boolean driver, boolean passenger) {
        assertEquals(rescue, ((CheckBox) menu.findViewById(R.id.material_menu_public)).isChecked());
        assertEquals(driver, ((CheckBox) menu.findViewById(R.id.material_menu_driver)).isChecked());
        assertEquals(passenger, ((CheckBox) menu.findViewById(R.id.material_menu_passenger)).isChecked());
    }

    /** A view of the newest showing dialog that has it. */
    static View dialogView(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog down, skipping hidden ones, so a dialog opened over an
        // older one that is still showing is found first.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i).findViewById(id);
            }
        }
        // Fails the test when no showing dialog has the view.
        throw new AssertionError("no dialog shows view " + id);
    }

    /** Taps the row at this position of the choice list shown. */
    static void pick(int position) {
        // Every choice list used in these tests shares this list id, whichever field opened it.
        ListView list = (ListView) dialogView(R.id.insurance_public_price_dialog_lv);
        // Builds the row view through the adapter so the item click listener gets a real view,
        // position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        // Running the main looper applies the listener's updates before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the photo, chooses the gallery, and the picker answers with one new picture; waits until the form has stored it. */
    static void photo(Activity host, View button) throws Exception {
        File dir = new File(FileUtil.SDCARD_PAHT + "/talnorex/insurances");
        // Counts the .jpg files first, so the wait ends only when the form has written a new one,
        // whatever subfolder it uses.
        int before = jpgs(dir);
        button.performClick();
        dialogView(R.id.photo_choose_dialog_local).performClick();
        Intent picker = started(PhotoSelecterActivity.class);
        // The nanoTime name gives every call its own source file in the cache folder.
        File jpg = new File(AppDriver.app().getCacheDir(), System.nanoTime() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            // Writes a 320 by 240 solid-color JPEG at quality 90, so the picker result points to a
            // real image.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(jpg.getAbsolutePath());
        // Answers the picker with a list of one path under the extra key the form reads.
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("imagesPath", paths));
        AppDriver.idleUntil(() -> jpgs(dir) > before, 10000);
        // The extra idle lets work that follows the file write finish before the caller goes on.
        AppDriver.idle(300);
    }

    private static int jpgs(File dir) {
        int n = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Recurses into subfolders; a missing or unreadable folder gives null from
                // listFiles and counts as 0.
                n += f.isDirectory() ? jpgs(f) : f.getName().endsWith(".jpg") ? 1 : 0;
            }
        }
        return n;
    }

    /** The next activity of this class that the app starts (others meanwhile, such as a notice, are passed over). */
    static Intent started(Class<?> type) {
        // A one-element array lets the lambda hand the match back to the method.
        Intent[] found = new Intent[1];
        AppDriver.idleUntil(() -> {
            Intent next;
            // Drains the started-activity queue and drops non-matching intents, so a later call
            // cannot find them; the loop stops at the first match.
            while (found[0] == null && (next = shadowOf(AppDriver.app()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }, 10000);
        return found[0];
    }

    static <T extends Activity> T follow(Class<T> type) {
        return AppDriver.front(started(type));
    }

    static String text(Activity a, int id) {
        // Searching from the decor view covers every view in the window.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        // Reads the custom toast's text view; returns null when no toast has been shown since the
        // last reset.
        return t == null ? null : text(t.getView(), R.id.toast_tv);
    }

    /** The server's count of insurance photos stored for the case. */
    static int safeUploads() {
        try {
            // Reads data.uploads.<case>.safe from the dispatcher's state; the count is 0 when the
            // case or its "safe" key is absent.
            JsonObject uploads = AppDriver.dispatch("state").getAsJsonObject("data").getAsJsonObject("uploads");
            return uploads.has(CASE) && uploads.getAsJsonObject(CASE).has("safe") ? uploads.getAsJsonObject(CASE).get("safe").getAsInt() : 0;
        } catch (Exception e) {
            // Wraps the checked exception so the method can be used inside idleUntil lambdas.
            throw new AssertionError(e);
        }
    }

    /** The insurance the server stored for the case (its dispatcher state lists only the case numbers). */
    @SuppressWarnings("unchecked")
    static JsonObject insured(String serial) throws Exception {
        // Reflection reads the server's private backend and its safeInfos map keyed by serial.
        java.lang.reflect.Field f = server.getClass().getDeclaredField("backend");
        f.setAccessible(true);
        Object backend = f.get(server);
        f = backend.getClass().getDeclaredField("safeInfos");
        f.setAccessible(true);
        // Map.get gives null for a case with nothing stored, which the rules tests assert.
        return ((java.util.Map<String, JsonObject>) f.get(backend)).get(serial);
    }
}
