/*
 * Deletes files and folder trees, copies files through channels, measures and formats sizes, saves
 * bitmaps as JPEG and creates folders. SDCARD_PAHT is read once, when the class loads. Every
 * stream is closed in a finally block through the shared close helper, which prints and swallows
 * its own errors.
 */
package com.midedex.yuantong.utils.files;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

/**
 * File helpers for the photo and recording folders. Errors are printed and swallowed.
 */
public class FileUtil {
    // 外部存储根目录
    public static final String SDCARD_PAHT = Environment.getExternalStorageDirectory().getAbsolutePath();

    // 删除单个文件; true only when a file was there and is gone now
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // A directory or a missing path returns false and nothing is deleted.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    // 删除文件夹及其中的所有文件
    public static void delFolder(String folderPath) {
        deleteDirectory(new File(folderPath));
    }

    // Deletes the folder with everything in it; true when the folder is gone.
    public static boolean deleteDirectory(File dir) {
        // A missing path or a plain file returns false and is left in place.
        if (!dir.exists() || !dir.isDirectory()) {
            return false;
        }
        // Subfolders are emptied depth first. The results of child deletes are ignored, so any
        // child left behind makes the final dir.delete return false.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        return dir.delete();
    }

    // 复制文件 (the target is overwritten)
    public static void fileChannelCopy(File s, File t) {
        FileInputStream fi = null;
        FileOutputStream fo = null;
        try {
            fi = new FileInputStream(s);
            fo = new FileOutputStream(t);
            FileChannel in = fi.getChannel();
            FileChannel out = fo.getChannel();
            // Copies the whole source, from position 0 to its current size, straight into the
            // target channel.
            in.transferTo(0, in.size(), out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing each stream also closes the channel taken from it.
            close(fi);
            close(fo);
        }
    }

    // 获取文件大小; a missing file is created empty and counts 0
    public static long getFileSize(File f) {
        long size = 0;
        try {
            if (f.exists()) {
                FileInputStream fis = new FileInputStream(f);
                size = fis.available();
                fis.close();
            } else {
                f.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    // 转换文件大小, e.g. 2048 gives "2.00KB"
    public static String FormetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        String wrongSize = "0B";

        // Zero is handled here because "#.00" alone would format it as ".00".
        if (fileS == 0) {
            return wrongSize;
        }
        // Thresholds are powers of 1024: 1024, 1024² and 1024³. For example, 1536 gives "1.50KB"
        // and 3145728 gives "3.00MB". A negative size falls into this branch, e.g. -5 gives
        // "-5.00B".
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    // 保存图片为JPEG, quality 0-100
    public static void writeImage(Bitmap bitmap, String destPath, int quality) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destPath);
            // The existing file at destPath is overwritten. quality is passed to the JPEG encoder
            // unchanged.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(fos);
        }
    }

    // 创建文件夹 (with its missing parents)
    public static void createFile(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // mkdirs also creates missing parents. Its result is ignored, so a failure goes
            // unnoticed here.
            dir.mkdirs();
        }
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
