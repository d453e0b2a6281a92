package com.midedex.yuantong.utils.record;

import android.util.Base64;

import com.midedex.yuantong.utils.photo.EncodeFileUtil;

import java.io.File;
import java.io.IOException;

/**
 * Base64 copies of recordings. The copy is kept in the database (RecordBean.code) so that a
 * recording that got lost can be written again: creatFile, decode, writeRecord.
 */
public class EndcodeRecordUtil {

    // 创建空的录音文件 (its folder must exist)
    public static void creatFile(String filePath) {
        File file = new File(filePath);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 读取录音文件的字节
    public static byte[] encodeRecord(String filePath) {
        return EncodeFileUtil.readFile(filePath);
    }

    // 字节转Base64字符串
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    // Base64字符串转字节
    public static byte[] decode(String code) {
        return Base64.decode(code, Base64.DEFAULT);
    }

    // 把字节写入录音文件
    public static void writeRecord(byte[] bytes, String filePath) {
        EncodeFileUtil.writeImage(bytes, filePath);
    }
}
