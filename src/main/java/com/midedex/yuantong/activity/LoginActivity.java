/*
 * Drives the sign-in screen: it brands the inflated layout by the domain string resource, asks for
 * runtime permissions, pre-fills the user name from the saved login list, and sends name, password
 * and device id to the remote API in a background task with a loading dialog. A successful reply
 * is stored and feeds the update settings, then either opens the main screen or, when the user has
 * no car id, shows a car-number picker whose choice a second task saves before moving on. Each
 * resume checks for a downloaded install package and may prompt to install it, using flags in the
 * application-wide update config.
 */
package com.midedex.yuantong.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.R;
import com.midedex.yuantong.adapter.UserListAdapter;
import com.midedex.yuantong.base.task.LoadingInfoDiaLogTask;
import com.midedex.yuantong.dialog.DialogHelper;
import com.midedex.yuantong.update.apk.ApkUtils;
import com.midedex.yuantong.utils.InputMethodUtil;
import com.midedex.yuantong.utils.SettingUtil;
import com.midedex.yuantong.utils.ToastUtils;
import com.midedex.yuantong.view.choosecar.CarNumberWindow;
import com.midedex.yuantong.view.choosecar.CarNumberWindow.OnCarNumberListener;
import com.talnorex.api.datahandler.DataHandlerApi;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.entity.CarNumberBean;
import com.talnorex.entity.LoginBean;
import com.talnorex.entity.UserBean;
import com.talnorex.preferences.UserInfoPreferences;
import com.talnorex.preferences.setting.ApkPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录
 */
public class LoginActivity extends Activity implements OnClickListener {

    private Button btnLogin;
    private EditText nameET;
    private EditText passwordET;
    private ListView usersListView;
    private LinearLayout showUsers;
    private FrameLayout usersLayout;
    /**
     * Built over the same list object as loginList, so entries added to loginList show up after
     * notifyDataSetChanged without building a new adapter.
     */
    private UserListAdapter adapter;
    private TextView version;
    private TextView deviceId;

    private DataHandlerApi dataHandlerApi;
    /**
     * Root of the inflated login layout; it becomes the content view, so the activity's later
     * findViewById calls search inside it.
     */
    private View view;
    /**
     * Kept as a field because the button listeners created in showInstallDialog must dismiss this
     * same dialog instance.
     */
    private DialogHelper installDialog;

    /**
     * Saved logins, filled once in initData; list row positions map straight to indexes here.
     */
    private List<LoginBean> loginList = new ArrayList<LoginBean>();
    /**
     * Holds the car-number picker shown after a login whose user has no car id.
     */
    private CarNumberWindow carNumberWindow;

    /**
     * Starts as this activity; onCreate replaces it with the outermost parent activity when this
     * one is hosted inside another.
     */
    Activity activity = LoginActivity.this;

