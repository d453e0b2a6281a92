/*
 * Wraps an ORMLite Dao for CasePhotoBean, keyed by taskPhotoName, which the constructor takes from
 * the shared DatabaseHelper. Each method builds one query or update, runs it, and prints and
 * swallows any exception, so failures show up as an empty list, null, false or no change rather
 * than as errors. Photos switch state through isFail: updateFail marks a row failed with a new
 * path, updateReLoad returns it to uploading with the counter reset, and updateCount lets the
 * counter climb to at most 2.
 */
package com.talnorex.ormlite.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.talnorex.ormlite.bean.CasePhotoBean;
import com.talnorex.ormlite.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CasePhotoDao {
    private DatabaseHelper databaseHelper;
    private Dao<CasePhotoBean, String> casePhotoDao;

    /**
     * If getHelper or getDao throws, the exception is printed and casePhotoDao stays null. Later
     * calls then fail inside their own try blocks and give the same empty, null or false results.
     */
    public CasePhotoDao(Context context) {
        try {
            databaseHelper = DatabaseHelper.getHelper(context);
            casePhotoDao = databaseHelper.getDao(CasePhotoBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 添加
    public void insert(CasePhotoBean casePhotoBean) {
        try {
            // Because taskPhotoName is the id, inserting a name that already exists fails, and the
            // failure is only printed.
            casePhotoDao.create(casePhotoBean);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据id删除
    public void delete(String taskPhotoName) {
        try {
            // The key is unique, so this removes at most one row. An unknown name removes nothing.
            casePhotoDao.deleteById(taskPhotoName);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据caseNumber和taskType查询
    public List<CasePhotoBean> query(String caseNumber, String photoType) {
        List<CasePhotoBean> casePhotoBeanList = new ArrayList<CasePhotoBean>();
        try {
            QueryBuilder<CasePhotoBean, String> builder = casePhotoDao.queryBuilder();
            // The photoType argument is compared against the taskType column, and both conditions
            // must match.
            builder.where().eq("caseNumber", caseNumber).and().eq("taskType", photoType);
            casePhotoBeanList.addAll(casePhotoDao.query(builder.prepare()));
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return casePhotoBeanList;
    }

    // 查询所有还在上传的图片
    public List<CasePhotoBean> queryAllLoading() {
        List<CasePhotoBean> casePhotoBeanList = new ArrayList<CasePhotoBean>();
        try {
            QueryBuilder<CasePhotoBean, String> builder = casePhotoDao.queryBuilder();
            // Takes every row not yet marked failed, across all case numbers.
            builder.where().eq("isFail", false);
            casePhotoBeanList.addAll(casePhotoDao.query(builder.prepare()));
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return casePhotoBeanList;
    }

    // 根据caseNumber查询失败的照片
    public List<CasePhotoBean> queryFail(String caseNumber) {
        List<CasePhotoBean> casePhotoBeanList = new ArrayList<CasePhotoBean>();
        try {
            QueryBuilder<CasePhotoBean, String> builder = casePhotoDao.queryBuilder();
            builder.where().eq("caseNumber", caseNumber).and().eq("isFail", true);
            casePhotoBeanList.addAll(casePhotoDao.query(builder.prepare()));
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return casePhotoBeanList;
    }

    // 查询所有失败的照片
    public List<CasePhotoBean> queryAllFail() {
        List<CasePhotoBean> casePhotoBeanList = new ArrayList<CasePhotoBean>();
        try {
            QueryBuilder<CasePhotoBean, String> builder = casePhotoDao.queryBuilder();
            builder.where().eq("isFail", true);
            casePhotoBeanList.addAll(casePhotoDao.query(builder.prepare()));
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return casePhotoBeanList;
    }

    // 根据caseNumber查询还在上传的图片
    public List<CasePhotoBean> queryUploading(String caseNumber) {
        List<CasePhotoBean> casePhotoBeanList = new ArrayList<CasePhotoBean>();
        try {
            QueryBuilder<CasePhotoBean, String> builder = casePhotoDao.queryBuilder();
            builder.where().eq("caseNumber", caseNumber).and().eq("isFail", false);
            casePhotoBeanList.addAll(casePhotoDao.query(builder.prepare()));
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return casePhotoBeanList;
    }

    // 上传失败的图片，将isFail设为true并更新文件路径
    public void updateFail(String taskPhotoName, String filePath) {
        try {
            UpdateBuilder<CasePhotoBean, String> builder = casePhotoDao.updateBuilder();
            // Matches on the primary key, so at most one row changes. uploadCount is left as it
            // was.
            builder.where().eq("taskPhotoName", taskPhotoName);
            builder.updateColumnValue("filePath", filePath);
            builder.updateColumnValue("isFail", true);
            casePhotoDao.update(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null in three cases: no row matches, the query failed, or the stored subtype is
     * itself null. Callers cannot tell these apart.
     */
    public String queryPhotoSubType(String taskPhotoName) {
        String photoSubType = null;
        List<CasePhotoBean> casePhotoBeanList = new ArrayList<CasePhotoBean>();
        try {
            QueryBuilder<CasePhotoBean, String> builder = casePhotoDao.queryBuilder();
            builder.where().eq("taskPhotoName", taskPhotoName);
            casePhotoBeanList.addAll(casePhotoDao.query(builder.prepare()));
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (casePhotoBeanList.size() == 0) {
           return null;
        }

        // Writes to standard output, not to the Android log.
        System.out.println("PhotoSubType1---" + casePhotoBeanList.get(0).getPhotoSubType());
        photoSubType = casePhotoBeanList.get(0).getPhotoSubType();

        return photoSubType;
    }

    /**
     * Follows the same lookup as queryPhotoSubType, with the same three null cases.
     */
    public String queryPhotoSubName(String taskPhotoName) {
        String photoSubName = null;
        List<CasePhotoBean> casePhotoBeanList = new ArrayList<CasePhotoBean>();
        try {
            QueryBuilder<CasePhotoBean, String> builder = casePhotoDao.queryBuilder();
            builder.where().eq("taskPhotoName", taskPhotoName);
            casePhotoBeanList.addAll(casePhotoDao.query(builder.prepare()));
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (casePhotoBeanList.size() == 0) {
            return null;
        }

        photoSubName = casePhotoBeanList.get(0).getPhotoSubName();

        return photoSubName;
    }

    /**
     * Reads the current count, then writes count + 1 only when it is below 2, and returns true
     * only when it wrote. For example, 0 becomes 1 (true), 1 becomes 2 (true), and 2 gives false
     * with nothing written.
     */
    public boolean updateCount(String taskPhotoName) {
        boolean isUpdate = false;
        int count = 0;
        try {
            QueryBuilder<CasePhotoBean, String> builder = casePhotoDao.queryBuilder();
            builder.where().eq("taskPhotoName", taskPhotoName);
            List<CasePhotoBean> casePhotoBeanList = new ArrayList<CasePhotoBean>();
            casePhotoBeanList.addAll(casePhotoDao.query(builder.prepare()));
            // When no row matches, get(0) throws IndexOutOfBoundsException. The catch (Exception)
            // below catches it, so the method returns false.
            CasePhotoBean casePhotoBean = casePhotoBeanList.get(0);
            count = casePhotoBean.getUploadCount();
            if (count < 2) {
                UpdateBuilder<CasePhotoBean, String> updateBuilder = casePhotoDao.updateBuilder();
                updateBuilder.where().eq("taskPhotoName", taskPhotoName);
                updateBuilder.updateColumnValue("uploadCount", count + 1);
                casePhotoDao.update(updateBuilder.prepare());
                isUpdate = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isUpdate;
    }

    /**
     * Puts the row back in the uploading state with a new path and the count at 0. After this,
     * updateCount again allows two increments.
     */
    public void updateReLoad(String taskPhotoName, String filePath) {
        try {
            UpdateBuilder<CasePhotoBean, String> builder = casePhotoDao.updateBuilder();
            builder.where().eq("taskPhotoName", taskPhotoName);
            builder.updateColumnValue("filePath", filePath);
            builder.updateColumnValue("uploadCount", 0);
            builder.updateColumnValue("isFail", false);
            casePhotoDao.update(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
