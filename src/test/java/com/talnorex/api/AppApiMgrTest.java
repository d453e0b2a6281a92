/*
 * Calls AppApiMgr, the app's own API client taken from DataHandlerApi, directly and synchronously
 * against the local server that AppDriver starts. Each test checks success data, plus the result
 * code and message of each refusal. setUp logs driver1 in on dev-0001 and keeps the token that
 * most calls send; sending "stale" instead gets -99. Several tests read what the server kept
 * through AppDriver.dispatch("state"), or change it with other dispatch paths such as newTask and
 * notice. Task state changes go through work, which always acts as user 101 on car 201.
 */
package com.talnorex.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.MainApplication;
import com.talnorex.api.mgr.AppApiMgr;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.entity.CaseCashPriceMode;
import com.talnorex.entity.CasePriceList;
import com.talnorex.entity.ComTaskKmBean;
import com.talnorex.entity.CurrTaskBean;
import com.talnorex.entity.MessageBean;
import com.talnorex.entity.Page;
import com.talnorex.entity.TaskBean;
import com.talnorex.entity.TaskPageBean;
import com.talnorex.entity.UserBean;
import com.talnorex.entity.WorkDetail;
import com.talnorex.entity.WorkEventBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Every call of AppApiMgr, made through the app's own DataHandlerApi against the stand-in server
 * (blocking calls, from the test thread).
 */
@RunWith(RobolectricTestRunner.class)
public class AppApiMgrTest {

