package com.midedex.yuantong.splash;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.midedex.yuantong.utils.ACache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update package named by the intent extra "url" while a client is bound. Progress
 * and the end of the download are reported on the main thread to the listener the client sets.
 * The path of a complete download is kept under ACache "update"/"update".
 */
public class DownloadService extends Service {

    private static final String TAG = "DownloadService";

    private DownloadBinder binder = new DownloadBinder();
    private Handler handler = new Handler(Looper.getMainLooper());
    private OnProgressListener onProgressListener;

    /**
     * The last fraction reported, and whether the download is over. A listener set after the
     * download moved on gets this state at once, so a fast download is not missed.
     */
    private float fraction = 0;
    private boolean finished = false;
    private boolean started = false;

    @Override
    public IBinder onBind(Intent intent) {
        String url = intent.getStringExtra("url");
        if (!started && url != null) {
            started = true;
            startDownload(url);
        }
        return binder;
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
        if (fraction > 0) {
            onProgressListener.onProgress(fraction);
        }
        if (finished) {
            onProgressListener.onFinish();
        }
    }

    private void startDownload(final String url) {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream in = null;
                OutputStream out = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    if (conn.getResponseCode() != 200) {
                        throw new Exception("download failed, status " + conn.getResponseCode());
                    }
                    long total = conn.getContentLength();
                    File dir = getExternalFilesDir(null);
                    if (dir == null) {
                        dir = getFilesDir();
                    }
                    // The file takes the last part of the url, e.g. ".../yuantongerp.apk".
                    File apk = new File(dir, url.substring(url.lastIndexOf('/') + 1));
                    in = conn.getInputStream();
                    out = new FileOutputStream(apk);
                    byte[] buffer = new byte[8192];
                    long read = 0;
                    int len;
                    int lastPercent = -1;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        read += len;
                        // Reported once per whole percent, not once per buffer.
                        if (total > 0 && (int) (read * 100 / total) != lastPercent) {
                            lastPercent = (int) (read * 100 / total);
                            postProgress((float) read / total);
                        }
                    }
                    out.flush();
                    ACache.get(DownloadService.this, "update").put("update", apk.getAbsolutePath());
                    if (lastPercent != 100) {
                        postProgress(1f);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "download " + url, e);
                } finally {
                    try {
                        if (out != null) out.close();
                        if (in != null) in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                    postFinish();
                }
            }
        }.start();
    }

    private void postProgress(final float value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                fraction = value;
                if (onProgressListener != null) {
                    onProgressListener.onProgress(value);
                }
            }
        });
    }

    private void postFinish() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                finished = true;
                if (onProgressListener != null) {
                    onProgressListener.onFinish();
                }
            }
        });
    }

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    /**
     * 下载进度回调: fraction runs from 0 to 1; onFinish comes once when the download is over.
     */
    public interface OnProgressListener {
        void onProgress(float fraction);

        void onFinish();
    }
}
