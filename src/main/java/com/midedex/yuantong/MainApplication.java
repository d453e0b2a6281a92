/*
 * An Android Application that, on creation, stores itself as a static singleton and builds the
 * shared objects: a data handler from three string resources, the database helper, the update
 * config, a notification builder, the traffic counter and an idle task-state bean. It then
 * registers the keep-alive and home-key receivers. startAll marks the service as needed, starts
 * MainService and KeepLiveService, and reports any traffic saved in preferences. logout reports
 * saved traffic, cancels notices, re-runs initData, deletes user info and stops both services.
 * Traffic is only reported and cleared while a user with a login name is stored.
 */
package com.midedex.yuantong;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.midedex.yuantong.base.BaseApplication;
import com.midedex.yuantong.keeplive.KeepLiveReceiver;
import com.midedex.yuantong.keeplive.KeepLiveService;
import com.midedex.yuantong.service.HomeWatcherReceiver;
import com.midedex.yuantong.service.MainService;
import com.midedex.yuantong.update.AppUpdateConfig;
import com.midedex.yuantong.utils.network.NetrafficUtil;
import com.midedex.yuantong.utils.notice.NoticeManager;
import com.talnorex.api.datahandler.DataHandlerApi;
import com.talnorex.entity.CurrentTaskingBean;
import com.talnorex.ormlite.helper.DatabaseHelper;
import com.talnorex.preferences.NetrafficPreference;
import com.talnorex.preferences.UserInfoPreferences;

import java.util.HashMap;
import java.util.Map;

public class MainApplication extends BaseApplication {

    public AppUpdateConfig appUpdateConfig;
    public NotificationManager mManager;
    public Notification.Builder mNotification;
    /**
     * Shared task state that initData resets to an empty task number with recording and
     * photo-taking both false, so logout also resets it.
     */
    public CurrentTaskingBean currentTaskingStatus;

    //单例
    private static MainApplication mInstance = null;

    public DataHandlerApi dataHandlerApi;