    // 检查敏感权限
    public static int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Walks up the parent chain until an activity has no parent; with no parent the loop never
        // runs and the field stays as this activity.
        while (activity.getParent() != null) {
            activity = activity.getParent();
        }
        // Must be set before any login or save task runs, since both tasks call it in
        // doInBackground.
        dataHandlerApi = MainApplication.getInstance().dataHandlerApi;
        init(savedInstanceState);
    }

    /**
     * 初始化
     *
     * @param savedInstanceState
     */
    private void init(Bundle savedInstanceState) {

    	// Inflated with no parent so it can be branded before setContentView attaches it.
    	view = LayoutInflater.from(this).inflate(R.layout.activity_login, null);
    	((TextView)view.findViewById(R.id.login_title)).setText(R.string.app_title);
    	
    	// Picks branding by the domain string resource; any value other than these two keeps the
    	// layout as inflated.
    	switch (getResources().getString(R.string.domain)) {
		case "yuantongerp":
			((ImageView)view.findViewById(R.id.login_logo)).setImageResource(R.drawable.yuantong_title);
			// LayoutParams width and height are in pixels; setting them before setContentView
			// means the first layout pass already uses them.
			view.findViewById(R.id.login_logo).getLayoutParams().height = 500;
			view.findViewById(R.id.login_logo).getLayoutParams().width = 300;
			view.findViewById(R.id.login_title).setVisibility(View.GONE);
			view.findViewById(R.id.login_title2).setVisibility(View.GONE);
			break;
		// This branch changes only the logo height and keeps the width from the layout.
		case "dalu":
			((ImageView)view.findViewById(R.id.login_logo)).setImageResource(R.drawable.dl_img_login_logo);
			view.findViewById(R.id.login_logo).getLayoutParams().height = 500;
			view.findViewById(R.id.login_title).setVisibility(View.GONE);
			view.findViewById(R.id.login_title2).setVisibility(View.GONE);
			break;
		default:
			break;
		}  	
    	
    	// Must run before findView, because the activity's findViewById searches the content view.
    	setContentView(view);
        // The permission request is asynchronous, so the setup calls below run without waiting for
        // the user's answer.
        addPression();
        // findView must come first; initView, initData and initListener all dereference the fields
        // it sets.
        findView();
        initView();
        initData();
        initListener();
    }

    /**
     * 绑定控件
     */
    protected void findView() {
        btnLogin = (Button) findViewById(R.id.button);
        nameET = (EditText) findViewById(R.id.login_user_name);
        passwordET = (EditText) findViewById(R.id.login_password);
        usersListView = (ListView) findViewById(R.id.login_user_list);
        showUsers = (LinearLayout) findViewById(R.id.img_login_user_name_show);
        usersLayout = (FrameLayout) findViewById(R.id.login_user_list_layout);
        version = (TextView) findViewById(R.id.login_version);
        deviceId = (TextView) findViewById(R.id.login_device_number);
    }

    /**
     * 初始化布局及控件
     */
    protected void initView() {
        // The saved-user dropdown starts hidden and is only shown by the arrow toggle.
        usersLayout.setVisibility(View.GONE);
        adapter = new UserListAdapter(this, loginList);
    }

    /**
     * 初始化数据
     */
    protected void initData() {
        // Appends to the list; init runs once per onCreate, so the list starts empty here.
        loginList.addAll(UserInfoPreferences.getLoginList(this));
        adapter.notifyDataSetChanged();
        usersListView.setAdapter(adapter);
        // After the list is filled, the name field shows the first entry flagged as default.
        if (loginList != null && loginList.size() > 0) {
            for (LoginBean loginBean : loginList) {
                if (loginBean.isDefault()) {
                    nameET.setText(loginBean.getUserName());
                    break;
                }
            }
            // Fallback when no entry is default or its name is empty: the first saved entry's name
            // is used, e.g. list [a, b] with no default gives "a".
            if (TextUtils.isEmpty(nameET.getText())) {
                nameET.setText(loginList.get(0).getUserName());
            }
        }
        // Builds text such as "版本号：dalu v2.1" from the domain string and the version name.
        version.setText("版本号：" + getResources().getString(R.string.domain) + " v" + SettingUtil.getVersionName(this));
        deviceId.setText("设备号：" + SettingUtil.getIMEI(this));
    }

    /**
     * 初始化监听
     */
    protected void initListener() {
        btnLogin.setOnClickListener(this);
        showUsers.setOnClickListener(this);
        // The position indexes loginList directly because the adapter is backed by that same list.
        usersListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                nameET.setText(loginList.get(position).getUserName());
                showOrHiddenUsersList(false);
            }
        });
        // Touching the name field closes the dropdown; returning false lets the touch still reach
        // the EditText for focus and cursor.
        nameET.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                usersLayout.setVisibility(View.GONE);
                return false;
            }
        });
    }

    /**
     * 保存当前状态数据
     *
     * @param outState
     */
    protected void saveInstanceState(Bundle outState) {

    }

    /**
     * 接收到广播
     *
     * @param intent
     */
    protected void receiveBroadcast(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        String name, pass;
        switch (v.getId()) {
            case R.id.button:
                // Text is read as typed, without trimming, so a name of only spaces passes the
                // empty check in login.
                name = nameET.getText().toString();
                pass = passwordET.getText().toString();
                login(name, pass);
                break;
            case R.id.img_login_user_name_show:
                // The keyboard is hidden before toggling so it does not cover the dropdown.
                InputMethodUtil.hide(this);
                if (usersLayout.getVisibility() == View.VISIBLE) {
                    showOrHiddenUsersList(false);
                } else {
                    // With no saved logins the dropdown stays hidden and the arrow stays
                    // unrotated.
                    if (!loginList.isEmpty()) {
                        showOrHiddenUsersList(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the name before the password, so only the first missing field is reported; each valid
     * click builds a new task because an AsyncTask instance runs only once.
     */
    private void login(String name, String psw) {
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showTips(this, "请输入用户名！");
        } else if (TextUtils.isEmpty(psw)) {
            ToastUtils.showTips(this, "请输入密码！");
        } else {
            LoginTask task = new LoginTask(name, psw);
            task.execute();
        }
    }

    private void showOrHiddenUsersList(boolean isShow) {
        if (isShow) {
            // The arrow icon is turned 180 degrees while open and back to 0 when closed, matching
            // the dropdown's visibility.
            findViewById(R.id.img_login_user_name_show_icon).setRotation(180);
            usersLayout.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.img_login_user_name_show_icon).setRotation(0f);
            usersLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the credentials to the login API off the main thread; the base class is given the
     * loading text "登录中..." to show while the request runs.
     */
    private class LoginTask extends LoadingInfoDiaLogTask<String, Void, ApiJsonResult<UserBean>> {

        private String loginName;
        private String password;

        public LoginTask(String name, String password) {
            super(LoginActivity.this, "登录中...");
            this.loginName = name;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ApiJsonResult<UserBean> doInBackground(String... params) {
            // The device id is read here and sent as the third login argument along with name and
            // password.
            String deviceID = SettingUtil.getIMEI(LoginActivity.this);
            ApiJsonResult<UserBean> userBean = dataHandlerApi.getAppApiSer().login(loginName, password, deviceID);
            return userBean;
        }

        @Override
        protected void onPostExecute(ApiJsonResult<UserBean> result) {
            super.onPostExecute(result);
            System.out.println("result---" + result.getResult());
            // A result code of 1 means success; any other code shows the server's message and
            // leaves the user on this screen.
            if (result.getResult() != 1) {  //登录失败
                ToastUtils.showTips(LoginActivity.this, result.getMessage());
            } else {  //登录成功
                // Saves the typed credentials as a default entry, so on the next start initData
                // puts this name in the field.
                LoginBean loginBean = new LoginBean();
                loginBean.setDefault(true);
                loginBean.setUserName(loginName);
                loginBean.setPassword(password);
                UserInfoPreferences.setLoginList(LoginActivity.this, loginBean);
                // Stores the whole user record; the car-number callback and SaveCarNumberTask
                // later read user id, facid and token from it.
                UserInfoPreferences.setmUserInfo(LoginActivity.this, result.getData());

                UserBean userBean = result.getData();

                // The update settings are refreshed only when the reply carries both a non-empty
                // version and a non-empty update status.
                if (userBean.getAppVersion() != null && userBean.getUpdateStatus() != null
                        && !TextUtils.isEmpty(userBean.getAppVersion()) && !TextUtils.isEmpty(userBean.getUpdateStatus())) {
                    initAutoInstallApkConfig(userBean.getAppVersion(), userBean.getUpdateStatus());
                }


                // With an empty car id the picker is anchored to the login button and the activity
                // stays open until a car is saved.
                if (TextUtils.isEmpty(userBean.getCar_id())) {  //车牌号为空的话选择车牌
                    carNumberWindow = new CarNumberWindow(LoginActivity.this);
                    carNumberWindow.setOnCarNumberListener(onCarNumberListener);
                    carNumberWindow.show(btnLogin);
                } else {
                    // Finishing right after starting the main screen keeps Back from returning
                    // here; the transition override follows finish so it applies to this exit.
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                    overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                }
            }
        }
    }

    /**
     * 回调方法
     */
    private OnCarNumberListener onCarNumberListener = new OnCarNumberListener() {
        @Override
        public void callback(CarNumberBean carNumberBean) {
            // Reads the user id from the record stored by the login task, so this callback only
            // works after a successful login.
            String userId = UserInfoPreferences.getmUserInfo(LoginActivity.this).getUser_id();
            SaveCarNumberTask task = new SaveCarNumberTask(userId, carNumberBean.getCarId(), carNumberBean.getCarNo());
            task.execute();
        }
    };

    /**
     * 保存车牌号任务
     */
    private class SaveCarNumberTask extends LoadingInfoDiaLogTask<String, Void, ApiJsonResult<CarNumberBean>> {

        /**
         * facid and tokenCode are filled in onPreExecute from the stored user record and then used
         * by doInBackground.
         */
        private String facid, tokenCode, userId, carId, plateNumber;

        public SaveCarNumberTask(String userId, String carId, String plateNumber) {
            super(LoginActivity.this, "登录中...");
            this.userId = userId;
            this.carId = carId;
            this.plateNumber = plateNumber;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background call, so the request uses the values
            // stored at login.
            facid = UserInfoPreferences.getmUserInfo(LoginActivity.this).getFacid();
            tokenCode = UserInfoPreferences.getmUserInfo(LoginActivity.this).getTokenCode();
        }

        @Override
        protected ApiJsonResult<CarNumberBean> doInBackground(String... params) {
            // Sends car id, facid, token and user id in that order; the plate number is not sent
            // and is only saved locally afterwards.
            ApiJsonResult<CarNumberBean> carNumberBean = dataHandlerApi.getAppApiSer().saveSelectedCarNo(carId, facid, tokenCode, userId);
            return carNumberBean;
        }

        @Override
        protected void onPostExecute(ApiJsonResult<CarNumberBean> result) {
            super.onPostExecute(result);

            // As with login, only a result code of 1 counts as success.
            if (result.getResult() != 1) {  //保存车牌失败
                ToastUtils.showTips(LoginActivity.this, result.getMessage());
            } else {  //保存车牌号成功
                // Reloads the stored user, writes the chosen car id and plate number into it and
                // saves it back, so the main screen sees the selected car.
                UserBean userBean = UserInfoPreferences.getmUserInfo(MainApplication.getInstance());
                userBean.setCar_id(carId);
                userBean.setPlate_number(plateNumber);
                UserInfoPreferences.setmUserInfo(LoginActivity.this, userBean);

                // Runs the same update check as the login path, using the version and status in
                // the stored record.
                if (userBean.getAppVersion() != null && userBean.getUpdateStatus() != null
                        && !TextUtils.isEmpty(userBean.getAppVersion()) && !TextUtils.isEmpty(userBean.getUpdateStatus())) {
                    initAutoInstallApkConfig(userBean.getAppVersion(), userBean.getUpdateStatus());
                }
                // Leaves this screen the same way as a login whose user already has a car.
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
                overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
            }
        }
    }

    /**
     * 检测安装包
     */
    @Override
    protected void onResume() {
        // Calls ApkUtils.removeApk before the package check, on every return to this screen.
        super.onResume();
        ApkUtils.removeApk(this);
        doSomethingAutoInstallApkCheck();
    }

    /**
     * 检测安装包
     */
    private void doSomethingAutoInstallApkCheck() {
        boolean hasInstallApk = ApkUtils.hasInstallApk();
        boolean haveCompletedAPk = ApkPreference.haveCompletedAPk(this);
        boolean isRefuseUpdate = MainApplication.getInstance().appUpdateConfig.isRefuseUpdate();
        String saveVersion = ApkPreference.getLastestApkVersion(this);
        boolean curAppVersionIsLastest = ApkUtils.curAppIsLastest(saveVersion, LoginActivity.this);
        boolean isMustUpdate = ApkPreference.getIsMustUpdate(this);
        boolean loadedApkIsLastest = false;
        // The forced-update flag saved at login is copied into the shared config before deciding
        // anything else.
        MainApplication.getInstance().appUpdateConfig.setMustUpdate(isMustUpdate);

        // A package counts as a new APK only when the file exists and is marked complete; only
        // then is its version compared with the saved latest version.
        if (hasInstallApk && haveCompletedAPk) {
            MainApplication.getInstance().appUpdateConfig.setHasNewApk(true);
            loadedApkIsLastest = ApkUtils.loadedApkIsLastest(saveVersion, LoginActivity.this);
        } else {
            MainApplication.getInstance().appUpdateConfig.setHasNewApk(false);
        }

        // hasNewVersion is simply the inverse of whether the running app already matches the saved
        // latest version.
        MainApplication.getInstance().appUpdateConfig.setHasNewVersion(!curAppVersionIsLastest);

        // The prompt needs all five conditions, e.g. complete package present, not refused, app
        // older, package latest.
        if (hasInstallApk && haveCompletedAPk && !isRefuseUpdate && !curAppVersionIsLastest && loadedApkIsLastest) {
            showInstallDialog(isMustUpdate);
        } else if ((hasInstallApk && !haveCompletedAPk) || !hasInstallApk || curAppVersionIsLastest || !loadedApkIsLastest) {
            ApkPreference.cleanApkInfo(this);
            ApkUtils.removeUnableApk();
            restoreAppUpdateConfigDate();
        }
    }

    /**
     * 恢复APP更新参数
     */
    private void restoreAppUpdateConfigDate() {
        // Resets the three update flags; the refuse flag is left as it is.
        MainApplication.getInstance().appUpdateConfig.setMustUpdate(false);
        MainApplication.getInstance().appUpdateConfig.setHasNewApk(false);
        MainApplication.getInstance().appUpdateConfig.setHasNewVersion(false);
    }

    /**
     * 显示安装弹窗
     */
    private void showInstallDialog(boolean isMustUpdate) {
        // A new dialog is built on each call, replacing the reference held in the field.
        installDialog = new DialogHelper(LoginActivity.this);
        final FrameLayout layout = (FrameLayout) LayoutInflater.from(LoginActivity.this).inflate(R.layout.dialog_layout, null);
        ((TextView) layout.findViewById(R.id.dialog_sure)).setText("立即安装");
        // A forced update hides the cancel button and its divider and blocks Back and outside
        // taps, so installing is the only way out.
        if (isMustUpdate) {
            ((TextView) layout.findViewById(R.id.dialog_content)).setText("最新版本的安装包已存在，请立即安装更新！");
            layout.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
            layout.findViewById(R.id.dialog_view).setVisibility(View.GONE);
            installDialog.setCanceledOnTouchOutside(false);
            installDialog.setCancelable(false);
        } else {
            ((TextView) layout.findViewById(R.id.dialog_content)).setText("最新版本的安装包已存在，是否立即安装？");
            ((TextView) layout.findViewById(R.id.dialog_cancel)).setText("稍后安装");
            layout.findViewById(R.id.dialog_cancel).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing "later" sets the refuse flag, which stops the resume check from
                    // prompting again while that flag is set.
                    MainApplication.getInstance().appUpdateConfig.setRefuseUpdate(true);
                    installDialog.dismiss();
                }
            });
        }

        layout.findViewById(R.id.dialog_sure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the installer starts so it does not stay over the
                // screen.
                installDialog.dismiss();
                ApkUtils.installApk(LoginActivity.this);
            }
        });

        // The custom layout fills the dialog in both directions.
        installDialog.addContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        installDialog.show();

    }

    /**
     * 初始化安装包配置数据
     *
     * @param appVersion   新版本名
     * @param updateStatus 是否强制更新
     */
    private void initAutoInstallApkConfig(String appVersion, String updateStatus) {
        // Saves the server's latest version and forced flag so the resume check can use them
        // later.
        ApkPreference.saveLastestApkVersion(this, appVersion);
        // Only the exact string "Y" means forced; "y", "N" or any other text counts as not forced.
        ApkPreference.saveIsMustUpdate(this, updateStatus.equals("Y") ? true : false);
        boolean curAppVersionIsLastest = ApkUtils.curAppIsLastest(appVersion, this);
        // If the running app is already at this version, leftover packages are removed and the
        // update flags cleared; otherwise the config is marked as having a newer version.
        if (curAppVersionIsLastest) {
            ApkUtils.removeUnableApk();
            restoreAppUpdateConfigDate();
        } else {
            MainApplication.getInstance().appUpdateConfig.setMustUpdate(updateStatus.equals("Y") ? true : false);
            MainApplication.getInstance().appUpdateConfig.setHasNewVersion(true);
        }

    }

    @Override
    public void onBackPressed() {
        // super finishes this activity; the logout and the broadcast with this action string
        // follow it, then the exit animation is set.
        super.onBackPressed();
        MainApplication.getInstance().logout();
        sendBroadcast(new Intent("com.talnorex.driver_ext"));
        overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
    }

    /**
     * 获取权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void addPression() {
        // Runtime permission requests exist only from API 23; on older versions this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /**
             * 第 1 步: 检查是否有相应的权限
             * 如果缺少权限,添加到到集合里,方便第 2 步一次性申请
             */
            List<String> permissions = new ArrayList<String>();
            // 拍照权限
            int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            // Each permission that is not granted is added to one list so the user gets a single
            // request for all of them.
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            // 写存储权限
            int writeSdcardPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writeSdcardPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // 读存储权限
            int readSdcardPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (readSdcardPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // 打电话
            int callPhone = checkSelfPermission(Manifest.permission.CALL_PHONE);
            if (callPhone != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CALL_PHONE);
            }
            // 获取账户
            int getaccounts = checkSelfPermission(Manifest.permission.GET_ACCOUNTS);
            if (getaccounts != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.GET_ACCOUNTS);
            }
            // 访问网络状态
            int netStatepermission = checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
            if (netStatepermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
            }
            // wakeLockPermission
            int wakeLockPermission = checkSelfPermission(Manifest.permission.WAKE_LOCK);
            if (wakeLockPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WAKE_LOCK);
            }
            // accessLocationExtra
            int accessLocationExtra = checkSelfPermission(Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
            if (accessLocationExtra != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
            }
            // accessWifiStatePermission
            int accessWifiStatePermission = checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE);
            if (accessWifiStatePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_WIFI_STATE);
            }
            // 读取手机权限
            int readPhoneState = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (readPhoneState != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            // READ_CONTACTS
            int readContactsPermission = checkSelfPermission(Manifest.permission.READ_CONTACTS);
            if (readContactsPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_CONTACTS);
            }
            // RECORD_AUDIO
            int recordAudioPermission = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (recordAudioPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            // BROADCAST_STICKY
            int sTICKYPermission = checkSelfPermission(Manifest.permission.BROADCAST_STICKY);
            if (sTICKYPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.BROADCAST_STICKY);
            }
            // WRITE_SETTINGS
            int writeSettingsPermission = checkSelfPermission(Manifest.permission.WRITE_SETTINGS);
            if (writeSettingsPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_SETTINGS);
            }
            // VIBRATE
            int vibratePermission = checkSelfPermission(Manifest.permission.VIBRATE);
            if (vibratePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.VIBRATE);
            }
            // CHANGE_CONFIGURATION
            int cHANGECONFIGURATIONPermission = checkSelfPermission(Manifest.permission.CHANGE_CONFIGURATION);
            if (cHANGECONFIGURATIONPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CHANGE_CONFIGURATION);
            }
            // PROCESS_OUTGOING_CALLS
            int pROCESSOUTGOINGCALLSPermission = checkSelfPermission(Manifest.permission.PROCESS_OUTGOING_CALLS);
            if (pROCESSOUTGOINGCALLSPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.PROCESS_OUTGOING_CALLS);
            }
            // MODIFY_AUDIO_SETTINGS
            int MODIFYAUDIOSETTINGSPermission = checkSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            if (MODIFYAUDIOSETTINGSPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            }
            // RECEIVE_BOOT_COMPLETED
            int RECEIVEBOOTCOMPLETEDPermission = checkSelfPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED);
            if (RECEIVEBOOTCOMPLETEDPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECEIVE_BOOT_COMPLETED);
            }
            // CHANGE_WIFI_STATE
            int CHANGEWIFISTATEPermission = checkSelfPermission(Manifest.permission.CHANGE_WIFI_STATE);
            if (CHANGEWIFISTATEPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CHANGE_WIFI_STATE);
            }

            // No request is made when every permission is already granted.
            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Case 1 matches REQUEST_CODE_SOME_FEATURES_PERMISSIONS only while that public static
        // field keeps its value of 1.
        switch (requestCode) {
            case 1:
                // Granted and denied results take no action, so a denial does not block login or
                // any other part of this screen.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    }
                }
                break;
            default:
                break;
        }
        // Passes the results on to the base class after the loop.
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }
}
