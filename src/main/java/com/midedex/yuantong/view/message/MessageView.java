/*
 * Shows the user's messages as a paged list with pull-to-refresh and a tap-to-load-more footer,
 * and opens a task's detail screen when a message carrying a task number is tapped. initData fills
 * in an anonymous MessageListAdapter over the shared messageList and starts the first load;
 * findView must have found the RecyclerView and SwipeRefreshLayout before initView and initData
 * use them. Every load runs getMessageList, which asks for the page after the one held in page and
 * merges the reply into messageList. Refresh and four broadcast actions start over by resetting
 * page and bumping loadGeneration, so replies to older requests are ignored.
 */
package com.midedex.yuantong.view.message;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.midedex.yuantong.R;
import com.midedex.yuantong.activity.MainActivity;
import com.midedex.yuantong.base.task.BaseTask;
import com.midedex.yuantong.base.task.LoadingInfoDiaLogTask;
import com.midedex.yuantong.utils.StringUtils;
import com.midedex.yuantong.utils.ToastUtils;
import com.midedex.yuantong.view.SuperMainView;
import com.midedex.yuantong.view.task.detail.TaskDetailActivity;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.entity.MessageBean;
import com.talnorex.entity.Page;
import com.talnorex.entity.TaskBean;
import com.talnorex.preferences.UserInfoPreferences;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MessageView extends SuperMainView {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerview;
    private MessageListAdapter messageListAdapter;
    /**
     * Wrapped as a synchronized list and passed to the adapter as is, so what is changed here is
     * what the adapter renders after a notify call.
     */
    private List<MessageBean> messageList = Collections.synchronizedList(new LinkedList<MessageBean>());
    /**
     * The last page the server returned; its page number plus one is the next page requested, so
     * replacing it with a fresh Page starts paging over.
     */
    private Page<MessageBean> page = new Page<>();
    /**
     * Bumped whenever paging restarts, so results of requests started before that are dropped.
     */
    private int loadGeneration;


    public MessageView(Context context) {
        super(context);
        create();
    }

    protected void findView() {
        super.findView();
        setTitle("消息");
        setCotentView(R.layout.home_content_layout);
        recyclerview = (RecyclerView) getView().findViewById(R.id.recyclerview);
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefreshlayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_lv);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page makes the request start from the beginning, and bumping the
                // generation drops any load-more reply still in flight.
                page = new Page<MessageBean>();
                loadGeneration++;
                new getMessageList().execute();
            }
        });
    }

    @Override
    protected void initView() {
        recyclerview.setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public void receiveBroadcast(Intent intent) {
        super.receiveBroadcast(intent);
        // Only these four actions reload the list, each from the start; other actions are left to
        // the superclass.
        switch (intent.getAction()) {
            case "com.talnorex.driver_serviceUpdTaskStauts":
            case "com.talnorex.driver_serviceTimeOutTaskStauts":
            case "com.talnorex.driver_serviceCancelTaskStauts":
            case "com.talnorex.driver_updMessageData":
                page = new Page<>();
                loadGeneration++;
                new getMessageList().execute();
                break;
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected void initData() {
        // The adapter's abstract hooks are filled in here, where they can reach messageList and
        // the tasks of this view.
        messageListAdapter = new MessageListAdapter(context, messageList) {
            @Override
            protected void OnClickItem(int index) {
                MessageBean messageBean = messageList.get(index);
                // Messages with a null or empty task number do nothing when tapped.
                if (messageBean.getTaskNumber() != null && !"".equals(messageBean.getTaskNumber())) {
                    new GetTaskDetial(context, "正在获取任务信息...", messageBean.getTaskNumber()).execute();
                }
            }

            @Override
            public void loadMore(final FooterViewHolder holder) {
                // Load-more keeps the current generation and page, so it asks for the next page;
                // the holder is not used here.
                new getMessageList().execute();
            }
        };
        recyclerview.setAdapter(messageListAdapter);
        new getMessageList().execute();
    }

    private class getMessageList extends BaseTask<String, Void, ApiJsonResult<Page<MessageBean>>> {
        /**
         * Set when the task is constructed, so it records the generation that was current when the
         * request was made.
         */
        private final int generation = loadGeneration;
        private String facid;
        private String tokenCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Credentials are read here on the UI thread, while the user id is read later inside
            // doInBackground.
            facid = UserInfoPreferences.getmUserInfo(context).getFacid();
            tokenCode = UserInfoPreferences.getmUserInfo(context).getTokenCode();
        }

        @Override
        protected ApiJsonResult<Page<MessageBean>> doInBackground(String... params) {
            // Pages hold 15 messages; page is read here, off the UI thread, at the moment the
            // request runs.
            int pageNo = page.getPageNo() + 1;
            return dataHandlerApi
                    .getAppApiSer()
                    .getMessageList(
                            UserInfoPreferences.getmUserInfo(context).getUser_id(),
                            pageNo, 15, facid, tokenCode);
        }

        @Override
        protected void onPostExecute(ApiJsonResult<Page<MessageBean>> result) {
            super.onPostExecute(result);
            // A newer refresh or broadcast reload has started, so this reply is dropped without
            // touching the list or the spinner, which the newer request stops.
            if (generation != loadGeneration) {
                return;
            }
            // The refresh spinner stops whatever the result of a current request.
            swipeRefreshLayout.setRefreshing(false);
            switch (result.getResult()) {
                case 1:
                    // A success with no data empties the list and leaves the footer offering to
                    // load more.
                    if (result.getData() == null) {
                        messageList.clear();
                        messageListAdapter.setNoMore(false);
                        messageListAdapter.notifyDataSetChanged();
                    } else {
                        // A first page replaces the list rather than extending it, which is how a
                        // refresh shows new data.
                        if (result.getData().getPageNo() == 1) {
                            messageList.clear();
                        }
                        // Reaching the last page switches the footer to its end state: with
                        // totalPages 3, a reply for page 3 sets noMore true, while a reply for
                        // page 2 keeps it false and stores page 2 so the next tap asks for page 3.
                        if (result.getData().getTotalPages() == result.getData().getPageNo()) {
                            page = result.getData();
                            if (page.getPageNo() == 1) {
                                messageList.clear();
                            }
                            messageList.addAll(result.getData().getData());
                            messageListAdapter.setNoMore(true);
                        } else {
                            page = result.getData();
                            messageList.addAll(result.getData().getData());
                            messageListAdapter.setNoMore(false);
                        }
                        // Notifying rebinds the footer, which resets it from the progress view
                        // back to the button or the end message.
                        messageListAdapter.notifyDataSetChanged();
                    }
                    break;
                // On failure page is not advanced, so the next tap retries the same page; the
                // message is shown only if it has characters other than spaces.
                default:
                    if (result.getMessage() != null && !TextUtils.isEmpty(StringUtils.removeAllSpace(result.getMessage()))) {
                        ToastUtils.showTips(context, result.getMessage());
                        messageListAdapter.setNoMore(false);
                    } else {
                        messageListAdapter.setNoMore(false);
                    }
                    messageListAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Shows a loading dialog with the given tooltip while fetching one task by its number.
     */
    private class GetTaskDetial extends LoadingInfoDiaLogTask<String, Void, ApiJsonResult<TaskBean>> {
        private String taskNumber;
        private String facid;
        private String tokenCode;

        public GetTaskDetial(Context context, String tooltip, String taskNumber) {
            super(context, tooltip);
            this.taskNumber = taskNumber;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            facid = UserInfoPreferences.getmUserInfo(context).getFacid();
            tokenCode = UserInfoPreferences.getmUserInfo(context).getTokenCode();
        }

        @Override
        protected ApiJsonResult<TaskBean> doInBackground(String... params) {
            return dataHandlerApi.getAppApiSer().getTaskInfo(UserInfoPreferences.getmUserInfo(context).getUser_id(),
                    taskNumber, facid, tokenCode);
        }

        @Override
        protected void onPostExecute(ApiJsonResult<TaskBean> result) {
            super.onPostExecute(result);
            switch (result.getResult()) {
                case 1:
                    // The fetched TaskBean goes in the "task" extra, and the transition is applied
                    // through the static MainActivity reference.
                    Intent intent = new Intent(context, TaskDetailActivity.class);
                    intent.putExtra("task", result.getData());
                    context.startActivity(intent);
                    MainActivity.mainActivity.overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                    break;
                default:
                    // Any other result just shows the server message.
                    ToastUtils.showTips(context, result.getMessage());
                    break;
            }
        }

    }
}
