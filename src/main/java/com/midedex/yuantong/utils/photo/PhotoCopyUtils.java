/*
 * Moves a photo into a per-case folder tree by copying it to a new path and then deleting the
 * source. caseCopy files a task photo under root/taskNumber/photoType using the bean's own name,
 * then sends broadcasts so listeners can refresh. safeCopy files an insurance photo under a
 * timestamped name and then deletes or trims the cached holder data for that case in
 * SafePreferences. safeFailCopy files an insurance photo under a name the caller supplies and
 * leaves the cache alone. Each method creates any missing destination folders before it copies.
 */
package com.midedex.yuantong.utils.photo;

import android.content.Context;
import android.content.Intent;

import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.utils.HelperByZHL;
import com.midedex.yuantong.utils.files.FileUtil;
import com.talnorex.entity.PhotoBean;
import com.talnorex.entity.safe.SafePolicyHoldersModeBean;
import com.talnorex.preferences.SafePreferences;

import java.io.File;
import java.util.List;

public class PhotoCopyUtils {

    /**
     * @param filePath   根目录
     * @param taskNumber 案件编号
     * @param photoBean  图片属性
     * @param context
     * @return 拷贝后的图片路径
     */
    public static String caseCopy(String filePath, String taskNumber, PhotoBean photoBean, Context context) {

        // The separators are added here, so filePath needs no trailing slash: root "/sd/case",
        // task "T1" and type "car" give "/sd/case/T1/car/", and the file inside keeps the bean's
        // photo name.
        File file = new File(filePath + "/" + taskNumber + "/" + photoBean.getPhotoType() + "/");
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileImg = file.getAbsolutePath() + "/" + photoBean.getPhotoName();

        // The copy has to come before the delete on the next line, because deleting first would
        // leave nothing to copy.
        FileUtil.fileChannelCopy(new File(photoBean.getPhotoPath()), new File(fileImg));
        FileUtil.deleteFile(photoBean.getPhotoPath());
        System.gc();

        // Receivers of this fixed action learn that a task photo's loading status changed; the
        // helper call that follows is given the root path for its image update.
        context.sendBroadcast(new Intent("com.talnorex.driver_taskPhotoLoadingStatusHasChanged"));
        HelperByZHL.sendBroadcastForImageUpdate(context, filePath);

        return fileImg;
    }
    /**
     * 保单文件夹拷贝
     * @param filePath               拷贝到的根目录
     * @param caseNumber             订单编号
     * @param insuranceStyleName     保单类型
     * @param currInscurancePhotoUrl 拷贝路径
     */
    public static void safeCopy(String filePath, String caseNumber, String insuranceStyleName,
            String currInscurancePhotoUrl) {
        // No separator is added after filePath, so the root must end with "/": "/sd/insurances/" +
        // "C9/" + "driver/" gives "/sd/insurances/C9/driver/".
        StringBuffer sb = new StringBuffer();
        sb.append(filePath);
        sb.append(caseNumber + "/");
        sb.append(insuranceStyleName + "/");
        File file = new File(sb.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        // The new name comes from the clock in milliseconds, not from the source file's name.
        String fileImg = file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";

        FileUtil.fileChannelCopy(new File(currInscurancePhotoUrl), new File(fileImg));

        //删除老的文件
        FileUtil.deleteFile(currInscurancePhotoUrl);
        // Only "driver", "Guest" and "publicDuty" touch the cache, and any other type string
        // leaves it unchanged. A null type reaches this switch and throws NullPointerException.
        switch (insuranceStyleName) {
            case "driver":
                //删除缓存
                SafePreferences.delSafePolicyHoldersMode_driver(MainApplication.getInstance(), caseNumber);
                break;
            case "Guest":
                List<SafePolicyHoldersModeBean> safePolicyHoldersModeBeanList =
                        SafePreferences.getSafePolicyHoldersMode_passenger(MainApplication.getInstance(), caseNumber);
                //删除缓存: the passenger whose photo number names the photo's folder
                for (SafePolicyHoldersModeBean safePolicyHoldersModeBean : safePolicyHoldersModeBeanList) {
                    // The match uses the name of the folder that held the source file. For
                    // example, ".../Guest/P2/123.jpg" yields "P2", which is the photo-number
                    // folder that createGuestInsuranceImageUrlJpg builds.
                    if (safePolicyHoldersModeBean.getPhotoNumber().equals(new File(currInscurancePhotoUrl).getParentFile().getName())) {
                        // Only the first matching holder is removed, and the loop stops at once
                        // because going on with the for-each after a removal can throw
                        // ConcurrentModificationException.
                        safePolicyHoldersModeBeanList.remove(safePolicyHoldersModeBean);
                        break;
                    }
                }
                //判断是否还有人需要理赔，有，就更新缓存，没有就删除缓存
                if (safePolicyHoldersModeBeanList.size() > 0) {
                    // The shortened list is written back while holders remain; when the last one
                    // is removed, the whole entry is deleted instead.
                    SafePreferences.putSafePolicyHoldersMode_passenger(MainApplication.getInstance(), caseNumber, safePolicyHoldersModeBeanList);

                } else {
                    SafePreferences.delSafePolicyHoldersMode_passenger(MainApplication.getInstance(), caseNumber);
                }
                break;
            case "publicDuty":
                //删除缓存
                SafePreferences.delSafePolicyHoldersMode_public(MainApplication.getInstance(), caseNumber);
                break;
        }
        System.gc();
    }

    /**
     * 保单文件夹拷贝
     * @param filePath               拷贝到的根目录
     * @param caseNumber             订单编号
     * @param insuranceStyleName     保单类型
     * @param currInscurancePhotoUrl 拷贝路径
     * @param incurancePhotoNumber   新文件名
     */
    public static void safeFailCopy(String filePath, String caseNumber, String insuranceStyleName,
            String currInscurancePhotoUrl, String incurancePhotoNumber) {
        StringBuffer sb = new StringBuffer();
        sb.append(filePath);
        sb.append(caseNumber + "/");
        sb.append(insuranceStyleName + "/");
        File file = new File(sb.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        // The caller's name is used exactly as given and no ".jpg" is appended, unlike safeCopy.
        String fileImg = file.getAbsolutePath() + "/" + incurancePhotoNumber;

        FileUtil.fileChannelCopy(new File(currInscurancePhotoUrl), new File(fileImg));
        FileUtil.deleteFile(currInscurancePhotoUrl);
        System.gc();
    }

}
