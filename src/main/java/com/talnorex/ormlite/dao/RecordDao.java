/*
 * Manages RecordBean recording rows through an ORMLite Dao keyed by recordName, taken from the
 * shared DatabaseHelper. Rows carry a file path, remark, task number and isFail flag. updateFail
 * marks a recording failed with a new file path and updateReload puts it back to uploading, while
 * the query methods list recordings by taskNumber, by that flag, or by both. Every method except
 * update catches exceptions, prints them and returns an empty list, null, false or no change.
 * update lets SQLException reach the caller.
 */
package com.talnorex.ormlite.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.talnorex.ormlite.bean.RecordBean;
import com.talnorex.ormlite.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RecordDao {
    private DatabaseHelper databaseHelper;
    private Dao<RecordBean, String> recordDao;

    public RecordDao(Context context) {
        try {
            databaseHelper = DatabaseHelper.getHelper(context);
            recordDao = databaseHelper.getDao(RecordBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    // 更新备注
    public void update(RecordBean recordBean) throws SQLException {
        // Only the recordRemark column changes, on the row whose recordName matches. Other fields
        // of recordBean are not written.
        UpdateBuilder<RecordBean, String> builder = recordDao.updateBuilder();
        builder.where().eq("recordName", recordBean.getRecordName());
        builder.updateColumnValue("recordRemark", recordBean.getRecordRemark());
        recordDao.update(builder.prepare());
    }

    // 添加
    public void insert(RecordBean recordBean) {
        try {
            // recordName is the id, so inserting an existing name fails, and the failure is only
            // printed.
            recordDao.create(recordBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 删除
    public void delete(String recordName) {
        try {
            recordDao.deleteById(recordName);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 根据id查询
    public RecordBean query(String recordName) {
        RecordBean recordBean = null;
        try {
            // queryForId gives null when no row has this name. A failed query also leaves null.
            recordBean = recordDao.queryForId(recordName);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return recordBean;
    }

    // 查询
    public boolean isFind(RecordBean recordBean) {
        boolean isFind = false;
        try {
            // Compares only the key, so a stored row with the same recordName counts as found even
            // if its other fields differ. A failed query gives false. A null recordBean throws
            // NullPointerException, which is not caught here.
            isFind = recordDao.queryForId(recordBean.getRecordName()) != null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isFind;
    }

    // 上传失败的录音，将isFail设为true并更新文件路径
    public void updateFail(String recordName, String file) {
        try {
            UpdateBuilder<RecordBean, String> builder = recordDao.updateBuilder();
            // Matches on the key, so at most one row becomes failed and moves into
            // queryTaskNumberFailRecordList and queryAllFail.
            builder.where().eq("recordName", recordName);
            builder.updateColumnValue("file", file);
            builder.updateColumnValue("isFail", true);
            recordDao.update(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 重新上传
    public void updateReload(String recordName, String file) {
        try {
            UpdateBuilder<RecordBean, String> builder = recordDao.updateBuilder();
            // Clears isFail and swaps in the new file, so the row shows again in the loading
            // queries.
            builder.where().eq("recordName", recordName);
            builder.updateColumnValue("file", file);
            builder.updateColumnValue("isFail", false);
            recordDao.update(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据taskNumber查询录音列表
    public List<RecordBean> queryTaskNumberRecordList(String taskNumber) {
        List<RecordBean> recordBeanList = new ArrayList<RecordBean>();
        try {
            QueryBuilder<RecordBean, String> builder = recordDao.queryBuilder();
            // Returns rows for this task whatever their isFail value. This list covers both the
            // loading and the failed lists below.
            builder.where().eq("taskNumber", taskNumber);
            recordBeanList.addAll(recordDao.query(builder.prepare()));
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recordBeanList;
    }

    // 根据taskNumber查询还在上传的录音
    public List<RecordBean> queryTaskNumberLoadingRecordList(String taskNumber) {
        List<RecordBean> recordBeanList = new ArrayList<RecordBean>();
        try {
            QueryBuilder<RecordBean, String> builder = recordDao.queryBuilder();
            // Both conditions must match: the task number, and a row not marked failed.
            builder.where().eq("taskNumber", taskNumber).and().eq("isFail", false);
            recordBeanList.addAll(recordDao.query(builder.prepare()));
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recordBeanList;
    }

    // 根据taskNumber查询上传失败的录音
    public List<RecordBean> queryTaskNumberFailRecordList(String taskNumber) {
        List<RecordBean> recordBeanList = new ArrayList<RecordBean>();
        try {
            QueryBuilder<RecordBean, String> builder = recordDao.queryBuilder();
            // Same task filter as above, but only rows marked failed.
            builder.where().eq("taskNumber", taskNumber).and().eq("isFail", true);
            recordBeanList.addAll(recordDao.query(builder.prepare()));
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recordBeanList;
    }

    // 查询所有还在上传的录音
    public List<RecordBean> queryAllLoading() {
        List<RecordBean> recordBeanList = new ArrayList<RecordBean>();
        try {
            QueryBuilder<RecordBean, String> builder = recordDao.queryBuilder();
            // Takes every row not marked failed, across all task numbers.
            builder.where().eq("isFail", false);
            recordBeanList.addAll(recordDao.query(builder.prepare()));
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recordBeanList;
    }

    // 查询所有失败的录音
    public List<RecordBean> queryAllFail() {
        List<RecordBean> recordBeanList = new ArrayList<RecordBean>();
        try {
            QueryBuilder<RecordBean, String> builder = recordDao.queryBuilder();
            // Takes every failed row, across all task numbers. Together with queryAllLoading this
            // covers the whole table.
            builder.where().eq("isFail", true);
            recordBeanList.addAll(recordDao.query(builder.prepare()));
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recordBeanList;
    }
}
