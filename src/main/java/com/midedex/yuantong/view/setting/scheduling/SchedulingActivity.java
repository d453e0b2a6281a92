/*
 * Hosts the work-event screen: it inflates activity_work_event, places the view built by
 * WorkEventView in the contents container, and closes with a custom transition when the back label
 * is tapped.
 */
package com.midedex.yuantong.view.setting.scheduling;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseActivity;

/**
 * 工作事件
 *
 */
public class SchedulingActivity extends BaseActivity{


    private TextView back;
    private RelativeLayout contents;

    @Override
    protected boolean create(Bundle savedInstanceState) {
        setContentView(R.layout.activity_work_event);
        return true;
    }

    @Override
    protected void findView() {
        back = (TextView) this.findViewById(R.id.window_setting_back);
        contents=(RelativeLayout)this.findViewById(R.id.contents);
    }

    @Override
    protected void initView() {
        // WorkEventView's constructor calls create() itself, so no further setup call is made here
        // before its view is added.
        contents.addView(new WorkEventView(this).getView());
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void saveInstanceState(Bundle outState) {
    }

    @Override
    protected void initListener() {
        // The activity is its own listener, and onClick dispatches on the view id.
        back.setOnClickListener(this);
    }

    @Override
    protected void receiveBroadcast(Intent intent) {
    }



    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.window_setting_back:
                finish();
                // This is called right after finish so that the exit uses the out/enter animation
                // pair instead of the default.
                overridePendingTransition(R.anim.out_activity,R.anim.enter_activity);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
