/*
 * Keeps task voice recordings on storage and rows in RecordDao matched to each other. Each row
 * holds the file's path plus an encoded copy of its bytes, so a missing file can be rebuilt from
 * that row. In the other direction, a .mp3 file under a task folder with no row gets a new row,
 * with its time parsed from the file name, and any non-.mp3 entry there is deleted. Folders are
 * named by task number under RECORD_ROOT, or under RECORD_ROOT_FAIL for failed uploads.
 */
package com.midedex.yuantong.utils.files;

import android.text.TextUtils;

import com.midedex.yuantong.utils.DateTimerUtils;
import com.midedex.yuantong.utils.StringUtils;
import com.midedex.yuantong.utils.record.EndcodeRecordUtil;
import com.talnorex.entity.TaskBean;
import com.talnorex.ormlite.bean.RecordBean;
import com.talnorex.ormlite.dao.RecordDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskRecordUtils {

	//保存的根路径后面会加任务号
	public static final String RECORD_ROOT = FileUtil.SDCARD_PAHT + "/talnorex/recorder/";
	public static final String RECORD_ROOT_BACKUP = FileUtil.SDCARD_PAHT + "/zherp/backup/recorder/";
	public static final String RECORD_ROOT_FAIL = FileUtil.SDCARD_PAHT + "/zherp_fail/recorder/";


	public static void checkAllUnloadedRecord(RecordDao recordDao){

		//找出所有未上传的记录
		List<RecordBean> recordBeanList = recordDao.queryAllLoading();
		if(!(recordBeanList == null || recordBeanList.size() == 0)){
			for (RecordBean recordBean : recordBeanList) {
				File file = new File(recordBean.getFile());
				if (!file.exists()) {
					String recordFilePath = recordBean.getFile();
					// The stored path must contain a '/'; with none, lastIndexOf returns -1 and
					// substring throws.
					String recordParentFilePath = recordFilePath.substring(0, recordFilePath.lastIndexOf("/"));
					File parentFile = new File(recordParentFilePath);
					if (!parentFile.exists()) {
						parentFile.mkdirs();
					}
					// The file is rebuilt at its stored path from the row's encoded bytes, so a
					// recording deleted from storage comes back.
					EndcodeRecordUtil.creatFile(recordFilePath);
					byte[] bytes = EndcodeRecordUtil.decode(recordBean.getCode());
					EndcodeRecordUtil.writeRecord(bytes, recordFilePath);
				}
			}
		}
		//判断当前被强杀的录音是否已经保存为数据库存储，是否已经进行了MP3编码
		File[] curRecordLoacalFiles = new File(RECORD_ROOT).listFiles();
		if(curRecordLoacalFiles != null && curRecordLoacalFiles.length != 0){
			for (File file : curRecordLoacalFiles) {
				File[] taskRecordFiles = file.listFiles();
				if(taskRecordFiles != null && taskRecordFiles.length != 0){

					for (File taskRecordFile : taskRecordFiles) {
						String taskRecordName = taskRecordFile.getName();
						if (!taskRecordName.endsWith(".mp3")) {
							// Any entry whose name does not end in .mp3 is passed to
							// FileUtil.deleteFile.
							FileUtil.deleteFile(taskRecordFile.getAbsolutePath());

						} else {
							// Looked up by file name, which matches the file name stored for
							// the row below.
							RecordBean recordBean = recordDao.query(taskRecordName);
							if (recordBean == null) {
								// The time comes from the name before the extension and before its
								// last '_'; for example, "12345_2.mp3" gives 12345, and a name
								// that does not parse falls back to the current time.
								String recordName = taskRecordName.substring(0, taskRecordName.lastIndexOf("."));
								long time;
								try {
									if (recordName.contains("_")) {
										recordName = recordName.substring(0, recordName.lastIndexOf("_")).toString();
									}
									time = Long.parseLong(recordName);
								} catch (Exception e) {
									time = System.currentTimeMillis();
								}
								// The task number is the name of the folder that holds the file.
								String taskNumber = taskRecordFile.getParentFile().getName();

								// The private overload keeps the file's real name and path instead
								// of building <time>.mp3.
								saveRecordToDataBase(recordDao, taskNumber, time, "无", taskRecordFile);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Follows the same two passes as checkAllUnloadedRecord, but uses the DAO's failed rows and
	 * the RECORD_ROOT_FAIL tree.
	 */
	public static void checkAllFailRecord(RecordDao recordDao){

		//找出所有失败的记录
		List<RecordBean> recordBeanList = recordDao.queryAllFail();
		if(!(recordBeanList == null || recordBeanList.size() == 0)){
			for (RecordBean recordBean : recordBeanList) {
				File file = new File(recordBean.getFile());
				if (!file.exists()) {
					String recordFilePath = recordBean.getFile();
					String recordParentFilePath = recordFilePath.substring(0, recordFilePath.lastIndexOf("/"));
					File parentFile = new File(recordParentFilePath);
					if (!parentFile.exists()) {
						parentFile.mkdirs();
					}
					EndcodeRecordUtil.creatFile(recordFilePath);
					EndcodeRecordUtil.creatFile(recordFilePath);
					byte[] bytes = EndcodeRecordUtil.decode(recordBean.getCode());
					EndcodeRecordUtil.writeRecord(bytes, recordFilePath);
				}
			}
		}
		//判断当前被强杀的录音是否已经保存为数据库存储，是否已经进行了MP3编码
		File[] curRecordLoacalFiles = new File(RECORD_ROOT_FAIL).listFiles();
		if(curRecordLoacalFiles != null && curRecordLoacalFiles.length != 0){
			for (File file : curRecordLoacalFiles) {
				File[] taskRecordFiles = file.listFiles();
				if(taskRecordFiles != null && taskRecordFiles.length != 0){

					for (File taskRecordFile : taskRecordFiles) {
						String taskRecordName = taskRecordFile.getName();
						if (!taskRecordName.endsWith(".mp3")) {
							FileUtil.deleteFile(taskRecordFile.getAbsolutePath());

						} else {
							RecordBean recordBean = recordDao.query(taskRecordName);
							if (recordBean == null) {
								String recordName = taskRecordName.substring(0, taskRecordName.lastIndexOf("."));
								long time;
								try {
									if (recordName.contains("_")) {
										recordName = recordName.substring(0, recordName.lastIndexOf("_")).toString();
									}
									time = Long.parseLong(recordName);
								} catch (Exception e) {
									time = System.currentTimeMillis();
								}
								String taskNumber = taskRecordFile.getParentFile().getName();

								saveRecordToDataBase(recordDao, taskNumber, time, "无", taskRecordFile);
								// saveRecordToDataBase always stores fail as false, so this call
								// is what marks the new row. It is given the stripped name, for
								// example 12345 for "12345_2.mp3", plus the absolute path.
								recordDao.updateFail(recordName,taskRecordFile.getAbsolutePath());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 录音文件地址
	 * @param taskNumber
	 * @return
	 */
	public static String GetTaskRecorderPath(String taskNumber){

		// Creates RECORD_ROOT/<taskNumber>/ if it is missing, and returns its absolute path
		// without a trailing slash.
		StringBuffer urlRecordsb = new StringBuffer();
		urlRecordsb.append(RECORD_ROOT);
		urlRecordsb.append(taskNumber+"/");
		File file = new File(urlRecordsb.toString());
		if (!file.exists()) {
			file.mkdirs();			
		}
		return file.getAbsolutePath();
	}

	public static List<RecordBean> GetTaskRecorders(RecordDao recordDao, TaskBean task){

		List<RecordBean> datas = new ArrayList<>();

		// The DAO must return a list rather than null, because its size is read below.
		List<RecordBean> recordDataBaseList = recordDao.queryTaskNumberRecordList(task.getTaskNumber());

		File file = new File(GetTaskRecorderPath(task.getTaskNumber()));
		File [] recordLoacalFiles = file.listFiles();
		// The body runs when either the folder has entries or the database has rows; when both are
		// empty, the result is an empty list.
		if(!(recordLoacalFiles == null || recordLoacalFiles.length == 0) ||
				!(recordDataBaseList.size() == 0)){

			for (RecordBean recordBean : recordDataBaseList) {
			    boolean hasRecord = false;
			    if(recordLoacalFiles != null && recordLoacalFiles.length != 0){
			        for (File recordFile : recordLoacalFiles) {
                        // Rows are matched to files in this folder by exact name; a row with no
                        // match has its file rebuilt at its stored path.
                        if(recordFile.getName().equals(recordBean.getRecordName())){
                            hasRecord = true;
                        }
                    }
                }
				if(!hasRecord){

					String recordFilePath =  recordBean.getFile();
					FileUtil.createFile(recordFilePath.substring(0,recordFilePath.lastIndexOf("/")));
					EndcodeRecordUtil.creatFile(recordFilePath);
					byte[] bytes = EndcodeRecordUtil.decode(recordBean.getCode());
					EndcodeRecordUtil.writeRecord(bytes, recordFilePath);
				}
			}

			// The folder is listed again so that files rebuilt above are included.
			File[] curRecordLoacalFiles = file.listFiles();

			if(curRecordLoacalFiles != null && curRecordLoacalFiles.length != 0){

				for (File taskRecordFile : curRecordLoacalFiles) {
					String taskRecordName = taskRecordFile.getName();
					if(!taskRecordName.endsWith(".mp3")){
						// Non-.mp3 entries are deleted and are not returned.
						FileUtil.deleteFile(taskRecordFile.getAbsolutePath());

					}else{
						RecordBean recordBean = recordDao.query(taskRecordName);
						if(recordBean == null){
							String recordName = taskRecordName.substring(0,taskRecordName.lastIndexOf("."));
							long time ;
							try {
								if(recordName.contains("_")){
									recordName = recordName.substring(0,recordName.lastIndexOf("_")).toString();
								}
								time = Long.parseLong(recordName);
							} catch (Exception e) {
								time = System.currentTimeMillis();
							}

							// A .mp3 file with no row gets a new row, saved under this task's
							// number.
							recordBean = saveRecordToDataBase(recordDao, task.getTaskNumber(), time, "无", taskRecordFile);
                        }
                        // Each .mp3 file adds exactly one entry, in listFiles order, which Java
                        // does not guarantee to be sorted.
                        datas.add(recordBean);
                    }
                }
            }
		}
        return datas;
    }



	
	/**
	 * 保存录音记录到数据库
	 * @param recordDao
	 * @param taskNumber
	 * @param curTime
	 * @param remark
	 * @return
	 */
	public static RecordBean saveRecordToDataBase(RecordDao recordDao, String taskNumber,long curTime,String remark){
		// Builds the default path <task folder>/<curTime>.mp3, so curTime 12345 gives
		// .../12345.mp3. The file's size and bytes are read from there, so the recording should be
		// written before this call.
		return saveRecordToDataBase(recordDao, taskNumber, curTime, remark, new File(GetTaskRecorderPath(taskNumber), curTime + ".mp3"));
	}

	private static RecordBean saveRecordToDataBase(RecordDao recordDao, String taskNumber,long curTime,String remark,File f){

		RecordBean recordBean = new RecordBean();
		recordBean.setRecordName(f.getName());
		recordBean.setTaskNumber(taskNumber);
		// The remark must not be null. One that is empty or only spaces becomes "无"; any other
		// remark is stored unchanged, spaces included.
		recordBean.setRecordRemark(TextUtils.isEmpty(StringUtils.removeAllSpace(remark)) ? "无" : remark);
		long time ;
		try {
			time = Long.parseLong(curTime+"");
		} catch (Exception e) {
			time = System.currentTimeMillis();
		}

		Date date = new Date(time);

		// The date is stored as formatted text, not as the millisecond value.
		String recordDate = DateTimerUtils.forDateFormatStr("yyyy-MM-dd HH:mm:ss", date);
		recordBean.setRecordDate(recordDate);

		recordBean.setFile(f.getAbsolutePath());
		recordBean.setFileSize(FileUtil.FormetFileSize(FileUtil.getFileSize(f)));
		// Every new row starts as not failed; checkAllFailRecord changes this afterwards when
		// needed.
		recordBean.setFail(false);

		// The whole file is encoded into the row's code field, which the check methods decode to
		// rebuild a missing file.
		byte[] bytes = EndcodeRecordUtil.encodeRecord(f.getAbsolutePath());
		recordBean.setCode(EndcodeRecordUtil.encode(bytes));

		recordDao.insert(recordBean);
		return recordBean;
	}
}
