/*
 * Shows a full-screen popup that carries a message and two buttons, with the inner content box
 * sized to a share of the screen. The constructor inflates the layout, wires the buttons and
 * builds the popup once. Each call to show then fills in the texts and centres it. The confirm
 * button runs the subclass's onComplete and then dismisses, while the other button only dismisses.
 */
package com.midedex.yuantong.view.task.detail.opt;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.utils.DimensionUtils;

/**
 * 任务详情-操作 提示层
 *
 */
public abstract class TaskNoticeWindow implements View.OnClickListener {

    private Context context;

    private PopupWindow popupWindow;

    private RelativeLayout contentLayout;
    private TextView title;
    private TextView content;
    private TextView jump;
    private TextView btnComplete;

    public TaskNoticeWindow(Context context) {
        this.context = context;
        initWindow();
    }

    public void initWindow() {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_photo_notice_window_layout, null);
        contentLayout = (RelativeLayout) view.findViewById(R.id.popup_entrust_content_layout);
        content = (TextView) view.findViewById(R.id.pop_photo_notice_content);
        jump = (TextView) view.findViewById(R.id.pop_photo_notice_jump);
        btnComplete = (TextView) view.findViewById(R.id.pop_photo_notice_sure);

        jump.setOnClickListener(this);
        btnComplete.setOnClickListener(this);

        // Height is 300/800 of screen height and width is 420/480 of screen width, multiplied
        // before the integer divide; on a 1080x1920 screen that gives 1920*300/800 = 720 high and
        // 1080*420/480 = 945 wide.
        int h = DimensionUtils.getScreenHeightPix(context) * 300 / 800;
        int w = DimensionUtils.getScreenWidthPix(context) * 420 / 480;
        ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
        params.width = w;
        params.height = h;
        contentLayout.setLayoutParams(params);

        // The popup itself spans the whole screen, and the sized content box sits inside it.
        popupWindow = new PopupWindow(view, DimensionUtils.getScreenWidthPix(context), DimensionUtils.getScreenHeightPix(context));
        // Focusable so the popup takes key and touch input ahead of the window beneath it.
        popupWindow.setFocusable(true);
    }

    public void show(View parent, String msg, String btnJump, String btnSure) {
        // A call while already visible is ignored, so the texts from the first call stay on
        // screen.
        if (popupWindow != null && !popupWindow.isShowing()) {
            content.setText(msg);
            jump.setText(btnJump);
            btnComplete.setText(btnSure);
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void hidden() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // onComplete runs before hidden, so the subclass hook still sees the popup showing.
            case R.id.pop_photo_notice_sure: {
                onComplete();
                hidden();
            }
            break;
            case R.id.pop_photo_notice_jump: {
                hidden();
            }
            break;
        }
    }

    /**
     * Subclass hook for the confirm button; it is called before the popup is dismissed.
     */
    protected abstract void onComplete();
}
