package com.midedex.yuantong.keeplive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.midedex.yuantong.Config;
import com.midedex.yuantong.service.MainService;

/**
 * 保活广播: when the screen goes off a one-pixel KeepLiveActivity is started, so the process keeps
 * a foreground activity; when the screen comes on or the user unlocks, it is finished. The
 * keep-live broadcast (sent when MainService is found missing) starts MainService again.
 * Nothing happens while no service is meant to live (Config.serviceNeedLive is false).
 */
public class KeepLiveReceiver extends BroadcastReceiver {

    private static final String TAG = "KeepLiveReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "action: " + action);
        if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
            KeepLiveActivity.close();
        } else if (!Config.serviceNeedLive) {
            return;
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            Intent keepLive = new Intent(context, KeepLiveActivity.class);
            keepLive.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(keepLive);
        } else if (Config.broadcast.keep_live.equals(action)) {
            // Logout sets isStop before it stops the service, so a logged-out app stays down.
            if (!MainService.isStop) {
                Intent mainIntent = new Intent(context, MainService.class);
                context.startService(mainIntent);
            }
        }
    }
}
