/*
 * Shows one task's photos in three grids (uploaded, uploading and failed) whose paths
 * PhotoPathesUtil reads from disk, and lets the user add supplementary photos, retry failed ones
 * or restart uploading. On open, a worker thread compares the on-disk uploading and failed lists
 * with database records and writes back photos found only in the database; a REFRESH message then
 * reloads the lists and sets view visibility on the main thread. Supplementary photos pass from
 * the picker to a worker that watermarks and saves them, then to a database insert and the preview
 * screen, whose OK result sends the upload and status broadcasts. A repeating AMap location fix
 * feeds a nearby POI search that keeps the address and coordinates used in the watermark current.
 */
package com.midedex.yuantong.view.task.detail.showphoto;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseActivity;
import com.midedex.yuantong.dialog.DialogTooltipHelper;
import com.midedex.yuantong.service.UpLoadTaskPhotoBroadcastReceiver;
import com.midedex.yuantong.utils.CompressUtil;
import com.midedex.yuantong.utils.HelperByZHL;
import com.midedex.yuantong.utils.ToastUtils;
import com.midedex.yuantong.utils.files.FileUtil;
import com.midedex.yuantong.utils.photo.EncodeFileUtil;
import com.midedex.yuantong.utils.photo.EncodePhotoUtil;
import com.midedex.yuantong.view.localphotoseleter.PhotoSelecterActivity;
import com.midedex.yuantong.view.task.amap.AMapUtil;
import com.midedex.yuantong.view.task.detail.opt.TaskPhotosPreviewActivity;
import com.talnorex.entity.TaskBean;
import com.talnorex.ormlite.bean.CasePhotoBean;
import com.talnorex.ormlite.dao.CasePhotoDao;
import com.talnorex.preferences.IsUploadCurrTaskPhotoPreferences;
import com.talnorex.preferences.UserInfoPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the location listener so that onLocationChanged receives the fixes started by
 * getLocationAddress.
 */
