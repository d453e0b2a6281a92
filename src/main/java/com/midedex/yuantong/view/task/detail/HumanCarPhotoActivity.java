/*
 * Shows a photo screen with back, cancel and submit buttons and embeds a HumanCarPhotoView inside
 * a LinearLayout container. The lifecycle hooks depend on each other: findView must fill the
 * button and container fields before initView adds the photo view and before initListener attaches
 * this activity as their click listener. Back, cancel and the hardware back key all close the
 * screen with the same transition, while submit only shows a short toast.
 */
package com.midedex.yuantong.view.task.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseActivity;

public class HumanCarPhotoActivity extends BaseActivity {

    private TextView btnBack;
    private TextView btnCancel;
    private TextView btnSubmit;

    private LinearLayout layout;

    private HumanCarPhotoView view ;

    @Override
    protected boolean create(Bundle savedInstanceState) {
        // The layout must be set here, before findView looks up its ids, or every findViewById
        // call would return null.
        this.setContentView(R.layout.human_car_photo_layout);
        return true;
    }

    @Override
    protected void findView() {
        btnBack = (TextView) this.findViewById(R.id.human_car_back);
        btnCancel = (TextView) this.findViewById(R.id.human_car_cancel);
        btnSubmit = (TextView) this.findViewById(R.id.human_car_sumit);
        layout = (LinearLayout) this.findViewById(R.id.human_car_view);
    }

    @Override
    protected void initView() {
        // The null guard keeps a repeated initView call from adding a second photo view to the
        // same container.
        if (view == null) {
            view = new HumanCarPhotoView(this);
            layout.addView(view.getView());
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        btnBack.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    protected void saveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected void receiveBroadcast(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.human_car_back:
            case R.id.human_car_cancel:
                finish();
                // Calling overridePendingTransition right after finish makes the closing animation
                // match the one used for the hardware back key below.
                overridePendingTransition(R.anim.out_activity,
                        R.anim.enter_activity);
                break;
            case R.id.human_car_sumit:
                Toast.makeText(this,"submit",Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default back handling does not also run;
        // all other keys go to the parent.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            this.finish();
            this.overridePendingTransition(R.anim.out_activity,
                    R.anim.enter_activity);
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

}
