/*
 * Drives a cold start through AppDriver against a server that is started before and stopped after
 * each test. The test pins a device id, resolves the package's own launch intent and brings it to
 * the front. It then follows the activity chain until the login screen appears, and ends with a
 * screenshot file that must not be empty.
 */
package com.midedex.yuantong;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.midedex.yuantong.activity.LoginActivity;
import com.midedex.yuantong.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start, as the README's start command runs it: the launcher activity with a GPS fix
 * and no saved user reaches the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Before
    public void server() throws Exception {
        AppDriver.startServer();
    }

    @After
    public void stop() {
        AppDriver.stopServer();
    }

    @Test
    public void launcherWithAFixAndNoSavedUserReachesLogin() throws Exception {
        // The device id is set before launch, so the whole start runs with it.
        AppDriver.device("dev-0001");
        Intent launcher = AppDriver.app().getPackageManager()
                .getLaunchIntentForPackage(AppDriver.app().getPackageName());
        assertNotNull(launcher);
        // The first activity in front must be the splash screen. Login is reached only by
        // following on from it, within the 40000 limit.
        Activity splash = AppDriver.front(launcher);
        assertTrue(splash instanceof SplashActivity);
        LoginActivity login = AppDriver.follow(LoginActivity.class, 40000);
        assertNotNull(login.findViewById(R.id.button));
        // The screenshot is named after the activity that was reached, and the path is printed so
        // the image can be found after the run.
        File png = AppDriver.screenshot(login, "start-" + login.getClass().getSimpleName());
        System.out.println("front: " + login.getClass().getName() + " -> " + png);
        assertTrue(png.length() > 0);
    }
}
