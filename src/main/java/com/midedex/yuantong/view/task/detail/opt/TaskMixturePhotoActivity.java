/*
 * Runs one photo step of a task: the task's current_state picks the photo group ("2" → "car", "3"
 * → "res", "4" → "card"), and the server supplies the required photo slots for that group.
 * GetCustomerPhotoType loads the slots and then starts LoadPhotoTask, which rebuilds files from
 * the database, matches photos on disk to slots and fills photoList for MixturePhotoAdapter.
 * Adding a photo goes from showGetPicDialog through setCurrentPath to the camera or the gallery,
 * and onActivityResult then compresses the image, records it through casePhotoDao and fills a slot
 * or appends it. Submitting checks that every slot is filled and then posts the next state, or
 * opens ChooseServiceActivity when the next state is 5. An app-wide taking-photo flag is set when
 * a capture starts and cleared in finish(). While it is set, a server "done" or "cancel" notice
 * for this task is deferred until finish().
 */
package com.midedex.yuantong.view.task.detail.opt;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.R;
import com.midedex.yuantong.adapter.MixturePhotoAdapter;
import com.midedex.yuantong.base.BaseActivity;
import com.midedex.yuantong.base.task.BaseTask;
import com.midedex.yuantong.base.task.LoadingInfoDiaLogTask;
import com.midedex.yuantong.camera.CameraActivity;
import com.midedex.yuantong.dialog.AlertDialogHelper;
import com.midedex.yuantong.dialog.DialogTooltipHelper;
import com.midedex.yuantong.utils.CompressUtil;
import com.midedex.yuantong.utils.ToastUtils;
import com.midedex.yuantong.utils.files.FileUtil;
import com.midedex.yuantong.utils.photo.EncodeFileUtil;
import com.midedex.yuantong.utils.photo.EncodePhotoUtil;
import com.midedex.yuantong.utils.photo.TaskPhotoUtils;
import com.midedex.yuantong.view.libs.widget.ZHGridView;
import com.midedex.yuantong.view.localphotoseleter.PhotoSelecterActivity;
import com.midedex.yuantong.view.task.detail.insurance.InsuranceMenuActivity;
import com.midedex.yuantong.view.task.detail.insurance.InsuranceTableActivity;
import com.talnorex.api.entity.PathModel;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.entity.CustomePhotoTypeBean;
import com.talnorex.entity.CustomePhotoTypeList;
import com.talnorex.entity.PhotoBean;
import com.talnorex.entity.TaskBean;
import com.talnorex.ormlite.bean.CasePhotoBean;
import com.talnorex.ormlite.dao.CasePhotoDao;
import com.talnorex.preferences.IsUpLoadCurrRecordPreferences;
import com.talnorex.preferences.IsUploadCurrTaskPhotoPreferences;
import com.talnorex.preferences.SettingPreferences;
import com.talnorex.preferences.TaskIngTimesPreferences;
import com.talnorex.preferences.UserInfoPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 现场照、作业照、完工照任务状态
 */
public class TaskMixturePhotoActivity extends BaseActivity {
	/**
	 * 启动照相
	 */
	private static final int QC_CAMERA = 0;
	/**
	 * 启动相册
	 */
	private static final int QC_LOCATION_IMG = 1;
	/**
	 * 启动预览
	 */
	private static final int QC_PREVIEW = 2;
	/**
	 * 启动批量预览
	 */
	private static final int QC_PHOTO_SELECTER = 3;

	/**
	 * Static handle to the running screen, reassigned in create() each time an instance is set up.
	 */
	public static TaskMixturePhotoActivity taskMixturePhotoActivity = null;

	/**
	 * Comes from the "task" intent extra or, failing that, from saved state; create() gives up
	 * when neither has it, so later methods assume it is non-null.
	 */
	private TaskBean task;
	private ZHGridView carGridView;
	private TextView btnBack, btnCancel, btnSubmit, photoTips, btnMaterial;
	private TextView rowtitle;
	private MixturePhotoAdapter photoAdapter;
	/**
	 * Shared with the adapter and rebuilt in LoadPhotoTask.doInBackground. The first
	 * customePhotoTypeLists.size() entries are the server slots in server order; free photos
	 * follow them.
	 */
	private List<PhotoBean> photoList = Collections.synchronizedList(new LinkedList<PhotoBean>());
	private LinearLayout failLayout;
	private AlertDialog dialog;
	private AlertDialog dialog_photo;
	private DialogTooltipHelper dialogHelper;
	private DialogTooltipHelper dialogTooltipHelper;
	/**
	 * True right after onRestoreInstanceState. The next photo result then skips the list edits,
	 * because the load started in initData rebuilds the list from disk, and the flag is reset
	 * afterwards.
	 */
	private Boolean isRestoreInstanceState = false;

	/**
	 * One of "car", "res" or "card", set in initView. It names the storage folder, is the database
	 * query key and picks the server photo category.
	 */
	private String photoType = "";
	private CasePhotoDao casePhotoDao;
	private List<CasePhotoBean> casePhotoBeanDatabaseList;
	/**
	 * Scratch flag used only by contrastDatabase to decide whether a stored row is written back to
	 * disk.
	 */
	private boolean daoToDelete = true;
	/**
	 * Target file for the next capture. It is saved across recreation so that a camera result
	 * arriving after a restart can still find its file.
	 */
	private String currentPath = "";
	/**
	 * Null for a free photo and the slot's sub-type for a slot photo; copied into every PhotoBean
	 * and database row made from the next result.
	 */
	private String photoSubType = null;
	private String photoSubName = "";
	/**
	 * Paths of the compressed copies written by the gallery worker thread, passed on to the batch
	 * preview.
	 */
	private ArrayList<String> currentPaths = new ArrayList<>();
	/**
	 * Database rows waiting to be inserted; refilled for each capture or gallery batch and
	 * inserted by storedInDatabase.
	 */
	private ArrayList<CasePhotoBean> curCasePhotoBean = new ArrayList<>();
	/**
	 * Photo slots returned by the server. Its size is how many leading entries of photoList the
	 * submit check inspects.
	 */
	private ArrayList<CustomePhotoTypeBean> customePhotoTypeLists = new ArrayList<>();
	/**
	 * Photos found on disk for this task and type; LoadPhotoTask moves matching ones into slots
	 * and appends whatever is left.
	 */
	private ArrayList<PhotoBean> LocalPhotos = new ArrayList<>();
	/**
	 * Set when the server reports this task done while a capture is running; finish() then
	 * re-broadcasts the notice.
	 */
	private boolean taskHaseBeenDone = false;
	/**
	 * Set when this task is cancelled while a capture is running; finish() then clears the task's
	 * upload flags.
	 */
	private boolean taskHaseBeenCancel = false;
	private String broadGetTaskNumber;
	private String broadGetTaskStatus;
	/**
	 * Adapter position of the slot being replaced, kept as a string; empty means the new photo is
	 * appended instead.
	 */
	private String singleIndex = "";
	private ScrollView takePhotoScrollView;

