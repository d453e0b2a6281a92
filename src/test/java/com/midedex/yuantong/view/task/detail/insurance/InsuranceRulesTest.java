/*
 * Robolectric tests of the insurance forms' validation and failure paths, built on
 * InsuranceJobsTest's static helpers. Each test reaches the menu with toMenu and taps Next through
 * refused(). refused() clears earlier toasts and compares the newest toast with the expected
 * message, so each call shows which check comes next in the form's order. Where nothing may be
 * sent, insured() must return null for the case. Because insured() reads InsuranceJobsTest.server,
 * the @Before here assigns that field.
 */
package com.midedex.yuantong.view.task.detail.insurance;

import static com.midedex.yuantong.view.task.detail.insurance.InsuranceJobsTest.CASE;
import static com.midedex.yuantong.view.task.detail.insurance.InsuranceJobsTest.follow;
import static com.midedex.yuantong.view.task.detail.insurance.InsuranceJobsTest.insured;
import static com.midedex.yuantong.view.task.detail.insurance.InsuranceJobsTest.photo;
import static com.midedex.yuantong.view.task.detail.insurance.InsuranceJobsTest.pick;
import static com.midedex.yuantong.view.task.detail.insurance.InsuranceJobsTest.rescueForm;
import static com.midedex.yuantong.view.task.detail.insurance.InsuranceJobsTest.started;
import static com.midedex.yuantong.view.task.detail.insurance.InsuranceJobsTest.text;
import static com.midedex.yuantong.view.task.detail.insurance.InsuranceJobsTest.tick;
import static com.midedex.yuantong.view.task.detail.insurance.InsuranceJobsTest.toMenu;
import static com.midedex.yuantong.view.task.detail.insurance.InsuranceJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.R;
import com.midedex.yuantong.utils.files.FileUtil;
import com.midedex.yuantong.view.task.detail.insurance.accident.DriverInsuranceActivity;
import com.midedex.yuantong.view.task.detail.insurance.accident.PassengerInsuranceActivity;
import com.midedex.yuantong.view.task.detail.insurance.publics.EditInsuranceCarNumberActivity;
import com.midedex.yuantong.view.task.detail.insurance.publics.PublicInsuranceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the insurance jobs rest on: each form refuses a missing or wrong field before
 * anything is sent, a failed submit leaves the form open to try again, and a car of type 99 has
 * no rescue liability.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class InsuranceRulesTest {

    @Before
    public void start() throws Exception {
        // Assigned into InsuranceJobsTest's field because insured() reads the server from there.
        InsuranceJobsTest.server = AppDriver.startServer();
        FileUtil.delFolder(FileUtil.SDCARD_PAHT + "/talnorex");
    }

    @After
    public void stop() {
        AppDriver.stopServer();
    }

    @Test
    public void rescueFormRefusesEachMissingOrWrongFieldInTurn() throws Exception {
        // The dispatcher's plate for the car is one character short.
        AppDriver.dispatch("editTask?taskId=1002&plate_number=" + java.net.URLEncoder.encode("沪A1234", "UTF-8"));
        PublicInsuranceActivity form = rescueForm(toMenu());
        // Rescue liability is the only default choice, so this form is last and its button reads
        // Submit.
        assertEquals("提交\nSubmit", text(form, R.id.material_menu_next));
        ((EditText) form.findViewById(R.id.material_date_phone)).setText("");
        refused(form, "请输入联系人电话!\nPlease enter a contact phone!");
        ((EditText) form.findViewById(R.id.material_date_phone)).setText("13900000000");
        // With the phone filled, the next refusal comes from the short plate.
        refused(form, "请输入正确的车牌号!\nPlease enter the correct license plate number.!");

        // The plate editor refuses a number of the wrong length too, and keeps the region.
        form.findViewById(R.id.material_public_carnumber_lay).performClick();
        Intent asked = started(EditInsuranceCarNumberActivity.class);
        EditInsuranceCarNumberActivity editor = AppDriver.front(asked);
        ((EditText) editor.findViewById(R.id.edittext)).setText("A1234");
        // Clears toasts so the one read is the editor's own refusal.
        ShadowToast.reset();
        editor.findViewById(R.id.submit).performClick();
        assertEquals("请输入正确的车牌号!\nPlease enter the correct license plate number.!", toast());
        assertFalse(editor.isFinishing());
        ((EditText) editor.findViewById(R.id.edittext)).setText("A12345");
        editor.findViewById(R.id.submit).performClick();
        shadowOf(form).receiveResult(asked, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The region was never changed, so the typed part is appended to the task's region.
        assertEquals("沪A12345", text(form, R.id.material_public_carnumber));

        // Without a plate the frame number is required instead.
        form.findViewById(R.id.material_public_carnumber_type_layout).performClick();
        // Row 1 switches to no plate, which makes the empty frame number the next refusal.
        pick(1);
        refused(form, "请输入车架号!\nPlease enter the license frame number!");
        form.findViewById(R.id.material_public_carnumber_type_layout).performClick();
        // Row 0 goes back to a plate; the plate was fixed above, so price is checked next.
        pick(0);
        refused(form, "请选择投保价格!\nPlease choose the price!");
        form.findViewById(R.id.material_public_worth).performClick();
        // Any price row satisfies the price check; row 7 leaves the missing VIN photo as the last
        // refusal.
        pick(7);
        refused(form, "请拍车架号的照片!\nPlease take the frame number of photos!");
        assertFalse(form.isFinishing());
        // Every refusal happened before sending, so the server holds nothing for the case.
        assertNull(insured(CASE));
    }

    @Test
    public void idNumberIsCheckedForIdCardsOnlyAndEachFormNeedsItsFields() throws Exception {
        InsuranceMenuActivity menu = toMenu();
        tick(menu, R.id.material_menu_public);
        tick(menu, R.id.material_menu_driver);
        tick(menu, R.id.material_menu_passenger);
        menu.findViewById(R.id.material_menu_next).performClick();
        DriverInsuranceActivity driver = follow(DriverInsuranceActivity.class);
        // The copy count is checked before the ID number.
        refused(driver, "请输入购买份数!\nPlease enter the purchase copy number!");
        driver.findViewById(R.id.count).performClick();
        pick(0);
        // A wrong check digit: refused as an ID card number, not checked as another document's.
        ((EditText) driver.findViewById(R.id.material_acc_idcard)).setText("310101198001010011");
        refused(driver, "身份证号码不正确!\nId card number is not correct!");
        driver.findViewById(R.id.certificate_type).performClick();
        // Row 2 of the certificate list is a document type whose number is not checked, so the
        // same number now passes and the photo is the next refusal.
        pick(2);
        refused(driver, "请拍照片!\nPlease take photos!");
        photo(driver, driver.findViewById(R.id.material_recycler_img));
        driver.findViewById(R.id.material_menu_next).performClick();

        PassengerInsuranceActivity guest = follow(PassengerInsuranceActivity.class);
        ((EditText) guest.findViewById(R.id.material_acc_name)).setText("");
        refused(guest, "请输入姓名!\nPlease enter your name!");
        ((EditText) guest.findViewById(R.id.material_acc_name)).setText("张先生");
        ((EditText) guest.findViewById(R.id.material_acc_phone)).setText("");
        // Name is checked before phone, and both before the ID number.
        refused(guest, "请输入联系电话!\nPlease enter a contact phone number");
        ((EditText) guest.findViewById(R.id.material_acc_phone)).setText("13900000000");
        guest.findViewById(R.id.count).performClick();
        pick(0);
        ((EditText) guest.findViewById(R.id.material_acc_idcard)).setText("31010119800101001X");
        // A number ending in X with a wrong check digit is refused too.
        refused(guest, "身份证号码不正确!\nId card number is not correct!");
        // A passenger's ID card number may be left out.
        ((EditText) guest.findViewById(R.id.material_acc_idcard)).setText("");
        // With the ID field empty, the photo is the only check left.
        refused(guest, "请拍照片!\nPlease take photos!");
        assertNull(insured(CASE));
    }

    @Test
    public void failedSubmitShowsWhyAndLeavesTheFormToTryAgain() throws Exception {
        PublicInsuranceActivity form = rescueForm(toMenu());
        form.findViewById(R.id.material_public_worth).performClick();
        pick(0);
        photo(form, form.findViewById(R.id.material_recycler_img));
        // The server can't be reached.
        AppDriver.stopServer();
        // Kept so its clickable state can be checked after the failure.
        View submit = form.findViewById(R.id.material_menu_next);
        submit.performClick();
        // Other calls that fail on the way may show the same words first: wait for the submit's own answer.
        AppDriver.idleUntil(() -> "系统连接异常，请联系管理员!".equals(toast()) && submit.isClickable(), 20000);
        assertTrue(submit.isClickable());
        // The failure leaves the form open for another submit.
        assertFalse(form.isFinishing());
    }

    @Test
    public void carOfType99HasNoRescueLiability() throws Exception {
        // Sets the car type on the task before the menu opens.
        AppDriver.dispatch("editTask?taskId=1002&cartype=99");
        InsuranceMenuActivity menu = toMenu();
        // The rescue section is hidden and unchecked, so the driver form is the last one and its
        // button reads Submit.
        assertEquals(View.GONE, menu.findViewById(R.id.public_insurance_menu_layout).getVisibility());
        assertFalse(((CheckBox) menu.findViewById(R.id.material_menu_public)).isChecked());
        tick(menu, R.id.material_menu_driver);
        menu.findViewById(R.id.material_menu_next).performClick();
        DriverInsuranceActivity driver = follow(DriverInsuranceActivity.class);
        assertEquals("提交\nSubmit", text(driver, R.id.material_menu_next));
        driver.findViewById(R.id.count).performClick();
        pick(0);
        photo(driver, driver.findViewById(R.id.material_recycler_img));
        driver.findViewById(R.id.material_menu_next).performClick();
        // Submitting from the driver form finishes it and the menu.
        AppDriver.idleUntil(driver::isFinishing, 20000);
        assertTrue(menu.isFinishing());
        JsonObject sent = insured(CASE);
        // No rescue liability key is sent for this car type.
        assertFalse(sent.has("publicLiabilityInsurance"));
        JsonArray holders = sent.getAsJsonArray("policyHolders");
        assertEquals(1, holders.size());
        // The ID number sent is the logged-in driver's number that the form was filled with.
        assertEquals("310101198001010018", holders.get(0).getAsJsonObject().get("idCard").getAsString());
    }

    /** Next is refused with this message. */
    private static void refused(android.app.Activity form, String message) {
        // Clearing toasts first stops a leftover toast with the same text from passing the check.
        ShadowToast.reset();
        form.findViewById(R.id.material_menu_next).performClick();
        assertEquals(message, toast());
    }
}
