package com.midedex.yuantong.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.keeplive.FloatingView;
import com.midedex.yuantong.netty.Client;
import com.midedex.yuantong.netty.DataHandler;
import com.talnorex.api.entity.AppDataPackage;
import com.talnorex.api.entity.PathModel;
import com.talnorex.entity.IPPortBean;
import com.talnorex.entity.UserBean;
import com.talnorex.netty.ClientProcessor;
import com.talnorex.ormlite.dao.PathModelDao;
import com.talnorex.preferences.UserInfoPreferences;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The logged-in driver's background service. It keeps the push socket to the server named in the
 * login answer (connect, login, heartbeat, reconnect when the channel drops) and answers the
 * ClientProcessorReceiver broadcast. It tracks the position: on its own timer it asks for a fix
 * and sends the positions stored since. It also holds the floating view and the upload and
 * positioning receivers that must work while no screen that registers them is open. It runs only
 * while a user is stored.
 */
public class MainService extends Service {

    private static final String TAG = "MainService";

    /** 心跳间隔 */
    private static final long HEARTBEAT_MILLIS = 30 * 1000L;
    /** Wait before a new connection or another login attempt. */
    private static final long RETRY_MILLIS = 5 * 1000L;
    /** How often the stored positions are sent and a new fix is asked for. */
    private static final long LOCATION_MILLIS = 10 * 1000L;

    /**
     * Logout sets this before it stops the service, and startAll clears it before it starts the
     * service. While it is set the service does not connect and is not brought back.
     */
    public static boolean isStop = false;

    /** Written on the main thread, read by the timer. */
    private volatile ClientProcessor clientProcessor;
    private Handler handler = new Handler();
    private Timer timer;
    /** A connection attempt runs; drop reports that arrive meanwhile are ignored. */
    private boolean connecting = false;
    private boolean destroyed = false;
    private boolean registered = false;