    /**
     * Sent as the fac argument of every call, so all tests use the same value.
     */
    private static final String FAC = "yt01";
    private AppApiMgr api;
    private String token;

    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
        api = MainApplication.getInstance().dataHandlerApi.getAppApiSer();
        // The token from this login authorises the later calls. A different token string, such as
        // "stale", is answered with -99.
        token = api.login("driver1", "123456", "dev-0001").getData().getTokenCode();
    }

    @After
    public void tearDown() {
        AppDriver.stopServer();
    }

    private static void refused(ApiJsonResult<?> r, int code, String message) {
        // Checks both code and message, so a test fails if the error-table text changes as well as
        // if the code changes.
        assertEquals(code, r.getResult());
        assertEquals(message, r.getMessage());
    }

    private ApiJsonResult<TaskBean> work(String taskId, String action, String reason) {
        // action is the target state. reason is the refuse or abort reason id: action 7 with "3"
        // and action 6 with "1" store the reason texts that are checked in
        // refusedActionsAnswerWithConfigErrorMessages.
        return api.changeTaskStatus("101", taskId, "201", action, reason, FAC, token);
    }

    @Test
    public void loginRefusalsCarChoiceLogoutAndUnbinding() throws Exception {
        // Each refusal has its own code: -1 for a wrong password, -3 for clerk1's role, and -2 for
        // a phone other than the bound dev-0001.
        refused(api.login("driver1", "bad", "dev-0001"), -1, "登录账户名或密码不正确");
        refused(api.login("clerk1", "000000", "dev-0001"), -3, "岗位不匹配");
        refused(api.login("driver1", "123456", "dev-9999"), -2, "设备号不匹配");
        UserBean u = api.login("driver1", "123456", "dev-0001").getData();
        assertEquals("201", u.getCar_id());
        assertEquals("沪A12345", u.getPlate_number());
        // Login also carries the two cars with the first one selected, four objection entries, and
        // the push socket's port 18090.
        assertEquals(2, u.getCarList().size());
        assertTrue(u.getCarList().get(0).isSelected());
        assertEquals(4, u.getObjection().size());
        assertEquals(18090, u.getIpPortBean().getPort());

        // A car with tasks under way can't be left; the other refusals come from logoutStatus.
        refused(api.logout("201", "101", FAC), -1, "车辆有未完成任务无法退出");
        // An empty car id is refused with -4 before the car is looked up.
        refused(api.logout("", "101", FAC), -4, "缺少登录必须参数");

        // driver2 has no car: the first login binds the phone, then a car is chosen.
        UserBean d2 = api.login("driver2", "654321", "dev-0002").getData();
        assertEquals("", d2.getCar_id());
        // Refusals are checked in order: empty car id gives -1, unknown car -4, and unknown user
        // -3.
        refused(api.saveSelectedCarNo("", FAC, d2.getTokenCode(), "102"), -1, "车辆id不能为空");
        refused(api.saveSelectedCarNo("999", FAC, d2.getTokenCode(), "102"), -4, "车辆id无效");
        refused(api.saveSelectedCarNo("202", FAC, d2.getTokenCode(), "999"), -3, "用户id无效");
        assertEquals("沪B67890", api.saveSelectedCarNo("202", FAC, d2.getTokenCode(), "102").getData().getCarNo());
        // Logging user 102 out of car 201 is refused with -2, while logging out of its own car 202
        // succeeds.
        refused(api.logout("201", "102", FAC), -2, "车辆当前驾驶员为空");
        assertTrue(api.logout("202", "102", FAC).getData());
        JsonObject state = AppDriver.dispatch("state").getAsJsonObject("data");
        // Logout clears driver2's car but keeps the phone binding, so driver2 stays tied to
        // dev-0002.
        assertEquals("", state.getAsJsonObject("cars").get("driver2").getAsString());
        assertEquals("dev-0002", state.getAsJsonObject("devices").get("driver2").getAsString());

        // Removing the binding lets driver1 log in from another phone.
        assertEquals(1, api.appRemoveBinding("101", FAC).getResult());
        assertEquals(1, api.login("driver1", "123456", "dev-0003").getResult());
        assertEquals("dev-0003", AppDriver.dispatch("state").getAsJsonObject("data")
                .getAsJsonObject("devices").get("driver1").getAsString());
    }

    @Test
    public void taskTakenFromAcceptedToFinished() throws Exception {
        // One task is waiting for user 101. The current list holds three tasks, one of them new.
        assertEquals(Integer.valueOf(1), api.getForTaskCount("101", FAC, token).getData());
        CurrTaskBean current = api.getTaskList("101", FAC, token, "0", "201").getData();
        assertEquals(1, current.getNewTask_count());
        assertEquals(Arrays.asList("TN1001", "TN1002", "TN1003"), numbers(current.getList()));
        TaskBean accepted = api.getTaskInfo("101", "TN1002", FAC, token).getData();
        // TN1002 starts accepted (1), so the loop below can move it through 2 to 5 one step at a
        // time.
        assertEquals("1", accepted.getCurrent_state());
        assertEquals("沪D22222", accepted.getPlate_number());

        for (String action : new String[]{"2", "3", "4", "5"}) {
            ApiJsonResult<TaskBean> r = work("1002", action, null);
            // The server's message is the assertion text, so a refusal shows why it failed.
            assertEquals(r.getMessage(), 1, r.getResult());
            assertEquals(action, r.getData().getCurrent_state());
        }
        // State 5 is finished: the server records it, getEndTaskList now includes TN1002, and the
        // current list no longer does.
        assertEquals("5", AppDriver.dispatch("state").getAsJsonObject("data").getAsJsonObject("tasks").get("1002").getAsString());
        assertTrue(numbers(api.getEndTaskList("101", FAC, 10, 1).getData().getList()).contains("TN1002"));
        assertEquals(Arrays.asList("TN1001", "TN1003"), numbers(api.getTaskList("101", FAC, token, "0", "201").getData().getList()));
    }

    @Test
    public void refusedActionsAnswerWithConfigErrorMessages() throws Exception {
        // An empty id gives -1 and a cancelled task gives -2. Jumping 1002 from 1 straight to 4
        // gives -3.
        refused(work("", "2", null), -1, "任务id不能为空");
        refused(work("1006", "2", null), -2, "案件已经取消了");
        refused(work("1002", "4", null), -3, "任务状态已变更,请返回任务列表");
        // A valid change is still refused with -99 when the token is stale.
        assertEquals(-99, api.changeTaskStatus("101", "1002", "201", "2", null, FAC, "stale").getResult());
        refused(api.getTaskInfo("101", "", FAC, token), -2, "任务编号不能为空");

        // 1003 is under way (3); with 1002 set out (2) a third task can't start.
        assertEquals(1, work("1002", "2", null).getResult());
        assertEquals(1, work("1001", "1", null).getResult());
        // With 1002 at 2 and 1003 at 3, moving 1001 to 2 would make three running tasks, so it is
        // refused with -5.
        refused(work("1001", "2", null), -5, "已有2个任务正在进行，无法同时进行3个任务");
        // Action 7 with reason "3" stops 1001, which frees the running slot again.
        assertEquals("7", work("1001", "7", "3").getData().getCurrent_state());
        // Only one task at a time is in work (4).
        assertEquals(1, work("1002", "3", null).getResult());
        assertEquals(1, work("1002", "4", null).getResult());
        // With 1002 at 4, moving 1003 to 4 as well is refused with -4.
        refused(work("1003", "4", null), -4, "正在做其它任务回到主界面");

        // A newly dispatched task is refused with a refuse reason.
        String id = AppDriver.dispatch("newTask?carId=201").getAsJsonObject("data").get("id").getAsString();
        assertEquals("6", work(id, "6", "1").getData().getCurrent_state());
        JsonObject reasons = AppDriver.dispatch("state").getAsJsonObject("data").getAsJsonObject("reasons");
        // Each reason is stored as a state prefix followed by the reason text.
        assertEquals("已中止:客户取消救援", reasons.get("1001").getAsString());
        assertEquals("已拒绝:距离太远", reasons.get(id).getAsString());
    }

    @Test
    public void uploadsAreStoredAndCounted() throws Exception {
        // The server is expected to store these bytes unchanged, which assertArrayEquals checks
        // below.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        File photo = File.createTempFile("case", ".png");
        Files.write(photo.toPath(), png);
        File record = File.createTempFile("1700000000000", ".mp3");
        Files.write(record.toPath(), new byte[]{'I', 'D', '3', 4});
        String date = "2024-01-01 10:00:00";

        assertTrue(api.submitPhoto("101", FAC, token, "SN1002", "1", date, photo.getPath(), "11").getData());
        assertTrue(api.uploadCaseRecord("101", FAC, token, "SN1002", record.getPath(), "remark", date).getData());
        // An unknown case number is refused with -6 and adds no upload count.
        refused(api.submitPhoto("101", FAC, token, "SN9999", "1", date, photo.getPath(), null), -6, "案件编号无效");
        assertEquals(-99, api.uploadCaseRecord("101", FAC, "stale", "SN1002", record.getPath(), "", date).getResult());

        JsonObject state = AppDriver.dispatch("state").getAsJsonObject("data");
        JsonObject counted = state.getAsJsonObject("uploads").getAsJsonObject("SN1002");
        assertEquals(1, counted.get("photo").getAsInt());
        assertEquals(1, counted.get("record").getAsInt());
        // Only SN1002 has an entry, because the refused calls left nothing behind.
        assertEquals(1, state.getAsJsonObject("uploads").size());
        File[] stored = new File(state.get("uploadDir").getAsString(), "photo/SN1002").listFiles();
        assertEquals(1, stored.length);
        // The one stored file under uploadDir/photo/SN1002 holds exactly the bytes that were sent.
        assertArrayEquals(png, Files.readAllBytes(stored[0].toPath()));
    }

    @Test
    public void finishedTasksAndMessagesArePaged() {
        // The last argument is the page and the one before it is the page size. With size 2,
        // TN1004 to TN1007 fill two pages.
        TaskPageBean first = api.getEndTaskList("101", FAC, 2, 1).getData();
        assertEquals(2, first.getPage_count());
        assertEquals(Arrays.asList("TN1004", "TN1005"), numbers(first.getList()));
        TaskPageBean second = api.getEndTaskList("101", FAC, 2, 2).getData();
        assertEquals(2, second.getPage_index());
        assertEquals(Arrays.asList("TN1006", "TN1007"), numbers(second.getList()));
        refused(api.getEndTaskList("", FAC, 2, 1), -2, "用户id不能为空");

        // getMessageList takes the page before the size, the opposite order to getEndTaskList.
        // With size 2, page 2 holds the one remaining message.
        Page<MessageBean> page1 = api.getMessageList("101", 1, 2, FAC, token).getData();
        assertEquals(2, page1.getTotalPages());
        assertEquals("TN1001", page1.getData().get(0).getTaskNumber());
        assertEquals("TN1004", page1.getData().get(1).getTaskNumber());
        Page<MessageBean> page2 = api.getMessageList("101", 2, 2, FAC, token).getData();
        assertEquals(1, page2.getData().size());
        assertEquals("TN1006", page2.getData().get(0).getTaskNumber());
        refused(api.getMessageList("", 1, 2, FAC, token), -2, "用户id不能为空");
    }

    @Test
    public void calendarMonthNoticesVersionAndPhotoTypes() throws Exception {
        Calendar day = Calendar.getInstance();
        // Dates go out without leading zeros. The range runs from today to tomorrow, and the
        // server answers the day shift first, then the night shift.
        SimpleDateFormat d = new SimpleDateFormat("yyyy-M-d");
        String today = d.format(day.getTime());
        day.add(Calendar.DATE, 1);
        List<WorkEventBean> events = api.getWorkEventData("101", today, d.format(day.getTime()), FAC, token).getData();
        assertEquals(Arrays.asList("白班", "夜班"), Arrays.asList(events.get(0).getTitle(), events.get(1).getTitle()));
        // Only task 1007 (done, 40 days ago) falls in its month.
        day.add(Calendar.DATE, -41);
        WorkDetail month = api.HttpReqForGetWork("101", "" + day.get(Calendar.YEAR), "" + (day.get(Calendar.MONTH) + 1), FAC, token).getData();
        assertEquals("1", month.getComplete_tasks());
        assertEquals("66.6", month.getTotal_mileage());
        assertEquals("291.20", month.getTotal_cost());

        assertEquals(2, api.getAppApiInfo(FAC, token).getData().get("apiInfos").size());
        AppDriver.dispatch("notice?apiName=Rain&apiContent=Drive+slowly");
        // The notice dispatched here comes back first, ahead of the two notices that were already
        // there.
        assertEquals("Rain", api.getAppApiInfo(FAC, token).getData().get("apiInfos").get(0).getApiName());
        assertEquals("1.6.6", api.queryAppVersion(FAC, token).getData().getAppVersion());
        assertEquals(1, api.checkNewVersion(FAC, token).getResult());
        // Photo types depend on the customer code and the photo node: C01 livePhoto has three, and
        // C09 finishPhoto starts with the hand-over scene.
        assertEquals(3, api.getCustomerPhotoType("C01", "livePhoto", FAC, token).getData().getCustomePhotoTypeList().size());
        assertEquals("交车现场", api.getCustomerPhotoType("C09", "finishPhoto", FAC, token).getData()
                .getCustomePhotoTypeList().get(0).getPhotoSubName());
        assertEquals(-99, api.queryAppVersion(FAC, "stale").getResult());
    }

    @Test
    public void kilometresPriceListAndTaskEdits() throws Exception {
        assertEquals("30", api.getTaskKm("1002", FAC, token).getData().getGoMileagePct());
        CasePriceList prices = api.getCasePriceList("1002", FAC, token).getData();
        assertEquals(3, prices.getCaseCashPriceModeList().size());
        assertEquals(2, prices.getCaseCreditPriceModeList().size());
        // The driver checks the extra kilometres (8 a km) for 5 km; only the chosen items are sent.
        CaseCashPriceMode extra = prices.getCaseCashPriceModeList().get(1);
        extra.setCashChecked(2);
        // With count 5 at that rate the cash fee is 5 × 8 = 40.00. It comes back as
        // serviceFeesCash and as the cash pay fee, and is saved as the item's cashFee.
        extra.setCashCount(5);
        CasePriceList chosen = new CasePriceList();
        chosen.setCaseCashPriceModeList(Arrays.asList(extra));
        // The first kilometre value, "12.0", is saved as the task's gokm, which is read back
        // below.
        ComTaskKmBean fees = api.comtaskkm("1002", "12.0", "20.0", "0.0", "W1", "1", new Gson().toJson(chosen), FAC, token).getData();
        assertEquals("40.00", fees.getServiceFeesCash());
        assertEquals("200.00", fees.getServiceFeesCredit());
        assertEquals(40.0, fees.getPlatSettlementCash().getPayFee(), 0.001);
        // The pay code URL points at the local server's paycode path on port 18080.
        assertTrue(fees.getPlatSettlementCash().getPayCodesUrl().startsWith("http://localhost:18080/app/paycode?"));
        assertEquals("12.0", api.getTaskKm("1002", FAC, token).getData().getGokm());
        assertEquals(40.0, api.getCasePriceList("1002", FAC, token).getData().getCaseCashPriceModeList().get(1).getCashFee(), 0.001);

        // The plate number and its province prefix are sent separately and returned joined.
        assertEquals("沪E12345", api.upCaseCarNumber("1002", FAC, token, "E12345", "沪").getData());
        // These three edits return nothing that is checked, so their effect is read back through
        // getTaskInfo.
        api.upFrameNumber("1002", "LFV0000000000001", FAC, token);
        api.modifyRemark("1002", FAC, token, "spare wheel");
        api.upCustomerCaseNo("1002", FAC, token, "C-77");
        TaskBean t = api.getTaskInfo("101", "TN1002", FAC, token).getData();
        assertEquals(Arrays.asList("沪E12345", "LFV0000000000001", "spare wheel", "C-77"),
                Arrays.asList(t.getPlate_number(), t.getFrameNumber(), t.getRemark(), t.getSource_number()));
        assertEquals(1, api.uploadCustomeLinkTime("1002", "101", "2024-01-01 10:00:00", token, FAC).getResult());
        // The server counts each customer call time it receives, and this is the first.
        assertEquals(1, AppDriver.dispatch("state").getAsJsonObject("data").get("callTimes").getAsInt());
        // An unknown task id is refused with -1.
        assertEquals(-1, api.getTaskKm("9999", FAC, token).getResult());
    }

    private static List<String> numbers(List<TaskBean> tasks) {
        String[] n = new String[tasks.size()];
        // Keeps the list order, so the assertions also check the order in which the server listed
        // the tasks.
        for (int i = 0; i < n.length; i++) n[i] = tasks.get(i).getTaskNumber();
        return Arrays.asList(n);
    }
}
