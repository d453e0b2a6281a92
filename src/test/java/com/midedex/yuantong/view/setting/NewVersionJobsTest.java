package com.midedex.yuantong.view.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.R;
import com.midedex.yuantong.activity.MainActivity;
import com.talnorex.preferences.setting.ApkPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

/**
 * Checking for a new version (queryAppVersion through ApkManager): the current version shown, a
 * newer one offered, downloaded from root_apk and installed through the FileProvider; a forced one
 * enforced.
 */
@RunWith(RobolectricTestRunner.class)
public class NewVersionJobsTest {

    @Before
    public void start() throws Exception {
        AppDriver.startServer();
        // The device's storage, where the package is saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A new app process: FileProvider's roots, kept in a static map, are those of this test's storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stop() {
        AppDriver.stopServer();
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalledThroughTheFileProvider() throws Exception {
        AppDriver.dispatch("appVersion?appVersion=1.6.7&updateStatus=N");
        SettingActivity settings = AppDriver.loginToSettings();
        drainStarted();
        settings.findViewById(R.id.check_newversion).performClick();
        Dialog offer = dialogWith(R.id.dialog_content, "已有新版本：V\t1.6.7");
        assertEquals("当前版本为166", toast());
        offer.findViewById(R.id.dialog_sure).performClick();
        assertFalse(offer.isShowing());

        assertInstalls(AppDriver.nextStarted(30000));
        // The download's progress dialog closed when it was complete.
        Dialog download = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.update_progress) != null).findFirst().get();
        assertFalse(download.isShowing());
        assertTrue(ApkPreference.haveCompletedAPk(AppDriver.app()));
        assertEquals("1.6.7", ApkPreference.getLoadedApkVersion(AppDriver.app()));
    }

    @Test
    public void versionsAreComparedPartByPart() throws Exception {
        // 1.7 is newer than 1.6.6, although it has fewer digits.
        AppDriver.dispatch("appVersion?appVersion=1.7&updateStatus=N");
        AppDriver.loginToSettings().findViewById(R.id.check_newversion).performClick();
        assertTrue(dialogWith(R.id.dialog_content, "已有新版本：V\t1.7").isShowing());
    }

    @Test
    public void latestVersionOffersNothingAndAFailedCheckSaysWhy() throws Exception {
        SettingActivity settings = AppDriver.loginToSettings();
        settings.findViewById(R.id.check_newversion).performClick();
        AppDriver.idleUntil(() -> "当前版本为166".equals(toast()), 10000);
        AppDriver.idle(500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        AppDriver.stopServer();
        settings.findViewById(R.id.check_newversion).performClick();
        AppDriver.idleUntil(() -> "系统连接异常，请联系管理员!".equals(toast()), 10000);
    }

    @Test
    public void forcedUpdateIsOfferedAtTheStartAndItsInstallCannotBeDeclined() throws Exception {
        AppDriver.dispatch("appVersion?appVersion=1.6.7&updateStatus=Y");
        AppDriver.loginToMain();
        drainStarted();
        // On mobile data the main screen offers the download at once.
        Dialog offer = dialogWith(R.id.dialog_content, "已有新版本：V\t1.6.7\n若不及时更新可能会影响操作流程，请尽快更新！");
        offer.findViewById(R.id.dialog_sure).performClick();
        assertInstalls(AppDriver.nextStarted(30000));

        // The user left the installer: at the next start the package must be installed.
        drainStarted();
        AppDriver.front(AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName()));
        AppDriver.followPast(MainActivity.class, 40000);
        Dialog install = dialogWith(R.id.dialog_content, "最新版本的安装包已存在，请立即安装更新！");
        assertEquals(View.GONE, install.findViewById(R.id.dialog_cancel).getVisibility());
        install.onBackPressed();
        assertTrue(install.isShowing());
        drainStarted();
        install.findViewById(R.id.dialog_sure).performClick();
        assertInstalls(AppDriver.nextStarted(5000));
    }

    /** The installer is asked to install the package from root_apk, handed over by the FileProvider. */
    private static void assertInstalls(Intent intent) throws Exception {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The package saved on the device's storage, as the FileProvider names it.
        File apk = new File(Environment.getExternalStorageDirectory(), "zonehand/saasapp.apk");
        assertEquals(FileProvider.getUriForFile(AppDriver.app(), "com.midedex.yuantong.fileprovider", apk), intent.getData());
        assertEquals("content", intent.getData().getScheme());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.app().getString(R.string.root_apk)).openConnection(Proxy.NO_PROXY);
        try (InputStream served = c.getInputStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
    }

    /** Waits for a shown dialog with this view (and text, unless null). */
    private static Dialog dialogWith(int id, String text) {
        Dialog[] found = new Dialog[1];
        AppDriver.idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                View v = d.isShowing() ? d.findViewById(id) : null;
                if (v != null && (text == null || text.equals(((TextView) v).getText().toString()))) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        }, 20000);
        return found[0];
    }

    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    private static void drainStarted() {
        AppDriver.idle(1000);
        while (shadowOf(AppDriver.app()).getNextStartedActivity() != null) {
            // already handled
        }
    }
}