    //上次记录的流量
    private long perDuration;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before initData, because initData calls getInstance() to get the context for
        // the database helper; getInstance returns null until this line runs.
        mInstance = this;
        initData();
    }


    private void initData() {
        String root = this.getResources().getString(R.string.root);
        System.out.println("root-->"+this.getResources().getString(R.string.root));
        String root_safe = this.getResources().getString(R.string.root_safe);
        String root_apk = this.getResources().getString(R.string.root_apk);
        dataHandlerApi = new DataHandlerApi(root, root_safe, root_apk);
        databaseHelper = DatabaseHelper.getHelper(MainApplication.getInstance().getApplicationContext());
        appUpdateConfig = new AppUpdateConfig();
        //通知栏
        initNotifiManager();

        // Saved traffic in bytes; startAll converts it to whole MB by dividing by 1024 twice, so
        // 3,500,000 bytes reports 3 and anything under 1,048,576 reports 0.
        perDuration = NetrafficPreference.getNetraffic(this);
        //初始化流量统计
        netrafficUtil = new NetrafficUtil();
        netrafficUtil.getAppTraffic(getApplicationContext());

        //拖车状态
        currentTaskingStatus = new CurrentTaskingBean();
        currentTaskingStatus.setCurTaskNumber("");
        currentTaskingStatus.setRecording(false);
        currentTaskingStatus.setTakingPhoto(false);

        //保活广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Config.broadcast.keep_live);

        // The field is null on the first call from onCreate; when logout calls initData again, the
        // previous receiver is removed before a new one replaces it, so two receivers never stay
        // registered at once.
        if (keepLiveReceiver != null)
            unregisterReceiver(keepLiveReceiver);
        keepLiveReceiver = new KeepLiveReceiver();
        registerReceiver(keepLiveReceiver, filter);

        //监听home键
        registerHomeKeyReceiver();

    }

    private NetrafficUtil netrafficUtil;
    private HomeWatcherReceiver homeWatcherReceiver;
    private KeepLiveReceiver keepLiveReceiver;

    /**
     * Returns null if called before onCreate has run.
     */
    public static MainApplication getInstance() {
        return mInstance;
    }

    public void startAll() {
        Config.serviceNeedLive = true;
        //service 服务
        MainService.isStop = false;
        Intent mainIntent = new Intent(this, MainService.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(mainIntent);

        //保活服务
        Intent clockIntent = new Intent(this, KeepLiveService.class);
        clockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Both isStop flags are cleared here and set to true in logout just before stopService.
        KeepLiveService.isStop = false;
        startService(clockIntent);

        /**
         * app启动的时候  流量
         */
        if (perDuration != 0)
            statisticNetraffic((int) (perDuration / 1024 / 1024));
    }


    public void logout() {
        //如果有存的上次流量,先进行统计;
        // 上次流量以byte为单位,换算为MB
        statisticNetraffic((int) ((NetrafficPreference.getNetraffic(this)) / 1024 / 1024));

        Config.serviceNeedLive = false;
        //所有提醒取消
        NoticeManager.AllCancel();
        //重置提醒时间
        NoticeManager.saveNoticeMils(0L);
        //重新初始化
        unregisterHomeKeyReceiver();
        // initData registers a new home-key receiver, so the unregister call just before it
        // removes the current one first; it also rebuilds the data handler, helper, notification
        // builder, traffic counter and task state.
        this.initData();
        //删除用户信息
        UserInfoPreferences.delmUserInfo(this);
        //取消监听home键
        unregisterHomeKeyReceiver();
        //保活取消
        KeepLiveService.isStop = true;
        Intent clockIntent = new Intent(this, KeepLiveService.class);
        stopService(clockIntent);

        //mainService取消
        MainService.isStop = true;
        Intent mainIntent = new Intent(this, MainService.class);
        stopService(mainIntent);
    }


    private void initNotifiManager() {
        // Only the title, icons and sound plus vibration defaults are set here; callers that use
        // mNotification supply the rest.
        mManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        //Notification 消息
        mNotification = new Notification.Builder(this)
                .setContentTitle("新消息")
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.yuantong_logo))
                .setSmallIcon(R.drawable.yuantong_logo);

    }

    /**
     * 注册监听home键
     */
    private void registerHomeKeyReceiver() {
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs close, which includes
        // pressing the home key.
        homeWatcherReceiver = new HomeWatcherReceiver();
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeWatcherReceiver, homeFilter);
    }

    /**
     * 取消监听home键
     */
    private void unregisterHomeKeyReceiver() {
        // This guards against a receiver that was never created or was already unregistered.
        // Unregistering one that is not registered throws IllegalArgumentException.
        if(homeWatcherReceiver != null) {
            unregisterReceiver(homeWatcherReceiver);
            homeWatcherReceiver = null;
        }
    }

    @Override
    public void onTerminate() {
        // onTerminate runs only in emulated process environments, so on a device this close does
        // not happen here.
        databaseHelper.close();
        Log.e("========>", "关闭数据库");
        super.onTerminate();
    }

    /**
     * 统计流量
     */
    private void statisticNetraffic(int netraffic) {
        // Each value joins a user field and the MB count, e.g. login name "abc" with 3 MB gives
        // "abc_3"; the count is also passed as the event's numeric value.
        Map<String, String> map_value = new HashMap<String, String>();

        // When no user or login name is stored, nothing is sent and the saved traffic is left in
        // preferences for a later call.
        if(UserInfoPreferences.getmUserInfo(this) != null && UserInfoPreferences.getmUserInfo(this).getLoginname() != null){

            map_value.put("user_netraffic", UserInfoPreferences.getmUserInfo(this).getLoginname()+"_"+netraffic);
            map_value.put("name_netraffic", UserInfoPreferences.getmUserInfo(this).getTrue_name()+"_"+netraffic);
            map_value.put("facid_netraffic",UserInfoPreferences.getmUserInfo(this).getFacid()+"_"+netraffic);
            MobclickAgent.onEventValue(this,"netraffic", map_value, netraffic);//map为该事件的属性和取值
            // 统计一次后置空 表示已统计
            NetrafficPreference.clearNetraffic(this);
        }
    }


}
