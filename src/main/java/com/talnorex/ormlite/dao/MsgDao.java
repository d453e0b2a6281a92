/*
 * Stores and reads MsgBean rows through an ORMLite Dao keyed by a String id, taken from the shared
 * DatabaseHelper. Messages are split by the isReaded column: queryUnRead and queryReaded filter on
 * it, and update marks one message as read. Only SQLException is caught here. It is printed, and
 * the method returns an empty list or leaves the table as it was.
 */
package com.talnorex.ormlite.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.talnorex.ormlite.bean.MsgBean;
import com.talnorex.ormlite.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MsgDao {
    private DatabaseHelper databaseHelper;
    private Dao<MsgBean, String> msgDao;

    public MsgDao(Context context) {
        try {
            databaseHelper = DatabaseHelper.getHelper(context);
            msgDao = databaseHelper.getDao(MsgBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void insert(MsgBean msgBean) {
        try {
            msgDao.create(msgBean);
            // Logs at error level even though this is the success path.
            Log.e("====>", "添加成功");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(String msgId) {
        try {
            // The number of deleted rows is ignored, so the success line is logged even when no
            // message had this id.
            msgDao.deleteById(msgId);
            Log.e("====>", "删除成功");
        } catch (SQLException e) {
            Log.e("====>", "删除失败");
            e.printStackTrace();
        }
    }

    public List<MsgBean> queryAll() {
        List<MsgBean> msgBeanList = new ArrayList<MsgBean>();
        try {
            // Copies the rows into a fresh list, so callers get an empty list rather than null
            // when the query fails.
            msgBeanList.addAll(msgDao.queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return msgBeanList;
    }

    public List<MsgBean> queryUnRead() {
        List<MsgBean> msgBeanList = new ArrayList<MsgBean>();
        try {
            QueryBuilder<MsgBean, String> builder = msgDao.queryBuilder();
            builder.where().eq("isReaded", false);
            msgBeanList.addAll(msgDao.query(builder.prepare()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return msgBeanList;
    }

    public List<MsgBean> queryReaded() {
        List<MsgBean> msgBeanList = new ArrayList<MsgBean>();
        try {
            QueryBuilder<MsgBean, String> builder = msgDao.queryBuilder();
            builder.where().eq("isReaded", true);
            msgBeanList.addAll(msgDao.query(builder.prepare()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return msgBeanList;
    }

    public void update(String taskId) {
        try {
            UpdateBuilder<MsgBean, String> builder = msgDao.updateBuilder();
            // Matches MsgBean's id column against taskId, so at most one message is marked read.
            builder.where().idEq(taskId);
            builder.updateColumnValue("isReaded", true);
            msgDao.update(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
