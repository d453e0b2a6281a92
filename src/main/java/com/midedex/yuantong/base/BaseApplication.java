package com.midedex.yuantong.base;

import android.app.Application;

import com.talnorex.ormlite.helper.DatabaseHelper;

/**
 * Base of the application class. It holds the process-wide database helper, which the
 * subclass opens in its own start-up and closes on termination.
 */
public class BaseApplication extends Application {

    /**
     * 数据库帮助类
     */
    public DatabaseHelper databaseHelper;

}
