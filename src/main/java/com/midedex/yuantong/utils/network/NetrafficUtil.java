/*
 * Samples this app's received and sent byte counts from TrafficStats on a background thread and
 * stores their sum through NetrafficPreference every twenty seconds. getAppTraffic first reads the
 * package's requested permissions and starts the sampler only when INTERNET is among them. The
 * thread writes the uid and the latest readings into the instance fields.
 */
package com.midedex.yuantong.utils.network;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;

import com.talnorex.preferences.NetrafficPreference;

public class NetrafficUtil {

    private int uId;
    private long rx;
    private long tx;

    public void getAppTraffic(final Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in; without it the
            // array stays null and no thread starts.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;

            if (permissions != null && permissions.length > 0) {

                for (String permission : permissions) {

                    if (permission.equals(Manifest.permission.INTERNET)) {
                        // The uid comes from the app's own ApplicationInfo, so the counters
                        // measure this app alone.
                        uId = packageInfo.applicationInfo.uid;
                        Thread th = new Thread() {
                            @Override
                            public void run() {
                                super.run();

                                while (true) {
                                    rx = TrafficStats.getUidRxBytes(uId);
                                    tx = TrafficStats.getUidTxBytes(uId);
                                    // TrafficStats reports a negative value when per-uid counts
                                    // are unavailable; such readings are retried at once, without
                                    // storing and without sleeping.
                                    if (rx < 0 || tx < 0) {
                                        continue;
                                    } else {
                                        //1.总流量
                                        NetrafficPreference.setNetraffic(context, rx + tx);
                                        try {
                                            // 1000 * 20 ms is 20 seconds between stored samples;
                                            // an interrupt is only printed and the while(true)
                                            // loop goes on, since it has no exit.
                                            sleep(1000 * 20);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                            }
                        };
                        th.start();
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
