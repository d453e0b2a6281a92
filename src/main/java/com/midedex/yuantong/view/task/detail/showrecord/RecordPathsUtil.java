/*
 * Locates a task's MP3 recordings in three per-task directories under FileUtil.SDCARD_PAHT
 * (waiting to upload, uploaded, failed) and turns each file into a RecordBean holding its name,
 * formatted date, absolute path, task number and readable size. The three getters share one
 * scanning pattern, and each deletes any non-MP3 file it meets. copyFileToUpload moves failed
 * recordings back into the waiting directory, updates their database rows and broadcasts so that
 * listeners refresh and the upload receiver is told. getListFailRecordCaseNumbers lists the case
 * directories under the failed root, which carries no task number. The constructor also registers
 * one process-wide upload receiver, on the first instance only.
 */
package com.midedex.yuantong.view.task.detail.showrecord;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.midedex.yuantong.service.UpLoadRecordBroadcastReceiver;
import com.midedex.yuantong.utils.DateTimerUtils;
import com.midedex.yuantong.utils.files.FileUtil;
import com.midedex.yuantong.utils.files.TaskRecordUtils;
import com.talnorex.api.datahandler.DataHandlerApi;
import com.talnorex.entity.TaskBean;
import com.talnorex.ormlite.bean.RecordBean;
import com.talnorex.ormlite.dao.RecordDao;
import com.talnorex.preferences.IsUpLoadCurrRecordPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Audio 音频路径
 */
public class RecordPathsUtil {

	/**
	 * String concatenation turns a null task number into the text "null" in the per-task roots;
	 * failRecordCaseRoot is the only root with no task segment.
	 */
	private String loadingRecordPathRoot = "";// 待上传
	private String uploadedRecordPathRoot = "";// 已上传
	private String failRecordPatnRoot = "";
	/**
	 * Parent of every task's failed directory; each subdirectory name is read back as a case
	 * number.
	 */
	private String failRecordCaseRoot = "";
	/**
	 * Reused by every call to getListFailRecordCaseNumbers, which clears and refills it and
	 * returns this same instance, so a caller holding the result sees it change.
	 */
	private List<String> listFailRecordCaseNumbers;
	private String taskNumber;
	private RecordDao recordDao;
	private UpLoadRecordBroadcastReceiver mUpLoadRecordBroadcastReceiver = null;
	/**
	 * Shared by all instances so the receiver is registered once per process; it is registered on
	 * the application context, so it outlives the Context passed in.
	 */
	private static UpLoadRecordBroadcastReceiver sUpLoadRecordBroadcastReceiver = null;

	public RecordPathsUtil(String taskNumber, Context context) {
		loadingRecordPathRoot = FileUtil.SDCARD_PAHT + File.separator + "talnorex" + "/recorder" + File.separator+ taskNumber;
		uploadedRecordPathRoot = FileUtil.SDCARD_PAHT + File.separator + "zherp"+ "/backup/recorder" + File.separator + taskNumber;
		failRecordPatnRoot = FileUtil.SDCARD_PAHT + File.separator + "zherp_fail"+ "/recorder" + File.separator + taskNumber;
		failRecordCaseRoot = FileUtil.SDCARD_PAHT + File.separator + "zherp_fail"+ "/recorder";
		listFailRecordCaseNumbers = new ArrayList<String>();
		this.taskNumber = taskNumber;
		recordDao= new RecordDao(context);
		// Same action string that copyFileToUpload broadcasts after moving files, so that
		// broadcast reaches this receiver.
		IntentFilter filter = new IntentFilter("com.midedex.yuantong.service.UpLoadRecordBroadcastReceiver");
		 filter.setPriority(20);
		// Only the first instance registers; later instances just point their field at the shared
		// receiver.
		if (sUpLoadRecordBroadcastReceiver == null) {
			sUpLoadRecordBroadcastReceiver = new UpLoadRecordBroadcastReceiver();
			context.getApplicationContext().registerReceiver(sUpLoadRecordBroadcastReceiver, filter);
		}
		 mUpLoadRecordBroadcastReceiver = sUpLoadRecordBroadcastReceiver;
	}

