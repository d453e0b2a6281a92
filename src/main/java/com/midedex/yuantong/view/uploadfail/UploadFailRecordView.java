/*
 * Lists the task numbers whose recordings failed to upload, and opens the recording screen for a
 * tapped task. initData first has TaskRecordUtils check all failed records through a RecordDao. It
 * then rebuilds failRecordCaseNumbers in place from RecordPathsUtil and shows either the list or
 * the empty-state text. The same rebuild runs again on a recording-status broadcast or through
 * refreshData. The list adapter is the same class the photo view uses, fed here with recording
 * task numbers.
 */
package com.midedex.yuantong.view.uploadfail;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.activity.MainActivity;
import com.midedex.yuantong.utils.files.TaskRecordUtils;
import com.midedex.yuantong.view.SuperMainView;
import com.midedex.yuantong.view.task.detail.showphoto.ShowFailPhotoCaseListAdapter;
import com.midedex.yuantong.view.task.detail.showrecord.RecordPathsUtil;
import com.midedex.yuantong.view.task.detail.showrecord.ShowRecordActivity;
import com.talnorex.entity.TaskBean;
import com.talnorex.ormlite.dao.RecordDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传服务器失败录音类视图
 */
public class UploadFailRecordView extends SuperMainView {

    private ListView listView;
    private TextView nothingTv;
    private Context context;

    private RecordPathsUtil recordPathsUtil;

    /**
     * 数据
     */
    private List<String> failRecordCaseNumbers = new ArrayList<>();

    /**
     * 适配器
     */
    private ShowFailPhotoCaseListAdapter showFailRecodCaseListAdapter;

    public UploadFailRecordView(Context context) {
        super(context);
        create();
        // create runs before context is assigned. context is read only in the click listener, when
        // a row is tapped.
        this.context = context;
    }

    @Override
    protected void findView() {
        super.findView();
        setTitle("录音上传失败通知");
        setCotentView(R.layout.layout_fail_record_case);
        listView = (ListView) getView().findViewById(R.id.show_fail_case_listView);
        nothingTv = (TextView) getView().findViewById(R.id.show_fai_record_case_test);
    }

    @Override
    protected void initView() {
        showFailRecodCaseListAdapter = new ShowFailPhotoCaseListAdapter(MainActivity.mainActivity, failRecordCaseNumbers);
        listView.setAdapter(showFailRecodCaseListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(context, ShowRecordActivity.class);
                TaskBean taskBean = new TaskBean();
                taskBean.setTaskNumber(failRecordCaseNumbers.get(position));
                // Every row opens with the fixed state "5"; the task's own state is not looked up.
                taskBean.setCurrent_state("5");
                intent.putExtra("task", taskBean);
                context.startActivity(intent);
                MainActivity.mainActivity.overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
            }
        });
    }

    @Override
    protected void initData() {
        // The failed-record check runs before the case numbers are read.
        TaskRecordUtils.checkAllFailRecord(new RecordDao(MainActivity.mainActivity));
        recordPathsUtil = new RecordPathsUtil(null, MainActivity.mainActivity);
        // Cleared and refilled rather than replaced, because the adapter holds this same list.
        failRecordCaseNumbers.clear();
        failRecordCaseNumbers.addAll(recordPathsUtil.getListFailRecordCaseNumbers());
        // Rows are shown and the adapter notified only when entries exist; otherwise the
        // empty-state text replaces the list.
        if (failRecordCaseNumbers.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            nothingTv.setVisibility(View.GONE);
            showFailRecodCaseListAdapter.notifyDataSetChanged();
        } else {
            listView.setVisibility(View.GONE);
            nothingTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void receiveBroadcast(Intent intent) {
        super.receiveBroadcast(intent);
        switch (intent.getAction()) {
            case "com.talnorex.driver_taskRecordLoadingStatusHasChanged":
                initData();
                break;
        }
    }

    /**
     * Public entry point for callers outside the view. It runs the same rebuild as initData.
     */
    public void refreshData() {
        initData();
    }
}
