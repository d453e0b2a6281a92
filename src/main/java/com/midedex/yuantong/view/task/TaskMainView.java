/*
 * Two-tab task screen that switches between the in-progress list and the finished list. Each child
 * view is created on first show, added to fill its container, and reused afterwards. Switching
 * tabs only toggles the containers' visibility and the tab text colours. Task broadcasts are
 * forwarded to whichever child views exist, and the in-progress view reports its new-task count
 * through MyOnTaskIngListener, which drives the news icon and count.
 */
package com.midedex.yuantong.view.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.view.SuperMainView;

/**
 * 任务界面
 */

public class TaskMainView extends SuperMainView {

    private TextView tasking, taskend;
    private TextView fooding;
    private TextView foodend;
    LinearLayout taskingLayout, taskendLayout;

    public TaskMainView(Context context) {
        super(context);
        create();
    }

    @Override
    protected void findView() {
        super.findView();
        setCotentView(R.layout.home_list_main_layout);
        tasking = (TextView) getView().findViewById(R.id.tasklist_ing);
        taskend = (TextView) getView().findViewById(R.id.tasklist_end);
        taskingLayout = (LinearLayout) getView().findViewById(R.id.home_list_ing_layout);
        taskendLayout = (LinearLayout) getView().findViewById(R.id.home_list_end_layout);
        // imgnews is declared further down but is assigned here along with the other views.
        imgnews = (ImageView) getView().findViewById(R.id.tasklist_news);
        fooding = (TextView) getView().findViewById(R.id.tasklisting_food);
        foodend = (TextView) getView().findViewById(R.id.tasklistend_food);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {

        // The parent's listeners are set up before the two tab labels register this view as their
        // click handler.
        super.initListener();

        tasking.setOnClickListener(this);
        taskend.setOnClickListener(this);
    }

    @Override
    public void receiveBroadcast(Intent intent) {
        super.receiveBroadcast(intent);
        switch (intent.getAction()) {
            // Forwarded only to child views created so far, so a tab not yet opened misses these
            // broadcasts. Each child acts only on the actions in its own switch; the time-out
            // action, for example, reaches both but matches no case in either.
            case "com.talnorex.driver_newTaskNum":
            case "com.talnorex.driver_new_task": //有新任务
            case "com.talnorex.driver_serviceCancelTaskStauts":
            case "com.talnorex.driver_serviceUpdTaskStauts"://任务状态改变
            case "taskDetail_updateTask":
            case "com.talnorex.driver_task_has_been_done_by_server"://任务已经被安排好了
            case "com.talnorex.driver_finish_task"://任务完成
            case "com.talnorex.driver_serviceTimeOutTaskStauts": {//任务状态改变
                if (taskListIngView != null) {
                    taskListIngView.receiveBroadcast(intent);
                }
                if (taskListEndView != null) {
                    taskListEndView.receiveBroadcast(intent);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tasklist_ing://正在进行的任务
                showTaskIng();
                break;
            case R.id.tasklist_end://已完成的任务
                showTaskEnd();
                break;
        }
    }

    @Override
    protected void initData() {
        // The in-progress tab is shown first, so its list and new-task count load when the screen
        // starts.
        showTaskIng();
    }

    private TaskListEndView taskListEndView;
    private TaskListIngView taskListIngView;

    private void showTaskIng() {
        if (taskListIngView == null) {
            taskListIngView = new TaskListIngView(context);
            taskListIngView.setOnTaskIngListener(new MyOnTaskIngListener());
            // Both -1 values equal ViewGroup.LayoutParams.MATCH_PARENT, so the child list fills
            // its container.
            taskingLayout.addView(taskListIngView.getView(), -1, -1);
        }
        fooding.setVisibility(View.VISIBLE);
        foodend.setVisibility(View.GONE);
        taskingLayout.setVisibility(View.VISIBLE);
        taskendLayout.setVisibility(View.GONE);
        // The selected tab gets white text and the other the theme green; showTaskEnd applies the
        // reverse.
        tasking.setTextColor(Color.parseColor("#FFFFFF"));
        taskend.setTextColor(Color.parseColor("#13745D"));
    }

    private void showTaskEnd() {
        if (taskListEndView == null) {
            taskListEndView = new TaskListEndView(context);
            taskendLayout.addView(taskListEndView.getView(), -1, -1);
        }
        fooding.setVisibility(View.GONE);
        foodend.setVisibility(View.VISIBLE);
        taskingLayout.setVisibility(View.GONE);
        taskendLayout.setVisibility(View.VISIBLE);
        tasking.setTextColor(Color.parseColor("#13745D"));
        taskend.setTextColor(Color.parseColor("#FFFFFF"));
    }

    private class MyOnTaskIngListener implements TaskListIngView.OnTaskIngListener {
        @Override
        public void onNewTask(int ngNew) {
            // Example: a count of 3 shows the icon and sets the count text to "3"; a count of 0
            // hides the icon and clears the count.
            if (ngNew > 0) {
                showimgNews();
                setNewTaskCount(ngNew + "");
            } else {
                hiddenimgNews();
            }
        }
    }


    private ImageView imgnews;

    public void showimgNews() {
        imgnews.setVisibility(View.VISIBLE);
    }

    public void hiddenimgNews() {
        imgnews.setVisibility(View.GONE);
        cleanNewTaskCount();
    }


}
