package com.midedex.yuantong.base.task;

import android.content.Context;
import android.os.AsyncTask;

import com.midedex.yuantong.dialog.DialogTooltipHelper;

/**
 * A background task that shows the loading dialog with the given tooltip while it runs. The
 * dialog opens in onPreExecute and closes in onPostExecute or onCancelled, so subclasses that
 * override those call super.
 */
public abstract class LoadingInfoDiaLogTask<P, Pr, R> extends AsyncTask<P, Pr, R> {

    private String tooltip;
    private DialogTooltipHelper dialogTooltipHelper;

    public LoadingInfoDiaLogTask(Context context, String tooltip) {
        this.tooltip = tooltip;
        // Created on the thread that builds the task, which is the UI thread for every caller.
        dialogTooltipHelper = new DialogTooltipHelper(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialogTooltipHelper.show(tooltip);
    }

    @Override
    protected void onPostExecute(R result) {
        super.onPostExecute(result);
        dialogTooltipHelper.dismiss();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dialogTooltipHelper.dismiss();
    }
}
