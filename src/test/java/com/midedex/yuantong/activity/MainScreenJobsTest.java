/*
 * Drives the main screen after a login through AppDriver, against a server started fresh before
 * each test. Menu items are reached by opening the side menu and clicking an item. The test then
 * checks either the title of the view placed first in the contents container or the next started
 * intent. Starts come from a shared queue on the application. Tests therefore drain it first,
 * because the notice board that opens after login would otherwise be read first. One test restarts
 * the server on an edited seed file, which it names through the standin.seed system property.
 */
package com.midedex.yuantong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.R;
import com.midedex.yuantong.view.loca.LocationActivity;
import com.midedex.yuantong.view.notice.PublicNoticActivity;
import com.midedex.yuantong.view.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The main screen from the app's start: the side menu, its first-run guide, the notice board,
 * changing the vehicle.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    @Before
    public void server() throws Exception {
        AppDriver.startServer();
    }

    @After
    public void stop() {
        AppDriver.stopServer();
        // The property is cleared after each test, so the edited seed does not reach the next
        // test's server.
        System.clearProperty("standin.seed");
    }

    @Test
    public void sideMenuItemsOpenTheirViewsAndScreens() {
        MainActivity main = AppDriver.loginToMain();
        // Drains the starts from the login flow, so the assertStarted checks below see only starts
        // made by the menu.
        passStarted();
        assertEquals("任务", contentTitle(main));
        // The menu's container is two levels above its top view. Its visibility shows whether the
        // menu is open.
        View behind = (View) main.findViewById(R.id.home_menu_top).getParent().getParent();
        main.findViewById(R.id.home_content_menu_layout).performClick();
        assertEquals(View.VISIBLE, behind.getVisibility());

        // Each of these four items swaps the view in contents. The title of the view shown tells
        // which one is in place.
        tapMenu(main, R.id.home_menu_message_layout);
        assertEquals("消息", contentTitle(main));
        tapMenu(main, R.id.home_menu_photo_fail_layout);
        assertEquals("照片上传失败通知", contentTitle(main));
        tapMenu(main, R.id.home_menu_record_fail_layout);
        assertEquals("录音上传失败通知", contentTitle(main));
        tapMenu(main, R.id.home_menu_task_layout);
        assertEquals("任务", contentTitle(main));
        // Showing a view closes the menu.
        AppDriver.idle(500);
        assertEquals(View.INVISIBLE, behind.getVisibility());

        // These three items start activities instead of swapping views, so each is checked through
        // the next started intent.
        tapMenu(main, R.id.home_menu_location_layout);
        assertStarted(LocationActivity.class);
        tapMenu(main, R.id.home_menu_notic_layout);
        assertStarted(PublicNoticActivity.class);
        tapMenu(main, R.id.home_menu_setting);
        assertStarted(SettingActivity.class);
        // The change-car item opens the car popup. Its back button closes the popup without
        // choosing a car.
        tapMenu(main, R.id.home_change_car_layout);
        PopupWindow cars = shadowOf(AppDriver.app()).getLatestPopupWindow();
        assertTrue(cars.isShowing());
        cars.getContentView().findViewById(R.id.pop_car_number_back).performClick();
        assertFalse(cars.isShowing());
        // The exit item only raises the logout question here, and the question is not confirmed.
        tapMenu(main, R.id.home_menu_exitsoft);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("确认注销登录吗？", ((TextView) exit.findViewById(R.id.dialog_content)).getText().toString());
    }

    @Test
    public void changeVehicleFromTheMenuShowsTheNewPlate() throws Exception {
        MainActivity main = AppDriver.loginToMain();
        assertEquals("当前车辆:\t沪A12345", text(main, R.id.home_menu_vehicle_num));
        tapMenu(main, R.id.home_change_car_layout);
        PopupWindow window = shadowOf(AppDriver.app()).getLatestPopupWindow();
        ListView list = (ListView) window.getContentView().findViewById(R.id.car_number_list);
        // driver1 can choose from two cars, and index 1 is the second plate.
        assertEquals(2, list.getAdapter().getCount());
        // The row is built straight from the adapter rather than taken from the laid-out children.
        // Clicking it chooses that car for the submit.
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("沪B67890", ((TextView) second.findViewById(R.id.item_car_number_text)).getText().toString());
        second.performClick();
        window.getContentView().findViewById(R.id.pop_car_number_submit).performClick();
        assertFalse(window.isShowing());

        // The header changes only after the server answers, so the test polls for the new plate
        // before checking that the server holds car 202 for driver1.
        AppDriver.idleUntil(() -> text(main, R.id.home_menu_vehicle_num).equals("当前车辆:\t沪B67890"), 20000);
        assertEquals("202", AppDriver.dispatch("state").getAsJsonObject("data")
                .getAsJsonObject("cars").get("driver1").getAsString());
    }

    @Test
    public void noticeBoardOpensAtTheStartAndFromTheMenu() {
        MainActivity main = AppDriver.loginToMain();
        // The newest notice is two days old: the board opens by itself with the notices.
        PublicNoticActivity board = AppDriver.follow(PublicNoticActivity.class, 20000);
        assertEquals("春节期间排班通知", noticeName(board, 0));
        assertEquals("安全作业提醒", noticeName(board, 1));
        // Back finishes the board.
        board.onBackPressed();
        assertTrue(board.isFinishing());

        // From the menu the board asks the server.
        tapMenu(main, R.id.home_menu_notic_layout);
        // The board opened from the menu fills its list only after the server answers. The test
        // polls for the first name before counting the two rows.
        PublicNoticActivity fromMenu = AppDriver.follow(PublicNoticActivity.class, 10000);
        AppDriver.idleUntil(() -> "春节期间排班通知".equals(noticeName(fromMenu, 0)), 20000);
        assertEquals(2, ((ListView) fromMenu.findViewById(R.id.notice_list)).getAdapter().getCount());
    }

    @Test
    public void noticesAWeekOldOrMoreDoNotOpenAtTheStart() throws Exception {
        // The seed with the newest notice eight days old.
        String newest = "排班表出车。\", \"daysAgo\": ";
        String seed = new String(Files.readAllBytes(Paths.get("stubs/standin/seed.json")), StandardCharsets.UTF_8);
        assertTrue(seed.contains(newest + "2}"));
        seed = seed.replace(newest + "2}", newest + "8}");
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.getBytes(StandardCharsets.UTF_8));
        // The property is set before startServer is called a second time, so the server started
        // then reads the edited seed.
        System.setProperty("standin.seed", file.toString());
        AppDriver.startServer();

        MainActivity main = AppDriver.loginToMain();
        AppDriver.idle(3000);
        // After idling 3000, no activity has started, so the board did not open on its own with
        // its newest notice 8 days old.
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
        tapMenu(main, R.id.home_menu_notic_layout);
        // The menu still opens the board.
        assertStarted(PublicNoticActivity.class);
    }

    @Test
    public void guideLeadsToTheSettingsAndShowsOnce() {
        MainActivity main = AppDriver.loginToMain();
        // Drains the starts from login, so nextStarted below returns the start made by the guide's
        // last step.
        passStarted();

        // First step: the menu button; tapping it opens the menu and the second step.
        tapTarget(guide(main), main.findViewById(R.id.home_content_menu_layout));
        // The second step is a new guide view that appears after the first one closes, so the test
        // polls for it.
        AppDriver.idleUntil(() -> guide(main) != null, 5000);
        View behind = (View) main.findViewById(R.id.home_menu_top).getParent().getParent();
        assertEquals(View.VISIBLE, behind.getVisibility());

        // Second step: the settings item; tapping it opens the settings with the last step.
        tapTarget(guide(main), main.findViewById(R.id.home_menu_setting));
        SettingActivity settings = AppDriver.follow(SettingActivity.class, 10000);
        tapTarget(guide(settings), settings.findViewById(R.id.authority_management_icon));
        // The tap on the last step starts the system's application details screen, which is
        // recognised by its action string.
        Intent appDetails = AppDriver.nextStarted(10000);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", appDetails.getAction());

        // The next start goes straight to the main screen, with no guide.
        AppDriver.front(AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName()));
        MainActivity again = AppDriver.follow(MainActivity.class, 40000);
        AppDriver.idle(1000);
        assertNull(guide(again));
    }

    private static void tapMenu(MainActivity main, int item) {
        // showMenu runs first so the item is reachable. After the click, a 100 idle lets the
        // click's work run.
        main.showMenu();
        main.findViewById(item).performClick();
        AppDriver.idle(100);
    }

    private static void assertStarted(Class<? extends Activity> type) {
        // Waits up to 10000 for the next started intent and compares the class of its component.
        assertEquals(type.getName(), AppDriver.nextStarted(10000).getComponent().getClassName());
    }

    /** Passes the activities started so far (the notice board of the start). */
    private static void passStarted() {
        // Idles 2000 so the board that opens after login has been started, then discards every
        // queued start.
        AppDriver.idle(2000);
        while (shadowOf(AppDriver.app()).getNextStartedActivity() != null) {
            // passed
        }
    }

    private static String contentTitle(MainActivity main) {
        // Only the first child of contents is read, so the view being shown must sit at index 0.
        View shown = ((ViewGroup) main.findViewById(R.id.contents)).getChildAt(0);
        return ((TextView) shown.findViewById(R.id.home_content_title)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String noticeName(PublicNoticActivity board, int row) {
        ListView list = (ListView) board.findViewById(R.id.notice_list);
        // Builds the row view for the given index from the adapter and reads its apiName text.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.apiName)).getText().toString();
    }

    private static TapTargetView guide(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Looks for the guide only among the decor view's direct children. It returns null when
        // none is attached, and the last check of the guide test relies on that.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) {
                return (TapTargetView) decor.getChildAt(i);
            }
        }
        return null;
    }

    /** A tap on the target, once the guide has opened; then the guide closes. */
    private static void tapTarget(TapTargetView guide, View target) {
        assertNotNull(guide);
        // Idles 1500 so the guide has finished opening before it receives the touches.
        AppDriver.idle(1500);
        int[] at = new int[2];
        int[] on = new int[2];
        guide.getLocationOnScreen(at);
        target.getLocationOnScreen(on);
        // Touch coordinates are taken relative to the guide: the target's screen position minus
        // the guide's, plus half the target's size, which lands on the target's centre. For
        // example, a 100x60 target at 40,300 under a guide at 0,24 is tapped at 90,306.
        float x = on[0] - at[0] + target.getWidth() / 2f;
        float y = on[1] - at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, the up timed 50 later, make a single tap.
        guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        guide.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The guide removes itself after the tap, so the helper waits until its parent is null.
        AppDriver.idleUntil(() -> guide.getParent() == null, 5000);
    }
}