	/**
	 * Created at field initialisation, so it runs on the UI thread and lets the gallery worker
	 * hand its results back for screen work.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 0:
					if(dialogHelper!=null){
						dialogHelper.dismiss();
					}
					// Inserts the pending rows before the preview opens, so the capture is
					// recorded whatever the preview returns.
					storedInDatabase(curCasePhotoBean);
					dialogTooltipHelper.dismiss();
					File file = new File(currentPath);
					Intent previewIntent = new Intent(TaskMixturePhotoActivity.this, TaskPhotoPreviewActivity.class);
					previewIntent.putExtra("file_path", currentPath);
					previewIntent.setData(Uri.fromFile(file));
					startActivityForResult(previewIntent, QC_PREVIEW);
					overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
					// Cleared so the finished capture's path is not reused by a later step.
					currentPath = "";
					break;
				case 3:
					if(dialogHelper!=null){
						dialogHelper.dismiss();
					}
					storedInDatabase(curCasePhotoBean);
					Intent photos = new Intent(TaskMixturePhotoActivity.this, TaskPhotosPreviewActivity.class);
					// Sends the compressed copies rather than the picked originals.
					photos.putExtra("file_path", currentPaths);
					dialogTooltipHelper.dismiss();
					startActivityForResult(photos,QC_PHOTO_SELECTER);
					overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
					currentPath = "";
					break;
			}
		}};


	/**
	 * Returns false when no task is found in the intent or the saved state. Otherwise it restores
	 * the pending-capture fields and registers the broadcasts this screen handles.
	 */
	@Override
	protected boolean create(Bundle savedInstanceState) {
		setContentView(R.layout.activity_task_mixture_photo);
		// Blocks app installs while this screen is open; onDestroy allows them again.
		MainApplication.getInstance().appUpdateConfig.setAppCanBeInstalled(false);
		addPression();
		taskMixturePhotoActivity = this;
		task = (TaskBean) getIntent().getSerializableExtra("task");
		if (task == null && savedInstanceState != null && savedInstanceState.containsKey("task")) {
			task = (TaskBean) savedInstanceState.getSerializable("task");
		} else if (task == null && (savedInstanceState == null || !savedInstanceState.containsKey("task"))) {
			return false;
		}
		// Restores capture state early, before results are delivered. A DialogTooltipHelper is
		// created only when a capture was pending, so that the result handlers have one to
		// dismiss.
		if (savedInstanceState != null) {
			currentPath = savedInstanceState.getString("currentPath", "");
			photoSubType = savedInstanceState.getString("photoSubType", null);
			photoSubName = savedInstanceState.getString("photoSubName", "其它");
			singleIndex = savedInstanceState.getString("singleIndex", "");
			if (!TextUtils.isEmpty(currentPath)) {
				dialogHelper = new DialogTooltipHelper(this);
			}
		}
		// Only these two actions are added here; receiveBroadcast dispatches on the action string.
		broadcastActionList.add("com.talnorex.driver_case_insurance_finish");
		broadcastActionList.add("com.talnorex.driver_task_has_been_done_by_server");
		// Marks this task number as having photos on this screen; a successful ChangeStatus or a
		// cancel clears it again.
		IsUploadCurrTaskPhotoPreferences.setIsUploadCurrTaskPhoto(TaskMixturePhotoActivity.this, task.getTaskNumber());
		return true;
	}

	@Override
	protected void findView() {
		btnBack = (TextView) findViewById(R.id.take_photo_back);
		btnMaterial = (TextView) findViewById(R.id.take_photo_material);
		btnCancel = (TextView) findViewById(R.id.take_photo_cancel);
		btnSubmit = (TextView) findViewById(R.id.take_photo_sumit);
		carGridView = (ZHGridView) findViewById(R.id.take_photo_allcar_gridview);
		photoTips = (TextView) findViewById(R.id.photo_tips);
		rowtitle = (TextView) findViewById(R.id.rowtitle);
		failLayout = (LinearLayout) findViewById(R.id.take_photo_fail);
		takePhotoScrollView = (ScrollView)findViewById(R.id.take_photo_scroll);

	}

