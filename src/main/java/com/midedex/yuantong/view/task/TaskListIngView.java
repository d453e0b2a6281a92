/*
 * Shows the tasks in progress, reloading the whole list through GetCurrTaskList on start, on
 * swipe-refresh and on task-related broadcasts. A successful load replaces taskList and broadcasts
 * the new-task count under the action "com.talnorex.driver_newTaskNum". It also passes that count
 * to the optional OnTaskIngListener and rewrites the in-progress task map in TaskPreferences. The
 * list is not paged: the adapter's loadMore is empty and its footer is set to no-more from the
 * start.
 */
package com.midedex.yuantong.view.task;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseView;
import com.midedex.yuantong.base.task.BaseTask;
import com.midedex.yuantong.utils.ToastUtils;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.entity.CurrTaskBean;
import com.talnorex.entity.TaskBean;
import com.talnorex.preferences.TaskPreferences;
import com.talnorex.preferences.UserInfoPreferences;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 正在进行的订单
 */

public class TaskListIngView extends BaseView {

    /**
     * The same instance is handed to the adapter, so replacing its contents updates the display
     * after notifyDataSetChanged.
     */
    private List<TaskBean> taskList = Collections.synchronizedList(new LinkedList<TaskBean>());
    private TaskListAdapter adapter;
    private RecyclerView recyclerview;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Receives the new-task count after each successful load that returns a list; TaskMainView
     * uses it to show or hide its news icon.
     */
    public interface OnTaskIngListener {
        void onNewTask(int ngNew);
    }

    private OnTaskIngListener onTaskIngListener;


    public TaskListIngView(Context context) {
        super(context);
        create();
    }


    @Override
    protected void findView() {
        setView(View.inflate(context, R.layout.home_content_layout, null));
        recyclerview = (RecyclerView) getView().findViewById(R.id.recyclerview);
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefreshlayout);
    }

    @Override
    protected void initView() {
        recyclerview.setLayoutManager(new LinearLayoutManager(context));
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_lv);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Every reload in this class passes status "0".
                new GetCurrTaskList(UserInfoPreferences.getmUserInfo(context).getUser_id(), "0").execute();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        adapter = new TaskListAdapter(context, taskList) {
            @Override
            public void loadMore(FooterViewHolder holder) {

            }
        };
        // No paging here, so the footer is closed before the adapter is attached.
        adapter.setNoMore(true);
        recyclerview.setAdapter(adapter);
        new GetCurrTaskList(UserInfoPreferences.getmUserInfo(context).getUser_id(), "0").execute();
    }

    @Override
    public void receiveBroadcast(Intent intent) {
        super.receiveBroadcast(intent);
        switch (intent.getAction()) {
            // The cases with empty blocks fall through, so every listed action reaches the reload;
            // unlike the finished-task view, there is no guard against overlapping requests.
            case "com.talnorex.driver_new_task"://有新任务
            case "com.talnorex.driver_serviceCancelTaskStauts": {//任务取消
            }
            case "com.talnorex.driver_serviceUpdTaskStauts": {//任务状态修改
            }
            case "com.talnorex.driver_task_has_been_done_by_server"://任务已经被安排好了
            case "com.talnorex.driver_finish_task"://任务完成
            case "taskDetail_updateTask": {//任务状态改变
                new GetCurrTaskList(UserInfoPreferences.getmUserInfo(context).getUser_id(), "0").execute();
            }
            break;
        }
    }

    /**
     * 获取任务
     */
    private class GetCurrTaskList extends BaseTask<String, Void, ApiJsonResult<CurrTaskBean>> {
        private String userId;
        private String stauts;
        private String facid;
        private String tokenCode;

        /**
         * facid and tokenCode are filled in onPreExecute, which runs on the UI thread before
         * doInBackground, so each execution uses the values stored at that moment.
         */
        public GetCurrTaskList(String userId, String stauts) {
            this.userId = userId;
            this.stauts = stauts;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            facid = UserInfoPreferences.getmUserInfo(context).getFacid();
            tokenCode = UserInfoPreferences.getmUserInfo(context).getTokenCode();
        }

        @Override
        protected ApiJsonResult<CurrTaskBean> doInBackground(String... strings) {
            // The car id is read inside the background call at request time.
            ApiJsonResult<CurrTaskBean> taskBeanApiJsonResult = dataHandlerApi.getAppApiSer().getTaskList(userId, facid, tokenCode, stauts, UserInfoPreferences.getmUserInfo(context).getCar_id());
            return taskBeanApiJsonResult;
        }

        @Override
        protected void onPostExecute(ApiJsonResult<CurrTaskBean> result) {
            super.onPostExecute(result);
            swipeRefreshLayout.setRefreshing(false);
            if (result.getResult() != 1) {
                ToastUtils.showTips(context, result.getMessage());
            } else {
                // When the list is null, nothing changes: there is no broadcast, no listener call
                // and no preference update.
                if (result.getData().getList() != null) {
                    taskList.clear();
                    taskList.addAll(result.getData().getList());
                    Intent intent = new Intent("com.talnorex.driver_newTaskNum");
                    intent.putExtra("com.talnorex.driver_newTaskNum", result.getData().getNewTask_count());
                    context.sendBroadcast(intent);
                    adapter.notifyDataSetChanged();
                    if (onTaskIngListener != null) {
                        onTaskIngListener.onNewTask(result.getData().getNewTask_count());
                    }
                    // Runs after the list is replaced, so the stored map mirrors the freshly
                    // loaded tasks.
                    saveCurrTasksIng();
                }
            }
        }
    }

    /**
     * Clears the map and then stores only tasks in states "2", "3" or "4", keyed by id with the
     * value id#state. For example, id "17" in state "3" is stored as "17#3".
     */
    private void saveCurrTasksIng() {
        TaskPreferences.clearIngTaskAll_map(context);
        for (TaskBean obj : taskList) {
            //保存状态为 2、3、4 的任务
            if ("2".equals(obj.getCurrent_state()) || "3".equals(obj.getCurrent_state()) || "4".equals(obj.getCurrent_state())) {
                TaskPreferences.putIngTask_map(context, obj.getId(), obj.getId() + "#" + obj.getCurrent_state());
            }

        }
    }

    public OnTaskIngListener getOnTaskIngListener() {
        return onTaskIngListener;
    }

    /**
     * A null listener is allowed; onPostExecute checks for null before calling it.
     */
    public void setOnTaskIngListener(OnTaskIngListener onTaskIngListener) {
        this.onTaskIngListener = onTaskIngListener;
    }

}
