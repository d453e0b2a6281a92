/*
 * Shows a settings screen whose checkboxes mirror flags stored through SettingPreferences:
 * initView loads each flag into its checkbox, and onClick writes the new state back. A click on a
 * row layout flips that row's checkbox and calls onClick again with the checkbox, so every save
 * happens in one place. Other rows open the scheduling or work-log screens, check for a new
 * version, confirm and then run the unbind task, or send the user to a permission screen. A
 * floating view is opened when an installed security app is launched and closed on the next
 * onResume. Until the first-use tap-target guide is dismissed, Back is ignored; dismissing it
 * records completion and opens the permission screen.
 */
package com.midedex.yuantong.view.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseActivity;
import com.midedex.yuantong.base.task.LoadingInfoDiaLogTask;
import com.midedex.yuantong.dialog.AlertDialogHelper;
import com.midedex.yuantong.update.apk.ApkManager;
import com.midedex.yuantong.utils.StringUtils;
import com.midedex.yuantong.utils.ToastUtils;
import com.midedex.yuantong.view.setting.scheduling.SchedulingActivity;
import com.midedex.yuantong.view.setting.worklog.WorkLogActivity;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.preferences.SettingPreferences;
import com.talnorex.preferences.UserInfoPreferences;
import com.talnorex.preferences.guide.GuidePreference;

/**
 * initView and initListener use the fields that findView assigns, so findView must have run before
 * either of them is called.
 */
public class SettingActivity extends BaseActivity {
    private CheckBox authRouteCheckBox;
    private CheckBox authHighCompressCheckBox;
    private CheckBox authBuyInsuranceCheckBox;
    private CheckBox setIsVehicleGpsPosition;
    private CheckBox setMustDoneWorkNumberCheckBox;

    private TextView backTextView;
    private RelativeLayout authRouteLayout;
    private RelativeLayout authHighCompressLayout;
    private RelativeLayout setIsVehicleGpsLayout;
    private RelativeLayout setMustDoneWorkNumberLayout;

    private RelativeLayout work_log;
    private RelativeLayout my_Scheduling;
    private RelativeLayout remove_binding;
    private RelativeLayout authority_management;
    private RelativeLayout floating_manager_layout;
    private RelativeLayout check_newversion;

    private TextView authorityManagementTv;

    /**
     * Kept in a field because the button listeners are created before the dialog exists and must
     * reach it later to dismiss it; each call to showRemoveBundingDialg replaces it.
     */
    private AlertDialog unbindDialog;//解除绑定

    //录音设置
    private CheckBox setIsWifiUpLoadRecordCheckBox;
    private RelativeLayout setIsWifiUpLoadRecordLayout;
    /**
     * Replaced on every call to showInWifiUploadRecordDialog, and read by that dialog's cancel
     * listener when the user taps it.
     */
    private AlertDialog setInWifiUploadRecorddialog;

    //拍照
    private TextView photo;

    /**
     * onBackPressed checks this flag; it becomes true in initView when the guide was finished
     * earlier, or in onTargetDismissed when the guide closes.
     */
    private boolean isFinishedTheGuide = false;

    private View workLogLine;//工作日志的水平分割线
    private View floating_manager_line;//悬浮窗开关的水平分割线

    /**
     * Only getAppDetailSettingIntent creates this, and only when it launches an installed security
     * app; onResume closes it when the user returns.
     */
    private SettingFloatingView floatingView=null;
    @Override
    protected boolean create(Bundle savedInstanceState) {
        setContentView(R.layout.popup_setting_window_layout);
        return true;
    }

