/*
 * Shows one photo, whose path arrives as the "photo" extra, with rounded corners at 90% of the
 * screen width, and closes when the photo is tapped. It initialises the shared ImageLoader itself
 * and clears that loader's memory and disc caches when destroyed.
 */
package com.midedex.yuantong.view.task.detail.showphoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseActivity;

import java.io.File;

/**
 * 放大查看单个照片界面
 */

public class ShowSinglePhotoActivity extends BaseActivity {

	private ImageView photoImg;

	private String filePath;

	private int bitmapWidth,bitmapHeight;
	private int screenWidth,screenHeight;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected boolean create(Bundle arg) {
		//获取路径
		filePath =((Intent)getIntent()).getStringExtra("photo");
		setContentView(R.layout.item_show_photo_img);
		return true;
	}

	@Override
	protected void findView() {
		photoImg = (ImageView)findViewById(R.id.show_photo_img);
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {
		//图片处理成圆角
		options = new DisplayImageOptions.Builder().
				displayer(new RoundedBitmapDisplayer(28)).
			build();
		// 初始化ImageLoader
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
		imageLoader = ImageLoader.getInstance();
		// init is called on the shared singleton each time this screen opens.
		imageLoader.init(config);

		File file = new File(filePath);
		Uri uri = Uri.fromFile(file);
		imageLoader.displayImage(uri.toString(), photoImg, options, null);
		//按屏幕宽度的0.9缩放显示
		//获取图片的尺寸
		Bitmap b = BitmapFactory.decodeFile(filePath);
		// The file is decoded in full only to read its pixel size for the layout below.
		bitmapWidth = b.getWidth();
		bitmapHeight = b.getHeight();
		//获取屏幕的尺寸
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// Width is always 90% of the screen and height keeps the photo's aspect ratio. On a 1080
		// wide screen a 4000x3000 photo gets 972 by 3000*(1080/4000)*0.9=729, and a 3000x4000
		// photo gets 972 by 972*(4000/3000)=1296.
		if(bitmapWidth > bitmapHeight){//宽大于高
			((ImageView)findViewById(R.id.show_photo_img)).setLayoutParams(new LinearLayout.LayoutParams((int)(screenWidth*0.9), (int)((bitmapHeight*((float)screenWidth/(float)bitmapWidth))*0.9)));
		}else{//高大于宽
			((ImageView)findViewById(R.id.show_photo_img)).setLayoutParams(new LinearLayout.LayoutParams((int)(screenWidth*0.9), (int)(screenWidth*0.9*((float)bitmapHeight/(float)bitmapWidth))));
		}
	}

	@Override
	protected void initListener() {
		photoImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the image closes the screen with the same transition as the back key.
				onBackPressed();
			}
		});
	}

	@Override
	protected void saveInstanceState(Bundle outState) {

	}

	@Override
	protected void receiveBroadcast(Intent intent) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.out_show, R.anim.enter_show);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.clearMemoryCache();
		// Both caches belong to the shared loader, so this drops every image it holds, not just
		// this photo.
		imageLoader.clearDiscCache();
	}
}
