/*
 * Names the database file and version, and hands out a DatabaseHelper from
 * DatabaseHelper.getHelper that is created on first use and then cached.
 */
package com.talnorex.ormlite;

import android.content.Context;

import com.talnorex.ormlite.helper.DatabaseHelper;

public class DbHelper {
    //创建的数据库名字
    public static final String DATABASE_NAME = "zclubchina.db";
    //数据库的版本号
    public static final int DATABASE_VERSION = 1;

    private Context context;
    private DatabaseHelper databaseHelper;

    //构造函数
    public DbHelper(Context context){
        this.context=context;
    }

    //删除数据库
    public void deleteDataBase(){
        // Only the file named by DATABASE_NAME is removed; the cached helper field is not cleared.
        context.deleteDatabase(DATABASE_NAME);
    }

    public DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null)
            databaseHelper = DatabaseHelper.getHelper(context);
        return databaseHelper;
    }
}
