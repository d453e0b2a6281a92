/*
 * Builds and scans the folders under FileUtil.SDCARD_PAHT that hold case and insurance photos.
 * Each create*InsuranceImageUrlJpg method makes a folder and returns a new timestamped .jpg path
 * in it, and the matching get*InsurancePhotoList method later lists the .jpg files in that same
 * folder as SafePhotoBean entries. The Get*Url methods only return root paths such as
 * ".../talnorex/insurances/". initTaskPhotoList and initCasePhotoList decode each task photo into
 * a Bitmap and look up its sub-type in CasePhotoDao by file name. No state is kept, so every
 * result reflects the files present at the time of the call.
 */
package com.midedex.yuantong.utils.photo;

import android.graphics.Bitmap;
import android.util.Log;

import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.utils.CompressUtil;
import com.midedex.yuantong.utils.files.FileUtil;
import com.talnorex.entity.PhotoBean;
import com.talnorex.entity.safe.SafePhotoBean;
import com.talnorex.ormlite.dao.CasePhotoDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TaskPhotoUtils {

    /***
     * 获取指定订单对应图片类型下的所有图片
     *
     * @param taskNumber
     * @param photoType
     */
    public static List<PhotoBean> initTaskPhotoList(String taskNumber, String photoType) {
        List<PhotoBean> taskPhotos = new ArrayList<PhotoBean>();

        StringBuffer sbCarPhoto = new StringBuffer();
        sbCarPhoto.append(FileUtil.SDCARD_PAHT + "/");
        sbCarPhoto.append("casephoto/");
        sbCarPhoto.append(taskNumber + "/");
        sbCarPhoto.append(photoType + "/");

        File path = new File(sbCarPhoto.toString());
        // listFiles returns null when the folder is missing or unreadable, so the check returns an
        // empty list instead of throwing, and subfolders are never descended into.
        File[] files = path.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (!file.isDirectory()) {
                    String fileName = file.getName();
                    if (fileName.endsWith(".jpg")) {
                        // The name minus its extension, for example "123.jpg" becomes "123"; the
                        // dot is always found because the name ends in ".jpg".
                        String s = fileName.substring(0, fileName.lastIndexOf(".")).toString();
                        String filePath = sbCarPhoto.toString() + fileName;
                        // Every matching photo is decoded during the scan, so the returned list
                        // holds one Bitmap per file at the same time.
                        Bitmap bm = CompressUtil.process(filePath);

                        // Both lookups are keyed only by file name, not by task or type, so files
                        // with the same name in different folders get the same sub-type and
                        // sub-name. A new DAO is built for each query.
                        String photoSubType = new CasePhotoDao(MainApplication.getInstance()).queryPhotoSubType(fileName);//图片类型
                        String photoSubName = new CasePhotoDao(MainApplication.getInstance()).queryPhotoSubName(fileName);//图片名称

                        Log.e("photoSubType=>",photoSubType + "");
                        System.out.println("photoSubType7---"+photoSubType+ "");
                        PhotoBean pb = new PhotoBean(photoType, filePath, fileName, s, bm,photoSubType,photoSubName);
                        taskPhotos.add(pb);
                    }
                }
            }
        }
        return taskPhotos;
    }

    /***
     * 获取指定订单图片类型下的所有图片
     *
     * @param taskNumber
     * @param photoType
     */
    public static List<PhotoBean> initCasePhotoList(String taskNumber, String photoType) {
        List<PhotoBean> taskPhotos = new ArrayList<PhotoBean>();

        StringBuffer sbCarPhoto = new StringBuffer();
        sbCarPhoto.append(FileUtil.SDCARD_PAHT + "/");
        // This variant reads the hidden ".zh/.casephoto/" tree and accepts only ".zh" files, which
        // are read as bytes and converted to a Bitmap instead of going through CompressUtil.
        sbCarPhoto.append(".zh/.casephoto/");
        sbCarPhoto.append(taskNumber + "/");
        sbCarPhoto.append(photoType + "/");

        File path = new File(sbCarPhoto.toString());
        File[] files = path.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (!file.isDirectory()) {
                    String fileName = file.getName();
                    if (fileName.endsWith(".zh")) {
                        String s = fileName.substring(0, fileName.lastIndexOf(".")).toString();
                        String filePath = sbCarPhoto.toString() + fileName;
                        Bitmap bm = null;
                        bm = EncodePhotoUtil.byteToBitmap(EncodeFileUtil.readFile(filePath));

                        String photoSubType = new CasePhotoDao(MainApplication.getInstance()).queryPhotoSubType(fileName);

                        PhotoBean pb = null;
                        // When the DAO has no sub-type, the label "其它" is used, so every entry
                        // carries a sub-type; no sub-name is looked up here.
                        if (photoSubType != null) {
                            pb = new PhotoBean(photoType, filePath, fileName, s, bm,photoSubType);
                        } else {
                            pb = new PhotoBean(photoType, filePath, fileName, s, bm,"其它");
                        }

                        taskPhotos.add(pb);
                    }
                }
            }
        }
        return taskPhotos;
    }


    //---获取保单路径--------------------------------------------------------------------------
    public static String GetInsuranceImageUrl() {
        // The root ends with "/" because safeCopy appends the case number directly, with no
        // separator of its own.
        StringBuffer urlJpgsb = new StringBuffer();
        urlJpgsb.append(FileUtil.SDCARD_PAHT + "/talnorex/");
        urlJpgsb.append("insurances/");
        return urlJpgsb.toString();
    }

    public static String GetBackupInsuranceImageUrl() {
        // The backup and failure roots have the same "insurances/" tail but differ in their parent
        // folder, and like the main root they create no folders.
        StringBuffer urlJpgsb = new StringBuffer();
        urlJpgsb.append(FileUtil.SDCARD_PAHT + "/zherp/backup/");
        urlJpgsb.append("insurances/");
        return urlJpgsb.toString();
    }

    public static String GetInsuranceFailureImageUrl() {
        StringBuffer urlJpgsb = new StringBuffer();
        urlJpgsb.append(FileUtil.SDCARD_PAHT + "/zherp_fail/");
        urlJpgsb.append("insurances/");
        return urlJpgsb.toString();
    }

    //公估图片
    public static String createPublicDutyInsuranceImageUrlJpg(String taskNumber) {
        // mkdirs runs before the file name is appended, so only directories are created; the
        // returned ".../insurances/<case>/publicDuty/<millis>.jpg" does not exist until the caller
        // writes it.
        StringBuffer urlJpgsb = new StringBuffer();
        urlJpgsb.append(FileUtil.SDCARD_PAHT + "/talnorex/");
        urlJpgsb.append("insurances/");

        urlJpgsb.append(taskNumber + "/");
        urlJpgsb.append("publicDuty/");

        //判断文件夹是否存在,如果不存在则新建
        File file = new File(urlJpgsb.toString());
        if (!file.exists()) {
            file.mkdirs();
        }

        long jpgName = System.currentTimeMillis();
        urlJpgsb.append(jpgName + ".jpg");
        return urlJpgsb.toString();
    }

    //司机图片
    public static String createDriverInsuranceImageUrlJpg(String caseNumber, String photoNumber) {
        StringBuffer urlJpgsb = new StringBuffer();
        urlJpgsb.append(FileUtil.SDCARD_PAHT + "/talnorex/");
        urlJpgsb.append("insurances/");

        urlJpgsb.append(caseNumber + "/");
        urlJpgsb.append("driver/");

        //判断文件夹是否存在,如果不存在则新建
        urlJpgsb.append(photoNumber + "/");
        // Unlike publicDuty, driver photos get an extra photoNumber subfolder, giving
        // ".../insurances/<case>/driver/<photoNumber>/<millis>.jpg".
        File file = new File(urlJpgsb.toString());
        if (!file.exists()) {
            file.mkdirs();
        }


        urlJpgsb.append(System.currentTimeMillis() + ".jpg");
        return urlJpgsb.toString();
    }

    //乘客图片
    public static String createGuestInsuranceImageUrlJpg(String caseNumber, String photoNumber) {
        StringBuffer urlJpgsb = new StringBuffer();
        urlJpgsb.append(FileUtil.SDCARD_PAHT + "/talnorex/");
        urlJpgsb.append("insurances/");

        urlJpgsb.append(caseNumber + "/");
        urlJpgsb.append("Guest/");

        //判断文件夹是否存在,如果不存在则新建
        urlJpgsb.append(photoNumber + "/");
        // The photoNumber folder name built here is what safeCopy's "Guest" branch compares
        // against a holder's photo number when it trims the cached passenger list.
        File file = new File(urlJpgsb.toString());
        if (!file.exists()) {
            file.mkdirs();
        }


        urlJpgsb.append(System.currentTimeMillis() + ".jpg");
        return urlJpgsb.toString();
    }


    //组装图片路径=talnorex/insurances/案件编号/finish/图片类型
    public static String createFinishInsuranceImageUrlJpg(String taskNumber, String photoType) {
        StringBuffer urlJpgsb = new StringBuffer();
        urlJpgsb.append(FileUtil.SDCARD_PAHT + "/talnorex/");
        urlJpgsb.append("insurances/");

        urlJpgsb.append(taskNumber + "/");
        urlJpgsb.append("finish/");

        //判断文件夹是否存在,如果不存在则新建
        urlJpgsb.append(photoType + "/");
        // Finished photos are grouped by photo type rather than by photo number:
        // ".../insurances/<task>/finish/<photoType>/<millis>.jpg".
        File file = new File(urlJpgsb.toString());
        if (!file.exists()) {
            file.mkdirs();
        }


        long jpgName = System.currentTimeMillis();
        urlJpgsb.append(jpgName + ".jpg");
        return urlJpgsb.toString();
    }


    //---获取保单路径--------------------------------------------------------------------------


    /**
     * 获取公估上传照片第一步的数据
     */
    public static List<SafePhotoBean> getPublicDutyInsurancePhotoList(String caseNumber) {
        // Scans the folder that createPublicDutyInsuranceImageUrlJpg fills. Only top-level ".jpg"
        // files are listed, in the order listFiles gives them, which is not sorted.
        List<SafePhotoBean> taskPhotos = new ArrayList<>();
        StringBuffer sbCarPhoto = new StringBuffer();
        sbCarPhoto.append(FileUtil.SDCARD_PAHT + "/talnorex/");
        sbCarPhoto.append("insurances/");
        sbCarPhoto.append(caseNumber + "/");
        sbCarPhoto.append("publicDuty/");
        File path = new File(sbCarPhoto.toString());
        File[] files = path.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (!file.isDirectory()) {
                    String fileName = file.getName();
                    if (fileName.endsWith(".jpg")) {
                        String s = fileName.substring(0, fileName.lastIndexOf(".")).toString();

                        SafePhotoBean pb = new SafePhotoBean(caseNumber, file.getAbsolutePath(), file.getName(), s);
                        taskPhotos.add(pb);
                    }
                }
            }
        }
        return taskPhotos;
    }

    /**
     * 获取司机上传照片第一步的数据
     */
    public static List<SafePhotoBean> getDriverInsurancePhotoList(String caseNumber, String photoNumber) {
        // Needs the same caseNumber and photoNumber that createDriverInsuranceImageUrlJpg was
        // given; otherwise it reads a different or missing folder and returns an empty list.
        List<SafePhotoBean> taskPhotos = new ArrayList<>();
        StringBuffer sbCarPhoto = new StringBuffer();
        sbCarPhoto.append(FileUtil.SDCARD_PAHT + "/talnorex/");
        sbCarPhoto.append("insurances/");
        sbCarPhoto.append(caseNumber + "/");
        sbCarPhoto.append("driver/");
        sbCarPhoto.append(photoNumber + "/");
        File path = new File(sbCarPhoto.toString());
        File[] files = path.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (!file.isDirectory()) {
                    String fileName = file.getName();
                    if (fileName.endsWith(".jpg")) {
                        String s = fileName.substring(0, fileName.lastIndexOf(".")).toString();
                        SafePhotoBean pb = new SafePhotoBean(caseNumber, file.getAbsolutePath(), file.getName(), s);
                        taskPhotos.add(pb);
                    }
                }
            }
        }
        return taskPhotos;
    }

    /**
     * 获取乘客上传照片第一步的数据
     */
    public static List<SafePhotoBean> getGuestInsurancePhotoList(String caseNumber, String photoNumber) {
        // Reads the per-passenger folder from createGuestInsuranceImageUrlJpg, so each
        // photoNumber's photos are listed separately.
        List<SafePhotoBean> taskPhotos = new ArrayList<>();
        StringBuffer sbCarPhoto = new StringBuffer();
        sbCarPhoto.append(FileUtil.SDCARD_PAHT + "/talnorex/");
        sbCarPhoto.append("insurances/");
        sbCarPhoto.append(caseNumber + "/");
        sbCarPhoto.append("Guest/");
        sbCarPhoto.append(photoNumber + "/");
        File path = new File(sbCarPhoto.toString());
        File[] files = path.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (!file.isDirectory()) {
                    String fileName = file.getName();
                    if (fileName.endsWith(".jpg")) {
                        String s = fileName.substring(0, fileName.lastIndexOf(".")).toString();
                        SafePhotoBean pb = new SafePhotoBean(caseNumber, file.getAbsolutePath(), file.getName(), s);
                        taskPhotos.add(pb);
                    }
                }
            }
        }
        return taskPhotos;
    }


    /****
     * 获取指定订单图片类型下的所有图片
     *
     * @param caseNumber
     * @param photoType
     */
    public static List<SafePhotoBean> getFinishInsurancePhotoList(String caseNumber, String photoType) {
        // Reads the photoType folder that createFinishInsuranceImageUrlJpg builds. Each entry's
        // name is the timestamp part, for example "<millis>.jpg" gives "<millis>".
        List<SafePhotoBean> taskPhotos = new ArrayList<>();

        StringBuffer sbCarPhoto = new StringBuffer();
        sbCarPhoto.append(FileUtil.SDCARD_PAHT + "/talnorex/");
        sbCarPhoto.append("insurances/");
        sbCarPhoto.append(caseNumber + "/");
        sbCarPhoto.append("finish/");
        sbCarPhoto.append(photoType + "/");

        File path = new File(sbCarPhoto.toString());
        File[] files = path.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (!file.isDirectory()) {
                    String fileName = file.getName();
                    if (fileName.endsWith(".jpg")) {
                        String s = fileName.substring(0, fileName.lastIndexOf(".")).toString();
                        SafePhotoBean pb = new SafePhotoBean(caseNumber, file.getAbsolutePath(), file.getName(), s);
                        taskPhotos.add(pb);
                    }
                }
            }
        }
        return taskPhotos;
    }
}