    private FloatingView floatingView;
    private UploadFloatingReceiver uploadFloatingReceiver;
    private UpLoadRecordBroadcastReceiver upLoadRecordBroadcastReceiver;
    private UpLoadSafePhotoBroadcastReceiver upLoadSafePhotoBroadcastReceiver;
    private PositioningBroadCastReceiver positioningBroadCastReceiver;
    private PathModelDao pathModelDao;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without a stored user there is no one to log in, so the service ends at once.
        if (UserInfoPreferences.getmUserInfo(this) == null) {
            stopSelf();
            return;
        }
        Log.e(TAG, "MainService起来了");
        registerReceivers();
        connect(0);
        pathModelDao = new PathModelDao(this);

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ClientProcessor processor = clientProcessor;
                if (processor != null) {
                    processor.send(ClientProcessor.sendheartbeatPacket());
                }
            }
        }, HEARTBEAT_MILLIS, HEARTBEAT_MILLIS);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                uploadStoredGPS();
                sendBroadcast(new Intent("com.midedex.yuantong.service.PositioningBroadCastReceiver"));
            }
        }, 0, LOCATION_MILLIS);
    }

    private void registerReceivers() {
        registerReceiver(clientProcessorReceiver,
                new IntentFilter("com.midedex.yuantong.service.ClientProcessorReceiver"));

        // The floating view shows upload and message hints; it needs the overlay permission.
        floatingView = new FloatingView(this, TAG, getApplication());
        if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this)) {
            floatingView.createFloatingView();
        }
        uploadFloatingReceiver = new UploadFloatingReceiver(floatingView);
        registerReceiver(uploadFloatingReceiver,
                new IntentFilter("com.midedex.yuantong.service.UploadFloatingReceiver"));

        // Screens register these too, but only while they are open; these copies keep the
        // uploads going in the background. Each receiver's own flag keeps passes from overlapping.
        IntentFilter recordFilter = new IntentFilter("com.midedex.yuantong.service.UpLoadRecordBroadcastReceiver");
        recordFilter.setPriority(20);
        upLoadRecordBroadcastReceiver = new UpLoadRecordBroadcastReceiver();
        registerReceiver(upLoadRecordBroadcastReceiver, recordFilter);

        IntentFilter safePhotoFilter = new IntentFilter("com.midedex.yuantong.service.UpLoadSafePhotoBroadcastReceiver");
        safePhotoFilter.setPriority(20);
        upLoadSafePhotoBroadcastReceiver = new UpLoadSafePhotoBroadcastReceiver();
        registerReceiver(upLoadSafePhotoBroadcastReceiver, safePhotoFilter);

        // The splash registers this only while it is open; screens after it (the location
        // screen, the task map) ask for a fix with the same broadcast.
        IntentFilter positioningFilter = new IntentFilter("com.midedex.yuantong.service.PositioningBroadCastReceiver");
        positioningFilter.setPriority(20);
        positioningBroadCastReceiver = new PositioningBroadCastReceiver();
        registerReceiver(positioningBroadCastReceiver, positioningFilter);
        registered = true;
    }

    /**
     * Closes the current connection, if any, and after delay opens a new one to the push server of
     * the login answer and logs in. A failed attempt tries again after RETRY_MILLIS. Only one
     * attempt runs at a time.
     */
    private void connect(final long delay) {
        if (connecting || isStop || destroyed) {
            return;
        }
        UserBean user = UserInfoPreferences.getmUserInfo(this);
        if (user == null) {
            return;
        }
        connecting = true;
        IPPortBean ipPortBean = user.getIpPortBean();
        final String ip = ipPortBean.getIp();
        final int port = ipPortBean.getPort();
        final String carId = user.getCar_id();
        final String userId = user.getUser_id();
        final ClientProcessor old = clientProcessor;
        clientProcessor = null;

        // connectServer blocks until the connection is made or fails, so it runs off the main
        // thread.
        new Thread() {
            @Override
            public void run() {
                if (old != null) {
                    old.close();
                }
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                final ClientProcessor processor = new ClientProcessor(new Client(new DataHandler()));
                processor.connectServer(ip, port);
                final boolean connected = processor.getConnectState() >= 1;
                if (connected) {
                    processor.loginServer(carId, userId);
                } else {
                    processor.close();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        connecting = false;
                        if (destroyed || isStop) {
                            processor.close();
                        } else if (connected) {
                            clientProcessor = processor;
                            // The channel may have dropped while connecting was still set.
                            if (processor.getConnectState() < 1) {
                                connect(RETRY_MILLIS);
                            }
                        } else {
                            connect(RETRY_MILLIS);
                        }
                    }
                });
            }
        }.start();
    }

    private Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            UserBean user = UserInfoPreferences.getmUserInfo(MainService.this);
            if (clientProcessor != null && user != null) {
                clientProcessor.loginServer(user.getCar_id(), user.getUser_id());
            }
        }
    };

    /**
     * login "0": the channel dropped, so connect again; "1": the login was refused, so log in
     * again after a pause; "2": logged in. msgId: tell the server the message was read. No
     * extra: upload the current position.
     */
    private BroadcastReceiver clientProcessorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String login = intent.getStringExtra("login");
            String msgId = intent.getStringExtra("msgId");
            if (login != null) {
                Log.e(TAG, "login-" + login);
                switch (login) {
                    case "0":
                        connect(RETRY_MILLIS);
                        break;
                    case "1":
                        handler.removeCallbacks(loginRunnable);
                        handler.postDelayed(loginRunnable, RETRY_MILLIS);
                        break;
                    default:
                        break;
                }
            } else if (msgId != null) {
                UserBean user = UserInfoPreferences.getmUserInfo(MainService.this);
                if (clientProcessor != null && user != null) {
                    clientProcessor.sendHasBeenReadMsg(msgId, user.getUser_id());
                }
            } else {
                uploadGPS();
            }
        }
    };

    /**
     * Sends the positions stored since the last time (SaveGPSBroadcastReceiver keeps one row a fix;
     * findOne takes the oldest and deletes it) with the GPS command. Without a connection the rows
     * wait for the next time.
     */
    private void uploadStoredGPS() {
        ClientProcessor processor = clientProcessor;
        PathModel pathModel;
        while (processor != null && (pathModel = pathModelDao.findOne()) != null) {
            processor.uploadGPS(pathModel);
        }
    }

    /**
     * Sends the last position taken (the app data package's path model) with the GPS command.
     */
    private void uploadGPS() {
        AppDataPackage appDataPackage = MainApplication.getInstance().dataHandlerApi.getAppDataPackage();
        PathModel pathModel = appDataPackage.getPathModel();
        UserBean user = UserInfoPreferences.getmUserInfo(this);
        if (clientProcessor == null || pathModel == null || user == null) {
            return;
        }
        appDataPackage.setUpLoadGPSing(true);
        // 设置是谁的经纬度
        pathModel.setUser_id(user.getUser_id());
        pathModel.setCar_id(user.getCar_id());
        clientProcessor.uploadGPS(pathModel);
        appDataPackage.setUpLoadGPSing(false);
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        // A connection attempt still running sees destroyed when it reports, and closes its own.
        handler.removeCallbacks(loginRunnable);
        if (timer != null) {
            timer.cancel();
        }
        if (registered) {
            unregisterReceiver(clientProcessorReceiver);
            unregisterReceiver(uploadFloatingReceiver);
            unregisterReceiver(upLoadRecordBroadcastReceiver);
            unregisterReceiver(upLoadSafePhotoBroadcastReceiver);
            unregisterReceiver(positioningBroadCastReceiver);
            floatingView.close();
        }
        // The receiver is gone before the channel closes, so the drop report is not acted on.
        if (clientProcessor != null) {
            clientProcessor.close();
            clientProcessor = null;
        }
        Log.e(TAG, "MainService死掉了");
        super.onDestroy();
    }
}
