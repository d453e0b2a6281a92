/*
 * Moves raw bytes between a file and memory: writeImage overwrites a file with the given bytes,
 * and readFile returns a file's whole content. EndcodeRecordUtil uses both for recordings, so the
 * two serve photos and audio alike.
 */
package com.midedex.yuantong.utils.photo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes the raw bytes of a file. Errors are printed and swallowed.
 */
public class EncodeFileUtil {

    // 把字节写入文件 (the file is overwritten)
    public static void writeImage(byte[] bytes, String filePath) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            fos.write(bytes);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // fos is null when opening the file threw, so there is nothing to close.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 读取文件的全部字节; none when it cannot be read
    public static byte[] readFile(String filePath) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Reads in 8 KB chunks until read returns -1, copying only len bytes each time, so a
            // short last chunk adds no stale bytes.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed read returns an empty array, not null, so callers cannot tell an unreadable
            // file from an empty one.
            return new byte[0];
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
