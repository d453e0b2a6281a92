package com.midedex.yuantong.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.R;
import com.midedex.yuantong.activity.LoginActivity;
import com.midedex.yuantong.activity.MainActivity;
import com.midedex.yuantong.splash.SplashActivity;
import com.midedex.yuantong.view.loca.LocationActivity;
import com.midedex.yuantong.view.notice.PublicNoticActivity;
import com.midedex.yuantong.view.task.detail.TaskDetailActivity;
import com.midedex.yuantong.view.task.notice.NoticeActivity;
import com.talnorex.api.entity.PathModel;
import com.talnorex.ormlite.helper.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Location tracking from the app's start: fixes from the AMap location stand-in through
 * PositioningBroadCastReceiver, PathModels stored by SaveGPSBroadcastReceiver, and MainService
 * sending the position on the push socket (command 2).
 */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

    private ServiceController<MainService> service;

    @Before
    public void start() throws Exception {
        AppDriver.startServer();
        // The user allows the app to draw over other apps, as KeepLiveService asks.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
        AppDriver.stopServer();
    }

    @Test
    public void acceptingATaskSendsThePositionToTheServer() throws Exception {
        MainActivity main = AppDriver.loginToMain();
        connect();

        TaskDetailActivity detail = AppDriver.openTask(main, "SN1001");
        detail.findViewById(R.id.task_detail_agree).performClick();
        PopupWindow confirm = shadowOf(AppDriver.app()).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.pop_photo_notice_sure).performClick();

        // The task moves on and the position the splash took goes with user and car to the server.
        AppDriver.idleUntil(() -> state().getAsJsonObject("tasks").get("1001").getAsString().equals("1"), 20000);
        AppDriver.idleUntil(() -> state().get("gpsPoints").getAsInt() >= 1, 10000);
        JsonObject gps = state().getAsJsonObject("lastGps");
        assertEquals("101", gps.get("user_id").getAsString());
        assertEquals("201", gps.get("car_id").getAsString());
        assertEquals(AppDriver.LAT, gps.get("latitude").getAsDouble(), 1e-6);
        assertEquals(AppDriver.LNG, gps.get("longitude").getAsDouble(), 1e-6);
    }

    @Test
    public void positionTakenAfterLoggingInAgainIsStoredWithUserAndCar() throws Exception {
        // The splash finishes once it has opened the login screen; Android then destroys it.
        AppDriver.device("dev-0001");
        Intent launcher = AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        LoginActivity login = AppDriver.follow(LoginActivity.class, 40000);
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        AppDriver.typeLogin(login, "driver1", "123456");
        AppDriver.follow(MainActivity.class, 30000);
        connect();

        // The server asks for a new login; the driver confirms and logs in again.
        AppDriver.dispatch("relogin?userId=101");
        NoticeActivity notice = AppDriver.followPast(NoticeActivity.class, 20000);
        notice.findViewById(R.id.activity_notic_button).performClick();
        service.destroy();
        service = null;
        AppDriver.typeLogin(AppDriver.follow(LoginActivity.class, 10000), "driver1", "123456");
        MainActivity main = AppDriver.follow(MainActivity.class, 30000);
        connect();

        // The driver has moved; the app's next fix is stored for user and car.
        AppDriver.fix(31.3001, 121.5002);
        main.showMenu();
        main.findViewById(R.id.home_menu_location_layout).performClick();
        AppDriver.follow(LocationActivity.class, 10000);
        AppDriver.idleUntil(() -> stored(31.3001) != null, 30000);
        PathModel path = stored(31.3001);
        assertEquals("101", path.getUser_id());
        assertEquals("201", path.getCar_id());
        assertEquals(121.5002, path.getLongitude(), 1e-6);
        AppDriver.idle(1500);
        assertNotEquals("定位失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
    }

    /** MainService up and logged in on the push socket; the notice board the start opens is passed. */
    private void connect() {
        service = AppDriver.service(MainService.class, 10000);
        AppDriver.idleUntil(() -> state().getAsJsonArray("online").toString().contains("\"101\""), 20000);
        AppDriver.followPast(PublicNoticActivity.class, 20000);
    }

    private static PathModel stored(double latitude) {
        try {
            List<PathModel> rows = DatabaseHelper.getHelper(AppDriver.app()).getDao().queryForAll();
            for (PathModel row : rows) {
                if (Math.abs(row.getLatitude() - latitude) < 1e-6) {
                    return row;
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JsonObject state() {
        try {
            return AppDriver.dispatch("state").getAsJsonObject("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