    @Override
    protected void findView() {
        // Each cast assumes the layout declares a view of that type under the id, and a mismatch
        // throws ClassCastException here.
        authRouteCheckBox = (CheckBox) findViewById(R.id.window_setting_auth_route);
        authHighCompressCheckBox = (CheckBox) findViewById(R.id.window_setting_auth_highcompress);
        authBuyInsuranceCheckBox = (CheckBox) findViewById(R.id.window_setting_auth_insurance);
        setIsVehicleGpsPosition = (CheckBox) findViewById(R.id.window_setting_is_vehicle_gps);
        setIsWifiUpLoadRecordCheckBox = (CheckBox) findViewById(R.id.window_setting_is_record_wifi);
        setMustDoneWorkNumberCheckBox = (CheckBox) findViewById(R.id.window_setting_must_done_work_number);


        backTextView = (TextView) findViewById(R.id.window_setting_back);

        authRouteLayout = (RelativeLayout) findViewById(R.id.window_setting_auth_route_layout);
        authHighCompressLayout = (RelativeLayout) findViewById(R.id.window_setting_auth_highcompress_layout);
        setIsVehicleGpsLayout = (RelativeLayout) findViewById(R.id.window_setting_is_vehicle_gps_layout);
        setIsWifiUpLoadRecordLayout = (RelativeLayout) findViewById(R.id.window_setting_is_record_wifi_layout);
        // This is the same view that initView may hide by id and that onClick matches as
        // R.id.work_no_layout.
        setMustDoneWorkNumberLayout = (RelativeLayout) findViewById(R.id.work_no_layout);

        work_log = (RelativeLayout) findViewById(R.id.work_log);
        my_Scheduling = (RelativeLayout) findViewById(R.id.my_Scheduling);
        remove_binding = (RelativeLayout) findViewById(R.id.remove_binding);
        authority_management = (RelativeLayout) findViewById(R.id.authority_management);
        authorityManagementTv=(TextView)findViewById(R.id.authority_management_tv);
        check_newversion = (RelativeLayout) findViewById(R.id.check_newversion);


        photo = (TextView) findViewById(R.id.window_setting_photo);
        workLogLine = findViewById(R.id.work_log_line);

        floating_manager_layout=(RelativeLayout)findViewById(R.id.floating_manager_layout);
        floating_manager_line=findViewById(R.id.floating_manager_line) ;
    }

