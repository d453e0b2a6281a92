package com.talnorex.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.talnorex.api.entity.PathModel;

import java.sql.SQLException;

public class PathModelOrmLite extends OrmLiteSqliteOpenHelper {
    private Dao<PathModel, Integer> pathModelDao;

    public PathModelOrmLite(Context context) {
        super(context, DbHelper.DATABASE_NAME, null, DbHelper.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            Log.e(DbHelper.class.getName(), "开始创建数据库");
            TableUtils.createTable(connectionSource, PathModel.class);
            Log.e(DbHelper.class.getName(), "创建数据库成功");
        } catch (SQLException e) {
            Log.e(DbHelper.class.getName(), "创建数据库失败", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, PathModel.class, true);
            onCreate(sqLiteDatabase, connectionSource);
            Log.e(DbHelper.class.getName(), "更新数据库成功");
        } catch (SQLException e) {
            Log.e(DbHelper.class.getName(), "更新数据库失败", e);
        }
    }

    public Dao<PathModel, Integer> getDao() throws SQLException {
        if (pathModelDao == null)
            pathModelDao = getDao(PathModel.class);
        return pathModelDao;
    }

    public void createOrUpdate(PathModel log) {
        try {
            getDao(PathModel.class).createOrUpdate(log);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void create(PathModel log) {
        try {
            getDao(PathModel.class).create(log);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 取出第一条记录并从数据库中删除
    public PathModel findOne(){
        PathModel pathModel = null;
        try {
            pathModel = getDao().iterator().first();
            if(pathModel != null && pathModel.getId()>0){
                getDao().deleteById(pathModel.getId());
            }
        } catch (SQLException e) {
            e.printStackTrace();
            pathModel = null;
        }
        return pathModel;
    }

    public void setSendStatusEd(long id){

    }

    public void setReadStatusEd(long id){

    }
}
