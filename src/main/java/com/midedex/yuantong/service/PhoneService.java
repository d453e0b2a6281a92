package com.midedex.yuantong.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.midedex.yuantong.Config;

/**
 * Started just before the app dials the car owner. It watches the call state; when the call that
 * went off-hook is over, it broadcasts Config.broadcast.send_call_time with extra "currTime", the
 * time the call started in epoch milliseconds as a string, and stops itself.
 */
public class PhoneService extends Service {

    private static final String TAG = "PhoneService";

    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    /** When the call went off-hook, 0 while no call has started. */
    private long callStartTime = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                super.onCallStateChanged(state, phoneNumber);
                switch (state) {
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        if (callStartTime == 0) {
                            callStartTime = System.currentTimeMillis();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        // The first IDLE comes at once on registering, before the call is
                        // placed; only an IDLE after OFFHOOK ends the call.
                        if (callStartTime != 0) {
                            Log.i(TAG, "call started at " + callStartTime);
                            Intent intent = new Intent(Config.broadcast.send_call_time);
                            intent.putExtra("currTime", String.valueOf(callStartTime));
                            sendBroadcast(intent);
                            callStartTime = 0;
                            stopSelf();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }
}
