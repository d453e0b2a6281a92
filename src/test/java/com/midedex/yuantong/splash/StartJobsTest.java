/*
 * Checks what happens at app start, driven by the launcher intent against the AppDriver server,
 * which is started before and stopped after each test. One path is logging in on its own with the
 * saved default login, and otherwise falling back to the login screen with its list of saved
 * users. The other paths are the update dialog, its download and install, and the splash's
 * location permission and positioning requests. Most tests set up server replies or saved logins
 * first, then call launch and follow which activity starts. drainStarted empties Robolectric's
 * queue of started intents between phases, so that later checks see only what the next launch
 * starts.
 */
package com.midedex.yuantong.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.R;
import com.midedex.yuantong.activity.LoginActivity;
import com.midedex.yuantong.activity.MainActivity;
import com.midedex.yuantong.utils.ACache;
import com.midedex.yuantong.view.NumberProgressBar;
import com.talnorex.entity.LoginBean;
import com.talnorex.preferences.UserInfoPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The start's jobs from the launcher: log in on its own with the saved login, and the update
 * check with its download and install.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Before
    public void server() throws Exception {
        AppDriver.startServer();
    }

    @After
    public void stop() {
        AppDriver.stopServer();
        // The update test sets this property before launching, so clearing it here keeps later
        // tests in the same run from binding real services.
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void savedLoginLogsInOnItsOwnAtTheNextStart() {
        AppDriver.loginToMain();
        // Drops the intents queued by the first login, so followPast sees only what the fresh
        // launch starts.
        drainStarted();
        launch();
        // Straight to the main screen: the splash logs in with the saved default login.
        MainActivity main = AppDriver.followPast(MainActivity.class, 40000);
        // The vehicle number on the main screen shows the automatic login also loaded the user's
        // car.
        assertEquals("当前车辆:\t沪A12345", ((TextView) main.findViewById(R.id.home_menu_vehicle_num)).getText().toString());
    }

    @Test
    public void refusedSavedLoginOpensLoginWithTheSavedUsers() {
        AppDriver.device("dev-0001");
        // Each save stores a default login, so driver2, saved last, is the one the login screen
        // fills in.
        save("driver1", "123456");
        // The saved password no longer holds.
        save("driver2", "111111");
        launch();
        LoginActivity login = AppDriver.follow(LoginActivity.class, 40000);
        TextView name = (TextView) login.findViewById(R.id.login_user_name);
        assertEquals("driver2", name.getText().toString());
        // The saved users' dropdown.
        login.findViewById(R.id.img_login_user_name_show).performClick();
        View dropdown = login.findViewById(R.id.login_user_list_layout);
        assertEquals(View.VISIBLE, dropdown.getVisibility());
        ListView users = (ListView) login.findViewById(R.id.login_user_list);
        assertEquals(2, users.getAdapter().getCount());
        // The test does not rely on the adapter's order: if item 0 is driver2, driver1 is taken as
        // position 1.
        int driver1 = ((LoginBean) users.getAdapter().getItem(0)).getUserName().equals("driver1") ? 0 : 1;
        // The row view comes from the adapter's getView, so the click goes through the list's item
        // click listener as a tap would.
        users.performItemClick(users.getAdapter().getView(driver1, null, users), driver1, driver1);
        assertEquals("driver1", name.getText().toString());
        assertEquals(View.GONE, dropdown.getVisibility());
        // A saved login that the server accepts for a user without a car also stops at the login screen.
        drainStarted();
        // The changed password for driver2 replaces the refused default with one the server
        // accepts.
        save("driver2", "654321");
        launch();
        AppDriver.follow(LoginActivity.class, 40000);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void newerVersionIsDownloadedAndInstalledThroughTheFileProvider() throws Exception {
        // The description is URL-encoded because it travels in a query string and is not ASCII.
        AppDriver.dispatch("update?versionCode=20210101&description=" + java.net.URLEncoder.encode("修复定位问题", "UTF-8"));
        // Android creates the service that the splash binds to.
        System.setProperty("robolectric.bindRealServices", "true");
        AppDriver.device("dev-0001");
        launch();
        Dialog dialog = updateDialog();
        assertEquals("修复定位问题", text(dialog, R.id.txt_detail));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txt_cancel).getVisibility());
        dialog.findViewById(R.id.txt_update).performClick();
        NumberProgressBar progress = (NumberProgressBar) dialog.findViewById(R.id.progress);
        View install = dialog.findViewById(R.id.install);
        // The install button works once the download is complete.
        AppDriver.idleUntil(install::hasOnClickListeners, 30000);
        assertEquals(View.VISIBLE, progress.getVisibility());
        Canvas canvas = new Canvas();
        // Drawing on a bare Canvas lets Robolectric's shadow record the text the bar paints; the
        // first text drawn is the percentage, which is 100% when the download is done.
        progress.draw(canvas);
        assertEquals("100%", shadowOf(canvas).getDrawnTextEvent(0).text);
        assertEquals("正在下载新版本", text(dialog, R.id.txt_title));
        // Empties the queue so nextStarted returns the intent fired by the install tap.
        drainStarted();
        install.performClick();
        Intent intent = AppDriver.nextStarted(5000);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        Uri uri = intent.getData();
        // A content URI under the app's FileProvider authority, not a file path, is what the
        // install intent hands to the installer.
        assertEquals("content", uri.getScheme());
        assertEquals("com.midedex.yuantong.fileprovider", uri.getAuthority());
        // The downloaded file's path is read from the ACache "update" entry, and the URI must end
        // with that file's name.
        File apk = new File(ACache.get(AppDriver.app(), "update").getAsString("update"));
        assertTrue(uri.getPath().endsWith("/" + apk.getName()));
        assertTrue(apk.length() > 0);
    }

    @Test
    public void declinedUpdateGoesOnAndAForcedOneCannotBeDeclined() throws Exception {
        // An empty description hides the detail text, as the next check expects.
        AppDriver.dispatch("update?versionCode=20210101&description=");
        AppDriver.device("dev-0001");
        launch();
        Dialog dialog = updateDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.txt_detail).getVisibility());
        dialog.findViewById(R.id.txt_cancel).performClick();
        // With no saved login, going on past the declined update ends at the login screen.
        AppDriver.follow(LoginActivity.class, 20000);
        // updateNow=1 makes the update forced, so the dialog comes without its cancel button.
        AppDriver.dispatch("update?versionCode=20210101&description=&updateNow=1");
        launch();
        dialog = updateDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.txt_cancel).getVisibility());
    }

    @Test
    public void deniedLocationIsAskedForAgainUntilNeverAskAgainAndLeavingBeforeAFixStopsTheSearch() {
        Intent launcher = AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName());
        // setup() runs the splash through create, start and resume; the controller is kept so the
        // test can later pause, stop and destroy it.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        SplashActivity splash = controller.get();
        // The permissions the splash asked for at start; the denials below answer every one of
        // them.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // A plain "deny": asked again.
        for (String permission : asked) {
            shadowOf(AppDriver.app().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        // Request code 1 is the code the splash's own permission request is answered with here.
        splash.onRequestPermissionsResult(1, asked, denied);
        ShadowActivity.PermissionsRequest again = shadowOf(splash).getLastRequestedPermission();
        assertEquals(java.util.Arrays.asList(asked), java.util.Arrays.asList(again.requestedPermissions));
        // "Deny, never ask again": Android answers at once, and the splash asks no more.
        for (String permission : asked) {
            shadowOf(AppDriver.app().getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        }
        splash.onRequestPermissionsResult(1, asked, denied);
        // assertSame on the same request object proves the splash made no new request.
        assertSame(again, shadowOf(splash).getLastRequestedPermission());

        // Still no fix when the driver leaves: the search for one ends with the splash.
        AppDriver.idle(300);
        controller.pause().stop().destroy();
        AppDriver.idle(300);
        // The count after destroy and one idle is the baseline; if positioning requests still went
        // out, another 500 ms would raise it.
        int searches = searches();
        AppDriver.idle(500);
        assertEquals(searches, searches());
    }

    /** The positioning requests the splash has sent while it waits for a fix. */
    private static int searches() {
        // Counts every broadcast sent so far whose action is the positioning receiver's action.
        return (int) shadowOf(AppDriver.app()).getBroadcastIntents().stream()
                .filter(i -> "com.midedex.yuantong.service.PositioningBroadCastReceiver".equals(i.getAction())).count();
    }

    private static void launch() {
        AppDriver.front(AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName()));
    }

    /** Saves a login as the login screen does after a login (the new one is the default). */
    private static void save(String name, String password) {
        LoginBean bean = new LoginBean();
        // The new entry is marked as the default, as the login screen marks the last login.
        bean.setDefault(true);
        bean.setUserName(name);
        bean.setPassword(password);
        UserInfoPreferences.setLoginList(AppDriver.app(), bean);
    }

    /** The update dialog the splash shows over itself. */
    private static Dialog updateDialog() {
        // A one-slot array lets the polling lambda hand the dialog it found back to this method.
        Dialog[] dialog = new Dialog[1];
        AppDriver.idleUntil(() -> {
            dialog[0] = ShadowDialog.getLatestDialog();
            // The txt_update view sets the update dialog apart from other dialogs the splash may
            // show first.
            return dialog[0] != null && dialog[0].isShowing() && dialog[0].findViewById(R.id.txt_update) != null;
        }, 40000);
        return dialog[0];
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void drainStarted() {
        // Each call removes one intent from the queue, so the loop ends with it empty.
        while (shadowOf(AppDriver.app()).getNextStartedActivity() != null) {
            // Already handled.
        }
    }
}