public class ShowPhotoActivity extends BaseActivity implements AMapLocationListener {
	private UpLoadTaskPhotoBroadcastReceiver mUpLoadTaskPhotoBroadcastReceiver = null;
	private TextView back;
	private TaskBean taskBean;
	private TextView taskNumberTv;
	private Button refreshPhotoBtn;
	private TextView repairPhotoBtn;
	/**
	 * Built per task number in initData; it is static, so it points at whichever instance
	 * initialised it last.
	 */
	public static PhotoPathesUtil photoPathesUtil;
	/**
	 * The adapters hold these exact list objects, so the lists are cleared and refilled in place
	 * and never reassigned; replacing one would detach its grid from the data.
	 */
	private List<String> uploadedPhotoPaths = new ArrayList<>();
	private List<String> loadingPhotoPaths = new ArrayList<>();
	private List<String> failPhotoPaths = new ArrayList<>();
	private RecyclerView uploadedRecycle;
	private RecyclerView loadingRecycle;
	private RecyclerView failRecycle;
	private ShowPhotoAdapter uploadedAdapter;
	private ShowPhotoAdapter loadingAdapter;
	private ShowPhotoAdapter failAdapter;
	private ShowPhotoRecycleLayoutManager uploadedLayoutManager;
	private ShowPhotoRecycleLayoutManager loadingLayoutManager;
	private ShowPhotoRecycleLayoutManager failLayoutManager;
	private DialogTooltipHelper dialogTooltipHelper;
	private static final int QC_PHOTO_SELECTER = 0; // 启动图片选择器
	private static final int QC_PREVIEW = 1; // 启动图片预览
	private static final int REFRESH = 2; // 刷新照片列表
	private static final int SEND_BROAD = 3; // 重新加载照片后发送广播
	private static final int SAVE = 4;
	private TextView noUploadedPhoto;
	private TextView noLoadingPhoto;
	private TextView failPhoto;
	private TextView showMoreFailPhotoCaseNumbers;// 显示更多失败照片案件
	/**
	 * Set in initData and cleared in onDestroy only while it still refers to this instance, so an
	 * older instance being destroyed cannot clear a newer one.
	 */
	public static ShowPhotoActivity showPhtotActivity;// 当前实例
	/**
	 * Shown in the watermark until a POI search succeeds and overwrites it.
	 */
	private String localAddress = "地址获取失败！"; // 手机当前位置
	private AMapLocationClientOption mLocationOption = null;
	private AMapLocationClient mlocationClient; // 定位服务实例
	private PoiSearch.Query query;
	/**
	 * Caps supplementary photos: with 7 photos already on disk, the picker is asked for at most 10
	 * - 7 = 3.
	 */
	private int maxImgCount = 10; // 当前案件照片最大上限
	private int curImgCount = 0; // 统计当前你案件照片数量
	private String localLatLon = ""; // 记录当前位置经纬度
	/**
	 * Both lists are filled by the photo-processing worker thread and read by the
	 * QC_PHOTO_SELECTER message once that thread has finished.
	 */
	private ArrayList<String> repairPhotos = new ArrayList<>(); // 记录补传照片路径
	private ArrayList<CasePhotoBean> curCasePhotoBean = new ArrayList<>();
	private Button reloadPhotoBtn;
	/**
	 * Static visibility flag, true from initData or onResume until onStop.
	 */
	public static boolean isShowing = false;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there;
	 * worker threads post codes here so that views and dialogs are touched only on the main
	 * thread.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// This message code is reused as the worker's "all selected photos processed"
				// signal.
				case QC_PHOTO_SELECTER:
					// Records are inserted before the preview opens, so they already exist
					// whatever the preview returns.
					storedInDatabase(curCasePhotoBean);
					Intent intent = new Intent(ShowPhotoActivity.this,
							TaskPhotosPreviewActivity.class);
					intent.putExtra("file_path", repairPhotos);
					dialogTooltipHelper.dismiss();
					startActivityForResult(intent, QC_PREVIEW);
					break;
				// Posted after checkImagePaths; it dismisses the loading dialog shown in initData.
				case REFRESH:
					dialogTooltipHelper.dismiss();
					getImagePaths();
					uploadedAdapter.notifyDataSetChanged();
					loadingAdapter.notifyDataSetChanged();
					failAdapter.notifyDataSetChanged();
					// The layout managers take the new item counts, since each was built with the
					// size at setup time.
					uploadedLayoutManager.dataChange(uploadedPhotoPaths.size());
					loadingLayoutManager.dataChange(loadingPhotoPaths.size());
					failLayoutManager.dataChange(failPhotoPaths.size());
					viewChange();
					break;
				// Posted once the reload worker has written every database record.
				case SEND_BROAD:
					sendBroadcast(new Intent("com.talnorex.driver_taskPhotoLoadingStatusHasChanged"));
					sendBroadcast(new Intent(
							"com.midedex.yuantong.service.UpLoadPhotoBroadcastReceiver"));
					break;
			}

		}
	};

	private TaskBean task;
	private CasePhotoDao casePhotoDao;
	/**
	 * Kept as fields across calls; each contrast method sets its flag back to false after acting
	 * on a true value.
	 */
	private boolean daoFailSame = true;
	private boolean daoUploadingSame = true;


	@Override
	protected boolean create(Bundle arg) {
		setContentView(R.layout.activity_show_photo);
		// Adds the status-change action so that receiveBroadcast below is called for it.
		broadcastActionList
				.add("com.talnorex.driver_taskPhotoLoadingStatusHasChanged");
		// Read again in initData as taskBean; this copy supplies the state used to label
		// watermarks.
		task = (TaskBean) getIntent().getSerializableExtra("task");
		// Location starts at creation so that an address may be ready before any photo is
		// watermarked.
		getLocationAddress(); // 定位
		return true;
	}

	@Override
	protected void findView() {
		back = (TextView) this.findViewById(R.id.show_photo_back);
		taskNumberTv = (TextView) this.findViewById(R.id.show_photo_task_number);
		refreshPhotoBtn = (Button) this.findViewById(R.id.refresh_btn);
		repairPhotoBtn = (TextView) this.findViewById(R.id.show_photo_repair_photo);
		uploadedRecycle = (RecyclerView) this.findViewById(R.id.uploaded_recycler_view);
		loadingRecycle = (RecyclerView) this.findViewById(R.id.loading_recycler_view);
		failRecycle = (RecyclerView) this.findViewById(R.id.fail_recycler_view);
		noUploadedPhoto = (TextView) this.findViewById(R.id.show_photo_no_uploaded);
		noLoadingPhoto = (TextView) this.findViewById(R.id.show_photo_no_loading);
		failPhoto = (TextView) this.findViewById(R.id.show_photo_fail);
		showMoreFailPhotoCaseNumbers = (TextView) this.findViewById(R.id.search_more_photo_fail);
		reloadPhotoBtn = (Button) this.findViewById(R.id.reloading_btn);
	}

	@Override
	protected void initView() {

	}

	/**
	 * 获取位置
	 */
	private void getLocationAddress() {
		// The POI listener calls this asynchronously, so it can arrive after the activity is gone;
		// starting a client then would be pointless.
		if (isDestroyed()) {
			return;
		}
		// The previous client is stopped and released before it is replaced, so only one client
		// keeps delivering fixes.
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = new AMapLocationClient(this);
		mLocationOption = new AMapLocationClientOption();
		// 设置定位监听
		mlocationClient.setLocationListener(this);
		// 设置为高精度定位模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// Fixes repeat every 2000 ms, and each successful fix starts another POI search.
		mLocationOption.setInterval(2000);
		// 设置定位参数
		mlocationClient.setLocationOption(mLocationOption);
		// 启动定位
		mlocationClient.startLocation();
	}

	private String city;

	/**
	 * 定位成功后回调
	 *
	 * @param location 定位结果
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (null != location) {
			if (location.getErrorCode() == 0) {
				// The city code scopes the next POI query.
				city = location.getCityCode();
				// Six decimals and a comma, e.g. latitude 30.5 and longitude 114.25 give
				// "30.500000,114.250000".
				localLatLon = String.format("%.6f", location.getLatitude())
						+ "," + String.format("%.6f", location.getLongitude());
				doSearchQuery(new LatLng(location.getLatitude(),
						location.getLongitude()));
			} else {
				//定位错误
				Log.e("AmapError", "location Error, ErrCode:"
						+ location.getErrorCode() + ", errInfo:"
						+ location.getErrorInfo());
			}
		}

	}

	/**
	 * 周边POI搜索结果监听，失败时重新定位
	 */
	class LocationPoiSearchListener implements PoiSearch.OnPoiSearchListener {
		@Override
		public void onPoiItemSearched(PoiItem item, int i) {

		}

		// 通过经纬度查询当前地址
		@Override
		public void onPoiSearched(PoiResult result, int rcode) {
			// Only result code 1000 is accepted; any other code falls through to relocation.
			if (rcode == 1000) {
				// 搜索poi的结果
				if (result != null && result.getQuery() != null) {
					// 是否是同一条
					if (result.getPois().size() > 1
							&& result.getQuery().equals(query)) {
						// Used only when more than one POI came back and the result belongs to the
						// current query object; responses to a replaced query fall through. City,
						// district and snippet of the first POI are joined without separators.
						StringBuffer stringBuffer = new StringBuffer();
						stringBuffer.append(result.getPois().get(0).getCityName());
						stringBuffer.append(result.getPois().get(0).getAdName());
						stringBuffer.append(result.getPois().get(0).getSnippet());
						localAddress = stringBuffer.toString();
						return;
					}
				}
			}
			// Any failed or rejected search restarts location with a new location client, which
			// replaces the one before.
			getLocationAddress();
		}
	}


	protected void doSearchQuery(LatLng latlon) {

		// An empty keyword with a pipe-separated category list, so any POI in these categories
		// near the fix matches.
		String type = "汽车服务|"
						+ "汽车销售|"
						+ "汽车维修|"
						+ "摩托车服务|"
						+ "餐饮服务|"
						+ "购物服务|"
						+ "生活服务|"
						+ "体育休闲服务|"
						+ "医疗保健服务|"
						+ "住宿服务|"
						+ "风景名胜|"
						+ "商务住宅|"
						+ "政府机构及社会团体|"
						+ "科教文化服务|"
						+ "交通设施服务|"
						+ "金融保险服务|"
						+ "公司企业|"
						+ "道路附属设施|"
						+ "地名地址信息|"
						+ "公共设施";
		// Stored in the field so that the listener can match results against the latest query.
		query = new PoiSearch.Query("", type, city);
		// First page of 50 results within the 3000 m radius set below.
		query.setPageSize(50);
		query.setPageNum(0);
		PoiSearch poiSearch = new PoiSearch(this, query);
		// 设置搜索区域为以lp点为圆心，3000米范围
		poiSearch.setBound(new PoiSearch.SearchBound(AMapUtil.convertToLatLonPoint(latlon),
				3000));
		poiSearch.setOnPoiSearchListener(new LocationPoiSearchListener());
		poiSearch.searchPOIAsyn();
	}

	@Override
	protected void initData() {
		dialogTooltipHelper = new DialogTooltipHelper(this);
		casePhotoDao = new CasePhotoDao(this);
		isShowing = true;
		showPhtotActivity = this;
		// The order matters. Adapters are built on the list objects first, getImagePaths then
		// fills those same lists from disk, and the worker compares them with the database before
		// REFRESH reloads and redraws them.
		taskBean = (TaskBean) getIntent().getSerializableExtra("task");
		// Assumes the intent carries a task; without one this dereferences null.
		taskNumberTv.setText("案件" + taskBean.getTaskNumber() + ":");
		photoPathesUtil = new PhotoPathesUtil(taskBean.getTaskNumber(),
				this);
		// Adapters are bound while the lists are still empty, before getImagePaths fills them.
		recycleViewInit();
		getImagePaths();
		// Stays up until the REFRESH message posted by the worker dismisses it.
		dialogTooltipHelper.show("正在加载照片...");
		new Thread() {
			@Override
			public void run() {
				checkImagePaths();
				myHandler.sendEmptyMessage(REFRESH);
			}
		}.start();
	}

	@Override
	protected void initListener() {
		back.setOnClickListener(this);
		refreshPhotoBtn.setOnClickListener(this);
		repairPhotoBtn.setOnClickListener(this);
		reloadPhotoBtn.setOnClickListener(this);
		showMoreFailPhotoCaseNumbers.setOnClickListener(this);
	}

	@Override
	protected void saveInstanceState(Bundle outState) {

	}

	@Override
	protected void receiveBroadcast(Intent intent) {
		// Same reload and redraw as REFRESH, but without a dialog to dismiss.
		switch (intent.getAction()) {
			case "com.talnorex.driver_taskPhotoLoadingStatusHasChanged":
				System.out.println("---4");
				getImagePaths();
				uploadedAdapter.notifyDataSetChanged();
				loadingAdapter.notifyDataSetChanged();
				failAdapter.notifyDataSetChanged();
				uploadedLayoutManager.dataChange(uploadedPhotoPaths.size());
				loadingLayoutManager.dataChange(loadingPhotoPaths.size());
				failLayoutManager.dataChange(failPhotoPaths.size());
				viewChange();
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.show_photo_back:
				finish();
				overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
				break;
			case R.id.show_photo_repair_photo: // 添加补传照片
				// App installation is blocked while supplementary photos are handled; onDestroy
				// sets it back to true.
				MainApplication.getInstance().appUpdateConfig.setAppCanBeInstalled(false);
				Intent intent = new Intent(this, PhotoSelecterActivity.class); // 启动图片选择器
				// Asks for the remaining capacity, e.g. 10 - 4 = 6 photos.
				intent.putExtra("maxCount", maxImgCount - curImgCount);
				startActivityForResult(intent, QC_PHOTO_SELECTER);
				overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
				// Marks this task as having added photos; viewChange reads this flag to decide
				// whether to show the refresh button.
				IsUploadCurrTaskPhotoPreferences.setIsUploadCurrTaskPhoto(this, taskBean.getTaskNumber());
				break;
			case R.id.refresh_btn: // 刷新按钮
				// Clears the mark, asks for uploads again and hides the button until viewChange
				// next decides.
				IsUploadCurrTaskPhotoPreferences.cleanIsUploadCurrTaskPhoto(this, taskBean.getTaskNumber());
				sendBroadcast(new Intent("com.midedex.yuantong.service.UpLoadPhotoBroadcastReceiver"));
				refreshPhotoBtn.setVisibility(View.GONE);
				break;
			case R.id.reloading_btn:
				// The copy runs on the main thread; only the database writes move to the worker.
				final List<String> list = photoPathesUtil.copyFileToUpload(casePhotoDao);
				new Thread() {
					@Override
					public void run() {
						for (String filePath : list) {
							// The failed-record query is repeated for each file, so the branch is
							// chosen anew per path.
							if (casePhotoDao.queryFail(taskBean.getTaskNumber()).size() == 0) {
								File file = new File(filePath);
								Bitmap bitmap = BitmapFactory.decodeFile(filePath);
								String code = EncodePhotoUtil.bitmapToString(bitmap);
								CasePhotoBean casePhotoBean = new CasePhotoBean();
								casePhotoBean.setCaseNumber(taskBean.getTaskNumber());
								casePhotoBean.setCode(code);
								casePhotoBean.setFail(false);
								casePhotoBean.setFilePath(filePath);
								casePhotoBean.setUploadCount(0);
								// The parent folder name becomes the task type, e.g.
								// "/a/b/type/x.jpg" splits into five parts and index 3 gives
								// "type".
								int index = filePath.split("/").length;
								String type = filePath.split("/")[index - 2];
								casePhotoBean.setTaskType(type);
								casePhotoBean.setTaskPhotoName(file.getName());
								casePhotoDao.insert(casePhotoBean);
							} else {
								File file = new File(filePath);
								// With failed records present, the existing record is updated by
								// file name and path instead of inserting a duplicate.
								casePhotoDao.updateReLoad(file.getName(), filePath);
							}
						}
						// The broadcasts are sent from the main thread after every path is
						// written.
						myHandler.sendEmptyMessage(SEND_BROAD);
					}
				}.start();
				break;
			case R.id.search_more_photo_fail:
				startActivity(new Intent(this, ShowFailPhotoCaseActivity.class));
				overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
				break;
		}
	}

	/**
	 * Refills each list from disk and recounts; curImgCount is the total across all three lists,
	 * which the cap and the picker request both use.
	 */
	private void getImagePaths() {
		uploadedPhotoPaths.clear();
		uploadedPhotoPaths.addAll(photoPathesUtil.getUploadedPhotoPathes());
		loadingPhotoPaths.clear();
		loadingPhotoPaths.addAll(photoPathesUtil.getLoadingPhotoPathes());
		failPhotoPaths.clear();
		failPhotoPaths.addAll(photoPathesUtil.getFailPhotoPathes());
		curImgCount = uploadedPhotoPaths.size() + loadingPhotoPaths.size() + failPhotoPaths.size();
	}

	/**
	 * Runs on a worker thread. The comparison may write missing files back; the lists, which the
	 * adapters show, are then reloaded from disk on the main thread by REFRESH.
	 */
	public void checkImagePaths() {
		// Compares against the lists as filled by getImagePaths before this thread started.
		contrastUploadingDatabase(taskBean, loadingPhotoPaths);
		contrastFailDatabase(taskBean, failPhotoPaths);
	}

	private void recycleViewInit() {
		// Each grid uses three columns, sized from the list counts at this moment.
		uploadedAdapter = new ShowPhotoAdapter(this, uploadedPhotoPaths);
		loadingAdapter = new ShowPhotoAdapter(this, loadingPhotoPaths);
		failAdapter = new ShowPhotoAdapter(this, failPhotoPaths);
		uploadedRecycle.setAdapter(uploadedAdapter);
		uploadedLayoutManager = new ShowPhotoRecycleLayoutManager(this, uploadedPhotoPaths.size(), 3);
		uploadedRecycle.setLayoutManager(uploadedLayoutManager);
		loadingRecycle.setAdapter(loadingAdapter);
		loadingLayoutManager = new ShowPhotoRecycleLayoutManager(this, loadingPhotoPaths.size(), 3);
		loadingRecycle.setLayoutManager(loadingLayoutManager);
		failRecycle.setAdapter(failAdapter);
		failLayoutManager = new ShowPhotoRecycleLayoutManager(this, failPhotoPaths.size(), 3);
		failRecycle.setLayoutManager(failLayoutManager);

	}

	private void viewChange() {
		// Hidden first and shown again below only when nothing is uploading and at least one photo
		// failed.
		reloadPhotoBtn.setVisibility(View.GONE);
		if (uploadedPhotoPaths.size() != 0) {
			noUploadedPhoto.setVisibility(View.GONE);
			uploadedRecycle.setVisibility(View.VISIBLE);
		} else {
			noUploadedPhoto.setVisibility(View.VISIBLE);
			uploadedRecycle.setVisibility(View.GONE);
		}

		if (loadingPhotoPaths.size() != 0) {
			noLoadingPhoto.setVisibility(View.GONE);
			loadingRecycle.setVisibility(View.VISIBLE);
		} else {
			noLoadingPhoto.setVisibility(View.VISIBLE);
			loadingRecycle.setVisibility(View.GONE);
		}

		if (failPhotoPaths.size() != 0) {
			failPhoto.setVisibility(View.GONE);
			failRecycle.setVisibility(View.VISIBLE);
		} else {
			failPhoto.setVisibility(View.VISIBLE);
			failRecycle.setVisibility(View.GONE);
		}

		if (loadingPhotoPaths.size() == 0 && failPhotoPaths.size() != 0) {
			reloadPhotoBtn.setVisibility(View.VISIBLE);
		}


		// Adding supplementary photos is offered only in states 5, 7 or 8 and while under the
		// 10-photo cap.
		if ((taskBean.getCurrent_state().equals("5")
				|| taskBean.getCurrent_state().equals("7")
				|| taskBean.getCurrent_state().equals("8")
		) && curImgCount < maxImgCount) {
			repairPhotoBtn.setVisibility(View.VISIBLE);
		} else {
			repairPhotoBtn.setVisibility(View.GONE);
		}

		// The refresh button needs state 5 to 8, the added-photos mark for this task and at least
		// one photo still uploading.
		if ((taskBean.getCurrent_state().equals("5") || taskBean.getCurrent_state().equals("6")
				|| taskBean.getCurrent_state().equals("7") || taskBean.getCurrent_state().equals("8"))
				&& IsUploadCurrTaskPhotoPreferences.IsUploadCurrTaskPhoto(this, taskBean.getTaskNumber())
				&& loadingPhotoPaths.size() > 0) {
			refreshPhotoBtn.setVisibility(View.VISIBLE);
		} else {
			refreshPhotoBtn.setVisibility(View.GONE);
			// When the button is not shown, any leftover mark is cleared, so it never outlives an
			// empty uploading list.
			if (IsUploadCurrTaskPhotoPreferences.IsUploadCurrTaskPhoto(this, taskBean.getTaskNumber()))
				IsUploadCurrTaskPhotoPreferences.cleanIsUploadCurrTaskPhoto(this, taskBean.getTaskNumber());
		}

	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// The upload receiver is registered once, on the first result, with priority 20; onDestroy
		// unregisters it only if it was created.
		IntentFilter intentFilter = new IntentFilter("com.midedex.yuantong.service.UpLoadPhotoBroadcastReceiver");
		intentFilter.setPriority(20);
		if (mUpLoadTaskPhotoBroadcastReceiver == null) {
			mUpLoadTaskPhotoBroadcastReceiver = new UpLoadTaskPhotoBroadcastReceiver();
			registerReceiver(mUpLoadTaskPhotoBroadcastReceiver, intentFilter);
		}
		switch (requestCode) {
			case QC_PHOTO_SELECTER: // 图片获取器
				if (resultCode == RESULT_OK) {
					System.out.println("---2");
					dialogTooltipHelper.show("正在处理照片...");
					// The picker's chosen paths; the lists are cleared so that only this batch is
					// stored and previewed.
					final List<String> imgs = data.getStringArrayListExtra("imagesPath"); // 获取选择的图片
					repairPhotos.clear();
					curCasePhotoBean.clear();
					new Thread() {
						@Override
						public void run() {
							for (int i = 0; i < imgs.size(); i++) {
								File file = new File(imgs.get(i));
								if (file.exists()) { // 检测图片路径是否存在
									// A null path shows a tip and returns, skipping the remaining
									// photos and the handoff message.
									String currentPath = photoPathesUtil.getRepairPhotoPath(); // 获取补传照片路径
									if (currentPath == null) {
										ToastUtils.showTips(ShowPhotoActivity.this, "请插入SD卡!");
										return;
									}
									String type = "补传照片";
									// States 2, 3 and 4 get their own labels; any other state
									// keeps the supplementary-photo label.
									switch (task.getCurrent_state()) {
										case "2":
											type = "现场照";
											break;
										case "3":
											type = "作业照";
											break;
										case "4":
											type = "完成照,工单照,证件照";
											break;
									}
									StringBuffer waterMark = new StringBuffer();
									waterMark.append(HelperByZHL.getNowTime()).append(" ");
									// Photos are numbered from one, so the first selected photo
									// reads "第1张".
									waterMark.append(UserInfoPreferences.getmUserInfo(ShowPhotoActivity.this).getTrue_name()).append(" - 第").append(i + 1).append("张：");
									waterMark.append(type).append("\n").append(localAddress);
									waterMark.append("\n当前位置经纬度：").append(localLatLon);
									// The photo is compressed before the watermark is drawn, then
									// saved at quality 30 to the new path.
									Bitmap bitmap = HelperByZHL.addWaterMark(ShowPhotoActivity.this, CompressUtil.process(imgs.get(i)), waterMark.toString()); // 给图片添加水印
									FileUtil.writeImage(bitmap, currentPath, 30); // 保存加工后照片
									myHandler.sendEmptyMessage(SAVE);
									// Every supplementary record uses the type "card", unlike the
									// reload path, which takes the type from the parent folder.
									curCasePhotoBean.add(casePhotoBeanFactory(bitmap, taskBean, currentPath, "card"));
									repairPhotos.add(currentPath);
								} else {
									Log.e("", "crop image is not exist!!!");
								}
							}
							myHandler.sendEmptyMessage(QC_PHOTO_SELECTER);
						}
					}.start();
				}
				break;
			case QC_PREVIEW:
				System.out.println("---1");
				// The added-photos mark is cleared whatever the preview returns; the broadcasts go
				// out only on OK.
				IsUploadCurrTaskPhotoPreferences.cleanIsUploadCurrTaskPhoto(this, taskBean.getTaskNumber());
				if (resultCode == RESULT_OK) {
					sendBroadcast(new Intent("com.talnorex.driver_taskPhotoLoadingStatusHasChanged"));
					sendBroadcast(new Intent("com.midedex.yuantong.service.UpLoadPhotoBroadcastReceiver"));
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
	}

	@Override
	protected void onStop() {
		// Cleared before the superclass call so that the flag is already false while the activity
		// stops.
		isShowing = false;
		super.onStop();
	}

	@Override
	protected void onResume() {
		isShowing = true;
		super.onResume();
	}


	/**
	 * Builds an unsent record: the encoded bitmap, fail false, upload count zero, and the file
	 * name taken from the path.
	 */
	private CasePhotoBean casePhotoBeanFactory(Bitmap bitmap, TaskBean task, String filePaht, String taskType) {
		String code = EncodePhotoUtil.bitmapToString(bitmap);
		CasePhotoBean casePhotoBean = new CasePhotoBean();
		casePhotoBean.setCaseNumber(task.getTaskNumber());
		casePhotoBean.setCode(code);
		casePhotoBean.setFail(false);
		casePhotoBean.setFilePath(filePaht);
		casePhotoBean.setUploadCount(0);
		casePhotoBean.setTaskType(taskType);
		casePhotoBean.setTaskPhotoName(new File(filePaht).getName());
		return casePhotoBean;
	}

	/**
	 * Inserts the records one by one on the thread that calls it.
	 */
	private void storedInDatabase(ArrayList<CasePhotoBean> casePhotoBeanList) {
		for (CasePhotoBean casePhotoBean : casePhotoBeanList) {
			casePhotoDao.insert(casePhotoBean);
		}
	}


	/**
	 * Rewrites failed photos from their encoded copies when the number of failed records differs
	 * from the number of failed files; returns false only in that case.
	 */
	private boolean contrastFailDatabase(TaskBean task, List<String> failPhotoPaths) {
		boolean result = true;
		List<CasePhotoBean> casePhotoBeanList = casePhotoDao.queryFail(task.getTaskNumber());
		if (casePhotoBeanList.size() != failPhotoPaths.size()) {
			result = false;
			for (CasePhotoBean casePhotoBean : casePhotoBeanList) {
				if (failPhotoPaths.size() == 0) { // 没有失败照片文件时，从数据库恢复图片
					EncodeFileUtil.writeImage(EncodePhotoUtil.decode(casePhotoBean.getCode()),
							casePhotoBean.getFilePath()); // 解码并写入图片
				} else {
					for (String failPath : failPhotoPaths) {
						if (failPath.equals(casePhotoBean.getFilePath())) {
							daoFailSame = false;
						} else {
							daoFailSame = true;
						}
					}
					// When the inner loop leaves the flag true, the record's code is decoded and
					// written to its recorded path; the flag is then reset for the next record.
					if (daoFailSame) {
						daoFailSame = false;
						EncodeFileUtil.writeImage(EncodePhotoUtil.decode(casePhotoBean.getCode()),
								casePhotoBean.getFilePath()); // 解码并写入图片
					}
				}
			}
		}
		return result;
	}

	/**
	 * Works like contrastFailDatabase, but for records that are still uploading and the on-disk
	 * uploading list.
	 */
	private boolean contrastUploadingDatabase(TaskBean task, List<String> loadingPhotoPaths) {
		boolean result = true;
		List<CasePhotoBean> casePhotoBeanList = new ArrayList<>();
		// The records are copied into a new list before the loop walks them.
		casePhotoBeanList.addAll(casePhotoDao.queryUploading(task.getTaskNumber()));
		if (casePhotoBeanList.size() != loadingPhotoPaths.size()) {
			result = false;

			for (CasePhotoBean casePhotoBean : casePhotoBeanList) {
				if (loadingPhotoPaths.size() == 0) {
					EncodeFileUtil.writeImage(EncodePhotoUtil.decode(casePhotoBean.getCode()),
							casePhotoBean.getFilePath()); // 解码并写入图片
				} else {
					for (String failPath : loadingPhotoPaths) {
						if (failPath.equals(casePhotoBean.getFilePath())) {
							daoUploadingSame = false;
						} else {
							daoUploadingSame = true;
						}
					}
					if (daoUploadingSame) {
						daoUploadingSame = false;
						EncodeFileUtil.writeImage(EncodePhotoUtil.decode(casePhotoBean.getCode()),
								casePhotoBean.getFilePath()); // 解码并写入图片
					}
				}
			}
		}
		return result;
	}


	@Override
	protected void onDestroy() {
		// Allows app installation again, matching the block set when the picker opens.
		MainApplication.getInstance().appUpdateConfig.setAppCanBeInstalled(true);
		if (showPhtotActivity == this) {
			showPhtotActivity = null;
		}
		// Stops fixes so that no callback or POI search starts after the activity is destroyed.
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
			mlocationClient = null;
		}

		Intent service = new Intent();
		service.setAction("com.midedex.yuantong.service.UpLoadPhotoBroadcastReceiver");
		PackageManager packageManager = getPackageManager();
		// Unregistered only if onActivityResult registered it.
		if (mUpLoadTaskPhotoBroadcastReceiver != null) {
			unregisterReceiver(mUpLoadTaskPhotoBroadcastReceiver);
		}

		super.onDestroy();
	}

}
