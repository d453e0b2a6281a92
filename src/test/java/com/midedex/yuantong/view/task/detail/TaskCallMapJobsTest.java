/*
 * Robolectric tests that drive the task detail screen against a local server, which is started
 * before each test and stopped after it. Each test logs in, opens a seeded task through AppDriver
 * and taps its views. It then checks the intents and services that were started, the map's private
 * lists, and the counters the server reports through its "state" call. The navigation test
 * dispatches its server changes before logging in, so the detail screens load the changed tasks.
 * The navigate helper hands its intent to drive, which brings the navigation screen up, starts its
 * voice, feeds a location fix and waits for the arrival phrase.
 */
package com.midedex.yuantong.view.task.detail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.R;
import com.midedex.yuantong.activity.MainActivity;
import com.midedex.yuantong.service.PhoneService;
import com.midedex.yuantong.view.task.navigation.NavigationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * From a task's detail screen: calling the car owner (and the call time reported), the task map
 * with its markers and truck route, and navigation to the task's next point.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskCallMapJobsTest {

    @Before
    public void server() throws Exception {
        // A fresh server for each test keeps one test's state changes (task states, call counters)
        // out of the next.
        AppDriver.startServer();
    }

    @After
    public void stop() {
        AppDriver.stopServer();
    }

    @Test
    public void callingTheOwnerDialsAndReportsTheCallTime() throws Exception {
        TaskDetailActivity detail = AppDriver.openTask(AppDriver.loginToMain(), "SN1002");
        // The services recorded during login are cleared, so the next started service read below
        // can only come from the phone tap.
        shadowOf(AppDriver.app()).clearStartedServices();
        detail.findViewById(R.id.icon_task_detail_car_owne_phone).performClick();
        // The phone tap has to start the call activity within the 5000 ms given to AppDriver.
        Intent call = AppDriver.nextStarted(5000);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number dialed is the owner's number that the detail screen shows for SN1002.
        assertEquals("tel:13900000000", call.getDataString());

        // The phone service watches the call; when it has ended its start time is uploaded.
        Intent watch = shadowOf(AppDriver.app()).getNextStartedService();
        assertEquals(PhoneService.class.getName(), watch.getComponent().getClassName());
        // Robolectric only records started services, so the watcher is built and started by hand
        // from the captured intent.
        Robolectric.buildService(PhoneService.class, watch).create().startCommand(0, 1);
        TelephonyManager phone = AppDriver.app().getSystemService(TelephonyManager.class);
        // Going off-hook and then back to idle stands for a call that was answered and has now
        // ended.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // The server's counter must reach exactly 1, so one ended call gives one upload.
        AppDriver.idleUntil(() -> callTimes() == 1, 20000);
    }

    /** The permission dialog: refused shows a tip and dials nothing; allowed dials, and only the owner's call is watched. */
    @Test
    public void refusedCallPermissionDialsNothingAllowedDials() {
        TaskDetailActivity detail = AppDriver.openTask(AppDriver.loginToMain(), "SN1002");
        // With the permission denied, the tap has to ask for permission instead of dialing.
        shadowOf(AppDriver.app()).denyPermissions(Manifest.permission.CALL_PHONE);
        shadowOf(AppDriver.app()).clearStartedServices();

        detail.findViewById(R.id.icon_task_detail_dester_phone).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        // Request code 0 is kept and reused for both results delivered below.
        assertEquals(0, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
        // Robolectric does not answer permission requests, so the denied result is handed to the
        // activity directly.
        detail.onRequestPermissionsResult(0, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("您禁止了该拨打电话的授权!", lastToast());
        AppDriver.idle(300);
        Intent started;
        // Every activity started since the tap is drained, and none of them may be a call.
        while ((started = shadowOf(AppDriver.app()).getNextStartedActivity()) != null) {
            assertFalse(Intent.ACTION_CALL.equals(started.getAction()));
        }

        detail.findViewById(R.id.icon_task_detail_dester_phone).performClick();
        // The grant is made before the result is delivered, so any permission check the activity
        // repeats also passes.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.onRequestPermissionsResult(0, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = AppDriver.nextStarted(5000);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:021-60000000", call.getDataString());
        // Unlike the owner's call, the destination's number starts no call-watching service.
        assertNull(shadowOf(AppDriver.app()).getNextStartedService());
    }

    @Test
    public void taskMapShowsThePointsTheTruckRouteAndItsDistance() {
        TaskDetailActivity detail = AppDriver.openTask(AppDriver.loginToMain(), "SN1002");
        // The toggle switches to the map, and its label then offers the detail view.
        detail.findViewById(R.id.task_detail_map).performClick();
        assertEquals("详细", text(detail, R.id.task_detail_map));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.contents_map).getVisibility());
        AMap map = ((MapView) detail.findViewById(R.id.amap)).getMap();
        // The car's start, the fault, the destination and the driver.
        assertEquals(4, markers(map).size());
        // Before the task is under way there is no navigation.
        assertEquals(View.GONE, detail.findViewById(R.id.task_detail_to_navigation).getVisibility());

        // The route tap starts a truck route calculation, so the distance text is awaited rather
        // than read at once.
        detail.findViewById(R.id.task_detail_route).performClick();
        // State 1: from the driver to the fault point, about 1.36 km at the truck's speed.
        AppDriver.idleUntil(() -> text(detail, R.id.task_detail_distance).matches("预计1\\.3\\d*公里/02分钟后抵达"), 20000);
        // The map keeps its drawn lines in a private field, which is read by reflection.
        List<?> lines = ReflectionHelpers.getField(map, "polylines");
        assertEquals(1, lines.size());
        // The count is "at least 4" because drawing the route may add markers to the four task
        // points.
        assertTrue(markers(map).size() >= 4);

        detail.findViewById(R.id.task_detail_map).performClick();
        assertEquals("地图", text(detail, R.id.task_detail_map));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.contents_info).getVisibility());
    }

    @Test
    public void navigationGoesToTheFaultInState2ElseToTheDestinationViaTheMidPoint() throws Exception {
        // Task 1002 is put in state 2 on the server before login, so its detail opens already
        // under way.
        AppDriver.dispatch("changeTask?taskId=1002&state=2");
        // Task 1003 gets a mid point; the address is URL-encoded for the query string.
        AppDriver.dispatch("editTask?taskId=1003&middle_lat=31.2150&middle_lng=121.4200&middle_address=%E4%B8%AD%E5%B1%B1%E5%85%AC%E5%9B%AD");
        MainActivity main = AppDriver.loginToMain();

        TaskDetailActivity onTheWay = AppDriver.openTask(main, "SN1002");
        // The label "抵达" shows that the detail loaded the state 2 task.
        assertEquals("抵达", text(onTheWay, R.id.task_detail_agree));
        Intent toFault = navigate(onTheWay);
        assertEquals(31.2390, toFault.getDoubleExtra("faultLat", 0), 1e-9);
        assertEquals(121.4840, toFault.getDoubleExtra("faultLng", 0), 1e-9);
        // Navigation to the fault point carries no destination extras.
        assertFalse(toFault.hasExtra("desLat"));
        drive(toFault, 31.2390, 121.4840);
        // Going back leaves the main screen in front for the next task.
        onTheWay.onBackPressed();

        TaskDetailActivity atWork = AppDriver.openTask(main, "SN1003");
        Intent toDest = navigate(atWork);
        // In the other case the intent carries both the destination and the mid point set above.
        assertEquals(31.2080, toDest.getDoubleExtra("desLat", 0), 1e-9);
        assertEquals(121.4000, toDest.getDoubleExtra("desLng", 0), 1e-9);
        assertEquals(31.2150, toDest.getDoubleExtra("midLat", 0), 1e-9);
        assertEquals(121.4200, toDest.getDoubleExtra("midLng", 0), 1e-9);
        drive(toDest, 31.2080, 121.4000);
    }

    /** Opens the map and taps its navigation button; returns the navigation screen's intent. */
    private static Intent navigate(TaskDetailActivity detail) {
        detail.findViewById(R.id.task_detail_map).performClick();
        View button = detail.findViewById(R.id.task_detail_to_navigation);
        // The button has to be visible here; in state 1 it is GONE, as the map test shows.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent intent = AppDriver.nextStarted(5000);
        assertEquals(NavigationActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Navigation runs until the driver reaches the end point, where its voice says so and it ends. */
    private static void drive(Intent navigation, double lat, double lng) {
        // AppDriver brings the navigation screen to the front from the captured intent.
        AppDriver.front(navigation);
        // The latest speech instance is the one the navigation screen has just created.
        TextToSpeech voice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The device's speech engine comes up.
        shadowOf(voice).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The location fix is exactly the end point, so arrival is detected.
        AppDriver.fix(lat, lng);
        AppDriver.idleUntil(() -> shadowOf(voice).getSpokenTextList().contains("已到达目的地，本次导航结束"), 10000);
        // Once arrival is announced, the voice has to be shut down.
        assertTrue(shadowOf(voice).isShutdown());
    }

    private static List<?> markers(AMap map) {
        // The markers are read by reflection from the map's private list.
        return ReflectionHelpers.getField(map, "markers");
    }

    private static int callTimes() {
        try {
            // Any failure of the server call becomes an AssertionError, so the helper needs no
            // throws clause and can be used inside the idleUntil condition.
            return AppDriver.dispatch("state").getAsJsonObject("data").get("callTimes").getAsInt();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Toasts use a custom layout, so the text is read from its toast_tv view; null means no
        // toast has been shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    private static String text(TaskDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
