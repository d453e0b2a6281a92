/*
 * Keeps PathModel location records (device, user, coordinates, address, task and timestamp) in a
 * table keyed by an Integer id. Callers add records with create, createOrUpdate or update. findOne
 * takes the first record the iterator yields and deletes it, and countOf tells how many remain.
 * update overwrites the last record that queryForAll returns instead of adding one, and creates a
 * record only when the table is empty. SQLExceptions are printed and turn into no change, null or
 * 0.
 */
package com.talnorex.ormlite.dao;

import android.content.Context;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.talnorex.api.entity.PathModel;
import com.talnorex.ormlite.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PathModelDao {
    private DatabaseHelper databaseHelper;
    private Dao<PathModel, Integer> pathModelDao;

    public PathModelDao(Context context) {
        try {
            databaseHelper = DatabaseHelper.getHelper(context);
            pathModelDao = databaseHelper.getDao(PathModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //更新路径
    public void createOrUpdate(PathModel model) {
        try {
            // ORMLite inserts the model when no row has its id, and otherwise updates that row.
            pathModelDao.createOrUpdate(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }



    public void update(PathModel model) {
        List<PathModel> pathModelList = new ArrayList<>();
        try {
            pathModelList.addAll(pathModelDao.queryForAll());
            // When the table is empty there is nothing to overwrite, so the model is inserted
            // instead.
            if (pathModelList.size()== 0) {
                create(model);
            }else {
                // Uses the last element in the order queryForAll returned. No ordering is
                // requested, so this is whatever order the database gives.
                int id = pathModelList.get(pathModelList.size()-1).getId();
                UpdateBuilder<PathModel, Integer> builder = pathModelDao.updateBuilder();
                builder.where().eq("_id",id);
                // Copies every listed column from the model onto the existing row. The row keeps
                // its own _id, and the model's id is not used.
                builder.updateColumnValue("device_id",model.getDevice_id());
                builder.updateColumnValue("user_id",model.getUser_id());
                builder.updateColumnValue("radius", model.getRadius());
                builder.updateColumnValue("latitude",model.getLatitude());
                builder.updateColumnValue("longitude",model.getLongitude());
                builder.updateColumnValue("altitude",model.getAltitude());
                builder.updateColumnValue("city",model.getCity());
                builder.updateColumnValue("address",model.getAddress());
                builder.updateColumnValue("task_id",model.getTask_id());
                builder.updateColumnValue("car_id",model.getCar_id());
                builder.updateColumnValue("task_stauts",model.getTask_stauts());
                builder.updateColumnValue("datetime",model.getDatetime());
                pathModelDao.update(builder.prepare());
            }
        } catch (SQLException e) {
            e.printStackTrace();

        }
    }

    public void create(PathModel model) {
        try {
            pathModelDao.create(model);
        } catch (SQLException e) {
            e.printStackTrace();

        }

    }

    // 取出第一条记录并从表中删除
    public PathModel findOne() {
        try {
            // The iterator holds an open database cursor. closeQuietly in the finally block
            // releases it even when first() throws.
            CloseableIterator<PathModel> iterator = pathModelDao.iterator();
            PathModel model;
            try {
                model = iterator.first();
            } finally {
                iterator.closeQuietly();
            }
            // A record is deleted only when one was read and its id is positive. The model is
            // returned either way.
            if(model != null && model.getId()>0) {
                pathModelDao.deleteById(model.getId());
            }
            return model;
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
        }
        return null;
    }

    public long countOf() {
        try {
            // A failed count returns 0, the same as an empty table.
            return pathModelDao.countOf();

        }catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void setSendStatusEd(long id) {
    }

    public void setReadStatusEd(long id) {
    }
}
