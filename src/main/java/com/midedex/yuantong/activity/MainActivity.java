/*
 * Hosts the app's main screen: a sliding side menu whose entries either swap a cached content view
 * (task hall, messages, failed photo or record uploads) into one container or open another screen.
 * Start-up code fills in the menu header, writes first-run setting defaults, resets the daily
 * photo re-upload flag, fetches recent notices and offers a pending app update. Broadcasts are
 * routed to the cached views and can raise a dialog when a task's state is changed remotely. Car
 * change, logout and notice fetching run as AsyncTasks that read the stored user info before their
 * network call and act on the result on the UI thread. A first-run tutorial chains two tap-target
 * guides through a delayed handler.
 */
package com.midedex.yuantong.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.umeng.analytics.MobclickAgent;
import com.midedex.yuantong.Config;
import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.R;
import com.midedex.yuantong.base.NavigationActivity;
import com.midedex.yuantong.base.task.LoadingInfoDiaLogTask;
import com.midedex.yuantong.dialog.AlertDialogHelper;
import com.midedex.yuantong.dialog.DialogHelper;
import com.midedex.yuantong.update.apk.ApkManager;
import com.midedex.yuantong.update.apk.ApkUtils;
import com.midedex.yuantong.utils.DateTimerUtils;
import com.midedex.yuantong.utils.ToastUtils;
import com.midedex.yuantong.utils.network.NetworkStateUtil;
import com.midedex.yuantong.utils.notice.NoticeManager;
import com.midedex.yuantong.view.choosecar.CarNumberWindow;
import com.midedex.yuantong.view.loca.LocationActivity;
import com.midedex.yuantong.view.message.MessageView;
import com.midedex.yuantong.view.notice.PublicNoticActivity;
import com.midedex.yuantong.view.setting.SettingActivity;
import com.midedex.yuantong.view.task.TaskMainView;
import com.midedex.yuantong.view.uploadfail.UploadFailPhotoView;
import com.midedex.yuantong.view.uploadfail.UploadFailRecordView;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.entity.CarNumberBean;
import com.talnorex.entity.UserBean;
import com.talnorex.entity.notic.NoticBean;
import com.talnorex.ormlite.dao.MsgDao;
import com.talnorex.preferences.IsAutoReloadFailPhotoPreferences;
import com.talnorex.preferences.IsUpLoadCurrRecordPreferences;
import com.talnorex.preferences.IsUploadCurrTaskPhotoPreferences;
import com.talnorex.preferences.NoticPerence;
import com.talnorex.preferences.SettingPreferences;
import com.talnorex.preferences.UserInfoPreferences;
import com.talnorex.preferences.guide.GuidePreference;
import com.talnorex.preferences.setting.ApkPreference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MainActivity extends NavigationActivity {

	/**
	 * Request code passed by addPression; onRequestPermissionsResult matches it with the literal
	 * 1, so the two must stay equal.
	 */
	public static int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 1;
	/**
	 * Created on the first use of the change-car entry, with its listener attached once, then
	 * reused.
	 */
	private CarNumberWindow carNumberWindow;
	/**
	 * Host for the content view of the selected menu entry; showContentView empties it before
	 * adding the chosen view.
	 */
	private LinearLayout contents;
	/**
	 * Shared by the task-changed and logout dialogs: each new dialog replaces the reference, and
	 * every button listener dismisses whatever the field holds at click time.
	 */
	private AlertDialog dialog;
	/**
	 * Content views are built once and kept, so switching entries preserves their state. taskView
	 * is created by the default selection in initView, and receiveBroadcast uses it without a null
	 * check.
	 */
	private TaskMainView taskView;
	/**
	 * Stays null until the message entry is first chosen, so broadcasts reach it only behind a
	 * null check.
	 */
	private MessageView messageListView;
	private UploadFailPhotoView uploadFailPhotoView;
	private UploadFailRecordView uploadFailRecordView;

	/**
	 * Set to the running instance in initData so other code can reach it statically.
	 */
	public static MainActivity mainActivity;

	@Override
	protected boolean create(Bundle arg) {
		super.create(arg);
		setContentView(R.layout.main_layout);
		//动态申请所需要的功能
		addPression();

		// 加载左侧菜单
		slidingMenu.attachToActivity(this, 1);

		// Starts the application-wide services held by MainApplication once the layout and menu
		// are in place.
		MainApplication.getInstance().startAll();
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// With no extra, the message list is shown only if Config.messageListView was set
		// elsewhere; the flag is cleared first so a later intent does not switch again. The value
		// "messageListView" switches unconditionally; any other value is ignored.
		String isShowView = intent.getStringExtra("isShowView");

		if (isShowView == null) {
			if (Config.messageListView) {
				Config.messageListView = false;
				onSelectedItemMenu(R.id.home_menu_message_layout);
			}
		} else {
			switch (isShowView) {
				case "messageListView":
					Config.messageListView = false;
					onSelectedItemMenu(R.id.home_menu_message_layout);
					break;
			}
		}
	}

	@Override
	protected void findView() {
		contents = ((LinearLayout) findViewById(R.id.contents));
	}

	@Override
	protected void initView() {
		// Adds the actions this screen listens for to the base class's list; receiveBroadcast has
		// a case for each of these seven.
		broadcastActionList.add("com.talnorex.driver_newTaskNum");
		broadcastActionList.add("com.talnorex.driver_new_task");
		broadcastActionList.add("com.talnorex.driver_finish_task");
		broadcastActionList.add("taskDetail_updateTask");
		broadcastActionList.add("com.talnorex.driver_updMessageData");

		broadcastActionList.add("com.talnorex.driver_taskPhotoLoadingStatusHasChanged");
		broadcastActionList.add("com.talnorex.driver_taskRecordLoadingStatusHasChanged");

		// 默认显示任务列表
		onSelectedItemMenu(R.id.home_menu_task_layout);

		// The tutorial runs while the guide is not marked finished; it anchors on the menu button
		// inflated with the layout.
		if (!GuidePreference.IsFinishedTheGuide(MainActivity.this)) {
			showFirstGuide();
		}

		// 有未读消息时显示悬浮提示
		if (new MsgDao(MainActivity.this).queryUnRead().size()>0){
			// Tells the floating-window receiver to show its hint when the message table holds any
			// unread row.
			Intent hindIntent = new Intent("com.midedex.yuantong.service.UploadFloatingReceiver");
			hindIntent.putExtra("msg","show");
			sendBroadcast(hindIntent);
		}
	}

	@Override
	protected void initData() {
		//友盟账号统计
		 uMengAccountStatistics();
		// 记录当前的mainActivity
		mainActivity = this;
		// 左测菜单显示车牌
		setCurrVehicleNum(UserInfoPreferences.getmUserInfo(this)
				.getPlate_number());
		setCurrName(UserInfoPreferences.getmUserInfo(this).getTrue_name());
		setDate(DateTimerUtils.forDateFormatStr("MM月dd日 EEEE", new Date()));
		// Each pair writes a default only once: the init flag records that the default was
		// applied, so a value changed later is not overwritten on the next start. For example, on
		// first launch high compression and its init flag both become true; if compression is then
		// turned off, the init flag keeps this block from turning it back on.
		if (!SettingPreferences.getIsInitPhotoAutoHighCompress(this)) {
			SettingPreferences.setIsPhotoAutoHighCompress(this, true);
			SettingPreferences.setIsInitAutoHighCompress(this, true);
		}
		if (!SettingPreferences.getIsInitAutoInsurance(this)) {
			SettingPreferences.setIsAutoInsurance(this, true);
			SettingPreferences.setIsInitAutoInsurance(this, true);
		}

		// The must-enter-work-number default applies only when the domain string resource is
		// "zhengjiu"; other builds leave it unset.
		if (!SettingPreferences.getInitMustDoneWorkNumber(this)&&getResources().getString(R.string.domain).equals("zhengjiu")) {
			SettingPreferences.setMustDoneWorkNumber(this, true);
			SettingPreferences.setInitMustDoneWorkNumber(this, true);
		}

		checkData();

		// Runs in the background; if the newest notice is recent, the notice screen opens by
		// itself.
		new GetPublicNotic().execute();

		// 检测app更新
		checkAutoUpdateApp();
	}

	@Override
	protected void initListener() {
		super.initListener();
	}

	@Override
	protected void saveInstanceState(Bundle outState) {
		super.saveInstanceState(outState);
	}

	@Override
	protected void receiveBroadcast(Intent intent) {
		// Every delivered intent must carry an action, because a switch on a null String throws
		// NullPointerException.
		switch (intent.getAction()) {
			case "com.talnorex.driver_newTaskNum":
				int newTaskNum = intent.getIntExtra(
						"com.talnorex.driver_newTaskNum", 0);
				// Badge rules: 1 to 99 shows the count, above 99 shows "N", and zero, a negative
				// value or a missing extra (default 0) clears it. For example 42 shows "42" and
				// 150 shows "N". taskView must already exist.
				if (newTaskNum > 0 && newTaskNum <= 99) {
					setCurrMenuTaskNum("" + newTaskNum);
					taskView.showimgNews();
				} else if (newTaskNum > 99) { //任务超过99个就显示N；
					setCurrMenuTaskNum("N");
					taskView.showimgNews();
				} else {
					setCurrMenuTaskNum("");
					cleanCurrMenuTaskNum();
					taskView.hiddenimgNews();
				}
				break;
			case "com.talnorex.driver_new_appversion":
				System.out.println("---xin");
				// Starts a version check through a new ApkManager that uses this activity's API
				// handler.
				ApkManager km = new ApkManager(dataHandlerApi, this);
				km.doCheckVersion();
				break;
			case "com.talnorex.driver_new_task":
			case "com.talnorex.driver_finish_task":
			case "taskDetail_updateTask":
			case "com.talnorex.driver_updMessageData":
			case "com.talnorex.driver_serviceUpdTaskStauts":
			case "com.talnorex.driver_serviceTimeOutTaskStauts":
			case "com.talnorex.driver_serviceCancelTaskStauts":
				// These task and message events always go to the task list, and to the message
				// list once it exists.
				taskView.receiveBroadcast(intent);
				if (messageListView != null) {
					messageListView.receiveBroadcast(intent);
				}
				break;
			case "com.talnorex.driver_task_has_been_done":
				String taskNumber1;
				String currTaskState1;
				// Missing extras become empty strings so the text never shows "null"; the dialog
				// appears when either value is non-empty.
				if (intent.getStringExtra("taskNumber") == null) {
					taskNumber1 = "";
				} else {
					taskNumber1 = intent.getStringExtra("taskNumber");
				}
				if (intent.getStringExtra("currTaskState") == null) {
					currTaskState1 = "";
				} else {
					currTaskState1 = intent.getStringExtra("currTaskState");
				}
				if (!TextUtils.isEmpty(taskNumber1) || !TextUtils.isEmpty(currTaskState1)) {
					FrameLayout dlg1 = (FrameLayout) LayoutInflater
							.from(MainActivity.this).inflate(
									R.layout.dialog_layout, null);
					((TextView) dlg1.findViewById(R.id.dialog_content))
							.setText("当前任务：" + taskNumber1 + "\n已被管理人员变更为：" + currTaskState1 + "\t！");
					((TextView) dlg1.findViewById(R.id.dialog_content)).setTextSize(15);
					dlg1.findViewById(R.id.dialog_sure).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					dlg1.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
					dlg1.findViewById(R.id.dialog_view).setVisibility(View.GONE);
					// The dialog is shown first, and only afterwards is its window content
					// replaced with the inflated layout.
					dialog = new AlertDialogHelper(
							MainActivity.this)
							.show();
					dialog.getWindow().setContentView(dlg1);
					//清除当前任务的照片及录音上传标记
					IsUploadCurrTaskPhotoPreferences.cleanIsUploadCurrTaskPhoto(MainActivity.this,taskNumber1);
					IsUpLoadCurrRecordPreferences.cleanIsUpLoadCurrRecord(MainActivity.this,taskNumber1);
				}
				break;
			case "com.talnorex.driver_task_has_been_done_by_server":
				String msgId;
				String taskNumber;
				String currTaskState;
				if (intent.getStringExtra("msgId") == null) {
					msgId = "";
				} else {
					msgId = intent.getStringExtra("msgId");
				}
				if (intent.getStringExtra("taskNumber") == null) {
					taskNumber = "";
				} else {
					taskNumber = intent.getStringExtra("taskNumber");
				}
				if (intent.getStringExtra("currTaskState") == null) {
					currTaskState = "";
				} else {
					currTaskState = intent.getStringExtra("currTaskState");
				}
				// The dialog is skipped when the changed task is the one in progress while a photo
				// or recording is under way, or when both extras are empty. For example, with task
				// T1 current and recording, a change to T1 shows nothing, while a change to T2
				// shows the dialog. getCurTaskNumber() must not return null.
				if(
						(MainApplication.getInstance().currentTaskingStatus.getCurTaskNumber().equals(taskNumber)&&!MainApplication.getInstance().currentTaskingStatus.isTakingPhoto()&&!MainApplication.getInstance().currentTaskingStatus.isRecording()
								||
								!MainApplication.getInstance().currentTaskingStatus.getCurTaskNumber().equals(taskNumber))
										&&(!TextUtils.isEmpty(taskNumber)||!TextUtils.isEmpty(currTaskState))
						) {
					FrameLayout dlg1 = (FrameLayout) LayoutInflater
							.from(MainActivity.this).inflate(
									R.layout.dialog_layout, null);
					((TextView) dlg1.findViewById(R.id.dialog_content))
							.setText("任务编号：" + taskNumber + "\n已被管理人员变更为：" + currTaskState + "\t！");
					((TextView) dlg1.findViewById(R.id.dialog_content)).setTextSize(15);
					final String finalMsgId = msgId;
					dlg1.findViewById(R.id.dialog_sure).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									// Confirming deletes the stored message and broadcasts its id
									// to the client processor receiver; with an empty msgId only
									// the dialog closes.
									if (!TextUtils.isEmpty(finalMsgId)) {
										new MsgDao(MainActivity.this).delete(finalMsgId);
										Intent intent = new Intent("com.midedex.yuantong.service.ClientProcessorReceiver");
										intent.putExtra("msgId",finalMsgId);
										sendBroadcast(intent);
									}
									dialog.dismiss();
								}
							});
					dlg1.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
					dlg1.findViewById(R.id.dialog_view).setVisibility(View.GONE);
					dialog = new AlertDialogHelper(
							MainActivity.this)
							.show();
					dialog.getWindow().setContentView(dlg1);
					//清除当前任务的照片及录音上传标记
					IsUploadCurrTaskPhotoPreferences.cleanIsUploadCurrTaskPhoto(MainActivity.this,taskNumber);
					IsUpLoadCurrRecordPreferences.cleanIsUpLoadCurrRecord(MainActivity.this,taskNumber);
				}
				// The task list is refreshed even when the dialog was suppressed.
				taskView.receiveBroadcast(intent);
				break;
			case "com.talnorex.driver_taskPhotoLoadingStatusHasChanged"://更新异常照片
				// Upload-status changes are forwarded only once the matching failure view has been
				// created.
				if (uploadFailPhotoView != null) {
					uploadFailPhotoView.receiveBroadcast(intent);
				}
				break;
			case "com.talnorex.driver_taskRecordLoadingStatusHasChanged":
				if (uploadFailRecordView != null) {
					uploadFailRecordView.receiveBroadcast(intent);
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void onSelectedItemMenu(int viewID) {
		switch (viewID) {
			case R.id.home_content_menu_layout: // 打开左侧菜单
				slidingMenu.showMenu();
				break;
			case R.id.home_menu_task_layout:// 任务大厅
				// On reuse, a view is detached from any parent first, because ViewGroup.addView
				// throws IllegalStateException for a child that already has one.
				if (taskView == null) {
					taskView = new TaskMainView(this);
				} else {
					ViewGroup parent = (ViewGroup) taskView.getView().getParent();
					if (parent != null) {
						parent.removeView(taskView.getView());
					}
				}
				showContentView(taskView.getView());
				break;
			case R.id.home_menu_message_layout:// 消息
				if (messageListView == null) {
					messageListView = new MessageView(this);
				} else {
					ViewGroup parent = (ViewGroup) messageListView.getView()
							.getParent();
					if (parent != null) {
						parent.removeView(messageListView.getView());
					}
				}
				showContentView(messageListView.getView());
				NoticeManager.messageCancel();
				break;
			case R.id.home_change_car_layout:
				if (carNumberWindow == null) {
					carNumberWindow = new CarNumberWindow(this);
					carNumberWindow.setOnCarNumberListener(onCarNumberListener);
				}
				// The window is shown against the content container.
				carNumberWindow.show(contents);
				break;
			case R.id.home_menu_location_layout:// 位置上报
				startActivity(new Intent(this, LocationActivity.class));
				break;
			case R.id.home_menu_notic_layout:// 公告
				showNoticeBoard();
				break;
			case R.id.home_menu_photo_fail_layout:// 图片异常
				if (uploadFailPhotoView == null) {
					uploadFailPhotoView = new UploadFailPhotoView(this);
				} else {
					ViewGroup parent = (ViewGroup) uploadFailPhotoView.getView()
							.getParent();
					if (parent != null) {
						parent.removeView(uploadFailPhotoView.getView());
					}
				}
				showContentView(uploadFailPhotoView.getView());
				break;
			case R.id.home_menu_record_fail_layout:// 录音异常
				if (uploadFailRecordView == null) {
					uploadFailRecordView = new UploadFailRecordView(this);
				} else {
					ViewGroup parent = (ViewGroup) uploadFailRecordView.getView()
							.getParent();
					if (parent != null) {
						parent.removeView(uploadFailRecordView.getView());
					}
					// Unlike the photo failure view, the record failure view reloads its data each
					// time it is shown again.
					uploadFailRecordView.refreshData();
				}
				showContentView(uploadFailRecordView.getView());
				break;
			case R.id.home_menu_setting:// 设置
				startActivity(new Intent(this, SettingActivity.class));
				break;
			case R.id.home_menu_exitsoft:// 注销登录
				exitLogin();
				break;
		}
	}

	/**
	 * Replaces whatever the container held and slides the menu closed so the new view is visible.
	 */
	private void showContentView(View v) {
		contents.removeAllViews();
		contents.addView(v);
		slidingMenu.showContent();
	}

	/**
	 * Choosing a car starts ChangeCarTask with that car's number and id.
	 */
	private CarNumberWindow.OnCarNumberListener onCarNumberListener = new CarNumberWindow.OnCarNumberListener() {
		@Override
		public void callback(CarNumberBean carNumberBean) {
			new ChangeCarTask(MainActivity.this, "正在处理...", carNumberBean.getCarNo(), carNumberBean.getCarId()).execute();
		}
	};

	/**
	 * Saves the selected car on the server: credentials are read in onPreExecute on the UI thread,
	 * the request runs in doInBackground, and the local user record changes only on success.
	 */
	private class ChangeCarTask extends
			LoadingInfoDiaLogTask<String, Void, ApiJsonResult<CarNumberBean>> {

		private String facid;
		private String tokenCode;
		private String userid;
		private String carId;
		private String carNo;

		public ChangeCarTask(Context context, String loadingValue, String carNo, String carId) {
			super(context, loadingValue);
			this.carId = carId;
			this.carNo = carNo;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			facid = UserInfoPreferences.getmUserInfo(MainActivity.this)
					.getFacid();
			userid = UserInfoPreferences.getmUserInfo(MainActivity.this)
					.getUser_id();
			tokenCode = UserInfoPreferences.getmUserInfo(MainActivity.this)
					.getTokenCode();
		}

		@Override
		protected ApiJsonResult<CarNumberBean> doInBackground(String... arg0) {
			return dataHandlerApi.getAppApiSer().saveSelectedCarNo(carId,
					facid, tokenCode, userid);
		}

		@Override
		protected void onPostExecute(ApiJsonResult<CarNumberBean> result) {
			super.onPostExecute(result);
			// Any code other than 1 is a failure whose message becomes a toast; result must not be
			// null.
			if (result.getResult() != 1) {
				ToastUtils.showTips(MainActivity.this, result.getMessage().toString());
			} else {
				// The stored UserBean is updated and written back, and the menu header is then
				// refreshed from the saved copy.
				UserBean userBean = UserInfoPreferences
						.getmUserInfo(MainActivity.this);
				userBean.setCar_id(carId);
				userBean.setPlate_number(carNo);
				UserInfoPreferences.setmUserInfo(MainActivity.this, userBean);
				setCurrVehicleNum(UserInfoPreferences
						.getmUserInfo(MainActivity.this).getPlate_number());
				//刷新首页任务状态
				sendBroadcast(new Intent("taskDetail_updateTask"));
			}
		}
	}

	/**
	 * Holds the current install prompt so its button listeners can dismiss it; each new prompt
	 * replaces it.
	 */
	private DialogHelper installDialog;

	/**
	 * 退出登陆
	 */
	private void exitLogin() {
		FrameLayout dlg1 = (FrameLayout) LayoutInflater
				.from(MainActivity.this).inflate(
						R.layout.dialog_layout, null);
		// The warning mentions a running update when an APK download is in progress, because a
		// successful logout then calls ApkUtils.removeUnableApk().
		if (MainApplication.getInstance().appUpdateConfig.getApkDownLoadServiceConfig().isLoadingNewApk()){
			((TextView) dlg1.findViewById(R.id.dialog_content))
					.setText("app正在自动更新中，确定要注销登录？");
		}else {
			((TextView) dlg1.findViewById(R.id.dialog_content))
					.setText("确认注销登录吗？");
		}
		dlg1.findViewById(R.id.dialog_sure).setOnClickListener(
				new View.OnClickListener() {
					// Confirming starts the logout request and closes the dialog without waiting
					// for the result.
					public void onClick(View v) {
						new LogOutTask(MainActivity.this, "正在处理...").execute();
						dialog.dismiss();
					}
				});
		dlg1.findViewById(R.id.dialog_cancel).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog = new AlertDialogHelper(MainActivity.this)
				.show();
		dialog.getWindow().setContentView(dlg1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts, not auto-repeats. An open menu is closed and the key is
		// consumed. Otherwise the logout confirmation opens and the key is consumed too, so that
		// its release does not close this screen under the question.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (slidingMenu.isMenuShowing()) {
				slidingMenu.showContent();
				return true;
			}
			exitLogin();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 注销登陆
	 *
	 */
	private class LogOutTask extends
			LoadingInfoDiaLogTask<String, Void, ApiJsonResult<Boolean>> {

		/**
		 * Filled from the stored user info in onPreExecute, before the request runs off the UI
		 * thread.
		 */
		private String carId;
		private String userId;
		private String facid;

		public LogOutTask(Context context, String loadingValue) {
			super(context, loadingValue);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			carId = UserInfoPreferences.getmUserInfo(MainActivity.this)
					.getCar_id();
			userId = UserInfoPreferences.getmUserInfo(MainActivity.this)
					.getUser_id();
			facid = UserInfoPreferences.getmUserInfo(MainActivity.this)
					.getFacid();

		}

		@Override
		protected ApiJsonResult<Boolean> doInBackground(String... arg0) {
			return dataHandlerApi.getAppApiSer()
					.logout(carId, userId, facid);
		}

		@Override
		protected void onPostExecute(ApiJsonResult<Boolean> result) {
			super.onPostExecute(result);
			// Logout completes locally only when the code is 1 and getData() is true; a false
			// value does nothing, and a null one would throw when unboxed.
			if (result.getResult() != 1) {
				ToastUtils.showTips(MainActivity.this, result.getMessage());
			} else {
				if (result.getData()) {
					//发送注销的广播
					sendBroadcast(new Intent(
							"com.talnorex.driver_ext"));
					// The logout broadcast goes out before application state is cleared; then a
					// partial APK is removed if a download is running, the login screen opens and
					// the first-boot notice flag is reset.
					MainApplication.getInstance().logout();
					if (MainApplication.getInstance().appUpdateConfig.getApkDownLoadServiceConfig().isLoadingNewApk()){
						ApkUtils.removeUnableApk();
					}
					startActivity(new Intent(MainActivity.this,
							LoginActivity.class));
					overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
					NoticPerence.setIsFirstBoot(MainActivity.this,false);
				}
			}
		}
	}
	/**
	 * 每天首次进入时开启失败照片的自动重传
	 */
	private void checkData() {
		// Compares the stored date with today's date in the same pattern: the first call on a new
		// day stores today and turns auto re-upload on, and any later call that day turns it off.
		// The stored value must not be null.
		String tiem = IsAutoReloadFailPhotoPreferences.getAutoReloadData(this);
		Date currTime = new Date(System.currentTimeMillis());
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy年MM月dd日");
		String atTime = dataFormat.format(currTime);
		if (tiem.equals(atTime)) {
			IsAutoReloadFailPhotoPreferences.setIsAutoReloadFailPhoto(MainActivity.this, false);
		} else {
			IsAutoReloadFailPhotoPreferences.setAutoReloadData(MainActivity.this, atTime);
			IsAutoReloadFailPhotoPreferences.setIsAutoReloadFailPhoto(MainActivity.this, true);
		}
	}

	private void addPression(){
		// Runtime requests exist only from API 23 (M); earlier versions grant permissions at
		// install.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Only INTERNET is checked, and it is requested only when not yet granted.
			int hasCallPhonePermission = checkSelfPermission(Manifest.permission.INTERNET);
			List<String> permissions = new ArrayList<String>();
			if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.INTERNET);
			}
			if (!permissions.isEmpty()) {
				requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
			}
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// The literal 1 must match REQUEST_CODE_SOME_FEATURES_PERMISSIONS; other codes go to
			// the superclass.
			case 1:
				for (int i = 0; i < permissions.length; i++) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					} else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					} else {

					}
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions,
						grantResults);
		}
	}


	/**
	 * 公告展示
	 */
	private class GetPublicNotic extends AsyncTask<String,Void,ApiJsonResult<Map<String,List<NoticBean>>>>{
		/**
		 * A plain AsyncTask, so no loading dialog shows; credentials are read on the UI thread
		 * before the request.
		 */
		private String facid;
		private String tokenCode;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			facid = UserInfoPreferences.getmUserInfo(MainActivity.this).getFacid();
			tokenCode = UserInfoPreferences.getmUserInfo(MainActivity.this).getTokenCode();
		}

		@Override
		protected ApiJsonResult<Map<String, List<NoticBean>>> doInBackground(String... arg0) {
			return dataHandlerApi.getAppApiSer().getAppApiInfo(facid,tokenCode);
		}

		@Override
		protected void onPostExecute(ApiJsonResult<Map<String, List<NoticBean>>> result) {
			super.onPostExecute(result);
			// Nothing opens when the code is not 1, the map or its "apiInfos" list is missing, or
			// the list is empty.
			if (result.getResult()==1){
				Map<String,List<NoticBean>> map = result.getData();
				if (map==null)return;
				List<NoticBean>resultData = map.get("apiInfos");
				if (resultData==null || resultData.size()==0)return;
				String publicNoticFirstDate;
				Date publicNoticFirstSeconds;
				try {
					// Only the first entry's time decides: it is parsed as yyyy-MM-dd HH:mm:ss and
					// the notices show when it is under a week old. 1000*60*60*24*7 is 604,800,000
					// ms, within int range. A parse failure or null date lands in the catch, and
					// nothing opens.
					publicNoticFirstDate = resultData.get(0).getApiTime();
					publicNoticFirstSeconds = DateTimerUtils.forStrFormatDate("yyyy-MM-dd HH:mm:ss",publicNoticFirstDate);
					if(System.currentTimeMillis()-publicNoticFirstSeconds.getTime()<1000*60*60*24*7){//小于一星期展示
						Intent intent = new Intent(MainActivity.this, PublicNoticActivity.class);
						// Each bean is its own extra, keyed noticBean0, noticBean1 and so on;
						// three notices give keys noticBean0 to noticBean2.
						for (int i = 0; i <resultData.size() ; i++) {
							intent.putExtra("noticBean"+i,resultData.get(i));
						}
						startActivity(intent);
						overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void showNoticeBoard(){
		// Opens the notice screen without notice extras.
		Intent intent = new Intent(this, PublicNoticActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
	}

	private void checkAutoUpdateApp() {
		// A downloaded APK for a new version prompts installation, forced when the update is
		// mandatory. Otherwise, if the getters return the same value on each call, the second test
		// reduces to: new version, no APK yet, mandatory and no Wi-Fi, which offers a download
		// over mobile data. Its leading parenthesis is then always true, because isMustUpdate() is
		// true.
		if (MainApplication.getInstance().appUpdateConfig.hasNewVersion() && MainApplication.getInstance().appUpdateConfig.hasNewApk()) {
			showInstallDialog(MainApplication.getInstance().appUpdateConfig.isMustUpdate());
		} else if ((!MainApplication.getInstance().appUpdateConfig.hasNewVersion() || MainApplication.getInstance().appUpdateConfig.hasNewApk()||MainApplication.getInstance().appUpdateConfig.isMustUpdate()||MainApplication.getInstance().appUpdateConfig.isRefuseUpdate())
				&& MainApplication.getInstance().appUpdateConfig.hasNewVersion() && !MainApplication.getInstance().appUpdateConfig.hasNewApk() && MainApplication.getInstance().appUpdateConfig.isMustUpdate() && !NetworkStateUtil.isWIFIConnected(this)) {
			showInstallDialogInNoWifi();
		}
	}

	private void showInstallDialog(boolean isMustUpdate) {
		installDialog = new DialogHelper(MainActivity.this);
		FrameLayout installlayout = (FrameLayout) LayoutInflater
				.from(MainActivity.this).inflate(
						R.layout.dialog_layout, null);
		((TextView) installlayout.findViewById(R.id.dialog_title))
				.setText("安装提示");
		((TextView) installlayout.findViewById(R.id.dialog_sure))
				.setText("立即安装");
		// A forced prompt hides cancel and its divider and ignores Back and outside taps, leaving
		// install as the only button.
		if (isMustUpdate) {
			((TextView) installlayout.findViewById(R.id.dialog_content))
					.setText("最新版本的安装包已存在，请立即安装更新！");
			installlayout.findViewById(R.id.dialog_cancel).setVisibility(
					View.GONE);
			installlayout.findViewById(R.id.dialog_view).setVisibility(
					View.GONE);
			installDialog.setCanceledOnTouchOutside(false);
			installDialog.setCancelable(false);
		} else {
			((TextView) installlayout.findViewById(R.id.dialog_content))
					.setText("最新版本的安装包已存在，是否立即安装？");
			((TextView) installlayout.findViewById(R.id.dialog_cancel))
					.setText("稍后安装");
			installlayout.findViewById(R.id.dialog_cancel)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Postponing records the refusal in the shared update config.
							MainApplication.getInstance().appUpdateConfig
									.setRefuseUpdate(true);
							installDialog.dismiss();
						}
					});
		}

		installlayout.findViewById(R.id.dialog_sure)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The prompt closes before the installer starts.
						installDialog.dismiss();
						ApkUtils.installApk(MainActivity.this);
					}
				});
		// The content is added at MATCH_PARENT in both directions before show().
		installDialog.addContentView(installlayout,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
		installDialog.show();
	}

	/**
	 * 显示app更新的dialog
	 */
	private void showInstallDialogInNoWifi() {
		// Says a newer version exists, with its number from ApkPreference, and offers to download
		// it now over mobile data or to wait for Wi-Fi.
		installDialog = new DialogHelper(MainActivity.this);
		FrameLayout installlayout = (FrameLayout) LayoutInflater
				.from(MainActivity.this).inflate(
						R.layout.dialog_layout, null);
		((TextView) installlayout.findViewById(R.id.dialog_content))
				.setText("已有新版本：V\t"
						+ ApkPreference.getLastestApkVersion(MainActivity.this)
						+ "\n若不及时更新可能会影响操作流程，请尽快更新！");
		((TextView) installlayout.findViewById(R.id.dialog_sure))
				.setText("烧流量！");
		((TextView) installlayout.findViewById(R.id.dialog_cancel))
				.setText("有wifi了更");
		installlayout.findViewById(R.id.dialog_cancel).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						installDialog.dismiss();
					}
				});
		installlayout.findViewById(R.id.dialog_sure).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						// Downloading goes through a new ApkManager's download dialog; waiting
						// only closes the prompt.
						installDialog.dismiss();
						new ApkManager(dataHandlerApi, MainActivity.this)
								.showDownloadDialog();
					}
				});

		installDialog.addContentView(installlayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		installDialog.show();
	}

	/**
	 * 友盟账号统计
	 */
	private void uMengAccountStatistics(){
		// Signs the stored user id into Umeng analytics so later events are tied to this account.
		String userID = UserInfoPreferences.getmUserInfo(this).getUser_id();
		MobclickAgent.onProfileSignIn(userID);
	}

	private void showFirstGuide() {
		// The leading "1" is a placeholder drawn as an 80 by 80 pixel icon by the ImageSpan over
		// index 0 to 1; the whole text is then coloured white.
		SpannableString sp = new SpannableString("1\t欢迎使用示例app");
		Drawable d = getResources().getDrawable(R.drawable.biaoqing_icon);
		d.setBounds(0, 0, 80, 80);
		sp.setSpan(new ImageSpan(d), 0, 1, 0);
		sp.setSpan(new ForegroundColorSpan(Color.WHITE), 0, sp.length(), 0);
		SpannableString sp1 = new SpannableString("\n\t\t\t\t\t在使用前，请先点击此处，手动配置一下app权限！");
		sp1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, sp1.length(), 0);
		// Targets the menu button, cannot be cancelled, and keeps the button visible through a
		// transparent target circle.
		TapTargetView.showFor(this,
				TapTarget.forView(this.findViewById(R.id.home_content_menu_layout), sp,sp1).cancelable(false).drawShadow(true).transparentTarget(true).outerCircleColorInt(Color.parseColor("#14604f")).tintTarget(false),
				new TapTargetView.Listener() {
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
						// The settings item's background is cleared while the next guide
						// highlights it; showSecondGuide restores the selector.
						View setting = findViewById(R.id.home_menu_setting);
						setting.setBackgroundResource(android.R.color.transparent);
						// 先展开菜单，再显示第二个引导框
						new Thread() {
							@Override
							public void run() {
								super.run();
								try {
									Thread.sleep(380);
									handler.sendEmptyMessage(0);
									Thread.sleep(380);
									handler.sendEmptyMessage(1);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();

					}
				});
	}

	/**
	 * Created on the main thread with the activity, so its messages run there: 0 opens the side
	 * menu, 1 shows the second guide, and any other value is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				slidingMenu.showMenu();
			} else if (msg.what == 1) {
				showSecondGuide();
			}
		}
	};

	/**
	 * 显示第二个引导框
	 */
	private void showSecondGuide() {
		// Same heading and icon as the first guide, now anchored on the settings item that the
		// opened menu has made visible.
		SpannableString sp = new SpannableString("1\t欢迎使用示例app");
		Drawable d = getResources().getDrawable(R.drawable.biaoqing_icon);
		d.setBounds(0, 0, 80, 80);
		sp.setSpan(new ImageSpan(d), 0, 1, 0);
		sp.setSpan(new ForegroundColorSpan(Color.WHITE), 0, sp.length(), 0);
		SpannableString sp1 = new SpannableString("\n\t\t\t\t\t请先点击此处，进入app的设置页面！");
		sp1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, sp1.length(), 0);
		TapTargetView.showFor(this,
				TapTarget.forView(this.findViewById(R.id.home_menu_setting), sp,sp1).cancelable(false).drawShadow(true).transparentTarget(true).outerCircleColorInt(Color.parseColor("#14604f")).tintTarget(false),
				new TapTargetView.Listener() {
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
						// Dismissing the second guide restores the item's selector background and
						// opens Settings directly.
						View setting = findViewById(R.id.home_menu_setting);
						setting.setBackgroundResource(R.drawable.menu_item_selector);
						startActivity(new Intent(MainActivity.this, SettingActivity.class));
					}
				});
	}
}
