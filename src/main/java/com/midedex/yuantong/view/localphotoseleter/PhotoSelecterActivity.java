/*
 * Lets the user pick local jpg, png and jpeg images and returns their paths to the caller as the
 * imagesPath extra with RESULT_OK. initData() starts a background thread that queries MediaStore
 * for JPEG and PNG rows, groups them by parent folder and counts each folder's images from its
 * file listing. The thread then posts to the main-thread handler, which closes the loading dialog,
 * fills the grid with the folder holding the most images and builds the folder popup. Picking a
 * folder in the popup calls selected(), which rebuilds the grid for that folder. maxImgCountDir
 * and maxImgs hold the folder currently shown and its file names.
 */
package com.midedex.yuantong.view.localphotoseleter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.photoselecter.adapter.PhotoSelecterGridViewAdapter;
import com.photoselecter.bean.PhotoSeleterImageBean;
import com.photoselecter.view.PhotoSelecterImageDirPopupWindow;
import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseActivity;
import com.midedex.yuantong.dialog.DialogTooltipHelper;
import com.midedex.yuantong.service.UpLoadTaskPhotoBroadcastReceiver;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * 本地图片选择页面
 */
public class PhotoSelecterActivity extends BaseActivity implements
		PhotoSelecterImageDirPopupWindow.OnImageDirSelected {

	/**
	 * 照片选择器的返回按键
	 */
	private TextView back;
	/**
	 * 照片选择器的提交按键
	 */
	private TextView submit;
	/**
	 * 显示照片的 GridView
	 */
	private GridView gridView;
	/**
	 * 照片选择器的底部组，点击后弹出目录列表
	 */
	private RelativeLayout bottomLy;
	/**
	 * 照片选择器底部显示当前目录的照片数量
	 */
	private TextView imageCount;

	/**
	 * 屏幕高度
	 */
	private int screenHeight;
	/**
	 * 屏幕宽度
	 */
	private int screenWidth;

	/**
	 * 最多可上传图片数量
	 */
	private int maxCount;

	/**
	 * 显示提示框
	 */
	private DialogTooltipHelper dialogTooltipHelper;

	/**
	 * 扫描拿到的所有图片文件夹
	 */
	private List<PhotoSeleterImageBean> imageFloderList = new ArrayList<PhotoSeleterImageBean>();

	/**
	 * 临时的辅助集合，用于防止同一个文件夹的多次扫描
	 */
	private HashSet<String> dirPaths = new HashSet<String>();

	/**
	 * 扫描拿到最多图片的文件夹，或当前选中的文件夹
	 */
	private File maxImgCountDir;
	/**
	 * 图片最多的文件夹的图片的数量
	 */
	private int maxImgCount;

	/**
	 * 当前文件夹中的文件名
	 */
	private List<String> maxImgs;

	/**
	 * 传给适配器的提示文字
	 */
	private String showContent = "已超出补传数量!";

	/**
	 * 照片上传广播接收器
	 */
	private UpLoadTaskPhotoBroadcastReceiver mUpLoadTaskPhotoBroadcastReceiver = null;

	/**
	 * 过滤图片: jpg, png and jpeg files, whatever the case of the extension.
	 */
	private static final FilenameFilter IMAGE_FILTER = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			String name = filename.toLowerCase(Locale.US);
			if (name.endsWith(".jpg") || name.endsWith(".png")
					|| name.endsWith(".jpeg"))
				return true;
			return false;
		}
	};

	@Override
	protected boolean create(Bundle arg) {
		setContentView(R.layout.activity_photo_selecter);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// These sizes drive the folder popup, which gets 80% of the width and 50% of the height:
		// on a 1080x1920 screen that is 864x960.
		screenHeight = outMetrics.heightPixels;
		screenWidth = outMetrics.widthPixels;
		return true;
	}

	@Override
	protected void findView() {
		back = (TextView) findViewById(R.id.photo_selecter_back);
		submit = (TextView) findViewById(R.id.photo_selecter_submit);
		gridView = (GridView) findViewById(R.id.id_gridView);
		imageCount = (TextView) findViewById(R.id.id_total_count);
		bottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);
	}

	@Override
	protected void initView() {
		IntentFilter uploadPhotoFilter = new IntentFilter(
				"com.midedex.yuantong.service.UpLoadPhotoBroadcastReceiver");
		// The receiver registered here is unregistered in onDestroy(), so each activity instance
		// owns exactly one registration.
		uploadPhotoFilter.setPriority(20);
		mUpLoadTaskPhotoBroadcastReceiver = new UpLoadTaskPhotoBroadcastReceiver();
		registerReceiver(mUpLoadTaskPhotoBroadcastReceiver, uploadPhotoFilter);
	}

	@Override
	protected void initData() {
		// Without a maxCount extra the limit passed to the adapter is 0; the adapter decides what
		// that means.
		maxCount = getIntent().getIntExtra("maxCount", 0);
		if (getIntent().getStringExtra("showContent") != null)
			showContent = getIntent().getStringExtra("showContent");
		// getImages() returns at once and does its work on another thread, so initEvent() attaches
		// the bottom-bar listener before the popup exists; the listener checks for that.
		getImages();
		initEvent();
	}

	@Override
	protected void initListener() {
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	protected void saveInstanceState(Bundle outState) {
	}

	@Override
	protected void receiveBroadcast(Intent intent) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_selecter_back:
			finish();
			overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
			break;
		case R.id.photo_selecter_submit:
			// With no adapter or no selection the activity closes without calling setResult(), so
			// the caller gets the default result and no imagesPath extra.
			if (gridViewAdapter == null
					|| gridViewAdapter.mSelectedImage == null
					|| gridViewAdapter.mSelectedImage.size() == 0) {
				finish();
				overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
				return;
			}
			Intent intent = new Intent();
			// mSelectedImage is put into the Intent as an extra, so the caller reads it back under
			// the imagesPath key.
			setResult(Activity.RESULT_OK,
					intent.putExtra("imagesPath", gridViewAdapter.mSelectedImage));
			
			finish();
			overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mUpLoadTaskPhotoBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * 照片网格适配器
	 */
	private PhotoSelecterGridViewAdapter gridViewAdapter;
	/**
	 * 扫描完成后在主线程关闭提示框并刷新界面
	 */
	private Handler handler = new Handler() {
		// The handler is created when the activity is constructed on the main thread, so this runs
		// on the UI thread even though the scan thread sends the message.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dialogTooltipHelper.dismiss();
			firstView();
			initListDirPopupWindw();
		}
	};

	/**
	 * 利用ContentProvider扫描手机中的图片，此方法在运行在子线程中 完成图片的扫描，最终获得图片最多的那个文件夹
	 */
	private void getImages() {
		// Without mounted storage no dialog is shown and no message is ever sent, so the grid
		// stays empty and listImageDirPopupWindow stays null.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储卡", Toast.LENGTH_SHORT).show();
			return;
		}
		dialogTooltipHelper = new DialogTooltipHelper(this);
		dialogTooltipHelper.show("正在加载...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = PhotoSelecterActivity.this
						.getContentResolver();
				// 只查询jpeg和png的图片
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);
				String firstImage = null;
				try {
				// Rows arrive sorted by DATE_MODIFIED; the first row seen for each folder becomes
				// that folder's cover image through setFirstImagePath(path).
				while (mCursor.moveToNext()) {
					// 获取图片的路径
					String path = mCursor
							.getString(mCursor
									.getColumnIndex(MediaStore.Images.Media.DATA));
					// 拿到第一张图片的路径
					if (firstImage == null) {
						firstImage = path;
					}
					// 获取该图片的父路径名
					File parentFile = new File(path).getParentFile();
					if (parentFile == null)
						continue;
					String dirPath = parentFile.getAbsolutePath();
					// 跳过应用自己的目录，并避免扫描同一文件夹多次
					if (dirPath.contains("zherp_fail")
							|| dirPath.contains("talnorex")
							|| dirPaths.contains(dirPath)) {
						continue;
					} else {
						// dirPaths records each folder on first sight, so a folder with 30 photos
						// produces one bean and 29 skipped rows.
						dirPaths.add(dirPath);
					}
					PhotoSeleterImageBean imageFloder = new PhotoSeleterImageBean();
					imageFloder.setDir(dirPath);
					imageFloder.setFirstImagePath(path);
					int picSize = 0;
					try {
						// The count comes from a directory listing matched by extension, ignoring
						// case, not from MediaStore rows. If
						// list() fails, the exception is caught and the folder is left out of
						// imageFloderList.
						String[] list = parentFile.list(IMAGE_FILTER);
						picSize = list.length;
						totalCount += picSize;
						imageFloder.setCount(picSize);
						imageFloderList.add(imageFloder);

						// The strict comparison keeps the first folder found when two folders tie
						// on count.
						if (picSize > maxImgCount) {
							maxImgCount = picSize;
							maxImgCountDir = parentFile;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				} finally {
				// The finally block closes the cursor and sends the message even if the loop
				// throws, so the loading dialog is always dismissed on the main thread.
				mCursor.close();
				dirPaths = null;
				handler.sendEmptyMessage(0);
				}
				System.gc();
			}
		}).start();

	}

	private int totalCount;

	/**
	 * 将图片名字显示在 GridView 上
	 */
	private void firstView() {
		// A null folder means the scan found nothing usable, so only a toast is shown and the grid
		// is left empty.
		if (maxImgCountDir == null) {
			Toast.makeText(this, "无图片", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The initial grid lists the folder's images with the same extension filter that
		// selected() applies. The label shows the filtered count.
		maxImgs = Arrays.asList(maxImgCountDir.list(IMAGE_FILTER));
		// 显示路径下的文件图片
		gridViewAdapter = new PhotoSelecterGridViewAdapter(
				getApplicationContext(),
				getPaths(maxImgCountDir, maxImgs),
				R.layout.item_photo_selecter_grid, maxImgCountDir.toString(),
				maxCount, showContent);
		gridView.setAdapter(gridViewAdapter);
		imageCount.setText("当前相册共" + maxImgCount + "张");
	}

	/**
	 * 将 dir 中的文件按修改时间从新到旧排序，返回文件名
	 * 
	 * @param dir
	 *            图片所在文件夹
	 * @param list
	 *            文件夹中的文件名
	 */
	private List<String> getPaths(File dir, List<String> list) {

		// Builds a File for each name, sorts them newest first and strips the folder prefix back
		// off, so names go in and names come out: a.jpg modified at 100 and b.jpg at 200 give
		// [b.jpg, a.jpg].
		List<File> files = new ArrayList<File>();
		for (String item : list) {
			File tempFile = new File(dir.getAbsolutePath() + "/" + item);
			files.add(tempFile);
		}
		List<String> resultPaths = new ArrayList<String>();
		try {
			// The property asks for the legacy merge sort. If sorting still throws
			// IllegalArgumentException, the files keep whatever order they had when the sort
			// stopped.
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			Collections.sort(files, new FileComparator());
		} catch (IllegalArgumentException e) {

		}
		for (File item : files) {
			resultPaths.add(item.getAbsolutePath().replace(
					dir.getAbsolutePath() + "/", ""));
		}
		return resultPaths;
	}

	private class FileComparator implements Comparator<File> {
		/**
		 * Returns 1 when lhs is older, which puts newer files first; equal timestamps compare as 0
		 * and keep their relative order.
		 */
		public int compare(File lhs, File rhs) {
			if (lhs.lastModified() == rhs.lastModified())
				return 0;
			else if (lhs.lastModified() < rhs.lastModified())
				return 1;
			else
				return -1;
		}
	}

	private PhotoSelecterImageDirPopupWindow listImageDirPopupWindow;

	private void initListDirPopupWindw() {
		// The popup is built only once the scan is done, from the complete imageFloderList.
		listImageDirPopupWindow = new PhotoSelecterImageDirPopupWindow(
				(int) (screenWidth * 0.8),
				(int) (screenHeight * 0.5),
				imageFloderList, LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.photo_selecter_list_dir, null));
		listImageDirPopupWindow.setOnImageDirSelected(this);

	}

	/**
	 * 初始化浮动视图的，
	 */
	private void initEvent() {
		/**
		 * 底部浮动视图的点击事件
		 */
		bottomLy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap before the scan ends, or after a scan that never ran, does nothing because
				// the popup has not been built.
				if (listImageDirPopupWindow == null)
					return;
				listImageDirPopupWindow
						.setAnimationStyle(R.style.anim_popup_dir);
				listImageDirPopupWindow.showAsDropDown(bottomLy, 0, 0);
			}
		});
	}

	/**
	 * 选择一个文件夹的回调
	 */
	public void selected(PhotoSeleterImageBean floder) {
		// A new adapter replaces the old one, so images picked in the previous folder are no
		// longer in mSelectedImage. The label uses the count stored during the scan, not a fresh
		// listing.
		maxImgCountDir = new File(floder.getDir());
		maxImgs = Arrays.asList(maxImgCountDir.list(IMAGE_FILTER));
		gridViewAdapter = new PhotoSelecterGridViewAdapter(
				getApplicationContext(),
				getPaths(maxImgCountDir, maxImgs),
				R.layout.item_photo_selecter_grid,
				maxImgCountDir.getAbsolutePath(), maxCount, showContent);
		gridView.setAdapter(gridViewAdapter);
		imageCount.setText("当前相册共" + floder.getCount() + "张");
		listImageDirPopupWindow.dismiss();
	}

}