	/**
	 * 待上传的录音的完整路径 根据taskNumber获取所有的录音
	 */
	public 	List<RecordBean> getLoadingRecordPathes() {
		List<RecordBean> datas = new ArrayList<RecordBean>();
		// listFiles returns null when the directory does not exist, so a task with no recordings
		// yields an empty list rather than an error.
		File file = new File(loadingRecordPathRoot);
		File[] taskRecordFiles = file.listFiles();
		if (taskRecordFiles == null || taskRecordFiles.length <= 0) {
			return datas;
		}
		for (File taskRecordFile : taskRecordFiles) {
			String taskRecordName = taskRecordFile.getName();
			if (taskRecordName.endsWith(".mp3")) {
				// The name without its extension is expected to hold a time in milliseconds,
				// optionally followed by an underscore suffix; endsWith(".mp3") guarantees a dot
				// exists for lastIndexOf.
				String recordName = taskRecordName.substring(0,
						taskRecordName.lastIndexOf(".")).toString();
				long time;
				try {
					// Everything from the last underscore on is dropped, e.g. "1234_5.mp3" gives
					// "1234_5", then "1234", parsed as 1234 ms.
					if (recordName.contains("_")) {
						recordName = recordName.substring(0,
								recordName.lastIndexOf("_")).toString();
					}
					time = Long.parseLong(recordName);
				} catch (Exception e) {
					time = System.currentTimeMillis();
				}
				Date date = new Date(time);
				// 这个是对日期的格式化
				String recordDate = DateTimerUtils.forDateFormatStr(
						"yyyy-MM-dd HH:mm:ss", date);
				String fileSize = FileUtil.FormetFileSize(FileUtil.getFileSize(taskRecordFile));
				RecordBean recordBean = new RecordBean();
				recordBean.setRecordName(taskRecordName);
				recordBean.setRecordDate(recordDate);
				recordBean.setFile(taskRecordFile.getAbsolutePath());
				recordBean.setTaskNumber(taskNumber);
				recordBean.setFileSize(fileSize);
				datas.add(recordBean);

			} else {
				// Anything that is not an MP3 is deleted during the scan, so merely listing
				// recordings changes the directory.
				FileUtil.deleteFile(taskRecordFile.getAbsolutePath());
			}
		}
		return datas;
		
	}

	/**
	 * 已经上传成功的录音的完整路径 根据taskNumber获取所有的录音
	 */
	
	public 	List<RecordBean> getUploadedRecordPathes() {
		// Same scan as getLoadingRecordPathes applied to the uploaded directory, with the same
		// timestamp fallback and deletion of non-MP3 files.
		List<RecordBean> datas = new ArrayList<RecordBean>();
		File file = new File(uploadedRecordPathRoot);
		File[] taskRecordFiles = file.listFiles();
		if (taskRecordFiles == null || taskRecordFiles.length <= 0) {
			return datas;
		}
		for (File taskRecordFile : taskRecordFiles) {
			String taskRecordName = taskRecordFile.getName();
			if (taskRecordName.endsWith(".mp3")) {
				String recordName = taskRecordName.substring(0,taskRecordName.lastIndexOf(".")).toString();
			long 	time;
				try {
					if (recordName.contains("_")) {
						recordName = recordName.substring(0,
								recordName.lastIndexOf("_")).toString();
					}
					time = Long.parseLong(recordName);
				} catch (Exception e) {
					time = System.currentTimeMillis();
				}
				Date date = new Date(time);
				String recordDate = DateTimerUtils.forDateFormatStr("yyyy-MM-dd HH:mm:ss",date);
				String fileSize = FileUtil.FormetFileSize(FileUtil.getFileSize(taskRecordFile));
				RecordBean recordBean = new RecordBean();
				recordBean.setRecordName(taskRecordName);
				recordBean.setRecordDate(recordDate);
				recordBean.setFile(taskRecordFile.getAbsolutePath());
				recordBean.setTaskNumber(taskNumber);
				recordBean.setFileSize(fileSize);
				datas.add(recordBean);
				
			} else {
				FileUtil.deleteFile(taskRecordFile.getAbsolutePath());
			}
		}
		return datas;
	}

	/**
	 * 已经上传失败的录音的完整路径 根据taskNumber获取所有的录音
	 */
	
