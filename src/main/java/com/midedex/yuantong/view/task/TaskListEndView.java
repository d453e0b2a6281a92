/*
 * Shows finished tasks in a RecyclerView inside a swipe-to-refresh layout and fetches them page by
 * page with the GetEndTaskList background task. taskPageBean keeps the last page the server
 * returned. Putting a new TaskPageBean in its place before a fetch restarts the paging, while the
 * adapter's loadMore keeps it and asks for the following page. Each result is merged into the
 * synchronized taskList that the adapter displays, and checkUploadPreferences then clears per-task
 * upload flags on a separate thread. Task-status broadcasts reload from the start when
 * isRefreshing is false.
 */
package com.midedex.yuantong.view.task;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseView;
import com.midedex.yuantong.base.task.BaseTask;
import com.midedex.yuantong.utils.ToastUtils;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.entity.TaskBean;
import com.talnorex.entity.TaskPageBean;
import com.talnorex.preferences.IsUpLoadCurrRecordPreferences;
import com.talnorex.preferences.IsUploadCurrTaskPhotoPreferences;
import com.talnorex.preferences.UserInfoPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 已完成订单
 */

public class TaskListEndView extends BaseView {

    private RecyclerView recyclerView;
    private TaskListAdapter adapter;
    /**
     * The adapter is given this same list instance, so clearing or adding here changes what it
     * shows once notifyDataSetChanged is called.
     */
    private List<TaskBean> taskList = Collections.synchronizedList(new LinkedList<TaskBean>());
    /**
     * Page metadata of the last loaded page; its page index plus one is the page requested next.
     */
    private TaskPageBean taskPageBean = new TaskPageBean();
    private SwipeRefreshLayout swiperefreshlayout;


    public TaskListEndView(Context context) {
        super(context);
        create();
    }


