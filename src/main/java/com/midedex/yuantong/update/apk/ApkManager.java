/*
 * Checks the server for a newer app version, offers it in a dialog, downloads the APK to external
 * storage behind a progress dialog, and launches the system installer. Control runs from
 * doCheckVersion through GetAppVersion's query and onPostExecute, then showUpdateDialog,
 * showDownloadDialog and downloadApkThread. It ends in the handler's DOWNLOAD_FINISH branch, which
 * calls installApk. The download thread and the dialogs share cancelUpdate, refuseUpdate and
 * progress, and progress reaches the bar only through mHandler messages. Update state lives in the
 * application-wide AppUpdateConfig and its ApkDownLoadServiceConfig, and download facts are also
 * written to ApkPreference.
 */
package com.midedex.yuantong.update.apk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.R;
import com.midedex.yuantong.base.task.LoadingInfoDiaLogTask;
import com.midedex.yuantong.dialog.DialogHelper;
import com.midedex.yuantong.update.AppUpdateConfig;
import com.midedex.yuantong.utils.DateTimerUtils;
import com.midedex.yuantong.utils.SettingUtil;
import com.midedex.yuantong.utils.ToastUtils;
import com.talnorex.api.datahandler.DataHandlerApi;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.entity.set.QueryAppVersionBean;
import com.talnorex.preferences.UserInfoPreferences;
import com.talnorex.preferences.setting.ApkPreference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ApkManager {
    private Context context;

    /**
     * Stops the download loop when true. Both the cancel button and normal completion set it, so
     * on its own it does not mean the user cancelled.
     */
    private boolean cancelUpdate = false;
    /**
     * Paired with cancelUpdate: the download thread deletes the partial file only when both are
     * true.
     */
    private boolean refuseUpdate = false;//拒绝更新当前最新版本
    private MainApplication mainApplication;
    /**
     * Taken from MainApplication in the constructor, so flags set here land on the
     * application-wide objects that other code reads.
     */
    private AppUpdateConfig appUpdateConfig;
    private ApkDownLoadServiceConfig apkDownLoadServiceConfig;



    private DataHandlerApi dataHandlerApi;
    /**
     * Assigned only in showDownloadDialog, and the handler's DOWNLOAD branch writes to it, which
     * is why downloads start only from that method.
     */
    private ProgressBar mProgress;
    private DialogHelper updataDialog;
    private DialogHelper downloadDialog;


    //下载部分参数
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    /**
     * External-storage folder for the APK. The file name saasapp.apk inside it matches the path
     * ApkUtils uses for its existence check, delete and install.
     */
    private String mSavePath;

    /**
     * Percentage written by the download thread and read by mHandler on each DOWNLOAD message.
     */
    private int progress;//更新进度
    /**
     * The no-argument Handler binds to the looper of the thread that builds ApkManager, so
     * progress updates and the install step run there rather than on the download thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    mProgress.setProgress(progress);
                    break;
                case DOWNLOAD_FINISH:
                    //取消全局后台下载

                   apkDownLoadServiceConfig.setCancelBackLoad(false);
                   appUpdateConfig.setHasNewApk(true);
                   apkDownLoadServiceConfig.setNewAkpHasLoaded(true);
                   ApkPreference.saveHaveCompletedAPk(context, true);
                   // Records as the downloaded version the latest version that GetAppVersion saved
                   // earlier, so a version check must have run before this download. The download
                   // time stored next is what ApkUtils.apkInstalledSuccessed later parses and
                   // compares with the app's update time.
                   ApkPreference.saveLoadedApkVersion(context,ApkPreference.getLastestApkVersion(context));
                   ApkPreference.saveApkLoadedTime(context, DateTimerUtils.getDateStringfromLong(System.currentTimeMillis()+""));
                    installApk();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Reads MainApplication's appUpdateConfig, so the application must already be running; the
     * save folder is computed once here.
     */
    public ApkManager(DataHandlerApi dataHandlerApi,  Context context) {
        this.dataHandlerApi = dataHandlerApi;
        this.context = context;
        String sdpath = Environment.getExternalStorageDirectory() + "/";
        mSavePath = sdpath + "zonehand";
        mainApplication=MainApplication.getInstance();
        this.appUpdateConfig=mainApplication.appUpdateConfig;
        this.apkDownLoadServiceConfig =appUpdateConfig.getApkDownLoadServiceConfig();


    }


    /**
     * 检查软件版本
     */
    public void doCheckVersion() {
        // Starts the GetAppVersion task; its onPostExecute decides whether showUpdateDialog is
        // called.
        new GetAppVersion(context, "正在检查中...").execute();
    }

    /**
     * 显示有新版本更新的dialog
     */
    public void showUpdateDialog(String remoteVersion) {
        updataDialog = new DialogHelper(context);
        FrameLayout view = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
        ((TextView) view.findViewById(R.id.dialog_content)).setText("已有新版本：V\t" + remoteVersion);
        ((TextView) view.findViewById(R.id.dialog_sure)).setText("立即更新");
        // Dismissing only closes the dialog and sets no flag, so a later check can offer the
        // update again.
        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updataDialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updataDialog.dismiss();
                // Accepting goes straight to the download dialog, which starts the download
                // itself.
                showDownloadDialog();
            }
        });
        updataDialog.addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        updataDialog.show();
    }

    /**
     * 显示下载的dialog
     */
    public void showDownloadDialog() {
        downloadDialog = new DialogHelper(context);
        FrameLayout view = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.update_layout, null);
        mProgress = (ProgressBar)view
                .findViewById(R.id.update_progress);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                // Setting both flags makes the download thread leave its loop after the current
                // chunk and delete the partial file.
                cancelUpdate = true;
                refuseUpdate = true;
            }
        });
        downloadDialog.addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        downloadDialog.setCancelable(false);// 设置不能回退
        downloadDialog.setCanceledOnTouchOutside(false);// 不能点击其他地方 取消
        downloadDialog.show();
        // The download starts right after the dialog is shown, so mProgress is already assigned
        // when the first DOWNLOAD message arrives.
        downloadApk();
    }


    /**
     * 下载apk
     */
    private void downloadApk() {
        //设置后台下载状态
        apkDownLoadServiceConfig.setCancelBackLoad(true);

        // Network and file work run on a new thread, and results come back through mHandler.
        new downloadApkThread().start();
    }


    /**
     * 安装APK文件
     */
    public void installApk() {

        try {
            // Same folder and name the download thread writes. If the file is absent, nothing is
            // launched and no flags change.
            File apkfile = new File(mSavePath, "saasapp.apk");
            if (!apkfile.exists()) {
                return;
            }

            context.startActivity(ApkUtils.installIntent(context, apkfile));


            // Flags are set only after startActivity returns, so an exception caught below leaves
            // them unchanged.
            apkDownLoadServiceConfig.setStartToInstallApk(true);
            apkDownLoadServiceConfig.setHasSendInstallBroad(true);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 下载apk文件的线程
     */
    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            // If external storage is not mounted, nothing is downloaded and no finish message is
            // sent; only the dialog is dismissed at the end.
            try {
                // 判断SD卡是否存在

                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // 获取apk下载地址
                    URL url = new URL(MainApplication.getInstance().dataHandlerApi.getAppApiSer().getROOT_APK());
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // The URL comes from the API service's ROOT_APK value. The content length read
                    // next is the size the server reports, used only for the percentage.
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 创建输入流
                    InputStream is = conn.getInputStream();
                    File file = new File(mSavePath);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        // Creates the zonehand folder and any missing parents on first use.
                        file.mkdirs();
                    }
                    Log.e("mSavePath", mSavePath);
                    File apkFile = new File(mSavePath, "saasapp" + ".apk");
                    Log.e("apkFile", apkFile.getAbsolutePath());
                    if (!apkFile.exists()) {
                        apkFile.createNewFile();
                    }
                    // Opening the stream truncates any earlier saasapp.apk, so a new download
                    // overwrites the old file.
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    // 缓存
                    byte buf[] = new byte[1024];
                    // 写入到文件中
                    do {
                        // Reads up to 1024 bytes per pass, and read returns -1 at end of stream.
                        // Example: with a length of 2048, the first full read gives count 1024 and
                        // progress 50.
                        int numread = is.read(buf);
                        count += numread;
                        // 计算进度条位置
                        progress = (int) (((float) count / length) * 100);
                        // 更新进度
                        mHandler.sendEmptyMessage(DOWNLOAD);
                        // End of stream: sets cancelUpdate to leave the loop, closes the dialog
                        // and posts DOWNLOAD_FINISH. refuseUpdate stays false, so the file is
                        // kept.
                        if (numread <= 0) {
                            // 下载完成
                            cancelUpdate = true;
                            if (downloadDialog != null && downloadDialog.isShowing())
                                downloadDialog.dismiss();
                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                            break;
                        }
                        // 写入文件
                        fos.write(buf, 0, numread);
                    } while (!cancelUpdate);
                    // Only the cancel button sets refuseUpdate, so the partial file is deleted
                    // only after a user cancel. Both flags and the background-download flag are
                    // then reset for the next attempt.
                    if (cancelUpdate && refuseUpdate) { // 取消更新 刪除
                        apkFile.delete();
                        cancelUpdate = false;
                        refuseUpdate = false;
                        apkDownLoadServiceConfig.setCancelBackLoad(false);



                    }
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 取消下载对话框显示
            if (downloadDialog != null && downloadDialog.isShowing())
                downloadDialog.dismiss();

        }
    }


    //获取最新的app 版本
     private class GetAppVersion extends LoadingInfoDiaLogTask<String, Void, ApiJsonResult<QueryAppVersionBean>> {
        /**
         * Read from the stored user info when the task is created, not when it runs.
         */
        private String facid;
        private String tokenCode;

        public GetAppVersion(Context context, String tooltip) {
            super(context, tooltip);
            facid = UserInfoPreferences.getmUserInfo(context).getFacid();
            tokenCode = UserInfoPreferences.getmUserInfo(context).getTokenCode();
        }

        /**
         * Queries the server for the latest app version, passing facid and tokenCode.
         */
        protected ApiJsonResult<QueryAppVersionBean> doInBackground(String... arg0) {

            return dataHandlerApi.getAppApiSer().queryAppVersion(facid,tokenCode);
        }

        @Override
        protected void onPostExecute(ApiJsonResult<QueryAppVersionBean> result) {
            super.onPostExecute(result);

            // A result code other than 1 counts as failure, and the server's message is shown.
            if (result.getResult() != 1) {
                ToastUtils.showTips(context, result.getMessage());
            } else {
                QueryAppVersionBean appVersionBean = result.getData();
                // Success with no data shows a permission tip and stops, so no version is saved.
                if(appVersionBean==null){
                    ToastUtils.showTips(context,"请联系管理人员，添加此权限！");
                    return;
                }

                //获取到最新的版本 与当前app 进行比较 是否需要应用提示更新
                ApkPreference.saveLastestApkVersion(context, appVersionBean.getAppVersion());
                // An update status of exactly "Y" means a forced update; it is saved both to
                // preferences and to the in-memory config.
                ApkPreference.saveIsMustUpdate(context, appVersionBean.getUpdateStatus().equals("Y"));
                appUpdateConfig .setMustUpdate( appVersionBean.getUpdateStatus().equals("Y"));
                ApkUtils.getNumber(appVersionBean.getAppVersion());
                // getNumber keeps only the digits, so a version name 1.2.3 is shown as 123.
                int curVersiono = ApkUtils.getNumber(SettingUtil.getVersionName(context));

                ToastUtils.showTips(context, "当前版本为" + curVersiono);
                // The dialog appears only when the installed version name compares lower than the
                // server version; equal or newer sets hasNewVersion false.
                if (ApkUtils.curAppIsLastest(appVersionBean.getAppVersion(), context)) {
                        appUpdateConfig .setHasNewVersion(false);
                } else {
                        appUpdateConfig .setHasNewVersion(true);
                        showUpdateDialog(appVersionBean.getAppVersion());
                }
            }
        }

    }


}
