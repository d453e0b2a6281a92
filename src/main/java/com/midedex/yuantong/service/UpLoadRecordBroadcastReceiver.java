/*
 * Uploads case recordings found on disk, one folder per case, when a broadcast arrives and the
 * Wi-Fi setting allows it. onReceive checks the uploading flag in the shared app data package,
 * copies the login's user id, facid and token into fields and starts SubmitData. Its background
 * step runs SubmitRecordList, and onPostExecute clears the flag, so a broadcast during a pass
 * starts nothing. Each .mp3 is uploaded, then moved to the backup or the failure folder, its
 * database row is deleted or repointed, and status broadcasts ask the screens to refresh.
 */
package com.midedex.yuantong.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.base.task.BaseTask;
import com.midedex.yuantong.utils.DateTimerUtils;
import com.midedex.yuantong.utils.files.FileUtil;
import com.midedex.yuantong.utils.files.TaskRecordUtils;
import com.midedex.yuantong.utils.network.NetworkStateUtil;
import com.midedex.yuantong.utils.notice.NoticeManager;
import com.talnorex.api.datahandler.DataHandlerApi;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.ormlite.bean.RecordBean;
import com.talnorex.ormlite.dao.RecordDao;
import com.talnorex.preferences.IsUpLoadCurrRecordPreferences;
import com.talnorex.preferences.SettingPreferences;
import com.talnorex.preferences.UserInfoPreferences;

import java.io.File;
import java.util.Date;