	public 	List<RecordBean> getFailRecordPathes() {
		// Same scan over the failed directory; copyFileToUpload later drains this directory.
		List<RecordBean> datas = new ArrayList<RecordBean>();
		File file = new File(failRecordPatnRoot);
		File[] taskRecordFiles = file.listFiles();
		if (taskRecordFiles == null || taskRecordFiles.length <= 0) {
			return datas;
		}
		for (File taskRecordFile : taskRecordFiles) {
			String taskRecordName = taskRecordFile.getName();
			if (taskRecordName.endsWith(".mp3")) {
				String recordName = taskRecordName.substring(0,taskRecordName.lastIndexOf(".")).toString();
				long time;
				try {
					if (recordName.contains("_")) {
						recordName = recordName.substring(0,
								recordName.lastIndexOf("_")).toString();
					}
					time = Long.parseLong(recordName);
				} catch (Exception e) {
					time = System.currentTimeMillis();
				}
				Date date = new Date(time);
				String recordDate = DateTimerUtils.forDateFormatStr("yyyy-MM-dd HH:mm:ss",date);
				String fileSize = FileUtil.FormetFileSize(FileUtil.getFileSize(taskRecordFile));
				RecordBean recordBean = new RecordBean();
				recordBean.setRecordName(taskRecordName);
				recordBean.setRecordDate(recordDate);
				recordBean.setFile(taskRecordFile.getAbsolutePath());
				recordBean.setTaskNumber(taskNumber);
				recordBean.setFileSize(fileSize);
				datas.add(recordBean);
			} else {
				FileUtil.deleteFile(taskRecordFile.getAbsolutePath());
			}
		}
		return datas;
	}

	
	/**
	 * Moves each failed MP3 back to the waiting directory: copy, delete the original, then point
	 * its database row at the new path through updateReload, keyed by the file name; a refresh
	 * broadcast goes out after each file.
	 */
	public void copyFileToUpload(Context context , TaskBean taskBean,DataHandlerApi dataHandlerApi){
		File 	file= new File(failRecordPatnRoot);;
		File[]	curRecordLoacalFiles=file.listFiles();
		// An empty or missing failed directory returns here, so the uploading flag, the task's
		// stored upload state and the final broadcast are all left untouched.
		if (curRecordLoacalFiles==null||curRecordLoacalFiles.length==0) {
			return ;
		}
		for (File taskFile : curRecordLoacalFiles) {
			String taskRecordName = taskFile.getName();
			if (!taskRecordName.endsWith(".mp3")) {
				FileUtil.deleteFile(taskFile.getAbsolutePath());
				continue;
			}
			String fileRecod;
			// Created on demand so the copy has a destination even when no recording is waiting
			// for this task.
			File  loadingFile= new File(loadingRecordPathRoot + "/");
			if (!loadingFile.exists()) {
				loadingFile.mkdirs();
			}
			fileRecod = loadingFile.getAbsolutePath() + "/"+ taskFile.getName();
			// The copy runs before the delete, so the original is removed only after the copy call
			// returns.
			FileUtil.fileChannelCopy(new File(taskFile.getAbsolutePath()),	new File(fileRecod));
			FileUtil.deleteFile(taskFile.getAbsolutePath());
			new RecordDao(context).updateReload(taskRecordName, fileRecod);
			context.sendBroadcast(new Intent("com.talnorex.driver_taskRecordViewRefresh"));
		}
		// After the loop, clears the in-app uploading flag and the stored upload state for the
		// number taken from taskBean rather than this instance's task number, then broadcasts the
		// action the shared receiver listens for.
		dataHandlerApi.getAppDataPackage().setUpLoadRecording(false);
		IsUpLoadCurrRecordPreferences.cleanIsUpLoadCurrRecord(context,taskBean.getTaskNumber());
		context.sendBroadcast(new Intent("com.midedex.yuantong.service.UpLoadRecordBroadcastReceiver"));
	}
	public List<String> getListFailRecordCaseNumbers() {
		// Called before the directory scan on every call.
		TaskRecordUtils.checkAllFailRecord(recordDao);
		listFailRecordCaseNumbers.clear();
		File path = new File(failRecordCaseRoot);
		File[] taskPhotoFiles = path.listFiles();
		if (taskPhotoFiles == null || taskPhotoFiles.length <= 0) {
			return listFailRecordCaseNumbers;
		}
		for (File taskPhotofile : taskPhotoFiles) {
			// Only directories count as cases; loose files at this level are skipped, not deleted.
			if (!taskPhotofile.isDirectory()) {// 文件
				continue;
			}
			File[] taskPhotosFile = taskPhotofile.listFiles();
			// An empty case directory, or one whose listing returns null, is passed to deleteFile
			// and left out of the list.
			if (taskPhotosFile == null || taskPhotosFile.length <= 0) {
				FileUtil.deleteFile(taskPhotofile.getAbsolutePath());
				continue;
			}
			// The directory name is used as the case number as it stands.
			String caseNumber = taskPhotofile.getName();
			listFailRecordCaseNumbers.add(caseNumber);
		}
		return listFailRecordCaseNumbers;
	}

	
	
}
