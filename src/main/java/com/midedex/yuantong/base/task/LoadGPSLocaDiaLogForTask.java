/*
 * Shows a tooltip dialog while a background thread waits for the application's path model to
 * appear, then dismisses the dialog and reports through the abstract callBack whether the model
 * was found. Constructing the object starts everything, and the thread reports back through a
 * Handler, so dismiss and callBack run on the thread that created the object.
 */
package com.midedex.yuantong.base.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.dialog.DialogTooltipHelper;

/**
 * 定位对话框之内部线程
 *
 */
public abstract class LoadGPSLocaDiaLogForTask {

    private Context context;
    private String tooltip;
    private DialogTooltipHelper dialogTooltipHelper;//对话框
    /**
     * Polls up to three times with 500 ms sleeps in between, and broadcasts a positioning request
     * on each try. If the model is already present, it reports success at once without
     * broadcasting. If the model is still null on the third try, it reports failure.
     */
    private Thread thread = new Thread() {
        public void run() {
            try {
                int timeSum = 0;
                boolean isBreak = true;
                int breakTime = 3;
                while (MainApplication.getInstance().dataHandlerApi.getAppDataPackage().getPathModel() == null) {
                    LoadGPSLocaDiaLogForTask.this.context.sendBroadcast(new Intent("com.midedex.yuantong.service.PositioningBroadCastReceiver"));

                    if (++timeSum >= breakTime) {
                        handler.sendEmptyMessage(0);
                        isBreak = false;
                        break;
                    }
                    sleep(500);
                }
                if (isBreak) {
                    handler.sendEmptyMessage(1);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ;
    };

	/**
	 * Handler() binds to the Looper of the constructing thread, so the object must be created on a
	 * thread that has one, such as the main thread.
	 */
	private Handler handler=new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dialogTooltipHelper.dismiss();
			// upload is true for message 1 (the model was found) and false for message 0 (the
			// tries ran out).
			callBack(msg.what != 0);
		}
	};
	public abstract void callBack(boolean upload);

	public LoadGPSLocaDiaLogForTask(Context context, String tooltip) {
		this.context = context;
		this.tooltip = tooltip;
		if (dialogTooltipHelper == null) {
			dialogTooltipHelper = new DialogTooltipHelper(context);
			dialogTooltipHelper.show(tooltip);
			thread.start();
		}
	}

}