/** 上传录音的广播接收者，并且开始上传录音 */
public class UpLoadRecordBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Filled in onReceive just before the task starts and read on its worker thread, so a pass
	 * uses the user seen by the broadcast that began it.
	 */
	private String userId;
	private String facid;
	private String tokenCode;
	private String backup = "";
	/**
	 * Taken once when the receiver is constructed; every later broadcast uses this same instance.
	 */
	private DataHandlerApi dataHandlerApi = MainApplication.getInstance().dataHandlerApi;
	private RecordDao recordDao = new RecordDao(
			MainApplication.getInstance().getApplicationContext());

	@Override
	public void onReceive(Context context, Intent intent) {

		// Goes on when the upload-on-Wi-Fi-only setting is off, or when NetworkStateUtil reports
		// network type 0; otherwise the broadcast is ignored.
		if (!SettingPreferences
				.getIsUploadRecordInWifi(MainApplication.getInstance()
						.getApplicationContext())
				|| NetworkStateUtil.getNetworkTyoe(MainApplication
						.getInstance().getApplicationContext()) == 0) {

			if (!dataHandlerApi.getAppDataPackage().isUpLoadRecording()) {
				// Returning here leaves the flag false, so a later broadcast after login can still
				// start a pass.
				if (UserInfoPreferences.getmUserInfo(MainApplication.getInstance()) == null) {
					return;
				}
				// 录音的上传标识符设置为true
				dataHandlerApi.getAppDataPackage().setUpLoadRecording(true);
				// 登陆的用户标识

				userId = UserInfoPreferences
						.getmUserInfo(MainApplication.getInstance())
						.getUser_id();
				facid = UserInfoPreferences
						.getmUserInfo(MainApplication.getInstance()).getFacid();
				tokenCode = UserInfoPreferences
						.getmUserInfo(MainApplication.getInstance())
						.getTokenCode();

				new SubmitData().execute();
			}
		}
	}

	private class SubmitData extends
			BaseTask<String, Void, ApiJsonResult<Boolean>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ApiJsonResult<Boolean> doInBackground(String... params) {
			// 提交数据
			SubmitRecordList();
			// The result is always null; onPostExecute only uses this step's end to clear the flag
			// set in onReceive.
			return null;
		}

		@Override
		protected void onPostExecute(ApiJsonResult<Boolean> result) {
			super.onPostExecute(result);
			dataHandlerApi.getAppDataPackage().setUpLoadRecording(false);
		}
	}

	private void SubmitRecordList() {
		// The tree walked is RECORD_ROOT/<task folder>/<recording>; a missing root gives null and
		// nothing happens.
		File[] files = new File(TaskRecordUtils.RECORD_ROOT).listFiles();
		if (files != null && files.length > 0) {
			for (File file : files) {
				// 文件夹名称即案件编号
				String taskNumber = file.getName();

				// 当前的文件夹不是当前正在录音案件时
				if (!IsUpLoadCurrRecordPreferences.isUpLoadCurrRecord(
						MainApplication.getInstance(), taskNumber)) {

					File[] tempFileChild = new File(file.getAbsolutePath())
							.listFiles();
					if (tempFileChild != null && tempFileChild.length > 0) {
						// 遍历当前需要上传的文件夹
						for (File temp : tempFileChild) {

							String recordName = temp.getName();
							String recordDate = null;

							// Files not ending in .mp3 are deleted, not just skipped.
							if (!recordName.endsWith(".mp3")) {
								FileUtil.deleteFile(temp.getAbsolutePath());
								continue;
							}
							String casesNumber;
							String recordURl;
							String recordRemark;

							// Looked up by file name; a row with a task number supplies the path,
							// remark and date for the upload.
							RecordBean recordBean = recordDao.query(recordName);

							// 如果包含上传信息,否则只是一个音频文件
							if (recordBean != null
									&& recordBean.getTaskNumber() != null) {
								// 当前案件的案件编号
								casesNumber = recordBean.getTaskNumber().split(
										"_")[0];
								// 当前录音的路径
								recordURl = recordBean.getFile();

								if (recordBean.getRecordRemark() == null) {
									recordRemark = "无";
								} else {

									recordRemark = recordBean.getRecordRemark();
								}
								// The date sent is the stored path's file name without its
								// extension, e.g. "12345.mp3" gives "12345".
								recordDate = new File(recordURl).getName()
										.substring(
												0,
												new File(recordURl).getName()
														.lastIndexOf("."))
										.toString();
							} else {

								// With no usable row, a new one is built from the file and
								// inserted; the upload itself sends the current millisecond time
								// as its date and a single-space remark.
								recordBean = new RecordBean();

								// 当前案件的案件编号
								casesNumber = taskNumber.split("_")[0];
								// 当前录音的路径
								recordURl = temp.getAbsolutePath();
								// 录音的描述
								recordRemark = " ";
								recordDate = System.currentTimeMillis() + "";

								recordBean.setRecordName(recordName);
								recordBean.setRecordDate(recordDate);
								recordBean.setFile(recordURl);
								recordBean.setTaskNumber(taskNumber);
								recordBean.setFileSize(FileUtil
										.FormetFileSize(FileUtil
												.getFileSize(temp)));
								long currentTime;
								try {
									// The name before the last dot is read as epoch milliseconds
									// for the stored date, e.g. "12345.mp3" gives 12345; a name
									// that does not parse falls back to now. This formatted date
									// replaces the one set just above.
									currentTime = Long
											.parseLong(new File(recordName)
													.getName()
													.substring(
															0,
															new File(recordName)
																	.getName()
																	.lastIndexOf("."))
													.toString());
								} catch (Exception e) {
									currentTime = System.currentTimeMillis();
								}

								Date date = new Date(currentTime);
								recordBean
										.setRecordDate(DateTimerUtils
												.forDateFormatStr(
														"yyyy-MM-dd HH:mm:ss",
														date));

								// 插入到数据库中
								recordDao.insert(recordBean);
							}

							Log.e("recordDate==>", recordDate);
							// 上传录音
							ApiJsonResult<Boolean> result = dataHandlerApi
									.getAppApiSer().uploadCaseRecord(userId,
											facid, tokenCode, casesNumber,
											recordURl,
											recordRemark, recordDate);

							// 通知录音状态改变，刷新界面

							MainApplication
									.getInstance()
									.getApplicationContext()
									.sendBroadcast(
											new Intent(
													"com.talnorex.driver_taskRecordStatusHasChanged"));

							// 上传成功，将文件备份后删除，防止占用空间
							if (result.getResult() == 1) {

								// On result 1 the file at recordURl is copied into
								// RECORD_ROOT_BACKUP/<task folder>/ under the listed file's name,
								// then deleted, and its row is removed by name.
								File tempbak = new File(
										TaskRecordUtils.RECORD_ROOT_BACKUP
												+ taskNumber + "/");

								if (!tempbak.exists()) {
									tempbak.mkdirs();
								}

								String desUrl = new File(tempbak, temp.getName())
										.getAbsolutePath();

								// 保存备份记录
								FileUtil.fileChannelCopy(new File(recordURl),
										new File(desUrl));
								FileUtil.deleteFile(recordURl);

								System.out.println("上传语音：" + recordURl);
								// 通知上传成功
								MainApplication
										.getInstance()
										.getApplicationContext()
										.sendBroadcast(
												new Intent(
														"com.talnorex.driver_taskRecordLoadingStatusHasChanged"));

								// 删除数据库中的录音记录
								recordDao.delete(recordName);
								// 垃圾回收
								System.gc();
							} else {
								// 【备份】将失败的文件放在上传失败文件夹中

								File tempFail = new File(
										TaskRecordUtils.RECORD_ROOT_FAIL
												+ taskNumber + "/");
								if (!tempFail.exists()) {
									tempFail.mkdirs();
								}

								String desUrl = new File(tempFail, temp.getName())
										.getAbsolutePath();

								// Any other result moves the file into RECORD_ROOT_FAIL/<task
								// folder>/ and repoints the row to the copy, so either way the
								// file leaves the upload folder.
								FileUtil.fileChannelCopy(new File(recordURl),
										new File(desUrl));
								FileUtil.deleteFile(recordURl);
								recordDao.updateFail(new File(desUrl).getName(),
										desUrl);

								System.out.println("语音上传失败：" + recordURl);

								// The notice is keyed by the task folder name.
								NoticeManager.show(taskNumber, "案件录音上传失败",
										"caserecordfail", null);

								// 通知上传完成
								MainApplication
										.getInstance()
										.getApplicationContext()
										.sendBroadcast(
												new Intent(
														"com.talnorex.driver_taskRecordLoadingStatusHasChanged"));
								// 垃圾回收
								System.gc();
							}
						}
					} else {
						// A task folder with nothing listed in it is deleted.
						FileUtil.deleteFile(file.getAbsolutePath());
					}
				}
			}
		}
	}
}
