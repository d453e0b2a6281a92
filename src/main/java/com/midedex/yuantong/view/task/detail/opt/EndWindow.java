/*
 * Shows a full-screen popup with one message and one button, both texts given on each show. The
 * constructor builds the views once. show, isShowing and hidden all work on the same PopupWindow.
 * A tap on the button calls the subclass's onComplete and then dismisses the popup.
 */
package com.midedex.yuantong.view.task.detail.opt;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.utils.DimensionUtils;

/**
 * 任务结束 提示层：一段说明和一个确定按钮
 *
 */
public abstract class EndWindow implements View.OnClickListener {

    private Context context;

    private PopupWindow popupWindow;

    private LinearLayout contentLayout;
    private TextView content;
    private TextView btnComplete;

    public EndWindow(Context context) {
        this.context = context;
        initWindow();
    }

    private void initWindow() {
        View view = LayoutInflater.from(context).inflate(R.layout.window_end, null);
        contentLayout = (LinearLayout) view.findViewById(R.id.end_window_content_layout);
        content = (TextView) view.findViewById(R.id.end_window_content);
        btnComplete = (TextView) view.findViewById(R.id.end_window_sure);

        btnComplete.setOnClickListener(this);

        // Same share of the screen width as TaskNoticeWindow (420/480); the height follows the
        // text.
        int w = DimensionUtils.getScreenWidthPix(context) * 420 / 480;
        // On a 720-pixel-wide screen the text box is 720 * 420 / 480 = 630 pixels wide, inside a
        // popup as large as the screen.
        ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
        params.width = w;
        contentLayout.setLayoutParams(params);

        // Because the popup is focusable, it can take focus from the window behind it.
        popupWindow = new PopupWindow(view, DimensionUtils.getScreenWidthPix(context), DimensionUtils.getScreenHeightPix(context));
        popupWindow.setFocusable(true);
    }

    public void show(View parent, CharSequence msg, CharSequence btnSure) {
        // Texts are only replaced while hidden; a second call during display changes nothing.
        if (popupWindow != null && !popupWindow.isShowing()) {
            content.setText(msg);
            btnComplete.setText(btnSure);
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Lets callers check the popup's state before calling show or hidden.
     */
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * This is public so callers can close the popup without the button. It does nothing when the
     * popup is already closed.
     */
    public void hidden() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // onComplete runs before hiding, as in TaskNoticeWindow.
            case R.id.end_window_sure: {
                onComplete();
                hidden();
            }
            break;
        }
    }

    /**
     * Called from the confirm button.
     */
    protected abstract void onComplete();
}
