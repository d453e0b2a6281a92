/*
 * Keeps the app's background work alive while a stored user record exists. On creation it shows a
 * floating view, registers a receiver that holds that view, and starts a timer. Every 10 seconds
 * the timer broadcasts a keep-live action if MainService is not running, and relaunches
 * KeepLiveActivity when that activity's static isOnPause flag is set. onDestroy tears down the
 * timer, view and receiver, then starts this service again if user info is still stored. Bound
 * clients receive a binder that returns this instance.
 */
package com.midedex.yuantong.keeplive;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.midedex.yuantong.Config;
import com.talnorex.preferences.UserInfoPreferences;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class KeepLiveService extends Service {

    private static final String TAG = "KeepLiveService";

    private KeepLiveIconReceiver keepLiveIconReceiver;

    private Timer timer;
    /**
     * Timer period in milliseconds: 10000 means the check runs every 10 seconds after an immediate
     * first run.
     */
    private int times = 10000;
    public static boolean isStop = false;
    private KeepLiveFloatingView floatingView;
    /**
     * Handed out by onBind; its getService returns the running instance to callers in the same
     * package.
     */
    private MyBinder mBinder = new MyBinder();

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "start IBinder~~~");
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; all setup
        // happens in onCreate, so nothing is done per start.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Setup runs only for a stored user; otherwise the teardown in onDestroy runs, finds
        // nothing to release, and skips the restart because the user info is still null.
        if (UserInfoPreferences.getmUserInfo(this) != null) {
            try {
                Log.e("==KeepLiveService==>", "KeepLiveService起来了");
                Config.serviceNeedLive = true;
                floatingView = new KeepLiveFloatingView(this, TAG, this.getApplication());
                // Must follow construction of floatingView, since with overlay permission this
                // call shows that view.
                permissionFloatingView();
                IntentFilter intentFilter = new IntentFilter(
                        "com.midedex.yuantong.keeplive.KeepLiveIconReceiver");
                // The receiver gets the same view instance, so broadcasts on this action act on
                // the view this service shows and later closes.
                keepLiveIconReceiver = new KeepLiveIconReceiver(floatingView);
                registerReceiver(keepLiveIconReceiver, intentFilter);

                timer = new Timer();
                // Delay 0 and period 10000 run the task at once and then every 10 seconds on the
                // Timer's own thread.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (!isServiceRunning()) {
                            KeepLiveService.this.sendBroadcast(new Intent("com.talnorex.driver_keep_live"));
                        }
                        // The flag is cleared before launching so one pause causes one relaunch;
                        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service
                        // context.
                        if (KeepLiveActivity.isOnPause) {
                            KeepLiveActivity.isOnPause = false;
                            Intent intent = new Intent(KeepLiveService.this,
                                    KeepLiveActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            KeepLiveService.this.startActivity(intent);
                        }
                    }
                }, 0, times);
            } catch (Exception e) {
                // Any failure here is only printed, so a step that throws leaves the later steps
                // (receiver, timer) undone.
                e.printStackTrace();
            }

        } else {
            onDestroy();
        }

    }

    @Override
    public void onDestroy() {
        try {
            Log.i("", "close");
            // Steps run in order; if unregisterReceiver throws because the receiver is null or not
            // registered, only the log line after it is skipped.
            if (timer != null) {
                timer.cancel();
            }
            if (floatingView != null) {
                floatingView.close();
            }
            unregisterReceiver(keepLiveIconReceiver);
            Log.e("==KeepLiveService==>", "死掉了");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Restarting while a user is stored makes a destroyed instance followed by a fresh one,
        // whose onCreate repeats the setup.
        if (UserInfoPreferences.getmUserInfo(KeepLiveService.this) != null) {
            Intent restartService = new Intent(this, KeepLiveService.class);
            restartService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startService(restartService);
        }
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e(TAG, "start onUnbind~~~");
        return super.onUnbind(intent);
    }

    /**
     * 服务运行状态的判断
     *
     * @return MainService是否运行
     */
    private boolean isServiceRunning() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // From Android O onward this call lists only the caller's own services, so the check
        // relies on MainService being in this app.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
            if ("com.midedex.yuantong.service.MainService".equals(serviceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void permissionFloatingView() {
        // From API 23 the overlay permission is granted at runtime: without it the settings screen
        // opens and no view is created here; below 23 the view is created without checking whether
        // it is already showing.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                //若没有权限，提示获取.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                //已经获得悬浮窗权限
                if (floatingView != null && !floatingView.isShowing()) {
                    floatingView.createFloatingView();
                }
            }
        } else {
            if (floatingView != null) {
                floatingView.createFloatingView();
            }
        }
    }

    public class MyBinder extends Binder {
        KeepLiveService getService() {
            return KeepLiveService.this;
        }
    }
}