    @Override
    protected void initView() {
        // Needs authorityManagementTv from findView; it decides whether the permission hint text
        // is shown.
        initAuthorityManagementTvView();
        // The domain string resource picks per-build changes: one value relabels the photo row,
        // and another hides the work-number row together with its divider.
        if (getResources().getString(R.string.domain).equals("dalu")) {
            photo.setText("始终保持高清照相");
        }
        if (getResources().getString(R.string.domain).equals("zhengjiu")) {
            findViewById(R.id.work_no_layout).setVisibility(View.GONE);
            findViewById(R.id.work_no_layout_line).setVisibility(View.GONE);
        }

        //自动规划路线
        if (SettingPreferences.getIsAutoRoute(this)) {
            authRouteCheckBox.setChecked(true);
        } else {
            authRouteCheckBox.setChecked(false);
        }

        //自动照片进行高压缩
        if (SettingPreferences.getIsPhotoAutoHighCompress(this)) {
            authHighCompressCheckBox.setChecked(true);
        } else {
            authHighCompressCheckBox.setChecked(false);
        }

        //自动报案并查勘时选择购买保险
        if (SettingPreferences.getIsAutoInsurance(this)) {
            authBuyInsuranceCheckBox.setChecked(true);
        } else {
            authBuyInsuranceCheckBox.setChecked(false);
        }

        //是否勾选工单的作业完成数必须项
        if (SettingPreferences.getMustDoneWorkNumber(this)) {
            setMustDoneWorkNumberCheckBox.setChecked(true);
        } else {
            setMustDoneWorkNumberCheckBox.setChecked(false);
        }

        //显示工作日志功能
        if(!getResources().getBoolean(R.bool.workView)){
            work_log.setVisibility(View.GONE);
            workLogLine.setVisibility(View.GONE);
        }
        //是否使用车辆GPS定位
        setIsVehicleGpsPosition.setChecked(SettingPreferences.getIsVehicleGps(this));
        //是否仅在Wi-Fi下上传录音
        setIsWifiUpLoadRecordCheckBox.setChecked(SettingPreferences.getIsUploadRecordInWifi(this));

        //判断加载新手引导
        if (!GuidePreference.IsFinishedTheGuide(this)) {
            showThirdGuide();//显示第三个新手引导
        } else {
            isFinishedTheGuide = true;
        }
        //android6.0以上且未获得悬浮窗权限时显示悬浮窗设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!Settings.canDrawOverlays(this)){
                floating_manager_line.setVisibility(View.VISIBLE);
                floating_manager_layout.setVisibility(View.VISIBLE);
                floating_manager_layout.setOnClickListener(this);
            }else{
                floating_manager_line.setVisibility(View.GONE);
                floating_manager_layout.setVisibility(View.GONE);


            }
        }else{
            floating_manager_line.setVisibility(View.GONE);
            floating_manager_layout.setVisibility(View.GONE);


        }
    }

    @Override
    protected void initData() {


    }

    @Override
    protected void initListener() {
        // Both each checkbox and its enclosing row get this listener; the insurance checkbox has
        // no row registered, so only a tap on the box itself saves it.
        authRouteCheckBox.setOnClickListener(this);
        authHighCompressCheckBox.setOnClickListener(this);
        authBuyInsuranceCheckBox.setOnClickListener(this);
        setIsVehicleGpsPosition.setOnClickListener(this);
        setIsWifiUpLoadRecordCheckBox.setOnClickListener(this);
        setMustDoneWorkNumberCheckBox.setOnClickListener(this);

        authRouteLayout.setOnClickListener(this);
        authHighCompressLayout.setOnClickListener(this);
        setIsVehicleGpsLayout.setOnClickListener(this);
        setIsWifiUpLoadRecordLayout.setOnClickListener(this);
        setMustDoneWorkNumberLayout.setOnClickListener(this);


        backTextView.setOnClickListener(this);
        work_log.setOnClickListener(this);
        my_Scheduling.setOnClickListener(this);
        remove_binding.setOnClickListener(this);
        authority_management.setOnClickListener(this);
        check_newversion.setOnClickListener(this);
    }

    @Override
    protected void saveInstanceState(Bundle outState) {

    }

    @Override
    protected void receiveBroadcast(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.my_Scheduling://我的排期
                startActivity(new Intent(SettingActivity.this, SchedulingActivity.class));
                // Called right after startActivity so that these enter and exit animations apply
                // to this transition.
                overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                break;

            case R.id.window_setting_back:
                finish();
                break;

            case R.id.window_setting_auth_route_layout:
                // setChecked does not fire the OnClickListener, so the row flips the box and then
                // calls onClick with the checkbox to reach its save case. For example, tapping the
                // row while the box is unchecked sets it to true, then onClick(authRouteCheckBox)
                // stores true, and super.onClick runs once for each call.
                authRouteCheckBox.setChecked(!authRouteCheckBox.isChecked());
                onClick(authRouteCheckBox);
                break;
            // A direct tap on a CheckBox toggles it before onClick is delivered, so isChecked
            // already gives the new value that gets stored.
            case R.id.window_setting_auth_route:
                SettingPreferences.setIsAutoRoute(this, authRouteCheckBox.isChecked());
                break;
            case R.id.window_setting_auth_highcompress_layout:
                authHighCompressCheckBox.setChecked(!authHighCompressCheckBox.isChecked());
                onClick(authHighCompressCheckBox);
                break;
            case R.id.window_setting_auth_highcompress:
                SettingPreferences.setIsPhotoAutoHighCompress(this, authHighCompressCheckBox.isChecked());
                break;
            case R.id.window_setting_is_vehicle_gps_layout:
                setIsVehicleGpsPosition.setChecked(!setIsVehicleGpsPosition.isChecked());
                onClick(setIsVehicleGpsPosition);
                break;
            case R.id.window_setting_is_vehicle_gps:
                SettingPreferences.setIsVehicleGps(this, setIsVehicleGpsPosition.isChecked());
                break;
            case R.id.window_setting_is_record_wifi_layout:
                setIsWifiUpLoadRecordCheckBox.setChecked(!setIsWifiUpLoadRecordCheckBox.isChecked());
                onClick(setIsWifiUpLoadRecordCheckBox);
                break;
            case R.id.window_setting_is_record_wifi:
                // The flag is saved first, then a notice dialog explains the new state: one
                // message when upload is limited to Wi-Fi, another when the limit is turned off.
                SettingPreferences.setIsUploadRecordInWifi(this, setIsWifiUpLoadRecordCheckBox.isChecked());
                if (setIsWifiUpLoadRecordCheckBox.isChecked()) {
                    showInWifiUploadRecordDialog(this, "温馨提示:\n您当前已处于仅在Wi-Fi状态下上传录音!在使用移动数据网络时,无法上传录音文件!");
                } else {
                    showInWifiUploadRecordDialog(this, "温馨提示:\n您关闭了该设置,会导致您较多流量的消耗!");
                }
                break;
            case R.id.work_no_layout:
                setMustDoneWorkNumberCheckBox.setChecked(!setMustDoneWorkNumberCheckBox.isChecked());
                onClick(setMustDoneWorkNumberCheckBox);
                break;
            case R.id.window_setting_must_done_work_number:
                SettingPreferences.setMustDoneWorkNumber(this, setMustDoneWorkNumberCheckBox.isChecked());
                break;
            // There is no row case for insurance; this branch runs only when the checkbox itself
            // is tapped.
            case R.id.window_setting_auth_insurance:
                SettingPreferences.setIsAutoInsurance(this, authBuyInsuranceCheckBox.isChecked());
                break;
            case R.id.work_log:
                startActivity(new Intent(SettingActivity.this, WorkLogActivity.class));
                overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                break;
            case R.id.remove_binding:
                showRemoveBundingDialg(this);
                break;
            case R.id.authority_management:
                getAppDetailSettingIntent(this);
                break;
            case R.id.floating_manager_layout:

                // Opens the system overlay-permission screen; request code 1 is the one
                // onActivityResult checks when the user returns.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                startActivityForResult(intent, 1);

                break;
            case R.id.check_newversion:
                // dataHandlerApi is a field of the base class; a new ApkManager is built for every
                // tap and the version check runs at once.
                ApkManager apkManager = new ApkManager(this.dataHandlerApi, this);
                apkManager.doCheckVersion();
                break;
        }
    }


    /**
     * 在Wi-Fi状态下上传录音文件的对话框
     */
    private void showInWifiUploadRecordDialog(Context context, String content) {
        // Inflated with no parent, because the view is not added to a parent here but set as the
        // dialog window's content further down.
        FrameLayout alertDialog = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
        TextView tv = (TextView) alertDialog.findViewById(R.id.dialog_content);
        tv.setText(content);
        TextView tv_cancel = (TextView) alertDialog.findViewById(R.id.dialog_cancel);
        tv_cancel.setText("朕知道了");
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field when the button is tapped, and by then the assignment below has
                // already stored the shown dialog.
                setInWifiUploadRecorddialog.dismiss();
            }
        });
        // INVISIBLE rather than GONE, so the hidden confirm button still takes its space and the
        // cancel button keeps its place in the shared layout.
        alertDialog.findViewById(R.id.dialog_sure).setVisibility(View.INVISIBLE);
        // The helper's show() returns the dialog already on screen; replacing the window content
        // afterwards swaps in the inflated layout.
        setInWifiUploadRecorddialog = new AlertDialogHelper(context).show();
        // Not cancelable, so neither Back nor a touch outside closes it, and only the cancel
        // button dismisses it.
        setInWifiUploadRecorddialog.setCancelable(false);
        setInWifiUploadRecorddialog.getWindow().setContentView(alertDialog);
    }

    /**
     * 显示解除绑定的确定与取消按钮
     */
    private void showRemoveBundingDialg(Context context) {
        // Uses the same dialog layout as the Wi-Fi notice, but here both buttons are wired up, and
        // the dialog stays cancelable by default.
        FrameLayout alertDialog = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
        TextView tv = (TextView) alertDialog.findViewById(R.id.dialog_content);
        tv.setText("确定要解除对此设备的绑定？");
        TextView tv_cancel = (TextView) alertDialog.findViewById(R.id.dialog_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindDialog.dismiss();
            }
        });
        View tv_sure = alertDialog.findViewById(R.id.dialog_sure);
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog is closed first, then the unbind task is started with the
                // tooltip text passed to its base constructor.
                unbindDialog.dismiss();
                new RemoveBunding(SettingActivity.this, "正在解绑中...").execute();
            }
        });
        unbindDialog = new AlertDialogHelper(context).show();
        unbindDialog.getWindow().setContentView(alertDialog);
    }


    /**
     * Probes the same two packages in the same order as getAppDetailSettingIntent, so the hint
     * shown matches the app that the row will open; the hint is hidden when neither is installed.
     */
    private void initAuthorityManagementTvView(){
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
        if (launchIntent != null) {
           authorityManagementTv.setVisibility(View.VISIBLE);
           authorityManagementTv.setText("\t\t权限管理操作参考提示：\n1、点击设置图标>加速白名单>星辰道路服务;\n2、点击软件管理>软件管理权限>软件>星辰道路服务>信任该软件。");
        } else {
            Intent launchOppo =getPackageManager().getLaunchIntentForPackage("com.oppo.safe");
            if (launchOppo != null) {
                authorityManagementTv.setVisibility(View.VISIBLE);
                authorityManagementTv.setText("\t\t权限管理操作参考提示：\n1、点击权限隐私>自启动管理>星辰道路服务;\n2、点击设置图标>应用权限管理>按应用程序管理>星辰道路服务>我信任该应用。");

            }else{
                authorityManagementTv.setVisibility(View.GONE);
            }
        }


    }
    /**
     * 优先打开手机管家（iqoo、OPPO），否则跳转到本应用的详情设置页面
     */
    private void getAppDetailSettingIntent(Context context) {
        //iqoo手机跳转的页面
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
        // The first package found wins and the method returns, so the app-details fallback below
        // does not open too; the floating view's last constructor argument is 0 here and 1 in the
        // next branch.
        if (launchIntent != null) {
            context.startActivity(launchIntent);//如果存在则打开
            //开启监控
            floatingView = new SettingFloatingView(this, "SETTING", getApplication(),0);
            floatingView.createFloatingView();
            return ;
        }
        //OPPO隐私权
        Intent launchOppo =context.getPackageManager().getLaunchIntentForPackage("com.oppo.safe");
        if (launchOppo != null) {
            context.startActivity(launchOppo);
            floatingView = new SettingFloatingView(this, "SETTING", getApplication(),1);
            floatingView.createFloatingView();
            return ;
        }



        // The fallback opens the system details page for this app through a package: URI.
        // FLAG_ACTIVITY_NEW_TASK lets the intent start even when the context is not an activity.
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(localIntent);
    }

    /**
     * 第三个新手引导
     */
    private void showThirdGuide() {

        // Every leading "1" in these strings is only a placeholder character that an ImageSpan
        // draws over below.
        String text = "\t\t\t\t\t请先点击此处，进行app的权限设置。";

        String textTitle = "1\t欢迎使用星辰app";

        String textInfo = "\n" + text + "\n\n1\t注意：务必全部允许！";
        SpannableString spanString = new SpannableString(textTitle); //定义解析后的字体格式
        Drawable d = getResources().getDrawable(R.drawable.biaoqing_icon);  //获取需要插入的素材
        d.setBounds(0, 0, 80, 80);  //定义素材的大小
        ImageSpan span = new ImageSpan(d);  //申明一个图片格式
        // The span covers index 0 to 1, the "1" at the start of the title, so the icon (bounded to
        // 80 by 80) is drawn in place of that character.
        spanString.setSpan(span, 0, "1".length(), 0);  //将1替换为图标
        spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spanString.length(), 0);  //改变字体颜色


        SpannableString spanStringInfo = new SpannableString(textInfo); //定义解析后的字体格式
        Drawable dInfo = getResources().getDrawable(R.drawable.zhuyi_icon);  //获取需要插入的素材
        dInfo.setBounds(0, 0, 60, 60);  //定义素材的大小
        // Offsets are counted from the end because the marker ends textInfo: the total is 1 + 23 +
        // 2 + 12 = 38 characters, so the icon replaces index 26 to 27.
        int startIndex = spanStringInfo.length() - "1\t注意：务必全部允许！".length();
        int endIndex = spanStringInfo.length() - "1\t注意：务必全部允许！".length() + "1".length();
        ImageSpan spanInfo = new ImageSpan(dInfo);  //申明一个图片格式
        spanStringInfo.setSpan(spanInfo, startIndex, endIndex, 0);  //将1替换为图标
        spanStringInfo.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spanStringInfo.length(), 0);  //改变字体颜色


        // Underlines the last 7 characters, index 31 to 38 of the 38-character text, which covers
        // the phrase after the colon together with its exclamation mark.
        int startUderData = spanStringInfo.length() - "务必全部允许！".length();
        int endUnderData = spanStringInfo.length();
        spanStringInfo.setSpan(new UnderlineSpan(), startUderData, endUnderData, 0);  //将"务必全部允许！"变为有下划线

        // The guide is anchored to the permission row's icon; with cancelable(false), a tap
        // outside the target does not dismiss it.
        TapTarget target = TapTarget.forView(findViewById(R.id.authority_management_icon), spanString, spanStringInfo)
                .cancelable(false)
                .drawShadow(true)
                .transparentTarget(true)
                .outerCircleColorInt(Color.parseColor("#14604f"))
                .tintTarget(false);


        // The target and outer-circle handlers only call the library defaults; the work is done in
        // onTargetDismissed, which runs however the view is closed.
        TapTargetView.showFor(this, target, new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView view) {
                super.onTargetClick(view);
            }

            @Override
            public void onOuterCircleClick(TapTargetView view) {
                super.onOuterCircleClick(view);
            }

            @Override
            public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                // In order: Back is unblocked, completion is saved so later launches skip the
                // guide in initView, and then the permission screen opens.
                isFinishedTheGuide = true;
                GuidePreference.setFinishedTheGuideState(SettingActivity.this, true);
                getAppDetailSettingIntent(SettingActivity.this);
            }
        });
    }

    /**
     * 结束引导前不能点击返回键
     */
    @Override
    public void onBackPressed() {
        // While the guide is pending, Back is ignored because the parent implementation is not
        // called.
        if (isFinishedTheGuide) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        // floatingView is not null only after a security app was launched, so returning to this
        // screen closes that view.
        if(floatingView != null){
            floatingView.close();
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, from the overlay row, is handled here.
        switch (requestCode) {
            case 1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(Settings.canDrawOverlays(this)){
                        // 如果允许才开启
                        Intent intentService=new Intent("com.midedex.yuantong.service.UploadFloatingReceiver").putExtra("open","open");
                        sendBroadcast(intentService);
                        Intent intentKeeplive=new Intent("com.midedex.yuantong.keeplive.KeepLiveIconReceiver").putExtra("open","open");
                        sendBroadcast(intentKeeplive);
                    }
                }

                break;
        }
    }

    /**
     * 解除绑定
     */
    class RemoveBunding extends LoadingInfoDiaLogTask<String, Void, ApiJsonResult<Object>> {
        private String userId = "";
        private String facid = "";
        private Context context;

        public RemoveBunding(Context context, String tooltip) {
            super(context, tooltip);
            this.context = context;
            // The user id and facid are read once, on the calling thread, when the task is built;
            // doInBackground uses these copies.
            userId = UserInfoPreferences.getmUserInfo(context).getUser_id();
            facid = UserInfoPreferences.getmUserInfo(context).getFacid();
        }

        @Override
        protected ApiJsonResult<Object> doInBackground(String... arg0) {
            // Runs the unbind call off the main thread and hands its result to onPostExecute.
            return dataHandlerApi.getAppApiSer().appRemoveBinding(userId, facid);
        }

        @Override
        protected void onPostExecute(ApiJsonResult<Object> result) {
            super.onPostExecute(result);
            // A result code of 1 counts as success. Otherwise the server message is shown, but a
            // null or blank one shows the generic failure text instead; for example, the message "
            // " is empty after StringUtils.removeAllSpace, so the default text appears.
            if (result.getResult() == 1) {
                ToastUtils.showTips(context, "解绑成功！");
            } else {
                String msg = result.getMessage() == null ? "" : result.getMessage();
                ToastUtils.showTips(context, TextUtils.isEmpty(StringUtils.removeAllSpace(msg)) ? "解绑失败" : result.getMessage());
            }

        }
    }
}
