/*
 * Builds four folder roots under the storage root from a task number and scans them for photos:
 * the pending folder, the backup folder, the task's failure folder, and the failure root that
 * holds one folder per case number. Each photo folder is expected to hold one subfolder per photo
 * type with .jpg files inside. The scanners collect the absolute paths of those files, and pass
 * non-.jpg entries and empty type folders to FileUtil for deletion as they go. copyFileToUpload
 * moves failed photos back into the pending tree and broadcasts a status change, which
 * ShowFailPhotoCaseActivity listens for. The list fields are reused and cleared on each call, so a
 * returned list is emptied and refilled by the next call of the same getter.
 */
package com.midedex.yuantong.view.task.detail.showphoto;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.midedex.yuantong.utils.files.FileUtil;
import com.talnorex.ormlite.dao.CasePhotoDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPathesUtil {

	private String loadingPhotoPathRoot="";
	private String uploadedPhotoPathRoot = "";
	/**
	 * Failure folder for this task; copyFileToUpload moves its photos into the pending root.
	 */
	private String failPhotoPatnRoot = "";
	/**
	 * Parent of all per-case failure folders; it does not include the task number, so
	 * getListFailPhotoCaseNumbers and getFailPhotoCaseState scan the same folder whatever task
	 * number was given.
	 */
	private String failPhotoCaseRoot = "";

	private List<String> listLoadingPhoto;
	private List<String> listUploadedPhoto;
	private List<String> listFailPhoto;
	private List<String> listFailPhotoCaseNumbers;//用于存放拍照失败标签里面的全部案件单号

	private Context context;

	public PhotoPathesUtil(String taskNumber,Context context) {
		//sd卡/casephoto/taskNumber
		this.loadingPhotoPathRoot = FileUtil.SDCARD_PAHT + File.separator + "casephoto" + File.separator + taskNumber;
		//sd卡/talnorex/backup/taskNumber
		this.uploadedPhotoPathRoot = FileUtil.SDCARD_PAHT + File.separator + "talnorex/backup" + File.separator + taskNumber;
		//sd卡/zherp_fail/casephoto/taskNumber
		this.failPhotoPatnRoot = FileUtil.SDCARD_PAHT + File.separator + "zherp_fail/casephoto" + File.separator + taskNumber;
		//sd卡/zherp_fail/casephoto
		this.failPhotoCaseRoot = FileUtil.SDCARD_PAHT + File.separator + "zherp_fail/casephoto";

		listLoadingPhoto = new ArrayList<String>();
		listUploadedPhoto = new ArrayList<String>();
		listFailPhoto = new ArrayList<String>();
		listFailPhotoCaseNumbers = new ArrayList<String>();
		this.context = context;
	}

	/**
	 *  获取该taskNumber下所有的文件下的图片的地址
	 */
	public List<String> getLoadingPhotoPathes(){
		// Clearing first stops paths from piling up across calls, because the same list instance
		// is returned every time.
		listLoadingPhoto.clear();
		File path = new File(loadingPhotoPathRoot.toString());
		// listFiles returns null when the root is missing or not a directory, so a task with no
		// photo folder yields an empty list.
		File[] taskPhotoFiles = path.listFiles();

		if (taskPhotoFiles != null && taskPhotoFiles.length > 0) {
			// Only directories one level down are scanned; loose files directly under the root are
			// neither listed nor deleted.
			for (File taskPhotofile:taskPhotoFiles){
				//获取到单个图片类型文件夹的绝对路径
				if(taskPhotofile.isDirectory()){
					String taskTypeUrl = taskPhotofile.getAbsolutePath();
					File[] taskListFils = new File(taskTypeUrl).listFiles();
					if(taskListFils != null && taskListFils.length > 0){
						for(File taskFile : taskListFils){
							String taskPhotoName = taskFile.getName();
							// The suffix test is case sensitive, so a name ending in ".JPG" is
							// passed to delFolder like any other non-.jpg entry.
							if(!taskPhotoName.endsWith(".jpg")){//删除非图片
								FileUtil.delFolder(taskFile.getAbsolutePath());
								continue;
							}
							String filePath = taskFile.getAbsolutePath();
							listLoadingPhoto.add(filePath);
						}
					}else{
						// A type folder that lists no entries is passed to delFolder so it is not
						// scanned again.
						FileUtil.delFolder(taskTypeUrl.toString());
					}
				}
			}
			return listLoadingPhoto;
		}
		return listLoadingPhoto;
	}

	/**
	 *  获取该taskNumber下所有的文件下的图片的地址
	 */
	public List<String> getUploadedPhotoPathes(){
		// Same two-level scan as getLoadingPhotoPathes, run over the backup root and filling
		// listUploadedPhoto.
		listUploadedPhoto.clear();
		File path = new File(uploadedPhotoPathRoot.toString());
		File[] taskPhotoFiles = path.listFiles();

		if (taskPhotoFiles != null && taskPhotoFiles.length > 0) {
			for (File taskPhotofile:taskPhotoFiles){
				//获取到单个图片类型文件夹的绝对路径
				if(taskPhotofile.isDirectory()){
					String taskTypeUrl = taskPhotofile.getAbsolutePath();
					File[] taskListFils = new File(taskTypeUrl).listFiles();
					if(taskListFils != null && taskListFils.length > 0){
						for(File taskFile : taskListFils){
							String taskPhotoName = taskFile.getName();
							if(!taskPhotoName.endsWith(".jpg")){//删除非图片
								FileUtil.delFolder(taskFile.getAbsolutePath());
								continue;
							}
							String filePath = taskFile.getAbsolutePath();
							listUploadedPhoto.add(filePath);
						}
					}else{
						FileUtil.delFolder(taskTypeUrl.toString());
					}
				}
			}
			return listUploadedPhoto;
		}
		return listUploadedPhoto;
	}

	/**
	 *  获取该taskNumber下所有的文件下的图片的地址
	 */
	public List<String> getFailPhotoPathes(){
		// Same two-level scan, run over this task's failure folder and filling listFailPhoto.
		listFailPhoto.clear();
		File path = new File(failPhotoPatnRoot.toString());
		File[] taskPhotoFiles = path.listFiles();

		if (taskPhotoFiles != null && taskPhotoFiles.length > 0) {
			for (File taskPhotofile:taskPhotoFiles){
				//获取到单个图片类型文件夹的绝对路径
				if(taskPhotofile.isDirectory()){
					String taskTypeUrl = taskPhotofile.getAbsolutePath();
					File[] taskListFils = new File(taskTypeUrl).listFiles();
					if(taskListFils != null && taskListFils.length > 0){
						for(File taskFile : taskListFils){
							String taskPhotoName = taskFile.getName();
							if(!taskPhotoName.endsWith(".jpg")){//删除非图片
								FileUtil.delFolder(taskFile.getAbsolutePath());
								continue;
							}
							String filePath = taskFile.getAbsolutePath();
							listFailPhoto.add(filePath);
						}
					}else{
						FileUtil.delFolder(taskTypeUrl.toString());
					}
				}
			}
			return listFailPhoto;
		}
		return listFailPhoto;
	}

	/**
	 * Moves each .jpg in the failure folder to loadingPhotoPathRoot/<type>/<name>, keeping the
	 * type folder name, and returns the destination paths. For example
	 * zherp_fail/casephoto/T1/card/a.jpg goes to casephoto/T1/card/a.jpg.
	 */
	public List<String> copyFileToUpload(CasePhotoDao casePhotoDao){
		List<String> filePaths = new ArrayList<String>();
		File path = new File(failPhotoPatnRoot.toString());
		File[] taskPhotoFiles = path.listFiles();

		if (taskPhotoFiles != null && taskPhotoFiles.length > 0) {
			for (File taskPhotofile:taskPhotoFiles){
				//获取到单个图片类型文件夹的绝对路径
				if(taskPhotofile.isDirectory()){
					String taskTypeUrl = taskPhotofile.getAbsolutePath();
					String photoType = taskPhotofile.getName();
					File[] taskListFils = new File(taskTypeUrl).listFiles();
					if(taskListFils != null && taskListFils.length > 0){
						for(File taskFile : taskListFils){
							String taskPhotoName = taskFile.getName();
							if(!taskPhotoName.endsWith(".jpg")){//删除非图片
								FileUtil.delFolder(taskFile.getAbsolutePath());
								continue;
							}
							// The destination type folder is created on demand, once per file,
							// before the copy.
							File file = new File(loadingPhotoPathRoot+"/"+photoType+"/");
							if(!file.exists()){
								file.mkdirs();
							}

							String fileImg = file.getAbsolutePath()+"/"+taskFile.getName();
							filePaths.add(fileImg);
							//把文件夹目录下的文件复制到另外的地方，并且删除原地址下的图片
							FileUtil.fileChannelCopy(new File(taskFile.getAbsolutePath()),new File(fileImg));
							// The copy runs before the delete, and the database row is then
							// removed by file name, which is the key passed to
							// casePhotoDao.delete.
							FileUtil.deleteFile(taskFile.getAbsolutePath());
							if(casePhotoDao != null){
								casePhotoDao.delete(taskFile.getName());
							}
							// One broadcast is sent per moved photo, so a listening screen reloads
							// once for each file.
							context.sendBroadcast(new Intent("com.talnorex.driver_taskPhotoLoadingStatusHasChanged"));
						}
					}else{
						FileUtil.delFolder(taskTypeUrl.toString());
					}
				}
			}
		}
		return filePaths;
	}

	/**
	 * 获取拍摄失败的案件单号名称
	 */
	public List<String> getListFailPhotoCaseNumbers(){
		// Each folder under the failure root that lists at least one entry names a case; empty
		// ones are passed to deleteFile, and when the root itself lists nothing the root is passed
		// to deleteFile.
		listFailPhotoCaseNumbers.clear();
		File path = new File(failPhotoCaseRoot.toString());
		File[] taskPhotoFiles = path.listFiles();
		if (taskPhotoFiles != null && taskPhotoFiles.length > 0) {
			for (File taskPhotofile:taskPhotoFiles){
				//获取到单个图片类型文件夹的绝对路径
				if(taskPhotofile.isDirectory()){
					File[] taskPhotosFile = taskPhotofile.listFiles();
					if(taskPhotosFile != null && taskPhotosFile.length > 0){
						//获取到单号的名称
						String caseNumber = taskPhotofile.getName();
						listFailPhotoCaseNumbers.add(caseNumber);
					}else{
						FileUtil.deleteFile(taskPhotofile.getAbsolutePath());
					}
				}
			}
		}else{
			FileUtil.deleteFile(path.getAbsolutePath());
		}
		return listFailPhotoCaseNumbers;
	}

	/**
	 * 查看该失败拍照的案件是否可以拍摄了
	 * @param taskNumber
	 */
	public String getFailPhotoCaseState(String taskNumber){
		// Maps the number of entries under the matching case folder to a state string: 1 gives
		// "3", 2 gives "4", 3 gives "5". Any other count, no matching case, or an empty root falls
		// through to "5".
		File path = new File(failPhotoCaseRoot.toString());
		File[] taskPhotoFiles = path.listFiles();

		if (taskPhotoFiles != null && taskPhotoFiles.length > 0) {
			for (File taskPhotofile:taskPhotoFiles){
				//获取到单个图片类型文件夹的绝对路径
				if(taskPhotofile.isDirectory()){
					File[] taskPhotosFile = taskPhotofile.listFiles();
					if(taskPhotosFile != null && taskPhotosFile.length > 0){
						//获取到单号的名称
						String caseNumber = taskPhotofile.getName();
						if(caseNumber.equals(taskNumber)){
							//按该单号下的照片类型文件夹数量返回状态
							File[] files = taskPhotofile.listFiles();
							// For example, a case folder holding two photo type folders returns
							// "4".
							if(files.length==1){
								return "3";
							}else if (files.length == 2) {
								return "4";
							}else if (files.length == 3) {
								return "5";
							}
						}
					}else{
						FileUtil.deleteFile(taskPhotofile.getAbsolutePath());
					}
				}
			}
			return "5";
		}
		return "5";
	}

	/**
	 * 返回维修照片的路径
	 */
	public String getRepairPhotoPath(){
		// Returns null when external storage is not mounted; otherwise a new path like <pending
		// root>/card/<current millis>.jpg.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Log.v("TestFile",
					"SD card is not avaiable/writeable right now.");
			return null;
		}
		StringBuffer sbPath = new StringBuffer();
		sbPath.append(loadingPhotoPathRoot+"/card/");
		long t = System.currentTimeMillis();
		File file = new File(sbPath.toString());
		if(!file.exists()){
			// Only the folder is created here; the .jpg itself is written by whoever uses the
			// returned path.
			file.mkdirs();
		}
		sbPath.append(t+".jpg");

		return sbPath.toString();
	}
}
