/*
 * Shows the launch screen, asks for location permissions, then waits on a background thread until
 * the shared app data holds a latitude, re-sending the positioning broadcast every 100 ms. Once a
 * fix exists the main thread closes the waiting tip and fetches a JSON version file. It then
 * either offers an APK download through a bound DownloadService or goes on to auto-login with the
 * stored default account. A successful login saves update flags into the application's shared
 * update config and opens the main screen; other outcomes open the login screen. onDestroy
 * interrupts the thread so that no login follows a closed splash.
 */
package com.midedex.yuantong.splash;

import android.Manifest;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.R;
import com.midedex.yuantong.activity.LoginActivity;
import com.midedex.yuantong.activity.MainActivity;
import com.midedex.yuantong.base.BaseActivity;
import com.midedex.yuantong.base.task.BaseTask;
import com.midedex.yuantong.dialog.DialogTooltipHelper;
import com.midedex.yuantong.service.PositioningBroadCastReceiver;
import com.midedex.yuantong.update.apk.ApkUtils;
import com.midedex.yuantong.utils.ACache;
import com.midedex.yuantong.utils.HelperByZHL;
import com.midedex.yuantong.utils.SettingUtil;
import com.midedex.yuantong.utils.ToastUtils;
import com.midedex.yuantong.view.NumberProgressBar;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.entity.LoginBean;
import com.talnorex.entity.UserBean;
import com.talnorex.preferences.UserInfoPreferences;
import com.talnorex.preferences.setting.ApkPreference;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 启动页活动
 */
public class SplashActivity extends BaseActivity {

    /**
     * Fetched as plain text by AppUpdateTask and parsed as a JSON object with versionCode,
     * description and updateNow fields.
     */
    private static final String CHECK_APP_VERSION_URL = "http://www.update-server.example/resource/app/update/yuantong/app_driver_version.txt";
    /**
     * Passed to DownloadService as the "url" extra when the user taps the update button.
     */
    private static final String APP_URL = "http://www.update-server.example/resource/app/update/yuantong/yuantongerp.apk";

    /**
     * Must stay 1 because onRequestPermissionsResult matches the literal case 1; with any other
     * value these results would fall to the default branch.
     */
    public static int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 1;
    /**
     * 启动界面设置延迟跳转,
     */
    private Handler handler = new Handler();

    /**
     * Created in initView, shown by tipsThread after 30 seconds without a fix, and dismissed by
     * selfLoginThread once the fix arrives.
     */
    private DialogTooltipHelper dialogTooltipHelper;

    /**
     * 友盟统计配置
     */
    private MobclickAgent.UMAnalyticsConfig umAnalyticsConfig;

