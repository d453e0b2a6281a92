package com.midedex.yuantong.keeplive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.R;
import com.midedex.yuantong.service.MainService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Keep-alive from the app's start: KeepLiveService brings MainService back, the home key and the
 * screen going off keep the app alive, and the floating views follow each other.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepLiveJobsTest {

    private ServiceController<MainService> service;
    private ServiceController<KeepLiveService> keepLive;

    @Before
    public void start() throws Exception {
        AppDriver.startServer();
        // The user allows the app to draw over other apps, as KeepLiveService asks.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stop() {
        if (keepLive != null) {
            keepLive.destroy();
        }
        if (service != null) {
            service.destroy();
        }
        AppDriver.stopServer();
    }

    @Test
    public void keepLiveServiceBringsMainServiceBackAndKeepsTheAppAlive() throws Exception {
        AppDriver.loginToMain();
        service = AppDriver.service(MainService.class, 10000);
        AppDriver.idleUntil(KeepLiveJobsTest::online, 20000);
        running(true);
        keepLive = AppDriver.service(KeepLiveService.class, 10000);
        View keepView = null;
        for (View view : windows()) {
            if (view.findViewById(R.id.floating_btn) != null && view.findViewById(R.id.floating_img) == null) {
                keepView = view;
            }
        }
        assertNotNull(keepView);

        // MainService is gone: KeepLiveService's check starts it again, and it logs in once more.
        service.destroy();
        running(false);
        AppDriver.idleUntil(() -> !online(), 10000);
        service = AppDriver.service(MainService.class, 20000);
        running(true);
        AppDriver.idleUntil(KeepLiveJobsTest::online, 20000);

        // The home key: the app asks for its services to be kept alive.
        while (shadowOf(AppDriver.app()).getNextStartedService() != null) {
            // started before
        }
        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertEquals(MainService.class.getName(), nextService());

        // The screen goes off: the one-pixel activity keeps the app in front; the screen on closes it.
        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent pixel = started(KeepLiveActivity.class, 5000);
        ActivityController<KeepLiveActivity> activity = Robolectric.buildActivity(KeepLiveActivity.class, pixel).setup();
        // Paused without finishing, it is started again by KeepLiveService's check.
        activity.pause();
        assertNotNull(started(KeepLiveActivity.class, 15000));
        activity.resume();
        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppDriver.idle(200);
        assertTrue(activity.get().isFinishing());

        // Dragging the floating button of the new MainService moves the keep-live view with it.
        View floating = window(R.id.floating_img);
        View button = floating.findViewById(R.id.floating_btn);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 400, 900, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 400, 900, 0));
        AppDriver.idle(200);
        WindowManager.LayoutParams moved = (WindowManager.LayoutParams) floating.getLayoutParams();
        WindowManager.LayoutParams followed = (WindowManager.LayoutParams) keepView.getLayoutParams();
        assertTrue(moved.x > 0);
        assertEquals(moved.x, followed.x);
        assertEquals(moved.y, followed.y);

        // The upload hint on the floating button shows and hides.
        View uploading = floating.findViewById(R.id.floating_tv);
        AppDriver.app().sendBroadcast(new Intent("com.midedex.yuantong.service.UploadFloatingReceiver").putExtra("show", "show"));
        AppDriver.idle(100);
        assertEquals(View.VISIBLE, uploading.getVisibility());
        AppDriver.app().sendBroadcast(new Intent("com.midedex.yuantong.service.UploadFloatingReceiver").putExtra("hind", "hind"));
        AppDriver.idle(100);
        assertEquals(View.GONE, uploading.getVisibility());
    }

    /** What Android's ActivityManager reports: MainService running or not. */
    private static void running(boolean running) {
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        if (running) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(AppDriver.app(), MainService.class);
            services.add(info);
        }
        shadowOf((ActivityManager) AppDriver.app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
    }

    /** Waits for an activity of the class to be started, passing over others started meanwhile. */
    private static Intent started(Class<?> type, long millis) {
        Intent[] found = new Intent[1];
        AppDriver.idleUntil(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(AppDriver.app()).getNextStartedActivity()) != null) {
                if (type.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }, millis);
        return found[0];
    }

    private static String nextService() {
        Intent[] next = new Intent[1];
        AppDriver.idleUntil(() -> (next[0] = shadowOf(AppDriver.app()).getNextStartedService()) != null, 5000);
        return next[0].getComponent().getClassName();
    }

    private static boolean online() {
        try {
            return AppDriver.dispatch("state").getAsJsonObject("data").getAsJsonArray("online").toString().contains("\"101\"");
        } catch (Exception e) {
            return false;
        }
    }

    private static List<View> windows() {
        WindowManager manager = (WindowManager) AppDriver.app().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
    }

    private static View window(int id) {
        for (View view : windows()) {
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        return null;
    }
}
