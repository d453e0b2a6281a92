package com.midedex.yuantong.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.midedex.yuantong.Config;

/**
 * 监听home键: hears ACTION_CLOSE_SYSTEM_DIALOGS and acts when its reason is the home key or the
 * recent-apps key, that is when the app goes to the background. While the services are meant to
 * live, it sends the keep-live broadcast so that KeepLiveReceiver brings back any that were
 * stopped.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    private static final String TAG = "HomeWatcherReceiver";
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
        if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason) || SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
            Log.i(TAG, "reason: " + reason);
            if (Config.serviceNeedLive) {
                context.sendBroadcast(new Intent(Config.broadcast.keep_live));
            }
        }
    }
}
