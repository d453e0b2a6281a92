package com.talnorex.ormlite;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

public class DbHelper {
    //创建的数据库名字
    public static final String DATABASE_NAME = "zclubchina.db";
    //数据库的版本号
    public static final int DATABASE_VERSION = 1;

    private Context context;
    private PathModelOrmLite pathModelOrmLite;

    //构造函数
    public DbHelper(Context context){
        this.context=context;
    }

    //删除数据库
    public void deleteDataBase(){
        context.deleteDatabase(DATABASE_NAME);
    }

    public PathModelOrmLite getPathModelOrmLite() {
        if (pathModelOrmLite == null)
            pathModelOrmLite = OpenHelperManager.getHelper(context, PathModelOrmLite.class);
        return pathModelOrmLite;
    }
}