    @Override
    protected void findView() {
        setView(View.inflate(context, R.layout.home_content_layout, null));
        swiperefreshlayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefreshlayout);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerview);
    }

    @Override
    protected void initView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        swiperefreshlayout.setColorSchemeResources(R.color.theme_lv);
        swiperefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Replace the page state so the refresh builds its request from a fresh
                // TaskPageBean instead of continuing after the last loaded page.
                taskPageBean = new TaskPageBean();
                new GetEndTaskList(UserInfoPreferences.getmUserInfo(context).getUser_id()).execute();
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void receiveBroadcast(Intent intent) {
        super.receiveBroadcast(intent);
        switch (intent.getAction()) {
            // The first two cases have empty blocks and no break, so they fall through into the
            // reload below along with the other actions.
            case "com.talnorex.driver_serviceCancelTaskStauts": {//任务状态改变
            }
            case "com.talnorex.driver_serviceUpdTaskStauts": {//任务状态改变
            }
            case "taskDetail_updateTask":
            case "com.talnorex.driver_task_has_been_done_by_server"://任务已经被安排好了
            case "com.talnorex.driver_finish_task": {//任务完成
                if (!isRefreshing) {
                    taskPageBean = new TaskPageBean();
                    new GetEndTaskList(UserInfoPreferences.getmUserInfo(context).getUser_id()).execute();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Read only by receiveBroadcast as a guard before a broadcast-triggered reload.
     */
    private Boolean isRefreshing = false;


    @Override
    protected void initData() {

        // The footer's loadMore starts a fetch without resetting taskPageBean, so it continues
        // from the last page loaded.
        adapter = new TaskListAdapter(context, taskList) {
            @Override
            public void loadMore(TaskListAdapter.FooterViewHolder holder) {
                new GetEndTaskList(UserInfoPreferences.getmUserInfo(context).getUser_id()).execute();
            }
        };
        recyclerView.setAdapter(adapter);
        new GetEndTaskList(UserInfoPreferences.getmUserInfo(context).getUser_id()).execute();
    }


    private class GetEndTaskList extends BaseTask<String, Void, ApiJsonResult<TaskPageBean>> {

        private String facid;
        private String userId;

        public GetEndTaskList(String userId) {
            this.userId = userId;
            // The facid is read from the stored user info when the task is constructed, not when
            // the request runs.
            facid = UserInfoPreferences.getmUserInfo(context).getFacid();

        }

        @Override
        protected ApiJsonResult<TaskPageBean> doInBackground(String... strings) {
            // Worked example: if the last loaded page had page index 2, the request below asks for
            // page 3; the local variable on the next line shadows the field only after this read.
            int nextPage = taskPageBean.getPage_index();
            ApiJsonResult<TaskPageBean> taskPageBean = dataHandlerApi.getAppApiSer().getEndTaskList(userId, facid, 4, nextPage + 1);
            return taskPageBean;
        }

        @Override
        protected void onPostExecute(ApiJsonResult<TaskPageBean> result) {
            super.onPostExecute(result);
            swiperefreshlayout.setRefreshing(false);
            // Any result code other than 1 shows the server message and leaves the list and paging
            // untouched.
            if (result.getResult() != 1)
                ToastUtils.showTips(context, result.getMessage());
            else {
                // A missing or empty page clears the whole list and closes paging, even when it
                // answered a load-more request; the upload check is skipped in that case.
                if (result.getData() == null || result.getData().getList() == null || result.getData().getList().size() == 0) {
                    taskList.clear();
                    adapter.notifyDataSetChanged();
                    adapter.setNoMore(true);
                    return;
                }
                // The first page replaces the list instead of being appended to it.
                if (result.getData().getPage_index() == 1) {
                    taskList.clear();
                }
                // Paging ends when the page index reaches the page count. For example, page 3 of 3
                // sets no-more, while page 2 of 3 leaves the footer able to call loadMore.
                if (result.getData().getPage_count() == result.getData().getPage_index()) {//下一页已经没有数据了
                    taskPageBean = result.getData();
                    if (result.getData().getPage_index() == 1) {
                        taskList.clear();
                    }
                    taskList.addAll(result.getData().getList());
                    adapter.setNoMore(true);
                } else {
                    taskPageBean = result.getData();
                    taskList.addAll(result.getData().getList());
                    adapter.setNoMore(false);
                }
                // Runs after the merge, so the check covers every task now in the list.
                checkUploadPreferences(taskList);
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * For each task, flags in two preference stores are cleared: always for tasks other than the
     * current one, and for the current task only while it is not recording or not taking a photo.
     */
    private void checkUploadPreferences(final List<TaskBean> taskList) {
        // Copied on the calling thread so the background loop iterates a fixed list while later
        // results clear or refill taskList.
        final List<TaskBean> snapshot = new ArrayList<TaskBean>(taskList);

        new Thread() {
            public void run() {
                super.run();

                for (TaskBean taskBean : snapshot) {
                    //非当前任务的记录录音上传状态
                    if (!MainApplication.getInstance().currentTaskingStatus.getCurTaskNumber().equals(taskBean.getTaskNumber())) {
                        if (IsUpLoadCurrRecordPreferences.isUpLoadCurrRecord(context, taskBean.getTaskNumber())) {
                            IsUpLoadCurrRecordPreferences.cleanIsUpLoadCurrRecord(context, taskBean.getTaskNumber());
                        }
                        if (IsUploadCurrTaskPhotoPreferences.IsUploadCurrTaskPhoto(context, taskBean.getTaskNumber())) {
                            IsUploadCurrTaskPhotoPreferences.cleanIsUploadCurrTaskPhoto(context, taskBean.getTaskNumber());
                        }
                    }
                    //当前任务但是不在录音中的录音上传状态
                    if (MainApplication.getInstance().currentTaskingStatus.getCurTaskNumber().equals(taskBean.getTaskNumber())) {
                        if (!MainApplication.getInstance().currentTaskingStatus.isRecording()) {
                            if (IsUpLoadCurrRecordPreferences.isUpLoadCurrRecord(context, taskBean.getTaskNumber())) {
                                IsUpLoadCurrRecordPreferences.cleanIsUpLoadCurrRecord(context, taskBean.getTaskNumber());
                            }
                        }
                        if (!MainApplication.getInstance().currentTaskingStatus.isTakingPhoto()) {
                            if (IsUploadCurrTaskPhotoPreferences.IsUploadCurrTaskPhoto(context, taskBean.getTaskNumber())) {
                                IsUploadCurrTaskPhotoPreferences.cleanIsUploadCurrTaskPhoto(context, taskBean.getTaskNumber());
                            }
                        }
                    }

                }
            }
        }.start();

    }

}
