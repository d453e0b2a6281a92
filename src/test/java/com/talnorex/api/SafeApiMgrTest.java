/*
 * Calls SafeApiMgr, the insurance client from DataHandlerApi, against the local server, with
 * AppApiMgr used to log driver1 in and read tasks back. The first test goes through the photo type
 * lists, premiums, policy submit and arrival, then checks the flags on the task. The second
 * uploads three kinds of insurance photo and checks the server's per-case count. Refusals are
 * checked by code: -99 for a stale token, and -1 or -6 for an unknown case.
 */
package com.talnorex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.MainApplication;
import com.talnorex.api.mgr.AppApiMgr;
import com.talnorex.api.mgr.SafeApiMgr;
import com.talnorex.entity.TaskBean;
import com.talnorex.entity.safe.SafePiccInfoModeBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * The insurance calls of SafeApiMgr, through the app's DataHandlerApi against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeApiMgrTest {

    private static final String FAC = "yt01";
    private AppApiMgr app;
    private SafeApiMgr safe;
    private String token;

    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
        app = MainApplication.getInstance().dataHandlerApi.getAppApiSer();
        safe = MainApplication.getInstance().dataHandlerApi.getSafeApiMgr();
        // Only AppApiMgr can log in, so the insurance calls borrow its token.
        token = app.login("driver1", "123456", "dev-0001").getData().getTokenCode();
    }

    @After
    public void tearDown() {
        AppDriver.stopServer();
    }

    /** What the stand-in keeps (GET /dispatch/state). */
    private static JsonObject state() throws Exception {
        return AppDriver.dispatch("state").getAsJsonObject("data");
    }

    @Test
    public void photoTypesPremiumsPolicyAndArrival() throws Exception {
        // The arrival and policy-holder type lists take no token, unlike the before-trailer list.
        assertEquals("a1", safe.getArrivalPhotoType().getData().get(0).getNodeId());
        assertEquals(2, safe.getPolicyHoldersPhotoType().getData().size());
        assertEquals("拖车前车辆照片", safe.getBeforeTrailerPhotoType(token, FAC).getData().get(0).getContent());

        // Premiums are those of a case's insurance: none yet.
        assertEquals(-2, safe.getSafePiccInfoPremiums(token, FAC, "SN1002").getResult());
        // A stale token is refused with -99 before the case is looked at, and an unknown case
        // gives -1.
        assertEquals(-99, safe.getSafePiccInfoPremiums("stale", FAC, "SN1002").getResult());
        assertEquals(-1, safe.getSafePiccInfoPremiums(token, FAC, "SN9999").getResult());

        SafePiccInfoModeBean policy = new SafePiccInfoModeBean();
        policy.setCaseNum("SN1002");
        policy.setFacId(FAC);
        // The policy JSON carries only the case number and the fac value. The server adds the case
        // to its insured list.
        assertEquals(1, safe.submitSafe(token, FAC, new Gson().toJson(policy)).getResult());
        assertEquals("SN1002", state().getAsJsonArray("insured").get(0).getAsString());
        // Arrival answers "1" in data, after which the task reports both safeok and safeArrival.
        assertEquals("1", safe.postSafeArrival(token, FAC, "SN1002", "0").getData());
        TaskBean t = app.getTaskInfo("101", "TN1002", FAC, token).getData();
        assertTrue(t.isSafeok());
        assertTrue(t.isSafeArrival());
        assertEquals(-1, safe.postSafeArrival(token, FAC, "SN9999", "0").getResult());
    }

    @Test
    public void insurancePhotosAreStoredAndCounted() throws Exception {
        File photo = File.createTempFile("safe", ".png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        String path = photo.getPath();
        // The arrival upload takes no token or fac, only the user id, case, node, time and file.
        assertEquals(1, safe.uploadArrivalPhoto("101", "SN1002", "a1", "2024-01-01 10:00:00", path).getResult());
        assertEquals(1, safe.uploadPolicyHoldersPhoto(token, FAC, "101", "SN1002", "p1", "1", "Wang", "13900000000", path).getResult());
        assertEquals(1, safe.uploadBeforeTrailerPhoto(token, FAC, "101", "SN1002", "b1", "1", path).getResult());
        // A stale token is refused with -99, and an unknown case with -6. Neither adds to the
        // count.
        assertEquals(-99, safe.uploadBeforeTrailerPhoto("stale", FAC, "101", "SN1002", "b1", "2", path).getResult());
        assertEquals(-6, safe.uploadPolicyHoldersPhoto(token, FAC, "101", "SN9999", "p1", "1", "Wang", "139", path).getResult());

        JsonObject uploads = state().getAsJsonObject("uploads");
        assertEquals(1, uploads.size());
        // Only the three accepted uploads for SN1002 are counted, all under "safe".
        assertEquals(3, uploads.getAsJsonObject("SN1002").get("safe").getAsInt());
    }
}
