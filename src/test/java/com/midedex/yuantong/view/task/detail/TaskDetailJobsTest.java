/*
 * Robolectric tests for the task detail screen's contents and its edit screens, each run against a
 * local server that is started before and stopped after every test. Each test logs in, opens task
 * SN1002 through AppDriver and follows a tap into the next activity. It then checks the texts once
 * the detail screen has fetched the task again. An edit that is sent is awaited on the detail
 * screen, and the edit screen must then be finishing. Empty input must raise a toast, and the
 * detail values must stay as seeded.
 */
package com.midedex.yuantong.view.task.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.R;
import com.midedex.yuantong.view.task.detail.free.TaskDetailFreeMainActivity;
import com.midedex.yuantong.view.task.detail.modify.EditCusCaseNoActivity;
import com.midedex.yuantong.view.task.detail.modify.EditTaskActivity;
import com.midedex.yuantong.view.task.detail.modify.EditVehicleIdentificationNumberActivity;
import com.midedex.yuantong.view.task.detail.modify.ModifyRemarkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A task's detail screen, from the start (a task tapped in the in-progress list): its details,
 * fee totals and items, and editing the plate, the VIN and the customer case number, each sent
 * and the task fetched again; the refusals before any call.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailJobsTest {

    @Before
    public void server() throws Exception {
        AppDriver.startServer();
    }

    @After
    public void stop() {
        AppDriver.stopServer();
    }

    @Test
    public void detailShowsTheTaskItsFeeTotalsProgressAndStateButtons() {
        TaskDetailActivity detail = AppDriver.openTask(AppDriver.loginToMain(), "SN1002");
        // SN1002 is a seeded task in state 1; the texts below are its seeded values.
        assertEquals("SN1002", text(detail, R.id.task_detail_serial_number));
        assertEquals("沪D22222", text(detail, R.id.task_detail_plate_number));
        assertEquals("上海市黄浦区南京东路300号", text(detail, R.id.task_detail_fault_address));
        assertEquals("13900000000", text(detail, R.id.task_detail_car_owne_phone));
        // One checked cash item and one checked credit item of 200 x 1 each.
        assertEquals("200.0元", text(detail, R.id.task_service_creditproject));
        // The credit total uses the same 200 x 1 item sum, so both totals read 200.0元.
        assertEquals("200.0元", text(detail, R.id.task_service_guazhangproject));
        // State 1: start or stop; the progress line and the expected distance and time are shown.
        assertEquals("开始", text(detail, R.id.task_detail_agree));
        assertEquals("中止", text(detail, R.id.task_detail_refuse));
        // The progress line holds exactly one entry for this task.
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.task_detail_task_line)).getChildCount());
        // The distance and time text is already filled in when the detail opens, before any route
        // is requested.
        assertEquals("预计1.4公里/02分钟后抵达", text(detail, R.id.task_detail_distance));
        assertEquals("地图", text(detail, R.id.task_detail_map));
    }

    @Test
    public void feeItemsShowTheCheckedCreditItems() {
        TaskDetailActivity detail = AppDriver.openTask(AppDriver.loginToMain(), "SN1002");
        // Tapping the credit total opens the fee list for credit items.
        detail.findViewById(R.id.task_service_credit_project_layout).performClick();
        TaskDetailFreeMainActivity fees = AppDriver.follow(TaskDetailFreeMainActivity.class, 10000);
        // The title must match exactly, including its tab separators.
        assertEquals("服务费\t(\t挂帐\t)\t", text(fees, R.id.task_detial_free_title));
        ListView items = fees.findViewById(R.id.task_detial_free_lv);
        // The list fills in asynchronously, so the test waits until its first row shows the towing
        // fee.
        AppDriver.idleUntil(() -> items.getChildCount() > 0 && "拖车费".equals(text(items.getChildAt(0), R.id.free_name)), 20000);
        // The adapter count of 1 shows that only the checked credit item is listed.
        assertEquals(1, items.getAdapter().getCount());
        assertEquals("200.0", text(items.getChildAt(0), R.id.free_money));
        // Price 200.0 times count 1 gives the 200.0元 total shown on the detail screen.
        assertEquals("1", text(items.getChildAt(0), R.id.free_count));
    }

    @Test
    public void plateVinAndCaseNumberAreSentAndTheDetailRefetches() {
        TaskDetailActivity detail = AppDriver.openTask(AppDriver.loginToMain(), "SN1002");

        detail.findViewById(R.id.task_detail_plate_number_layout).performClick();
        EditTaskActivity plate = AppDriver.follow(EditTaskActivity.class, 10000);
        // The plate editor splits the plate into its region prefix and the rest.
        assertEquals("沪", text(plate, R.id.edittask_city));
        assertEquals("D22222", text(plate, R.id.edittext));
        plate.findViewById(R.id.edittask_city).performClick();
        // Tapping the prefix opens the grid of region prefixes.
        GridView regions = plate.findViewById(R.id.edittask_gv);
        assertEquals(View.VISIBLE, regions.getVisibility());
        // Grid position 21 is expected to hold the prefix 苏.
        regions.performItemClick(null, 21, 21);
        assertEquals("苏", text(plate, R.id.edittask_city));
        ((EditText) plate.findViewById(R.id.edittext)).setText("E33333");
        plate.findViewById(R.id.submit).performClick();
        // After the submit, the detail screen has to fetch the task again and show the joined new
        // plate.
        AppDriver.idleUntil(() -> "苏E33333".equals(text(detail, R.id.task_detail_plate_number)), 20000);
        assertTrue(plate.isFinishing());

        detail.findViewById(R.id.edit_car_identification_number).performClick();
        EditVehicleIdentificationNumberActivity vin = AppDriver.follow(EditVehicleIdentificationNumberActivity.class, 10000);
        ((EditText) vin.findViewById(R.id.edit_number)).setText("LSVAA4182E2000099");
        vin.findViewById(R.id.submit).performClick();
        // The new VIN appears only after the detail screen has fetched the task again.
        AppDriver.idleUntil(() -> "LSVAA4182E2000099".equals(text(detail, R.id.frame_number)), 20000);
        assertTrue(vin.isFinishing());

        detail.findViewById(R.id.task_detail_source_number).performClick();
        EditCusCaseNoActivity caseNo = AppDriver.follow(EditCusCaseNoActivity.class, 10000);
        ((EditText) caseNo.findViewById(R.id.up_customer_case_no_et)).setText("BA-2024-0001");
        caseNo.findViewById(R.id.up_customer_case_no_submit).performClick();
        // The case number view is both the tap target and the place where the refetched value
        // appears.
        AppDriver.idleUntil(() -> "BA-2024-0001".equals(text(detail, R.id.task_detail_source_number)), 20000);
        assertTrue(caseNo.isFinishing());
    }

    /**
     * Empty input is refused on the screen with no call made; remarks are not editable in this
     * build's domain.
     */
    @Test
    public void emptyInputIsRefusedAndRemarkIsNotOfferedInThisDomain() throws Exception {
        TaskDetailActivity detail = AppDriver.openTask(AppDriver.loginToMain(), "SN1002");

        detail.findViewById(R.id.task_detail_plate_number_layout).performClick();
        EditTaskActivity plate = AppDriver.follow(EditTaskActivity.class, 10000);
        ((EditText) plate.findViewById(R.id.edittext)).setText("");
        plate.findViewById(R.id.submit).performClick();
        assertEquals("请输入车牌号", lastToast());
        // A refused submit leaves the editor open.
        assertFalse(plate.isFinishing());

        detail.findViewById(R.id.edit_car_identification_number).performClick();
        EditVehicleIdentificationNumberActivity vin = AppDriver.follow(EditVehicleIdentificationNumberActivity.class, 10000);
        // No text is set here; the expected refusal relies on the VIN field opening empty.
        vin.findViewById(R.id.submit).performClick();
        assertEquals("请输入车架号", lastToast());
        assertFalse(vin.isFinishing());

        detail.findViewById(R.id.task_detail_source_number).performClick();
        EditCusCaseNoActivity caseNo = AppDriver.follow(EditCusCaseNoActivity.class, 10000);
        ((EditText) caseNo.findViewById(R.id.up_customer_case_no_et)).setText("");
        caseNo.findViewById(R.id.up_customer_case_no_submit).performClick();
        assertEquals("请输入客户案件编号...", lastToast());
        assertFalse(caseNo.isFinishing());

        // Waiting 500 ms gives any stray request time to land before the unchanged values are
        // checked.
        AppDriver.idle(500);
        assertEquals("沪D22222", text(detail, R.id.task_detail_plate_number));
        // The seeded VIN is still shown, so nothing was sent.
        assertEquals("LSVAA4182E2000001", text(detail, R.id.frame_number));

        // The remark icon is hidden, and tapping the remark row must not open the remark editor.
        assertEquals(View.GONE, detail.findViewById(R.id.task_detail_remark_img).getVisibility());
        detail.findViewById(R.id.task_detail_remark_layout).performClick();
        AppDriver.idle(300);
        Intent started;
        // Every activity started since the tap is drained and checked.
        while ((started = shadowOf(AppDriver.app()).getNextStartedActivity()) != null) {
            assertNotEquals(ModifyRemarkActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    /**
     * There are two overloads because Activity and View each have their own findViewById.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
