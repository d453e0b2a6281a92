package com.midedex.yuantong.base;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talnorex.ormlite.helper.DatabaseHelper;

/**
 * Base of the application class. It sets up the shared image loader and holds the process-wide
 * database helper, which the subclass opens in its own start-up and closes on termination.
 */
public class BaseApplication extends Application {

    /**
     * 数据库帮助类
     */
    public DatabaseHelper databaseHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化ImageLoader: the photo lists and screens show images through its one shared
        // instance, which must be set up before any of them is used.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

}
