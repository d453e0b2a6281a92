package com.midedex.yuantong.base.task;

import android.os.AsyncTask;

/**
 * Base of the app's background tasks. Subclasses override doInBackground and may call super
 * first; the base does no work and returns null.
 */
public class BaseTask<P, Pr, R> extends AsyncTask<P, Pr, R> {

    public BaseTask() {
        super();
    }

    @Override
    protected R doInBackground(P... params) {
        return null;
    }
}
