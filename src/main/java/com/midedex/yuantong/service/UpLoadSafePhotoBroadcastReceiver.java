/*
 * Uploads insurance photos kept on disk as root/<case number>/<insurance type>/... and files each
 * one into a backup or failure area by result. The constructor fixes the root, backup and failure
 * paths and the login's token and facid. onReceive uses the shared flag in the app data package so
 * a broadcast during a pass starts nothing, and onPostExecute clears it. SubmitPhotoList walks the
 * case folders, skips the case still being photographed, deletes empty or invalid entries, and
 * sends the first photo of each folder through the safe API, handing the result to backup.
 */
package com.midedex.yuantong.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.base.task.BaseTask;
import com.midedex.yuantong.utils.files.FileUtil;
import com.midedex.yuantong.utils.photo.PhotoCopyUtils;
import com.midedex.yuantong.utils.photo.TaskPhotoUtils;
import com.talnorex.api.datahandler.DataHandlerApi;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.entity.safe.SafePolicyHoldersModeBean;
import com.talnorex.preferences.IsUploadCurrSafePhotoPreferences;
import com.talnorex.preferences.SafePreferences;
import com.talnorex.preferences.UserInfoPreferences;

import java.io.File;

/** 上传安责险的图片 */
public class UpLoadSafePhotoBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Read from TaskPhotoUtils once in the constructor and kept for the receiver's life.
	 */
	private String photoPathRoot = "";

	private String backup = "";
	private String failPath = "";

	private DataHandlerApi dataHandlerApi = MainApplication.getInstance().dataHandlerApi;

	/**
	 * Token and facid come from the login at construction, while the user id is read again for
	 * each type folder, so they can differ if the login changes while this receiver lives.
	 */
	private String tokenCode;

	private String facid;

	/**
	 * 初始化图片路径和登陆人信息
	 */
	public UpLoadSafePhotoBroadcastReceiver() {
		// 安责险图片的存储路径
		photoPathRoot = TaskPhotoUtils.GetInsuranceImageUrl();
		backup = TaskPhotoUtils.GetBackupInsuranceImageUrl();
		failPath = TaskPhotoUtils.GetInsuranceFailureImageUrl();

		// 登陆人的tokenCode +facid
		tokenCode = UserInfoPreferences.getmUserInfo(
				MainApplication.getInstance()).getTokenCode();
		facid = UserInfoPreferences.getmUserInfo(
				MainApplication.getInstance()).getFacid();
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// The flag is checked and set here and cleared in onPostExecute, both on the main thread,
		// so two passes of this task never overlap.
		if (!dataHandlerApi.getAppDataPackage().isUpLoadSafePotoing()) {
			// 安责险照片的上传标识符设置为true
			dataHandlerApi.getAppDataPackage().setUpLoadSafePotoing(true);

			new SubmitData().execute();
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
			SubmitPhotoList();
			// Always null; the result only tells onPostExecute the pass is over.
			return null;
		}

		@Override
		protected void onPostExecute(ApiJsonResult<Boolean> result) {
			super.onPostExecute(result);
			dataHandlerApi.getAppDataPackage().setUpLoadSafePotoing(false);
		}
	}

	/** 遍历各案件文件夹下的安责险图片并上传 */
	private void SubmitPhotoList() {
		// 安责险图片保存的根路径
		String photoPath = photoPathRoot.toString();
		File root = new File(photoPath);
		String user_id;

		// 安责图片案件编号的文件夹
		File[] tempTaskList = root.listFiles();

		// A missing root gives null and the pass ends with nothing done.
		if (tempTaskList != null && tempTaskList.length > 0) {
			for (File casesTemp : tempTaskList) {
				if (casesTemp.isDirectory()) {
					// 当前案件的案件编号
					String casesNumber = casesTemp.getName();
					// A case folder named literally "null" is deleted with its contents instead of
					// uploaded.
					if (!casesNumber.equals("null")) {

						// 当前案件不是正在拍照的案件
						if (!IsUploadCurrSafePhotoPreferences
								.IsUploadCurrSafePhoto(
										MainApplication.getInstance(),
										casesNumber)) {
							File[] insuranceTypePhotoList = new File(
									casesTemp.getAbsolutePath()).listFiles();

							// 该案件的安责险照片集合
							if (insuranceTypePhotoList != null
									&& insuranceTypePhotoList.length > 0) {
								// Only directories inside a case folder are handled; loose files
								// there are left alone.
								for (File safTypePhotoTemp : insuranceTypePhotoList) {

									if (safTypePhotoTemp.isDirectory()) {

										// 1、 遍历安责险图片文件夹
										String currInscurancePhotoUrl = safTypePhotoTemp
												.getAbsolutePath();

										String insuranceStyleName = safTypePhotoTemp
												.getName();

										// 2、 遍历当前安象限图片文件夹下得照片集合
										File[] currInscurancePhotoList = new File(
												currInscurancePhotoUrl)
												.listFiles();
										if (currInscurancePhotoList != null
												&& currInscurancePhotoList.length > 0) {

											// 如果有照片则遍历照片集合进行数据上传和保存
											ApiJsonResult<Object> safeResult = null;
											// Looked up again for each type folder that has
											// entries.
											user_id = UserInfoPreferences
													.getmUserInfo(
															MainApplication
																	.getInstance())
													.getUser_id();

											// 如果是公共责任险
											if ("publicDuty".equals(insuranceStyleName)) {
												// 当前安象限图片文件夹下的照片集合
												File[] pathArray = new File(
														currInscurancePhotoUrl)
														.listFiles();
												// 列出公共责任险已经拍摄好的照片
												String pathString = pathArray[0]
														.getAbsolutePath();
												// Public duty keeps its photos directly in the type
												// folder and only the first entry of the listing is
												// handled per pass; File.listFiles gives no set
												// order, and a first entry not ending in .jpg is
												// deleted instead.
												String time = pathArray[0]
														.getName();
												if (!time.endsWith(".jpg")) {
													FileUtil.delFolder(pathString);
												} else {
													// photoUrl is the file name without its extension,
													// e.g. "12345.jpg" gives "12345", and is sent with
													// the full path.
													String photoUrl = pathArray[0]
															.getName().substring(
																	0,
																	pathArray[0]
																			.getName()
																			.lastIndexOf(
																					"."))
															.toString();
													safeResult = dataHandlerApi
															.getSafeApiMgr()
															.uploadBeforeTrailerPhoto(
																	tokenCode,
																	facid,
																	user_id,
																	casesNumber,
																	SafePreferences
																			.getSafePolicyHoldersMode_public(
																					MainApplication
																							.getInstance(),
																					casesNumber)
																			.getPhotoType(),
																	photoUrl,
																	pathString);
													// The type folder name goes in as backup's fourth
													// argument and the file name as its time argument.
													backup(safeResult, casesNumber,
															null,
															insuranceStyleName,
															pathString, time);
												}
											} else {
												// Other types hold one folder per shot record, named
												// by photo number; only the first file of each is
												// uploaded.
												for (File tempPathUrl : currInscurancePhotoList) {
													String tempPhotoUrl = tempPathUrl
															.getAbsolutePath();

													File[] tempPath = new File(
															tempPhotoUrl)
															.listFiles();
													// 拍摄记录的编号
													String incurancePhotoNumber = tempPathUrl
															.getName();
													// 该拍摄记录下有照片时上传第一张
													if (tempPath != null
															&& tempPath.length > 0) {
														String time = tempPath[0]
																.getName();
														String pathString = tempPath[0]
																.getAbsolutePath();

														if (!time.endsWith(".jpg")) {
															FileUtil.delFolder(pathString);
														} else {
															String photoUrl = tempPath[0]
																	.getName()
																	.substring(
																			0,
																			tempPath[0]
																					.getName()
																					.lastIndexOf(
																							"."))
																	.toString();

															// Type folders named other than Guest and driver
															// fall to default, so their photos stay on disk
															// untouched.
															switch (insuranceStyleName) {
															// 如果是乘客
															case "Guest":
																for (SafePolicyHoldersModeBean policyHoldersModeBean : SafePreferences
																		.getSafePolicyHoldersMode_passenger(
																				MainApplication
																						.getInstance(),
																				casesNumber)) {
																	// The passenger whose photo number equals the record
																	// folder name supplies id type, name and phone; the
																	// inner break stops at the first match, and with no
																	// match nothing is uploaded for that folder.
																	if (policyHoldersModeBean
																			.getPhotoNumber()
																			.equals(incurancePhotoNumber)) {
																		safeResult = dataHandlerApi
																				.getSafeApiMgr()
																				.uploadPolicyHoldersPhoto(
																						tokenCode,
																						facid,
																						user_id,
																						casesNumber,
																						policyHoldersModeBean
																								.getIdCardType()
																								+ "",
																						photoUrl,
																						policyHoldersModeBean
																								.getName(),
																						policyHoldersModeBean
																								.getPhone(),
																						pathString);
																		backup(safeResult,
																				casesNumber,
																				policyHoldersModeBean,
																				insuranceStyleName,
																				pathString,
																				time);
																		break;
																	}
																}
																break;

															// 如果是司机
															case "driver":
																// The driver has one stored holder per case, used
																// for every driver record folder of that case.
																SafePolicyHoldersModeBean policyHoldersModeBean = SafePreferences
																		.getSafePolicyHoldersMode_driver(
																				MainApplication
																						.getInstance(),
																				casesNumber);
																safeResult = dataHandlerApi
																		.getSafeApiMgr()
																		.uploadPolicyHoldersPhoto(
																				tokenCode,
																				facid,
																				user_id,
																				casesNumber,
																				policyHoldersModeBean
																						.getIdCardType()
																						+ "",
																				photoUrl,
																				policyHoldersModeBean
																						.getName(),
																				policyHoldersModeBean
																						.getPhone(),
																				pathString);
																backup(safeResult,
																		casesNumber,
																		policyHoldersModeBean,
																		insuranceStyleName,
																		pathString,
																		time);
																break;
															default:
																break;
															}
														}
													} else {
														// 删除空的拍摄记录文件夹
														FileUtil.delFolder(tempPhotoUrl
																.toString());
													}
												}
											}
										} else {
											// 删除当前相册文件夹
											FileUtil.delFolder(currInscurancePhotoUrl
													.toString());
										}
									}
								}
							} else {
								// A case folder with nothing listed in it is deleted.
								FileUtil.delFolder(casesTemp.getAbsolutePath());
							}
						}
					} else {
						FileUtil.deleteDirectory(casesTemp);
					}
				}
			}
		}
	}

	/**
	 * Result 1 copies the photo into the backup tree under the case and the given folder name; any
	 * other result copies it into the failure tree, also passing the time argument, which callers
	 * fill with the photo's file name.
	 */
	private void backup(ApiJsonResult<Object> result, String casesNumber,
			Object policyHoldersModeBean, String incurancePhotoNumber,
			String pathString, String time) {
		// 上传成功，将文件保存到安责险的备份文件中
		if (result.getResult() == 1) {

			PhotoCopyUtils.safeCopy(backup, casesNumber, incurancePhotoNumber,
					pathString);

			System.out.println("上传照片：" + pathString);
		} else {
			PhotoCopyUtils.safeFailCopy(failPath, casesNumber,
					incurancePhotoNumber, pathString, time);

			System.out.println("照片上传失败：" + pathString);
		}
	}
}