	@Override
	protected void initView() {
		// The state string picks the title and photoType. A state other than "2", "3" or "4"
		// leaves photoType empty.
		switch (task.getCurrent_state()) {
			case "2":
				rowtitle.setText("现场照");
				photoType = "car";
				// Insurance is offered only when the task is not insured, has at least 3 points
				// and the boolean resource "safe" is on. With auto-insurance set, the menu opens
				// directly; otherwise the user is asked first.
				if (!task.isSafeok() && task.getPointCount() >= 3 && getResources().getBoolean(R.bool.safe)) {
					if (SettingPreferences.getIsAutoInsurance(TaskMixturePhotoActivity.this)) {
						this.startActivity(new Intent(this, InsuranceMenuActivity.class).putExtra("task", task));
						overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
					} else {
						FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.dialog_layout,
								null);
						((TextView) frameLayout.findViewById(R.id.dialog_content)).setText("是否需要开通保险?");
						((TextView) frameLayout.findViewById(R.id.dialog_sure)).setText("确定");
						frameLayout.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								startActivity(new Intent(TaskMixturePhotoActivity.this, InsuranceMenuActivity.class)
										.putExtra("task", task));
								overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
								dialog.dismiss();
							}
						});
						((TextView) frameLayout.findViewById(R.id.dialog_cancel)).setText("取消");
						frameLayout.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
							}
						});
						dialog = new AlertDialogHelper(this).show();
						// Not cancelable, so the user has to press one of the two buttons.
						dialog.setCancelable(false);
						dialog.getWindow().setContentView(frameLayout);
					}
				}
				break;
			case "3":
				rowtitle.setText("作业照");
				photoType = "res";
				// In state 3 an insured task shows the button as already insured; otherwise the
				// button is hidden.
				if (task.isSafeok()) {
					btnMaterial.setText("已投保");
				} else {
					btnMaterial.setVisibility(View.GONE);
				}
				break;
			case "4":
				rowtitle.setText("完成照,工单照,证件照");
				photoType = "card";
				if (task.isSafeok()) {
					btnMaterial.setVisibility(View.GONE);
				}
				boolean safeok = task.isSafeok();
				// The single & evaluates both sides, but for booleans it gives the same result as
				// &&. The arrival prompt appears only for an insured task whose safe arrival is
				// not yet recorded, and only when the "safe" resource is on.
				if (!task.isSafeArrival() & safeok && getResources().getBoolean(R.bool.safe)) {
					FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);

					SpannableString spanString = new SpannableString("是否安全抵达?\nWhether arrived safely?");
					AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(38);
					// "是否安全抵达?" is 7 characters, so index 7 is the newline. The 38px size applies
					// to the newline and the English line after it.
					spanString.setSpan(absoluteSizeSpan, 7, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					((TextView) frameLayout.findViewById(R.id.dialog_content)).setText(spanString);

					SpannableString spanStringSure = new SpannableString("安全抵达\tYes");
					AbsoluteSizeSpan absoluteSizeSpanSure = new AbsoluteSizeSpan(38);
					// The 4 Chinese characters and the tab take indexes 0–4, so the span starts at
					// index 5 and covers "Yes".
					spanStringSure.setSpan(absoluteSizeSpanSure, 5, spanStringSure.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					((TextView) frameLayout.findViewById(R.id.dialog_sure)).setText(spanStringSure);

					frameLayout.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// "1" reports a safe arrival; the No button below sends "0".
							dialog.dismiss();
							(new SubmitSafeArrival(TaskMixturePhotoActivity.this, "1")).execute();
						}
					});

					SpannableString spanStringCancel = new SpannableString("发生意外\tNo");
					AbsoluteSizeSpan absoluteSizeSpanCancel = new AbsoluteSizeSpan(38);
					spanStringCancel.setSpan(absoluteSizeSpanCancel, 5, spanStringCancel.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					((TextView) frameLayout.findViewById(R.id.dialog_cancel)).setText(spanStringCancel);

					frameLayout.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							(new SubmitSafeArrival(TaskMixturePhotoActivity.this, "0")).execute();
							dialog.dismiss();
						}
					});
					dialog = new AlertDialogHelper(this).show();
					dialog.setCancelable(false);
					dialog.getWindow().setContentView(frameLayout);
				}
				break;
		}
	}

	@Override
	protected void initData() {
		// The DAO is created before the adapter and the loading tasks, which all use it.
		casePhotoDao = new CasePhotoDao(TaskMixturePhotoActivity.this);

		// The adapter reports add, single-slot add and delete by position in photoList.
		photoAdapter = new MixturePhotoAdapter(TaskMixturePhotoActivity.this, photoList, photoType) {
			@Override
			public void onAddPhoto(int position) {
				// The dialog only opens here, so the fields below are set before the user can
				// choose a source.
				showGetPicDialog(TaskMixturePhotoActivity.this.photoType,false);
				photoSubType = null;
				// A free photo has no sub-type and the name "其它", which later lets delete remove
				// it outright.
				photoSubName = "其它";
				singleIndex = "";
			}

			@Override
			public void onAddSinglePhoto(int position) {
				showGetPicDialog(TaskMixturePhotoActivity.this.photoType,true);
				// A slot photo copies the slot's sub-type and name and keeps its position so the
				// result replaces that slot.
				photoSubType = TaskMixturePhotoActivity.this.photoList.get(position).getPhotoSubType();
				photoSubName = TaskMixturePhotoActivity.this.photoList.get(position).getPhotoSubName();
				singleIndex = "" + position;
			}

			@Override
			public void onDelItem(final int position) {
				FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(TaskMixturePhotoActivity.this).inflate(R.layout.dialog_layout, null);
				((TextView) frameLayout.findViewById(R.id.dialog_content)).setText("确认删除照片吗?");
				frameLayout.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// This local copy shadows the field but refers to the same list.
						List<PhotoBean> photoList = TaskMixturePhotoActivity.this.photoList;
						String string = photoList.get(position).getPhotoPath();
						Log.e("===>", string);
						// The list and the database change only if the file delete succeeds;
						// otherwise a retry toast is shown.
						if (FileUtil.deleteFile(string)) {
							// Free photos (no sub-name, an empty one or "其它") are removed. A slot
							// photo is only emptied, so the slot stays and submit will demand it
							// again.
							if (photoList.get(position).getPhotoSubName() == null || photoList.get(position).getPhotoSubName().isEmpty() || photoList.get(position).getPhotoSubName().equals("其它")) {
								photoList.remove(position);
							} else {
								photoList.get(position).setPhoto(null);
								photoList.get(position).setPhotoPath(null);
							}
							// The database row is removed by file name, not by full path.
							casePhotoDao.delete(new File(string).getName());
						} else {
							ToastUtils.showTips(TaskMixturePhotoActivity.this, "删除失败,请重试...");
						}
						// Runs in both branches, so the grid redraws after a failed delete too.
						notifyDataSetChanged();
						dialog.dismiss();
					}
				});
				frameLayout.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				dialog = new AlertDialogHelper(TaskMixturePhotoActivity.this).show();
				dialog.getWindow().setContentView(frameLayout);
			}
		};
		// Attached before the slot load starts, so the grid shows the list as soon as
		// LoadPhotoTask fills it.
		carGridView.setAdapter(photoAdapter);

		(new GetCustomerPhotoType(TaskMixturePhotoActivity.this)).execute();
	}

	@Override
	protected void initListener() {
		btnBack.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		photoTips.setOnClickListener(this);
		failLayout.setOnClickListener(this);
	}

	/**
	 * The strings are stored with putSerializable and read back with getString, which returns the
	 * same objects. The boolean marks the next start as a restore.
	 */
	@Override
	protected void saveInstanceState(Bundle outState) {
		outState.putSerializable("task", task);
		outState.putSerializable("currentPath", currentPath);
		outState.putSerializable("photoSubType", photoSubType);
		outState.putSerializable("photoSubName", photoSubName);
		outState.putSerializable("singleIndex", singleIndex);
		outState.putBoolean("isRestoreInstanceState", true);
	}

	/**
	 * Runs after create() and before a pending result is delivered. Setting isRestoreInstanceState
	 * here makes that result skip its list edits.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		task = (TaskBean) savedInstanceState.getSerializable("task");
		currentPath = savedInstanceState.getString("currentPath", "");
		photoSubType = savedInstanceState.getString("photoSubType", null);
		photoSubName = savedInstanceState.getString("photoSubName", "其它");
		singleIndex = savedInstanceState.getString("singleIndex", "");
		isRestoreInstanceState = savedInstanceState.getBoolean("isRestoreInstanceState", false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Hides the error panel and retries the slot fetch.
			case R.id.take_photo_fail:
				failLayout.setVisibility(View.GONE);
				(new GetCustomerPhotoType(TaskMixturePhotoActivity.this)).execute();
				break;
			case R.id.take_photo_cancel:
			case R.id.take_photo_back:
				finish();
				overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
				break;
			case R.id.take_photo_material:
				// An uninsured task opens the insurance menu only in state "2" with the "safe"
				// resource on; an insured one opens the insurance table.
				if (!task.isSafeok() && getResources().getBoolean(R.bool.safe)) {
					if (task.getCurrent_state().equals("2")) {
						Intent intent = new Intent(TaskMixturePhotoActivity.this, InsuranceMenuActivity.class);
						intent.putExtra("task", task);
						startActivity(intent);
						overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
					}
				} else if (task.isSafeok()) {
					startActivity(new Intent(TaskMixturePhotoActivity.this, InsuranceTableActivity.class).putExtra("task", task));
					overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
				}
				break;
			case R.id.photo_tips:
				// Shows the photo tips; the start-photo callback is left empty, so the window only
				// informs.
				new TipsPhotoWindow(TaskMixturePhotoActivity.this, "") {
					@Override
					public void onStartPhoto() {
					}
				}.show(v, false);
				break;
			case R.id.take_photo_sumit:
				// Checks only the first customePhotoTypeLists.size() entries, which are the slots.
				// For example, with 3 slots, indexes 0–2 each need a path and a date, while free
				// photos after them are not checked.
				for (int i =0 ; i< customePhotoTypeLists.size();i++){
					if (photoList.get(i).getPhotoPath() == null|| photoList.get(i).getPhotoDate() == null){
						ToastUtils.showTips(TaskMixturePhotoActivity.this, "您还有照片未拍摄...");
						return;
					}
				}
				// Cleared before leaving, so server notices are no longer deferred.
				MainApplication.getInstance().currentTaskingStatus.setTakingPhoto(false);
				// The next state is the current one plus one. For example, "2" posts "3" to the
				// server, while "4" gives 5 and opens service selection without a server call.
				int currentTaskStatus = Integer.parseInt(task.getCurrent_state()) + 1;
				if (currentTaskStatus == 5) {
					Intent serviceIntent = new Intent(TaskMixturePhotoActivity.this, ChooseServiceActivity.class);
					serviceIntent.putExtra("task", task);
					startActivity(serviceIntent);
					overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
					return;
				}
				(new ChangeStatus(TaskMixturePhotoActivity.this,
						"正在提交...",
						task.getId(),
						currentTaskStatus + "", "")
				).execute();
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Delegates to the default handling.
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void receiveBroadcast(Intent intent) {
		switch (intent.getAction()) {
			case "com.talnorex.driver_case_insurance_finish":
				// Another screen finished insurance for this task.
				task.setSafeok(true);
				break;
			case "com.talnorex.driver_serviceCancelTaskStauts":
				// The notice forwards the cancelled task's id.
				String json =  intent.getStringExtra("result");
				serviceCancelTask(json);
				break;
			case "com.talnorex.driver_task_has_been_done_by_server":
				// Missing extras become "" so the equals checks below cannot meet null.
				broadGetTaskNumber = intent.getStringExtra("taskNumber") == null ? "" : intent.getStringExtra("taskNumber");
				broadGetTaskStatus = intent.getStringExtra("currTaskState") == null ? "" : intent.getStringExtra("currTaskState");
				// Same task and no capture running means the screen closes now. During a capture
				// the notice is only flagged, and finish() forwards it later.
				if(broadGetTaskNumber.equals(task.getTaskNumber()) && !MainApplication.getInstance().currentTaskingStatus.isTakingPhoto()){
					finish();
					overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
				}else if(broadGetTaskNumber.equals(task.getTaskNumber())&& MainApplication.getInstance().currentTaskingStatus.isTakingPhoto()){
					taskHaseBeenDone = true;
				}
				break;
		}
	}

	/**
	 * Set when the user picks the camera or the gallery; finish() clears it.
	 */
	public void setIsTakingPhoto() {
		MainApplication.getInstance().currentTaskingStatus.setTakingPhoto(true);
	}

	/**
	 * Both source buttons set currentPath and the taking-photo flag before leaving; cancel only
	 * closes the dialog.
	 */
	private void showGetPicDialog(final String photoType, final boolean single) {
		FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.photo_choose_dialog, null);
		frameLayout.findViewById(R.id.photo_choose_dialog_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera writes its picture to this path. For gallery picks the path is
				// generated again for each image in the worker.
				setCurrentPath(photoType);
				dialogToQC_CAMERA();
				setIsTakingPhoto();
				dialog_photo.dismiss();
			}
		});
		frameLayout.findViewById(R.id.photo_choose_dialog_local).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentPath(photoType);
				dialogToQC_LOCATION_IMG(single);
				setIsTakingPhoto();
				dialog_photo.dismiss();
			}
		});
		frameLayout.findViewById(R.id.photo_choose_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_photo.dismiss();
			}
		});
		dialog_photo = new AlertDialogHelper(this).show();
		dialog_photo.getWindow().setContentView(frameLayout);
	}

	/**
	 * Builds SDCARD_PAHT/casephoto/<taskNumber>/<photoType>/<millis>.jpg and creates the folders.
	 * For example, task "T1", type "car" and t=123456 give .../casephoto/T1/car/123456.jpg. When
	 * storage is not mounted, currentPath keeps its previous value.
	 */
	private void setCurrentPath(String photoType) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Log.v("TestFile",
					"SD card is not avaiable/writeable right now.");
		} else {
			StringBuffer sbPath = new StringBuffer();
			sbPath.append(FileUtil.SDCARD_PAHT + "/casephoto/");
			sbPath.append(task.getTaskNumber() + "/");
			sbPath.append(photoType + "/");
			long t = System.currentTimeMillis();
			File file = new File(sbPath.toString());
			if (!file.exists()) {
				file.mkdirs();
			}
			sbPath.append(t + ".jpg");
			currentPath = sbPath.toString();
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Replaced with an empty Intent so the extra lookups below have an object to call.
		if (data == null) {
			data = new Intent();
		}
		// These request/result pairs come from other screens: the first marks the task insured,
		// the second records a safe arrival. Both are checked before the RESULT_OK filter.
		if ((requestCode == 111) & (resultCode == 222)) {
			task.setSafeok(true);
		}
		if ((requestCode == 1111) & (resultCode == 1212)) {
			task.setSafeArrival(true);
		}
		// Only RESULT_OK results change photos; cancelled picks leave everything as it was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case QC_CAMERA:
					// The camera result carries no path; the file at currentPath must exist, or
					// the result is only logged.
					File temp = new File(currentPath);
					if (temp.exists()) {
						Bitmap bm = CompressUtil.process(currentPath);
						curCasePhotoBean.clear();
						curCasePhotoBean.add(casePhotoBeanFactory(bm,task,currentPath,photoType,photoSubType,photoSubName));
						Log.e("==photoSubType=>", photoSubType + "");
						// The row is inserted even when the list edit below is skipped after a
						// restore, so the following load still finds it.
						storedInDatabase(curCasePhotoBean);
						if (!isRestoreInstanceState) {
							// Replacing a slot deletes the old photo's database row, using its
							// stored path, before swapping the entry.
							if (!singleIndex.isEmpty()) {
								if (photoList.get(Integer.parseInt(singleIndex)).getPhotoPath()
										!= null && !photoList.get(Integer.parseInt(singleIndex)).getPhotoPath().isEmpty()) {
									casePhotoDao.delete(photoList.get(Integer.parseInt(singleIndex)).getPhotoPath());
								}
								// Removing and re-inserting at the same index keeps the slot's
								// position. For example, singleIndex "2" puts the new photo at
								// position 2.
								photoList.remove(Integer.parseInt(singleIndex));
								photoList.add(Integer.parseInt(singleIndex), new PhotoBean(photoType, currentPath, "", (new Date().getTime()) + "", bm, photoSubType, photoSubName));
							} else {
								photoList.add(new PhotoBean(photoType, currentPath, "", (new Date().getTime()) + "", bm, photoSubType, photoSubName));
							}
							// Reset so the next pick is treated as a free add unless a slot is
							// chosen again.
							singleIndex = "";
							photoAdapter.notifyDataSetChanged();
						}
						isRestoreInstanceState = false;
					} else {
						Log.e("", "crop image is not exist!!!");
					}

					break;
				// The preview returns the final image under "cropImagePath". Its row was already
				// inserted by the handler, so this case only updates the list.
				case QC_PREVIEW:
					if(dialogHelper!=null){
						dialogHelper.dismiss();
					}
					String path = data.getStringExtra("cropImagePath");
					File file = new File(path);
					if (file.exists()) {
						Bitmap bm = CompressUtil.process(path);
						if (!isRestoreInstanceState) {
							if (!singleIndex.isEmpty()) {
								if (photoList.get(Integer.parseInt(singleIndex)).getPhotoPath() != null && !photoList.get(Integer.parseInt(singleIndex)).getPhotoPath().isEmpty()) {
									casePhotoDao.delete(photoList.get(Integer.parseInt(singleIndex)).getPhotoPath());
								}
								photoList.remove(Integer.parseInt(singleIndex));
								photoList.add(Integer.parseInt(singleIndex), new PhotoBean(photoType, path, "", (new Date().getTime()) + "", bm, photoSubType, photoSubName));
							} else {
								photoList.add(new PhotoBean(photoType, path, "", (new Date().getTime()) + "", bm, photoSubType, photoSubName));
							}
							singleIndex = "";
							photoAdapter.notifyDataSetChanged();
						}
						isRestoreInstanceState = false;
					} else {
						Log.e("", "crop image is not exist!!!");
					}

					break;
				// The tooltip stays up while a worker thread compresses each picked image. The
				// worker writes a JPEG copy at quality 80 to a fresh path and queues a row for it,
				// then message 3 hands the batch to the UI thread.
				case QC_LOCATION_IMG:
					dialogTooltipHelper.show("正在处理照片...");
					final List<String> imgs = data.getStringArrayListExtra("imagesPath");
					currentPaths.clear();
					Thread thread = new Thread(){
						@Override
						public void run() {
							// Cleared inside the worker, so the handler inserts only this batch's
							// rows.
							curCasePhotoBean.clear();
							for (String img:imgs){
								File file = new File(img);
								if (file.exists()) {
									setCurrentPath(photoType);
									Bitmap bitmap = CompressUtil.process(img);
									FileUtil.writeImage(bitmap,currentPath, 80);
									currentPaths.add(currentPath);
									curCasePhotoBean.add(casePhotoBeanFactory(bitmap,task,currentPath,photoType,photoSubType,photoSubName));
									System.out.println("photoSubType6---" + photoSubType);
									Log.e("==photoSubType=>", photoSubType + "");
								} else {
									Log.e("", "crop image is not exist!!!");
								}
							}
							myHandler.sendEmptyMessage(3);
						}
					};
					thread.start();
					break;

				// Each returned image runs the same replace-or-append step. For example, with
				// singleIndex "1" and two images, the first replaces slot 1 and resets
				// singleIndex, so the second is appended.
				case QC_PHOTO_SELECTER:
					if(dialogHelper!=null){
						dialogHelper.dismiss();
					}
					final List<String> images = data.getStringArrayListExtra("cropImagePath");
					for (String img:images){
						File tmp = new File(img);
						if (tmp.exists()) {
							setCurrentPath(photoType);
							Bitmap bitmap = CompressUtil.process(img);
							if (!isRestoreInstanceState) {
								if (!singleIndex.isEmpty()) {
									if (photoList.get(Integer.parseInt(singleIndex)).getPhotoPath() != null && !photoList.get(Integer.parseInt(singleIndex)).getPhotoPath().isEmpty()) {
										casePhotoDao.delete(photoList.get(Integer.parseInt(singleIndex)).getPhotoPath());
									}
									photoList.remove(Integer.parseInt(singleIndex));
									photoList.add(Integer.parseInt(singleIndex), new PhotoBean(photoType, img, "", (new Date().getTime()) + "", bitmap, photoSubType, photoSubName));
								} else {
									photoList.add(new PhotoBean(photoType, img, "", (new Date().getTime()) + "", bitmap, photoSubType, photoSubName));
								}
								singleIndex = "";
								photoAdapter.notifyDataSetChanged();
							}
							// The restore flag is reset only after the last image, so every image
							// in a restored batch skips the list edits.
							if (img.equals(images.get(images.size()-1))){isRestoreInstanceState = false;}
						} else {
							Log.e("", "crop image is not exist!!!");
						}
					}
					break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the install block set in create().
		MainApplication.getInstance().appUpdateConfig.setAppCanBeInstalled(true);
		super.onDestroy();
		System.gc();
	}

	/**
	 * Passes currentPath so the camera writes where onActivityResult will look.
	 */
	private void dialogToQC_CAMERA() {
		Intent toCameraIntent = new Intent(TaskMixturePhotoActivity.this,
				CameraActivity.class);
		toCameraIntent.putExtra("currentPath", currentPath);
		startActivityForResult(toCameraIntent, QC_CAMERA);
		overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
	}

	private void dialogToQC_LOCATION_IMG(boolean single) {
		Intent intentPic = new Intent(TaskMixturePhotoActivity.this, PhotoSelecterActivity.class);
		if(single){
			intentPic.putExtra("maxCount", 1);
			intentPic.putExtra("showContent", "只能选择一张照片！");
		}
		startActivityForResult(intentPic, QC_LOCATION_IMG);
		overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
	}

	/**
	 * Stores the bitmap as an encoded string in the row, which contrastDatabase can later decode
	 * back into the file. The row starts not failed with zero uploads and is named after the file.
	 */
	private CasePhotoBean casePhotoBeanFactory(Bitmap bitmap, TaskBean task, String filePaht, String taskType, String photoSubType, String photoSubName){
		String code = EncodePhotoUtil.bitmapToString(bitmap);
		CasePhotoBean casePhotoBean = new CasePhotoBean();
		casePhotoBean.setCaseNumber(task.getTaskNumber());
		casePhotoBean.setCode(code);
		casePhotoBean.setFail(false);
		casePhotoBean.setFilePath(filePaht);
		casePhotoBean.setUploadCount(0);
		casePhotoBean.setTaskType(taskType);
		casePhotoBean.setTaskPhotoName(new File(filePaht).getName());
		casePhotoBean.setPhotoSubType(photoSubType);
		casePhotoBean.setPhotoSubName(photoSubName);
		return casePhotoBean;
	}

	/**
	 * One insert per pending row, in list order.
	 */
	private void storedInDatabase(ArrayList<CasePhotoBean> casePhotoBeanList){
		for(CasePhotoBean casePhotoBean:casePhotoBeanList){
			casePhotoDao.insert(casePhotoBean);
		}
	}

	/**
	 * Returns true when the row count matches the disk count, and writes nothing then. Otherwise
	 * it writes rows back to their paths and returns false so the caller rescans. For example, 3
	 * rows and 0 files on disk write all 3 files back.
	 */
	private boolean contrastDatabase(List<CasePhotoBean>casePhotoBeanDatabaseList){
		if(casePhotoBeanDatabaseList.size()!=LocalPhotos.size()){
			for (CasePhotoBean casePhotoBean:casePhotoBeanDatabaseList){
				// With no local photos at all, every stored row is written straight back.
				if(LocalPhotos.size()==0){EncodeFileUtil.writeImage(EncodePhotoUtil.decode(casePhotoBean.getCode()),casePhotoBean.getFilePath());continue;}
				for(PhotoBean photoBean:LocalPhotos){
					if(photoBean.getPhotoPath().equals(casePhotoBean.getFilePath())){
						daoToDelete = false;
					}else {
						daoToDelete = true;
					}
				}
				if(daoToDelete){EncodeFileUtil.writeImage(EncodePhotoUtil.decode(casePhotoBean.getCode()),casePhotoBean.getFilePath());daoToDelete=false;}
			}
			return false;
		}
		return true;
	}

	/**
	 * The screen closes only for this task's id and only when no capture is running. While a
	 * capture runs, this task's flags are cleared in finish() instead. Another task's id changes
	 * nothing.
	 */
	private void serviceCancelTask(String taskId){
		Log.e("task.getId()===>",task.getId());
		if(task.getId().equals(taskId)&&!MainApplication.getInstance().currentTaskingStatus.isTakingPhoto()){
			finish();
			overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
			// The flags are cleared here after finish() because taskHaseBeenCancel is still false
			// in this branch.
			IsUploadCurrTaskPhotoPreferences.cleanIsUploadCurrTaskPhoto(this, task.getTaskNumber());
			IsUpLoadCurrRecordPreferences.cleanIsUpLoadCurrRecord(TaskMixturePhotoActivity.this, task.getTaskNumber());
		}else if(task.getId().equals(taskId)){
			taskHaseBeenCancel = true;
		}
	}

	/**
	 * Fetches the slots for the customer. photoType maps to the category sent: "car" → livePhoto,
	 * "res" → operationPhoto, anything else → finishPhoto.
	 */
	private class GetCustomerPhotoType extends LoadingInfoDiaLogTask<String,Void,ApiJsonResult<CustomePhotoTypeList>>{

		public GetCustomerPhotoType(Context context) {
			super(context, "正在获取照片类型...");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.e("customerId",task.getCustomerId());
			Log.e("photoType",photoType.equals("car") ? "livePhoto":photoType.equals("res")?"operationPhoto":"finishPhoto");
		}

		@Override
		protected ApiJsonResult<CustomePhotoTypeList> doInBackground(String... arg0) {
			return dataHandlerApi.getAppApiSer().getCustomerPhotoType(
					task.getCustomerId(),
					photoType.equals("car") ? "livePhoto":photoType.equals("res")?"operationPhoto":"finishPhoto",
					UserInfoPreferences.getmUserInfo(TaskMixturePhotoActivity.this).getFacid(),
					UserInfoPreferences.getmUserInfo(TaskMixturePhotoActivity.this).getTokenCode());
		}

		@Override
		protected void onPostExecute(ApiJsonResult<CustomePhotoTypeList> result) {
			super.onPostExecute(result);
			// Any result other than 1 swaps the photo area for the retry panel, whose tap calls
			// this task again.
			if (result.getResult() != 1) {
				takePhotoScrollView.setVisibility(View.GONE);
				failLayout.setVisibility(View.VISIBLE);
				ToastUtils.showTips(TaskMixturePhotoActivity.this, result.getMessage());
			} else {
				failLayout.setVisibility(View.GONE);
				takePhotoScrollView.setVisibility(View.VISIBLE);
				// Appends, so the slot list grows only on a successful fetch.
				customePhotoTypeLists.addAll(result.getData().getCustomePhotoTypeList());
				// The tooltip helper is created only here. The handler and the gallery result call
				// it, so they need a successful load first.
				dialogTooltipHelper = new DialogTooltipHelper(TaskMixturePhotoActivity.this);
				dialogTooltipHelper.show("正在加载图片...");
				(new LoadPhotoTask()).execute();
			}
		}
	}

	/**
	 * 加载图片
	 */
	private class LoadPhotoTask extends BaseTask<String, Void, Boolean> {
		/**
		 * Runs only after the slots are known, because the matching below walks
		 * customePhotoTypeLists.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.e("=customeLists=>",new Gson().toJson(customePhotoTypeLists));
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				// Database rows for this task number and photo group, compared with the files on
				// disk below.
				casePhotoBeanDatabaseList = casePhotoDao.query(task.getTaskNumber(), photoType);
				photoList.clear();
				LocalPhotos.clear();
				LocalPhotos.addAll(TaskPhotoUtils.initTaskPhotoList(task.getTaskNumber(), photoType));
				// When files were rewritten from the database, the disk is scanned again so the
				// new files are included.
				if(!contrastDatabase(casePhotoBeanDatabaseList)){
					LocalPhotos.clear();
					LocalPhotos.addAll(TaskPhotoUtils.initTaskPhotoList(task.getTaskNumber(), photoType));
				}
				Log.e("=LocalPhotos=>",""+LocalPhotos.size());
				// Each slot takes the first disk photo with the same sub-type. For example, slots
				// A and B with disk photos [B1, X, A1] give [A1, B1, X].
				for(CustomePhotoTypeBean customePhotoTypeBean : customePhotoTypeLists) {
					boolean findPic = false;
					for(int j = 0;j < LocalPhotos.size();j++ ) {
						System.out.println("PhotoSubType4--" + LocalPhotos.get(j).getPhotoSubType());
						System.out.println("PhotoSubType5--" + customePhotoTypeBean.getPhotoSubType());
						Log.e("=getPhotoSubType=>",LocalPhotos.get(j).getPhotoSubType()+ "");
						Log.e("=getPhotoSubType=>",customePhotoTypeBean.getPhotoSubType() + "");
						if(LocalPhotos.get(j).getPhotoSubType()!=null &&LocalPhotos.get(j).getPhotoSubType().equals(customePhotoTypeBean.getPhotoSubType())) {
							findPic = true;
							photoList.add(LocalPhotos.get(j));
							LocalPhotos.remove(j);
							// One photo a slot, so photoList keeps the slots' order; more of the
							// same sub-type follow the slots.
							break;
						}
					}
					if(!findPic){
						// A placeholder keeps the slot visible with a null path, which the submit
						// check rejects.
						photoList.add(new PhotoBean(task.getTaskNumber(), photoType,null,null,null,null,customePhotoTypeBean.getPhotoSubType(),customePhotoTypeBean.getPhotoSubName()));
					}
				}
				// Photos that matched no slot follow the slots as free photos.
				if(LocalPhotos.size()!=0){
					for(PhotoBean photoBean:LocalPhotos){
						photoList.add(photoBean);
					}
				}
			} catch (Exception e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean bool) {
			super.onPostExecute(bool);
			photoAdapter.notifyDataSetChanged();
			dialogTooltipHelper.dismiss();
		}
	}

	/**
	 * Sends the safe-arrival answer ("1" or "0") with the user's token and facid and the task
	 * serial number.
	 */
	private class SubmitSafeArrival extends
			LoadingInfoDiaLogTask<String, Void, ApiJsonResult<String>> {
		private String stauts;

		public SubmitSafeArrival(Context context, final String stauts) {
			super(context, "正在提交...");
			this.stauts = stauts;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ApiJsonResult<String> doInBackground(String... arg0) {
			return dataHandlerApi.getSafeApiMgr().postSafeArrival(UserInfoPreferences.getmUserInfo(TaskMixturePhotoActivity.this).getTokenCode(), UserInfoPreferences.getmUserInfo(TaskMixturePhotoActivity.this).getFacid(), task.getSerial_number(), stauts);
		}

		@Override
		protected void onPostExecute(ApiJsonResult<String> result) {
			super.onPostExecute(result);
			// A failed post only shows a toast; the closing window and the refresh broadcast below
			// still run.
			if (result.getResult() != 1) {
				ToastUtils.showTips(TaskMixturePhotoActivity.this, result.getMessage());
			}

			SpannableString spanStringYES = new SpannableString("谢谢您对人保的支持，\nThank you for your support, \n\n此次保险已经完成。\nthe insurance has been completed.");
			AbsoluteSizeSpan absoluteSizeSpanYES = new AbsoluteSizeSpan(48);
			// The span runs from the end of the first Chinese line to the blank line, enlarging
			// the first English line to 48px.
			spanStringYES.setSpan(absoluteSizeSpanYES, "谢谢您对人保的支持，".length(), "谢谢您对人保的支持，\nThank you for your support, \n\n".length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			AbsoluteSizeSpan absoluteSizeSpanCompleted = new AbsoluteSizeSpan(48);
			// The second span starts after the second Chinese line and enlarges the closing
			// English line.
			spanStringYES.setSpan(absoluteSizeSpanCompleted, "谢谢您对人保的支持，\nThank you for your support, \n\n此次保险已经完成。\n".length(), spanStringYES.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			SpannableString spanStringConfirm = new SpannableString("确定\tconfirm");
			AbsoluteSizeSpan absoluteSizeSpanConfirm = new AbsoluteSizeSpan(48);
			// "确定" and the tab take indexes 0–2, so the span from 3 covers "confirm".
			spanStringConfirm.setSpan(absoluteSizeSpanConfirm, 3, spanStringConfirm.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			new EndWindow(TaskMixturePhotoActivity.this) {
				@Override
				protected void onComplete() {
				}
			}.show(btnSubmit, spanStringYES, spanStringConfirm);
			// Tells the task detail screen to reload the task.
			sendBroadcast(new Intent("taskDetail_updateTask"));
		}
	}

	/**
	 * Posts a task state change. User ids and credentials are read when the task is built; the
	 * action is the next state as a string.
	 */
	private class ChangeStatus extends LoadingInfoDiaLogTask<String,Void,ApiJsonResult<TaskBean>>{
		private String carId;
		private String userId;
		private String taskId,action,reasonId,facid,tokenCode;

		public ChangeStatus(Context context, String tooltip,String taskId,String action,String reasonId) {
			super(context, tooltip);
			this.carId  = UserInfoPreferences.getmUserInfo(TaskMixturePhotoActivity.this).getCar_id();
			this.userId = UserInfoPreferences.getmUserInfo(TaskMixturePhotoActivity.this).getUser_id();
			this.taskId	 = taskId;
			this.action  = action;
			this.reasonId= reasonId;
			this.facid   = UserInfoPreferences.getmUserInfo(TaskMixturePhotoActivity.this).getFacid();
			this.tokenCode=UserInfoPreferences.getmUserInfo(TaskMixturePhotoActivity.this).getTokenCode();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ApiJsonResult<TaskBean> doInBackground(String... arg0) {
			return dataHandlerApi.getAppApiSer().changeTaskStatus(
					userId,
					taskId,
					carId,
					action,
					reasonId,
					facid,
					tokenCode);
		}

		@Override
		protected void onPostExecute(ApiJsonResult<TaskBean> result) {
			super.onPostExecute(result);
			if (result.getResult() != 1) {
				ToastUtils.showTips(TaskMixturePhotoActivity.this, result.getMessage());
			} else {
				// A missing task or a state of 5 or more clears the task's stored timings. For
				// example, a returned state "5" clears them.
				if(result.getData()==null ||  Integer.parseInt(result.getData().getCurrent_state()) >= 5){
					TaskIngTimesPreferences.ClearCurrTaskTimes(TaskMixturePhotoActivity.this, task.getId());
					TaskIngTimesPreferences.ClearTaskTimeS(TaskMixturePhotoActivity.this, taskId);
				}
				PathModel pathModel = dataHandlerApi.getAppDataPackage().getPathModel();
				// Path upload is triggered only when a path model exists and no GPS upload is
				// already running.
				if(!MainApplication.getInstance().dataHandlerApi.getAppDataPackage().isUpLoadGPSing() && pathModel != null ){
					Log.e("=====>","sendBroad-pathModel");
					sendBroadcast(new Intent("com.midedex.yuantong.service.ClientProcessorReceiver"));
				}
                IsUploadCurrTaskPhotoPreferences.cleanIsUploadCurrTaskPhoto(TaskMixturePhotoActivity.this,task.getTaskNumber());
				sendBroadcast(new Intent("taskDetail_updateTask"));
				// Starts the photo upload after the upload flag is cleared and the detail refresh
				// is sent.
				sendBroadcast(new Intent("com.midedex.yuantong.service.UpLoadPhotoBroadcastReceiver"));
				finish();
				overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
			}
		}
	}

	/**
	 * On API 23 and up, collects whichever of storage read, camera and storage write are missing
	 * and asks for them in one request.
	 */
	private void addPression(){
		if(Build.VERSION.SDK_INT>=23){
			int hasCallPhonePermission2 = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
			List<String> permissions = new ArrayList<>();
			if(hasCallPhonePermission2!= PackageManager.PERMISSION_GRANTED){
				permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			int hasCallPhonePermission = checkSelfPermission(Manifest.permission.CAMERA);
			if(hasCallPhonePermission!= PackageManager.PERMISSION_GRANTED){
				permissions.add(Manifest.permission.CAMERA);
			}
			int hasCallPhonePermission3 = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if(hasCallPhonePermission3!= PackageManager.PERMISSION_GRANTED){
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}

			if(!permissions.isEmpty()){
				requestPermissions(permissions.toArray(new String[permissions.size()]),REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
			}

		}
	}

	/**
	 * Matched by case 1 in onRequestPermissionsResult.
	 */
	public static int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 1;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode){
			case 1:
				// Each denied permission shows its own toast. The screen closes only when the
				// denied entry is the last in the array; for example, with [READ, CAMERA, WRITE] a
				// denied CAMERA alone shows a toast but does not close.
				for(int i=0;i <permissions.length;i++){
					if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
						if(grantResults[i]==PackageManager.PERMISSION_DENIED){
							if(permissions[i].equals(Manifest.permission.CAMERA)){
								ToastUtils.showTips(TaskMixturePhotoActivity.this,"您禁止了拍照权限，无法进行正常操作！");
							}
							if(permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
								ToastUtils.showTips(TaskMixturePhotoActivity.this,"您禁止了读取本地文件权限，无法进行正常操作！");
							}
							if(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
								ToastUtils.showTips(TaskMixturePhotoActivity.this,"您禁止了写入本地文件权限，无法进行正常操作！");
							}

							if (i == permissions.length-1){
								finish();
								overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
							}
						}
					}
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode,permissions,grantResults);
				break;
		}
	}

	/**
	 * Every exit path comes through here. The taking-photo flag is cleared first, then any
	 * deferred server notice is acted on before the activity finishes.
	 */
	@Override
	public void finish() {
		MainApplication.getInstance().currentTaskingStatus.setTakingPhoto(false);
		if(taskHaseBeenDone){
			// Forwards the deferred "done" notice under a different action, with the saved task
			// number and state.
			Intent intent = new Intent();
			intent.setAction("com.talnorex.driver_task_has_been_done");
			intent.putExtra("taskNumber",broadGetTaskNumber);
			intent.putExtra("currTaskState",broadGetTaskStatus);
			sendBroadcast(intent);
		}
		if(taskHaseBeenCancel) {
			// Applies the cancel that arrived during a capture.
			IsUploadCurrTaskPhotoPreferences.cleanIsUploadCurrTaskPhoto(this, task.getTaskNumber());
			IsUpLoadCurrRecordPreferences.cleanIsUpLoadCurrRecord(TaskMixturePhotoActivity.this, task.getTaskNumber());
		}
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// Routes Back through finish() so the deferred notices run and the exit animation plays.
		finish();
		overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
	}
}
