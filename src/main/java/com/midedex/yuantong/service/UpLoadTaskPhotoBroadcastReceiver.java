/*
 * Uploads the case photos kept on external storage under
 * casephoto/<taskNumber>/<taskType>/<name>.jpg, on a background task, when a broadcast arrives
 * while no upload is running and a network is present. Photo files that are gone are first rebuilt
 * from the encoded images held in the photo database. A photo that uploads is copied to the backup
 * folder and its database row is deleted. A photo that fails gets a row with a retry count, and
 * once that count can no longer be raised it is copied to the fail folder and a notification is
 * shown. The isUpLoadPhotoing flag on the app data package keeps runs from overlapping: onReceive
 * sets it and SubmitData clears it when done.
 */
package com.midedex.yuantong.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.base.task.BaseTask;
import com.midedex.yuantong.utils.files.FileUtil;
import com.midedex.yuantong.utils.network.NetworkStateUtil;
import com.midedex.yuantong.utils.notice.NoticeManager;
import com.midedex.yuantong.utils.photo.EncodeFileUtil;
import com.midedex.yuantong.utils.photo.EncodePhotoUtil;
import com.midedex.yuantong.utils.photo.PhotoCopyUtils;
import com.talnorex.api.datahandler.DataHandlerApi;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.entity.PhotoBean;
import com.talnorex.ormlite.bean.CasePhotoBean;
import com.talnorex.ormlite.dao.CasePhotoDao;
import com.talnorex.preferences.IsAutoReloadFailPhotoPreferences;
import com.talnorex.preferences.IsUploadCurrTaskPhotoPreferences;
import com.talnorex.preferences.UserInfoPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpLoadTaskPhotoBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Set in onReceive before the task starts, and used by SubmitPhotoList and dealFail for copies
	 * and status broadcasts.
	 */
	private Context context;
	private String photoPathRoot = "";
	private String backup = "";
	private String failPath = "";
	
	/**
	 * Made anew on each onReceive from the receiving context, so every helper below depends on
	 * onReceive having run first.
	 */
	private CasePhotoDao casePhotoDao = null;
	
	private DataHandlerApi dataHandlerApi = MainApplication.getInstance().dataHandlerApi;
	
	/**
	 * The scan starts at the casephoto root. Uploaded photos are copied under backup, and photos
	 * whose retries ran out are copied under failPath.
	 */
	public UpLoadTaskPhotoBroadcastReceiver() {
		photoPathRoot = FileUtil.SDCARD_PAHT+File.separator+"casephoto"+File.separator;

		backup = FileUtil.SDCARD_PAHT+File.separator+"talnorex/backup"+File.separator;
		failPath = FileUtil.SDCARD_PAHT+File.separator+"zherp_fail/casephoto"+File.separator;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		casePhotoDao = new CasePhotoDao(context);

		// Nothing runs while an upload is still in progress or when the network type is -1.
		if (!dataHandlerApi.getAppDataPackage().isUpLoadPhotoing()&&NetworkStateUtil.getNetworkTyoe(context)!=-1) {

			Log.e("===>",IsAutoReloadFailPhotoPreferences.getAutoReloadData(context));
			Log.e("===>",IsAutoReloadFailPhotoPreferences.getIsAutoReloadFailPhoto(context)+"");
			// Failed photos are restored only when the network type is 0 and the auto-reload
			// preference is on. The preference is then cleared, so this happens once until it is
			// set again.
			if (NetworkStateUtil.getNetworkTyoe(context)==0&&IsAutoReloadFailPhotoPreferences.getIsAutoReloadFailPhoto(context)) {
				reLoadFailPhoto();
				IsAutoReloadFailPhotoPreferences.setIsAutoReloadFailPhoto(context, false);
				context.sendBroadcast(new Intent("com.talnorex.driver_taskPhotoLoadingStatusHasChanged"));
			}

			this.context = context;
			// The flag is set on the main thread before execute, so a second broadcast that
			// arrives before the task runs is already turned away.
			dataHandlerApi.getAppDataPackage().setUpLoadPhotoing(true);
			new SubmitData().execute();
		}
	}

	/**
	 * doInBackground always returns null, so the result is unused. Its only use is to run the
	 * upload off the main thread and to clear the flag in onPostExecute.
	 */
	private class SubmitData extends BaseTask<String, Void, ApiJsonResult<Boolean>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ApiJsonResult<Boolean> doInBackground(String... arg0) {
			SubmitPhotoList();
			return null;
		}

		@Override
		protected void onPostExecute(ApiJsonResult<Boolean> result) {
			super.onPostExecute(result);
			dataHandlerApi.getAppDataPackage().setUpLoadPhotoing(false);
		}
	}
	/**
	 * If the root is missing or empty, the pending photos in the database are written back to
	 * disk. When the database holds none, the run ends here.
	 */
	private void SubmitPhotoList() {
		File path = new File(photoPathRoot.toString());
		File[] files;
		System.out.println("photo---"+photoPathRoot.toString());
		if(!path.exists()) {
			if (getDatebaseAll() == false) {
				return;
			} else {
				path = new File(photoPathRoot.toString());
			}
		}
		files=path.listFiles();
		
		if(files==null||files.length<=0){
			if (getDatebaseAll() == false) {
				return;
			} else {
				files=new File(photoPathRoot.toString()).listFiles();
			}
		}
		int len=files.length;
		for (int i = 0; i < len; i++) {

			File file=files[i];
			List<CasePhotoBean> casePhotoBeanList = null;
			if (file.isDirectory()) {
				// The folder name is the task number. Only the part before the first "_" is sent
				// as the task id, e.g. "A12_3" gives "A12".
				String taskNumber=file.getName();
				File[] taskPhotoFiles=new File(file.getAbsolutePath()).listFiles();		
				if (taskPhotoFiles==null || taskPhotoFiles.length<=0) {
					// An empty task folder is deleted if the database has no pending photos for
					// the task. Otherwise those photos are rewritten from their stored codes and
					// the folder is listed again.
					casePhotoBeanList = checkDatebase(taskNumber);
					if (casePhotoBeanList.size() == 0) {
						FileUtil.delFolder(file.getAbsolutePath());
						continue;
					} else {
						for (CasePhotoBean casePhotoBean : casePhotoBeanList) {
							EncodeFileUtil.writeImage(EncodePhotoUtil.decode(casePhotoBean.getCode()), casePhotoBean.getFilePath());
						}
						taskPhotoFiles = new File(file.getAbsolutePath()).listFiles();
					}
				}
				// Tasks flagged by this preference are skipped, but only after any missing files
				// were rebuilt above.
				if (IsUploadCurrTaskPhotoPreferences.IsUploadCurrTaskPhoto(MainApplication.getInstance(),taskNumber)) {
					continue;
				}
				for (File taskPhotofile : taskPhotoFiles) {
					if (taskPhotofile.isDirectory()) {
						String taskType = taskPhotofile.getName();
						String taskTypeUrl = taskPhotofile.getAbsolutePath();
						File[] taskListFils = new File(taskTypeUrl).listFiles();
						if (taskListFils == null || taskListFils.length <= 0 ) {
							// The lookup is by task number alone, so the rebuild rewrites every
							// pending photo of the task, each to its own stored path, not just
							// those of this type folder.
							casePhotoBeanList = checkDatebase(taskNumber);
							if (casePhotoBeanList.size() == 0) {
								FileUtil.delFolder(taskTypeUrl.toString());
								continue;
							} else {
								for (CasePhotoBean casePhotoBean : casePhotoBeanList) {
									EncodeFileUtil.writeImage(EncodePhotoUtil.decode(casePhotoBean.getCode()), casePhotoBean.getFilePath());
								}
								taskListFils = new File(taskTypeUrl).listFiles();
							}
						}
						for (File taskFile : taskListFils) {
							String taskPhotoName = taskFile.getName();
							// Any entry that is not a .jpg is deleted and is never uploaded.
							if (!taskPhotoName.endsWith(".jpg")) {
								FileUtil.delFolder(taskFile.getAbsolutePath());
								continue;
							}
							// The name without its extension is used as the photo date, e.g.
							// "p1.jpg" gives "p1".
							String photoDate = taskPhotoName.substring(0, taskPhotoName.lastIndexOf("."))
									.toString();
							String photoPath = taskFile.getAbsolutePath();
							String taskId = taskNumber.split("_")[0];
							// The subtype and sub name come from the database row matched by the
							// file name.
							String cyinfosubtype = casePhotoDao.queryPhotoSubType(taskPhotoName);
							String cyphoto = casePhotoDao.queryPhotoSubName(taskPhotoName);
							System.out.println("photoSubType8---" + cyinfosubtype);
							PhotoBean photoBean = new PhotoBean(taskId,taskType,photoPath,taskPhotoName,photoDate,null,cyinfosubtype,cyphoto);
							ApiJsonResult<Boolean> result = dataHandlerApi.getAppApiSer().submitPhoto(
									UserInfoPreferences.getmUserInfo(MainApplication.getInstance()).getUser_id(),
									UserInfoPreferences.getmUserInfo(MainApplication.getInstance()).getFacid(),
									UserInfoPreferences.getmUserInfo(MainApplication.getInstance()).getTokenCode(),
									photoBean.getTaskNumber(),
									photoBean.getPhotoType(), photoBean.getPhotoDate(),
									photoBean.getPhotoPath(),photoBean.getPhotoSubType());
							// Only a non-null result with code 1 counts as success. Anything else,
							// including a null reply, goes through the retry logic in dealFail.
							if (result != null && result.getResult() == 1) {
								System.out.println("---5");
								PhotoCopyUtils.caseCopy(backup, taskNumber, photoBean, context);
								casePhotoDao.delete(taskPhotoName);
								System.out.println("上传照片：" + photoBean.getPhotoPath());
								context.sendBroadcast(new Intent("com.talnorex.driver_taskPhotoLoadingStatusHasChanged"));
							} else {
								System.out.println("---6");
								dealFail(taskNumber,taskType,taskPhotoName,photoBean,failPath,photoPath);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns a new list of the pending rows for one task. Callers rely on its size to choose
	 * between deleting the folder and rebuilding it.
	 */
	private List<CasePhotoBean> checkDatebase(String taskNumber) {
		List<CasePhotoBean> casePhotoBeanList = new ArrayList<CasePhotoBean>();
		List<CasePhotoBean> list = casePhotoDao.queryUploading(taskNumber);
		casePhotoBeanList.addAll(list);
		return casePhotoBeanList;
	}

	/**
	 * Rewrites every pending photo from its encoded image to its stored file path. Returns true
	 * only when at least one row existed.
	 */
	private Boolean getDatebaseAll() {
		List<CasePhotoBean> casePhotoBeanList = new ArrayList<CasePhotoBean>();
		List<CasePhotoBean> list = casePhotoDao.queryAllLoading();
		casePhotoBeanList.addAll(list);
		if (casePhotoBeanList.size() == 0) {
			return false;
		} else {
			for (CasePhotoBean casePhotoBean : casePhotoBeanList) {
				EncodeFileUtil.writeImage(EncodePhotoUtil.decode(casePhotoBean.getCode()), casePhotoBean.getFilePath());
			}
			return true;
		}
	}
	/**
	 * For each failed row, the file at the stored fail path is removed and the image is written
	 * back into the casephoto tree. The row is then given the new path, so the next scan uploads
	 * it again. For example, <sd>/zherp_fail/casephoto/T1/a/p.jpg becomes
	 * <sd>/casephoto/T1/a/p.jpg.
	 */
	private void reLoadFailPhoto(){
		List<CasePhotoBean> casePhotoBeanList = new ArrayList<CasePhotoBean>();
		List<CasePhotoBean> list = casePhotoDao.queryAllFail();
		casePhotoBeanList.addAll(list);
		if (casePhotoBeanList.size() == 0) {
			return;
		} else {
			for (CasePhotoBean casePhotoBean : casePhotoBeanList) {
				File file = new File(casePhotoBean.getFilePath());
				String perPath = file.getAbsolutePath();
				if (file.exists()) {
					FileUtil.deleteFile(perPath);
				}
				String curPath = perPath.replace("/zherp_fail","");
				EncodeFileUtil.writeImage(EncodePhotoUtil.decode(casePhotoBean.getCode()), curPath);
				casePhotoDao.updateReLoad(casePhotoBean.getTaskPhotoName(),curPath);
			}
		}


	}
	/**
	 * On a photo's first failure, no row with its name exists under this task and type, so the
	 * image is encoded and stored with a count of 1. On each later failure the count is raised
	 * instead.
	 */
	private void dealFail(String taskNumber,String taskType,String taskPhotoName,PhotoBean photoBean,String failPath,String photoPath){
		List<CasePhotoBean> list = casePhotoDao.query(taskNumber,taskType);
		boolean flag = false;
		for (CasePhotoBean item : list){
			if (item.getTaskPhotoName().equals(new File(photoPath).getName())) {
				flag = true;
			}
		}
		if (flag == false) {
			Bitmap bm = BitmapFactory.decodeFile(photoPath);

			String code = null;
			try {
				code = EncodePhotoUtil.bitmapToString(bm);
			} catch (NullPointerException e1) {
				e1.printStackTrace();
				FileUtil.deleteFile(photoPath);
				return;
			}
			CasePhotoBean casePhotoBean = new CasePhotoBean();
			casePhotoBean.setCaseNumber(taskNumber);
			casePhotoBean.setCode(code);
			casePhotoBean.setFail(false);
			casePhotoBean.setFilePath(photoPath);
			casePhotoBean.setUploadCount(1);
			casePhotoBean.setTaskType(taskType);
			casePhotoBean.setTaskPhotoName(new File(photoPath).getName());
			casePhotoDao.insert(casePhotoBean);
		} else {
			// once the retry count can no longer be raised, the photo is moved to the fail folder
			if (!casePhotoDao.updateCount(taskPhotoName)) {
				if (flag == true) {
					// caseCopy returns the path of the copy. updateFail stores it so that
					// reLoadFailPhoto can find the file later.
					String fp = PhotoCopyUtils.caseCopy(failPath, taskNumber, photoBean, context);
					casePhotoDao.updateFail(taskPhotoName,fp);
					System.out.println("照片上传失败：" + photoBean.getPhotoPath());
					NoticeManager.show(taskNumber, "案件图片上传失败","casephotofail",null);
					context.sendBroadcast(new Intent("com.talnorex.driver_taskPhotoLoadingStatusHasChanged"));

				}
			}
		}
	}
}
