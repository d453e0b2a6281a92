/*
 * Lists the task numbers that still have photos whose upload to the server failed, and opens the
 * photo screen for a tapped task. Construction starts a background thread that rewrites any
 * missing failed-photo file from the encoded copy kept in the database. That thread then posts to
 * handler, so dateInit rebuilds the list on the handler's thread only after the files are back. A
 * photo-status broadcast reruns dateInit directly. failPhotoCaseNumbers is the list the adapter
 * shows, so it is cleared and refilled in place rather than replaced.
 */
package com.midedex.yuantong.view.uploadfail;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.activity.MainActivity;
import com.midedex.yuantong.dialog.DialogTooltipHelper;
import com.midedex.yuantong.utils.photo.EncodeFileUtil;
import com.midedex.yuantong.utils.photo.EncodePhotoUtil;
import com.midedex.yuantong.view.SuperMainView;
import com.midedex.yuantong.view.task.detail.showphoto.PhotoPathesUtil;
import com.midedex.yuantong.view.task.detail.showphoto.ShowFailPhotoCaseListAdapter;
import com.midedex.yuantong.view.task.detail.showphoto.ShowPhotoActivity;
import com.talnorex.entity.TaskBean;
import com.talnorex.ormlite.bean.CasePhotoBean;
import com.talnorex.ormlite.dao.CasePhotoDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传服务器失败照片类视图
 */
public class UploadFailPhotoView extends SuperMainView {

    private ListView listView;
    private TextView nothingTv;
    private Context context;

    /**
     * Set only in dateInit. The item click listener relies on it, which holds because rows exist
     * only after dateInit has filled the list.
     */
    private PhotoPathesUtil photoPathesUtil;

    private CasePhotoDao casePhotoDao;

    /**
     * 数据
     */
    private List<String> failPhotoCaseNumbers = new ArrayList<>();

    /**
     * 提示对话框
     */
    private DialogTooltipHelper dialogTooltipHelper;

    /**
     * 适配器
     */
    private ShowFailPhotoCaseListAdapter showFailPhotoCaseListAdapter;

    /**
     * 处理数据库
     *
     * @param context
     */
    public UploadFailPhotoView(Context context) {
        super(context);
        // create runs before context and casePhotoDao are assigned. The click listener reads
        // context only when a row is tapped, by which time it is set.
        create();
        this.context  = context;
        casePhotoDao = new CasePhotoDao(context);
        new Thread() {
            @Override
            public void run() {
                checkDatebase();
                handler.sendEmptyMessage(0);
            }
        }.start();

    }

    @Override
    protected void findView() {
        super.findView();
        setTitle("照片上传失败通知");
        setCotentView(R.layout.layout_fail_photo_case);
        listView = (ListView) getView().findViewById(R.id.show_fail_case_listView);
        nothingTv = (TextView) getView().findViewById(R.id.show_fai_photo_case_test);
    }

    @Override
    protected void initView() {
        showFailPhotoCaseListAdapter = new ShowFailPhotoCaseListAdapter(MainActivity.mainActivity, failPhotoCaseNumbers);
        listView.setAdapter(showFailPhotoCaseListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(context, ShowPhotoActivity.class);
                TaskBean taskBean = new TaskBean();
                taskBean.setTaskNumber(failPhotoCaseNumbers.get(position));
                // The tapped row's state is looked up from the failed-photo data, not taken from a
                // stored task.
                taskBean.setCurrent_state(photoPathesUtil.getFailPhotoCaseState(failPhotoCaseNumbers.get(position)));
                intent.putExtra("task", taskBean);
                context.startActivity(intent);
                MainActivity.mainActivity.overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Created with the constructing thread's looper, so handleMessage and dateInit run there
     * rather than on the background thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            dateInit();
        }
    };

    public void dateInit() {
        photoPathesUtil = new PhotoPathesUtil(null, context);
        failPhotoCaseNumbers.clear();
        failPhotoCaseNumbers.addAll(photoPathesUtil.getListFailPhotoCaseNumbers());
        // With no entries, the list is hidden and the empty-state text is shown instead. The
        // adapter is only notified when rows exist.
        if (failPhotoCaseNumbers.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            nothingTv.setVisibility(View.GONE);
            showFailPhotoCaseListAdapter.notifyDataSetChanged();
        } else {
            listView.setVisibility(View.GONE);
            nothingTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void receiveBroadcast(Intent intent) {
        super.receiveBroadcast(intent);
        switch (intent.getAction()) {
            case "com.talnorex.driver_taskPhotoLoadingStatusHasChanged":
                dateInit();
                break;
        }
    }

    private void checkDatebase(){
        List<CasePhotoBean> casePhotoBeanList = casePhotoDao.queryAllFail();

        // An empty result leaves the files untouched, and the thread still posts to the handler
        // afterwards.
        if(casePhotoBeanList.size() == 0){
            return;
        }

        // 本地文件丢失时从数据库中的编码恢复照片
        for (CasePhotoBean casePhotoBean : casePhotoBeanList) {
            File file = new File(casePhotoBean.getFilePath());
            // Only files that no longer exist are rewritten; existing files are left as they are.
            if(!file.exists()){
                EncodeFileUtil.writeImage(EncodePhotoUtil.decode(casePhotoBean.getCode()),casePhotoBean.getFilePath());
            }
        }
    }
}
