/*
 * Drives the settings screen through AppDriver against a local server that is started before each
 * test and stopped after it. Each test logs in, clicks rows, then reads what Robolectric recorded:
 * checkbox states, started intents, broadcasts, dialogs, toasts and overlay windows. Server-side
 * effects such as device bindings are read back through the "state" dispatch. drainStarted must
 * run before a click whose intent is checked, so that nextStarted returns that click's intent
 * rather than one queued during login.
 */
package com.midedex.yuantong.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.R;
import com.midedex.yuantong.activity.MainActivity;
import com.midedex.yuantong.view.record.RecordActivity;
import com.midedex.yuantong.view.task.detail.TaskDetailActivity;
import com.talnorex.preferences.guide.GuidePreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The settings screen from the side menu: the six switches and the screens they steer, the
 * permission screens, the first-run guide, removing the device binding.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    /**
     * The order here matches the positional booleans of assertBoxes: route, high compression,
     * insurance, vehicle GPS, Wi-Fi recording, work number. A new switch needs an entry here and
     * one more argument at every assertBoxes call, or checked[i] runs past the end of the array.
     */
    private static final int[] BOXES = {R.id.window_setting_auth_route, R.id.window_setting_auth_highcompress,
            R.id.window_setting_auth_insurance, R.id.window_setting_is_vehicle_gps, R.id.window_setting_is_record_wifi,
            R.id.window_setting_must_done_work_number};

    @Before
    public void start() throws Exception {
        // Login goes through this server, so every test needs it up first; a test that stops it
        // partway still passes through the @After below.
        AppDriver.startServer();
    }

    @After
    public void stop() {
        AppDriver.stopServer();
    }

    @Test
    public void switchesAreKeptAndSteerTheirScreens() {
        SettingActivity settings = AppDriver.loginToSettings();
        // The main screen's first start turned high compression and insurance on.
        assertBoxes(settings, false, true, true, false, false, false);

        // A row's tap flips its box; insurance has its box only.
        settings.findViewById(R.id.window_setting_auth_route_layout).performClick();
        settings.findViewById(R.id.window_setting_auth_highcompress_layout).performClick();
        settings.findViewById(R.id.window_setting_auth_insurance).performClick();
        settings.findViewById(R.id.window_setting_is_vehicle_gps_layout).performClick();
        // The work-number row's layout is the only one whose id is not its box's id plus _layout.
        settings.findViewById(R.id.work_no_layout).performClick();
        settings.findViewById(R.id.window_setting_is_record_wifi_layout).performClick();
        // Turning Wi-Fi-only recording on opens this note; its cancel button only closes it, and
        // the box stays checked, as the next assertBoxes shows.
        Dialog note = ShadowDialog.getLatestDialog();
        assertTrue(text(note.findViewById(R.id.dialog_content)).contains("您当前已处于仅在Wi-Fi状态下上传录音"));
        note.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(note.isShowing());
        // Each box is the reverse of its first state: false, true, true, false, false, false
        // becomes true, false, false, true, true, true.
        assertBoxes(settings, true, false, false, true, true, true);

        // Kept: back to the main screen, the settings screen opened again shows them so.
        settings.findViewById(R.id.window_setting_back).performClick();
        assertTrue(settings.isFinishing());
        // The static field gives the main screen, since loginToSettings returns only the settings
        // screen.
        MainActivity main = MainActivity.mainActivity;
        main.showMenu();
        main.findViewById(R.id.home_menu_setting).performClick();
        // followPast returns a new SettingActivity, so these values come from what was kept, not
        // from the closed screen's views.
        assertBoxes(AppDriver.followPast(SettingActivity.class, 10000), true, false, false, true, true, true);

        // The task's map plans the route on its own; the record screen reads the Wi-Fi setting.
        TaskDetailActivity detail = AppDriver.openTask(main, "SN1002");
        detail.findViewById(R.id.task_detail_map).performClick();
        // The route switch is now on, so this waits up to 10 seconds for a recorded broadcast with
        // action map_distance_duration after the map is opened.
        AppDriver.idleUntil(() -> shadowOf(AppDriver.app()).getBroadcastIntents().stream()
                .anyMatch(i -> "map_distance_duration".equals(i.getAction())), 10000);
        detail.findViewById(R.id.task_detail_record).performClick();
        RecordActivity rec = AppDriver.followPast(RecordActivity.class, 10000);
        // This label follows the Wi-Fi box that was turned on above.
        assertEquals("当前录音上传模式:仅Wi-Fi状态下上传", text(rec.findViewById(R.id.record_upload_state)));
    }

    @Test
    public void permissionScreensAndTheVendorHint() {
        // A phone whose security app has a launcher entry.
        ComponentName secure = new ComponentName("com.iqoo.secure", "com.iqoo.secure.MainActivity");
        // A vendor security app is registered with a MAIN/LAUNCHER filter, so lookups for a
        // launcher activity of that package resolve as on a phone that has it installed.
        shadowOf(AppDriver.app().getPackageManager()).addActivityIfNotPresent(secure);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(AppDriver.app().getPackageManager()).addIntentFilterForActivity(secure, launcher);
        SettingActivity settings = AppDriver.loginToSettings();
        // This empties the intents queued by login, so the nextStarted below returns the one the
        // row's click starts.
        drainStarted();

        // The vendor's hint, and its security app opened with the steps floating over it.
        TextView hint = settings.findViewById(R.id.authority_management_tv);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertTrue(text(hint).contains("加速白名单"));
        settings.findViewById(R.id.authority_management).performClick();
        assertEquals("com.iqoo.secure", AppDriver.nextStarted(5000).getComponent().getPackageName());
        // The steps are added to the window manager as their own window, outside the activity's
        // views, so window() searches there.
        View floating = window(R.id.setting_floating_tv);
        assertTrue(text(floating.findViewById(R.id.setting_floating_tv)).startsWith("1、点击设置图标>加速白名单"));
        // Back in the app, the steps go.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(settings);
        assertEquals(null, window(R.id.setting_floating_tv));

        // Without the overlay permission its row asks for it; granted, the floating buttons open.
        View overlayRow = settings.findViewById(R.id.floating_manager_layout);
        assertEquals(View.VISIBLE, overlayRow.getVisibility());
        overlayRow.performClick();
        Intent ask = AppDriver.nextStarted(5000);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        // Permission is granted before the result is delivered, so that the activity sees it when
        // it handles the result; in the other order it would still read no permission.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(settings).receiveResult(ask, Activity.RESULT_OK, null);
        // broadcast() takes the first recorded intent with this action, so a later one of the same
        // action is not looked at.
        assertEquals("open", broadcast("com.midedex.yuantong.service.UploadFloatingReceiver").getStringExtra("open"));
        assertEquals("open", broadcast("com.midedex.yuantong.keeplive.KeepLiveIconReceiver").getStringExtra("open"));
    }

    @Test
    public void firstRunGuideLeadsThroughTheMenuToThePermissionScreen() {
        MainActivity main = AppDriver.loginToMain();
        drainStarted();
        // Each tapGuide waits for the guide over the activity, taps its target and waits for the
        // guide to go before the next step.
        tapGuide(main, main.findViewById(R.id.home_content_menu_layout));
        // The menu opens and the second guide points at its settings item.
        tapGuide(main, main.findViewById(R.id.home_menu_setting));
        SettingActivity settings = AppDriver.followPast(SettingActivity.class, 10000);
        // No leaving before the guide is done.
        settings.onBackPressed();
        assertFalse(settings.isFinishing());
        tapGuide(settings, settings.findViewById(R.id.authority_management_icon));
        // The app's details screen, as its row opens it (no vendor security app here, so no hint).
        assertAppDetails(AppDriver.nextStarted(5000));
        assertTrue(GuidePreference.IsFinishedTheGuide(AppDriver.app()));
        // No vendor security app is registered in this test, so the hint is hidden and the row
        // opens the app's details screen directly.
        assertEquals(View.GONE, settings.findViewById(R.id.authority_management_tv).getVisibility());
        settings.findViewById(R.id.authority_management).performClick();
        assertAppDetails(AppDriver.nextStarted(5000));
        assertEquals(null, window(R.id.setting_floating_tv));
        // Once the guide is finished, back closes the screen.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void removeBindingFreesTheDeviceAndShowsTheAnswer() throws Exception {
        SettingActivity settings = AppDriver.loginToSettings();
        settings.findViewById(R.id.remove_binding).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定要解除对此设备的绑定？", text(ask.findViewById(R.id.dialog_content)));
        // Cancel keeps the binding.
        ask.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(ask.isShowing());
        // devices() reads the server's binding from user name to device id; driver1 starts bound
        // to dev-0001.
        assertEquals("dev-0001", devices().get("driver1").getAsString());

        settings.findViewById(R.id.remove_binding).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        AppDriver.idleUntil(() -> "解绑成功！".equals(toast()), 10000);
        // After unbinding, the server keeps an empty string for driver1 rather than removing the
        // entry.
        assertEquals("", devices().get("driver1").getAsString());

        // A failed request shows why.
        AppDriver.stopServer();
        // With the server stopped, the same request fails and a connection-error toast is expected
        // instead.
        settings.findViewById(R.id.remove_binding).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        AppDriver.idleUntil(() -> "系统连接异常，请联系管理员!".equals(toast()), 10000);
    }

    private static com.google.gson.JsonObject devices() throws Exception {
        // The "state" reply holds the bindings under data.devices.
        return AppDriver.dispatch("state").getAsJsonObject("data").getAsJsonObject("devices");
    }

    /** Waits for the guide over the activity and taps its target, as the user does; waits for it to go. */
    private static void tapGuide(Activity activity, View target) {
        // The guide is looked for among the decor view's direct children; if there are several,
        // the last one found is used.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        TapTargetView[] guide = new TapTargetView[1];
        AppDriver.idleUntil(() -> {
            for (int i = 0; i < decor.getChildCount(); i++) {
                if (decor.getChildAt(i) instanceof TapTargetView) {
                    guide[0] = (TapTargetView) decor.getChildAt(i);
                }
            }
            return guide[0] != null;
        }, 5000);
        // Until its opening animation ends the guide takes no tap.
        AppDriver.idle(1500);
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationInWindow(at);
        guide[0].getLocationInWindow(origin);
        // This gives the target's centre in the guide's own coordinates: the difference of their
        // window positions plus half the target's size. A target at (100, 400), sized 80 by 40,
        // under a guide at (0, 50) gives (140, 370).
        float x = at[0] - origin[0] + target.getWidth() / 2f, y = at[1] - origin[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same point 50 ms apart make a tap that the guide takes as a tap on
        // its target.
        guide[0].dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        guide[0].dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The guide is dismissed once it is detached from its parent, and the next step depends on
        // that.
        AppDriver.idleUntil(() -> guide[0].getParent() == null, 5000);
    }

    private static void assertAppDetails(Intent intent) {
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The package URI names this app, so the details screen is for it.
        assertEquals(Uri.fromParts("package", "com.midedex.yuantong", null), intent.getData());
    }

    private static void assertBoxes(Activity settings, boolean... checked) {
        for (int i = 0; i < BOXES.length; i++) {
            // The "box i" message gives the failing switch's position in BOXES.
            assertEquals("box " + i, checked[i], ((CheckBox) settings.findViewById(BOXES[i])).isChecked());
        }
    }

    /** The overlay window holding this view, or null. */
    private static View window(int id) {
        // The shadow of the window manager lists every view added to it, including overlays added
        // outside any activity.
        ShadowWindowManagerImpl shadow = Shadow.extract(AppDriver.app().getSystemService(Context.WINDOW_SERVICE));
        for (View view : shadow.getViews()) {
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        // A null result is how tests show that a floating window has been removed.
        return null;
    }

    private static Intent broadcast(String action) {
        // If no broadcast with this action was recorded, get() throws NoSuchElementException and
        // the test fails.
        return shadowOf(AppDriver.app()).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).findFirst().get();
    }

    private static String toast() {
        // Toasts use a custom layout whose text is in toast_tv; before any toast this returns
        // null.
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void drainStarted() {
        AppDriver.idle(1000);
        // getNextStartedActivity removes the intent it returns, so this empty loop ends once the
        // queue is empty.
        while (shadowOf(AppDriver.app()).getNextStartedActivity() != null) {
            // already handled
        }
    }
}