    @Override
    protected boolean create(Bundle savedInstanceState) {
        // Picks the splash layout from the domain string resource; all three branches then ask for
        // permissions the same way.
        switch (getResources().getString(R.string.domain)){
            case "yuantongerp":
                setContentView(R.layout.yuantong_splash_layout);
                addPression();
                break;
            case "dalu":
                setContentView(R.layout.dl_splash_layout);
                addPression();
                break;
            default:
                setContentView(R.layout.splash_layout);
                addPression();
                break;
        }

        return true;
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void initView() {
        // The action equals the one localGPSThread broadcasts, so this receiver gets each of those
        // broadcasts; onDestroy unregisters it, so registration and removal must stay paired.
        IntentFilter intentFilter = new IntentFilter("com.midedex.yuantong.service.PositioningBroadCastReceiver");
        intentFilter.setPriority(20); //Set the priority
        mPositioningBroadCastReceiver = new PositioningBroadCastReceiver();
        registerReceiver(mPositioningBroadCastReceiver, intentFilter);
        //dialog
        dialogTooltipHelper = new DialogTooltipHelper(this);
    }

    @Override
    protected void initData() {
        // The location thread reads dialogTooltipHelper, so initView must already have created it
        // before this runs.
        uMeng();
        initGPSLocalization();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void saveInstanceState(Bundle outState) {

    }

    @Override
    protected void receiveBroadcast(Intent intent) {

    }

    /**
     * 广播接收器
     */
    private PositioningBroadCastReceiver mPositioningBroadCastReceiver = null;

    private void initGPSLocalization() {
        // The thread is a single field instance, so it can be started only once per activity;
        // onDestroy interrupts it.
        localGPSThread.start();
    }

    /**
     * 判断使用自动登录
     */
    private boolean selfLogin() {
        // Only the first default entry with both a non-empty name and password is tried; a default
        // entry missing either is skipped and the loop keeps looking.
        boolean isSelfLogin = false;
        List<LoginBean> listLogin = UserInfoPreferences.getLoginList(this);
        for (LoginBean userName : listLogin) {
            if (userName.isDefault()) {
                if (!TextUtils.isEmpty(userName.getUserName()) && !TextUtils.isEmpty(userName.getPassword())) {
                    LoginTask loginTask = new LoginTask(userName.getUserName(), userName.getPassword());
                    loginTask.execute();
                    isSelfLogin = true;
                    break;
                }
            }
        }
        // With no usable stored account the splash goes straight to the login screen and finishes;
        // the return value only tells whether a LoginTask was started.
        if (!isSelfLogin) {
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            finish();
            overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
        }
        return isSelfLogin;
    }

    @Override
    protected void onDestroy() {
        // The interrupt makes the sleep in localGPSThread throw InterruptedException, which ends
        // the loop before selfLoginThread is posted.
        localGPSThread.interrupt();
        unregisterReceiver(mPositioningBroadCastReceiver);
        super.onDestroy();
    }

    /**
     * 保存最新版本信息，并根据当前app版本更新AppUpdateConfig
     *
     */
    private void initAutoInstallApkConfig(String appVersion, String updateStatus) {
        //保存最新APK版本及是否强制更新
        ApkPreference.saveLastestApkVersion(SplashActivity.this, appVersion);
        // The comparison with "Y" is case-sensitive: "Y" stores true, while "y", "N" or anything
        // else stores false.
        ApkPreference.saveIsMustUpdate(SplashActivity.this, updateStatus.equals("Y"));
        //判断当前正在运行的app版本是否是最新版本
        boolean curAppVersionIsLastest = ApkUtils.curAppIsLastest(appVersion, this);
        // If ApkUtils reports the running app as the latest, leftover APKs are removed and all
        // update flags reset; otherwise the shared config is marked as having a new version,
        // mandatory only for status "Y".
        if (curAppVersionIsLastest){
            ApkUtils.removeUnableApk();
            //重置AppUpdateConfig为默认值
            restoreAppUpdateConfigDate();

        } else {
            MainApplication.getInstance().appUpdateConfig.setMustUpdate(updateStatus.equals("Y") ? true : false);
            MainApplication.getInstance().appUpdateConfig.setHasNewVersion(true);
        }

    }

    /**
     * Clears must-update, has-new-apk and has-new-version on the application's shared update
     * config.
     */
    private void restoreAppUpdateConfigDate() {
        MainApplication.getInstance().appUpdateConfig.setMustUpdate(false);
        MainApplication.getInstance().appUpdateConfig.setHasNewApk(false);
        MainApplication.getInstance().appUpdateConfig.setHasNewVersion(false);
    }

    private void addPression() {
        // Runtime permission checks exist only from API 23, so older devices skip this block
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查运行时权限是否通过
            int internetPermissionState = checkSelfPermission(Manifest.permission.INTERNET); // 网络
            // Only permissions not yet granted are listed; example: INTERNET granted and both
            // location permissions denied gives one request for two permissions, and with all
            // three granted no request is made.
            List<String> permissions = new ArrayList<>();
            if (internetPermissionState != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.INTERNET);
            }
            int accessFineLocationPermissionState = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION); // 获取精准位置权限
            if (accessFineLocationPermissionState != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            int accessCoarseLocationPermissionState = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION); // 获取大概位置权限
            if (accessCoarseLocationPermissionState != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (!permissions.isEmpty()) {
                // The answer comes back in onRequestPermissionsResult under request code 1.
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 100, used for storage permission elsewhere in this class, falls to the
        // default branch and goes to the superclass.
        switch (requestCode) {
            case 1: {
                    // permissions and grantResults are parallel arrays, so index i pairs each
                    // permission with its result.
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                                // Asked again only while Android would still ask: not after "never ask again".
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(permissions[i])) {
                                    // The whole original array is requested again, not only the
                                    // denied entry.
                                    requestPermissions(permissions, REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
                                }
                            }
                        }
                    }
                    break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Reads the analytics app key and channel from this package's manifest meta-data and starts
     * MobclickAgent with them; if the package lookup fails, the stack trace is printed and
     * analytics are not started.
     */
    private void uMeng(){
            try {
                info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                String appkey = info.metaData.getString("UMENG_APPKEY");
                String channel = info.metaData.getString("UMENG_CHANNEL");
                //统计
                umAnalyticsConfig = new MobclickAgent.UMAnalyticsConfig(this, appkey, channel);
                MobclickAgent.startWithConfigure(umAnalyticsConfig);
                MobclickAgent.enableEncrypt(true);
                MobclickAgent.setDebugMode(true);
                MobclickAgent.setSessionContinueMillis(43200000L);//会话间隔12小时
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

    }

    /**
     * Holds the ApplicationInfo loaded in uMeng; only that method assigns it.
     */
    private ApplicationInfo info = null;

    /**
     * Polls until the shared app data package has a path model with a non-null latitude; each pass
     * re-sends the positioning broadcast and sleeps 100 ms, so about ten broadcasts go out per
     * second while waiting.
     */
    private Thread localGPSThread = new Thread() {

        public void run() {
            long startTime = System.currentTimeMillis();//定位开始时间
            while (dataHandlerApi.getAppDataPackage().getPathModel() == null ||
                    dataHandlerApi.getAppDataPackage().getPathModel().getLatitude() == null) {
                try {
                    System.out.println("----1");
                    long endTime = System.currentTimeMillis();
                    System.out.println("----3" + (endTime - startTime));
                    // Example: polling started at time T, so from T+30000 ms the tip is posted on
                    // each pass while the dialog is not showing; the isShowing check skips posting
                    // while the tip is up.
                    if ((endTime - startTime) >= 30000L && !dialogTooltipHelper.isShowing()) {
                        System.out.println("----2");
                        // The tip goes through the handler because a dialog must be shown on the
                        // main thread; the handler was created with the activity on the main
                        // looper.
                        handler.postDelayed(tipsThread, 0);
                    }

                    Intent intent = new Intent("com.midedex.yuantong.service.PositioningBroadCastReceiver");
                    sendBroadcast(intent);
                    sleep(100L);
                } catch (InterruptedException e) {
                    // The splash is gone: no more waiting for a fix, and no login after it.
                    return;
                } catch (Exception e) {
                    // Any other exception is printed and polling continues with the next check of
                    // the latitude.
                    e.printStackTrace();
                }
            }
            //定位完成关闭提示框，检查更新后自动登录
            handler.postDelayed(selfLoginThread, 100);

        }
    };

    //定位的过程提示

    private Thread tipsThread = new Thread() {

        @Override
        public void run() {
            // Runs on the main thread: this Thread is never started, only posted to the handler as
            // a Runnable.
            dialogTooltipHelper.show("正在定位，请确保网络正常。。。");

        }
    };

    //定位完成检查更新
    private Thread selfLoginThread = new Thread() {

        @Override
        public void run() {
            // Also posted rather than started, so it runs on the main thread; it closes the tip
            // and starts the version check, which then chooses between the update dialog and
            // selfLogin.
            dialogTooltipHelper.dismiss();
            AppUpdateTask appUpdateTask = new AppUpdateTask();
            appUpdateTask.execute();
        }
    };


    // 手机端成功登陆判断
    private class LoginTask extends BaseTask<String, Void, ApiJsonResult<UserBean>> {

        /**
         * Set by the constructor; doInBackground ignores its varargs and uses these fields.
         */
        private String loginName;
        private String password;

        public LoginTask(String loginName, String password) {
            this.loginName = loginName;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ApiJsonResult<UserBean> doInBackground(String... arg0) {
            // The device identifier from SettingUtil is sent along with the credentials.
            String deviceID =  SettingUtil.getIMEI(SplashActivity.this);
            ApiJsonResult<UserBean> userBean = dataHandlerApi.getAppApiSer().login(loginName, password, deviceID);

            return userBean;
        }

        @Override
        protected void onPostExecute(ApiJsonResult<UserBean> result) {
            super.onPostExecute(result);
            // getData is read only when the result code is 1, because && stops on a failed code; a
            // success without a car id counts as failure and opens the login screen.
            if (result.getResult() == 1 && !TextUtils.isEmpty(result.getData().getCar_id())) {
                //保存用户信息
                UserBean userBean = result.getData();
                // The account is stored again as the default entry, so the next launch picks it in
                // selfLogin.
                LoginBean loginBean = new LoginBean();
                loginBean.setDefault(true);
                loginBean.setUserName(loginName);
                loginBean.setPassword(password);
                UserInfoPreferences.setLoginList(SplashActivity.this,  loginBean);
                UserInfoPreferences.setmUserInfo(SplashActivity.this, userBean);

                //保存更新包版本信息
                if (userBean.getAppVersion() != null && userBean.getUpdateStatus() != null
                        && !TextUtils.isEmpty(userBean.getAppVersion()) && !TextUtils.isEmpty(userBean.getUpdateStatus()))
                    initAutoInstallApkConfig(userBean.getAppVersion(), userBean.getUpdateStatus());

                //跳转主页面
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                // Finishing after startActivity removes the splash from the back stack, so Back
                // from the next screen does not return here.
                finish();
                overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
            } else {
                //跳转登录页面
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                finish();
                overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
            }
        }
    }
    //app更新功能
    class AppUpdateTask extends AsyncTask<String, String, String> {

        /**
         * Returns the body only for HTTP 200; any other code or any exception leaves null, which
         * onPostExecute treats as no new version. Connect timeout is 10 s and read timeout 15 s.
         */
        private String getNewApkInfo() {
            HttpURLConnection conn = null;
            String result = null;
            InputStream in = null;
            try {
                URL url = new URL(CHECK_APP_VERSION_URL);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);
                int code = conn.getResponseCode();
                if (code == 200) {
                    in = conn.getInputStream();
                    result = HelperByZHL.readInputStream2String(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;

        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread; onPostExecute then runs on the main thread with this
            // string.
            return getNewApkInfo();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            boolean hasNewVersion = false;
            if (result != null) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    // Example: versionCode 12 in the file against installed 11 shows the update
                    // dialog; 11 or lower, or a missing or unparsable field, leads to selfLogin.
                    int updateAppVersionCode = jObject.getInt("versionCode");
                    int curAppVersionCode = HelperByZHL.getVersionCode(SplashActivity.this);
                    if (updateAppVersionCode > curAppVersionCode) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            // Storage permission is asked here with code 100;
                            // onRequestPermissionsResult hands that result to the superclass.
                            SplashActivity.this.requestPermissions(permission, 100);
                        }

                        // The dismiss listener nulls the dialog and its views, so a null dialog
                        // means they must be inflated again before use.
                        if (downloadDialog == null) {
                            initDownloadDialog();
                        }
                        progressBar.setVisibility(View.GONE);
                        btnLayout.setVisibility(View.VISIBLE);
                        updateBtn.setVisibility(View.VISIBLE);
                        installBtn.setVisibility(View.GONE);
                        String detail = jObject.getString("description");
                        if (TextUtils.isEmpty(detail)) {
                            txtDetail.setVisibility(View.GONE);
                        } else {
                            txtDetail.setVisibility(View.VISIBLE);
                            txtDetail.setText(detail);
                        }
                        updateBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startDownload();
                            }
                        });
                        // With updateNow equal to 1 the cancel button is hidden, and since the
                        // dialog cannot be cancelled, downloading is the only way on.
                        if (jObject.getInt("updateNow") == 1) {//强制更新
                            cancelBtn.setVisibility(View.GONE);
                        } else {
                            cancelBtn.setVisibility(View.VISIBLE);
                        }

                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                downloadDialog.dismiss();
                                // Cancelling skips the update and continues to auto-login;
                                // dismissing also nulls the dialog fields through the listener.
                                selfLogin();
                            }
                        });
                        hasNewVersion = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached with no newer version, no response or a parse failure; with a newer version
            // login waits for the cancel button.
            if (!hasNewVersion) {
                selfLogin();
            }
        }
    }

    /**
     * Views shared by initDownloadDialog, downloadDialog(int) and AppUpdateTask; all are null
     * while no dialog exists.
     */
    AlertDialog downloadDialog = null;
    NumberProgressBar progressBar = null;
    TextView installBtn = null;
    TextView updateBtn = null;
    TextView cancelBtn = null;
    TextView txtDetail = null;
    TextView txtTitle = null;
    View btnLayout = null;

    private void initDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View downloadProgressView = getLayoutInflater().inflate(R.layout.layout_dialog_doanload_process, null);
        progressBar = (NumberProgressBar) downloadProgressView.findViewById(R.id.progress);
        cancelBtn = (TextView) downloadProgressView.findViewById(R.id.txt_cancel);
        updateBtn = (TextView) downloadProgressView.findViewById(R.id.txt_update);
        txtDetail = (TextView) downloadProgressView.findViewById(R.id.txt_detail);
        txtTitle = (TextView) downloadProgressView.findViewById(R.id.txt_title);
        installBtn = (TextView) downloadProgressView.findViewById(R.id.install);
        btnLayout = downloadProgressView.findViewById(R.id.layout_btn);

        progressBar.setProgress(0);
        // Non-cancelable on both builder and dialog, so the back key and outside taps do not close
        // it.
        builder.setView(downloadProgressView).setCancelable(false);
        downloadDialog = builder.create();
        downloadDialog.setCancelable(false);
        downloadDialog.getWindow().setGravity(Gravity.CENTER);
        downloadDialog.show();
        // Nulling the fields on dismiss lets both callers detect a closed dialog and rebuild it.
        downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                downloadDialog = null;
                progressBar = null;
                downloadDialog = null;
                installBtn = null;
                updateBtn = null;
                cancelBtn = null;
                txtDetail = null;
                txtTitle = null;
                btnLayout = null;
            }
        });
    }

    /**
     * Records the result of bindService so onFinish unbinds only after a successful bind, and only
     * once.
     */
    private boolean isBindService = false;

    private void startDownload() {
        // Without write permission on API 23 and later the download does not start: either
        // permissions are requested with code 100 or a tip asks for them, and the user must tap
        // update again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !HelperByZHL.checkPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
            } else {
                ToastUtils.showTips(SplashActivity.this, "请授予读写文件权限！");
            }
        } else {
            Intent intentService = new Intent(this, DownloadService.class);
            intentService.putExtra("url", APP_URL);
            // BIND_AUTO_CREATE creates the service when needed; progress then arrives through
            // mConnection.
            isBindService = bindService(intentService, mConnection, Service.BIND_AUTO_CREATE);
        }
    }

    /**
     * Called for each progress report; example: fraction 0.456 becomes (int) 45.6 = 45. While
     * downloading, the button row and the update and cancel buttons are hidden.
     */
    private void downloadDialog(int currentProgress) {
        if (downloadDialog == null) {
            initDownloadDialog();
        }
        txtTitle.setText("正在下载新版本");
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(currentProgress);
        btnLayout.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.GONE);
        updateBtn.setVisibility(View.GONE);
        installBtn.setVisibility(View.VISIBLE);
        // Only a report that converts to exactly 100 shows the button row again and sets the
        // install handler.
        if (currentProgress == 100) {
            btnLayout.setVisibility(View.VISIBLE);
            installBtn.setVisibility(View.VISIBLE);
            installBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Android 7.0 及以上需通过FileProvider提供安装包Uri
                        if (Build.VERSION.SDK_INT >= 24) {
                            // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from
                            // the application context rather than the activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            // The APK path comes from the ACache "update" entry under key
                            // "update"; a missing path or a file the provider cannot expose throws
                            // and shows the damaged-file tip. The authority must match the
                            // FileProvider declared in the manifest.
                            Uri contentUri = FileProvider.getUriForFile(SplashActivity.this, "com.midedex.yuantong.fileprovider", new File(ACache.get(SplashActivity.this, "update").getAsString("update")));
                            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                        } else {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(Uri.fromFile(new File(ACache.get(SplashActivity.this, "update").getAsString("update"))), "application/vnd.android.package-archive");
                        }
                        getApplicationContext().startActivity(intent);
                    } catch (Exception e) {
                        ToastUtils.showTips(SplashActivity.this, "文件已损坏，请重新下载！");
                    }

                }
            });
        }
    }

    //AppUpdate
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast expects the binder to be DownloadService's own DownloadBinder from this
            // process.
            DownloadService downloadService = ((DownloadService.DownloadBinder) service).getService();
            downloadService.setOnProgressListener(new DownloadService.OnProgressListener() {
                @Override
                public void onProgress(float fraction) {
                    // Converts the 0 to 1 fraction into a whole percent before updating the
                    // dialog.
                    downloadDialog((int) (fraction * 100));

                }

                @Override
                public void onFinish() {
                    // The flag keeps unbindService from running twice; the dialog stays open so
                    // the install button can be used.
                    if (isBindService) {
                        unbindService(mConnection);
                        isBindService = false;
                    }

                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
}
