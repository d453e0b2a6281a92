/*
 * Opens the app's SQLite database through ORMLite and keeps its four tables. Callers share one
 * instance from getHelper; a new database gets its tables in onCreate, and a raised
 * DbHelper.DATABASE_VERSION makes onUpgrade drop and remake all four, losing every row. For
 * PathModel it offers insert, insert-or-update, and findOne, which takes rows out like a queue.
 */
package com.talnorex.ormlite.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.talnorex.api.entity.PathModel;
import com.talnorex.ormlite.DbHelper;
import com.talnorex.ormlite.bean.CasePhotoBean;
import com.talnorex.ormlite.bean.MsgBean;
import com.talnorex.ormlite.bean.RecordBean;

import java.sql.SQLException;

/**
 * The app's one ORMLite helper (OpenHelperManager allows one helper class a process). It holds the
 * tables of PathModel, CasePhotoBean, RecordBean and MsgBean in DbHelper.DATABASE_NAME.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private Dao<PathModel, Integer> pathModelDao;

    public DatabaseHelper(Context context) {
        super(context, DbHelper.DATABASE_NAME, null, DbHelper.DATABASE_VERSION);
    }

    // One instance a process: OpenHelperManager keeps it and hands the same one to every caller.
    public static synchronized DatabaseHelper getHelper(Context context) {
        // The application context keeps the shared helper from holding on to the Activity that
        // asked for it.
        return OpenHelperManager.getHelper(context.getApplicationContext(), DatabaseHelper.class);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // A failed createTable is only logged: tables made before it stay, the rest are missing,
        // and nothing reaches the caller.
        try {
            Log.e(DbHelper.class.getName(), "开始创建数据库");
            TableUtils.createTable(connectionSource, PathModel.class);
            TableUtils.createTable(connectionSource, CasePhotoBean.class);
            TableUtils.createTable(connectionSource, RecordBean.class);
            TableUtils.createTable(connectionSource, MsgBean.class);
            Log.e(DbHelper.class.getName(), "创建数据库成功");
        } catch (SQLException e) {
            Log.e(DbHelper.class.getName(), "创建数据库失败", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // ignoreErrors true skips a table that does not exist instead of stopping the drops.
            TableUtils.dropTable(connectionSource, PathModel.class, true);
            TableUtils.dropTable(connectionSource, CasePhotoBean.class, true);
            TableUtils.dropTable(connectionSource, RecordBean.class, true);
            TableUtils.dropTable(connectionSource, MsgBean.class, true);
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

    /**
     * Inserts the row or updates the one with the same id; a failure is printed, not thrown, so
     * the caller cannot tell it happened.
     */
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
            // The iterator is closed in finally so its cursor is freed even if first throws; on an
            // empty table pathModel stays null.
            CloseableIterator<PathModel> iterator = getDao().iterator();
            try {
                pathModel = iterator.first();
            } finally {
                iterator.closeQuietly();
            }
            // With rows 5 and 6, the first call returns 5 and deletes it, the next returns 6; a
            // row with id 0 is returned but never deleted.
            if(pathModel != null && pathModel.getId()>0){
                getDao().deleteById(pathModel.getId());
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // If the delete fails after the read, null is returned and the row stays, so the next
            // call returns it again.
            pathModel = null;
        }
        return pathModel;
    }

    public void setSendStatusEd(long id){

    }

    public void setReadStatusEd(long id){

    }
}
