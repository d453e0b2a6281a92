/*
 * Turns a photo file into a smaller, upright Bitmap. process reads the EXIF rotation first, then
 * getBmpByMaxSize decodes with a sample size taken from the shorter side and the file length, and
 * passes files over 800 KB to compressBmp for JPEG re-encoding toward a byte target;
 * rotaingImageView then turns the result. compressBmp and rotaingImageView recycle the bitmap they
 * receive once they have a replacement, so callers must keep only the returned bitmap.
 */
package com.midedex.yuantong.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.nostra13.universalimageloader.utils.L;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * 图片压缩类
 */
public class CompressUtil {
    public static Boolean compress_high = false;

    /**
     *  读取旋转角度，压缩图片并按角度旋转
     * @param imgPath
     * @return
     */
    public static Bitmap process(String imgPath) {
        // The degree is read from the file before decoding, because the decoded Bitmap carries no
        // EXIF data.
        int degree = CompressUtil.readPictureDegree(imgPath);
        Bitmap bmp = CompressUtil.getBmpByMaxSize(imgPath, 1000);
        if (degree != 0) {
            bmp = CompressUtil.rotaingImageView(degree, bmp);
        }
        return bmp;
    }
    /**
     * The first decode only fills outWidth and outHeight, and the second decodes pixels; maxSize
     * does not affect the sample size and is only forwarded to compressBmp.
     */
    public static Bitmap getBmpByMaxSize(String srcPath, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);

        double w = options.outWidth < options.outHeight ? options.outWidth : options.outHeight;
        // A 3000x4000 photo gives 3, a 1400 px short side gives round(1.4) = 1, and anything under
        // 500 px gives 0, which is clamped to 1 below.
        int sampleRate = (int) ( Math.round(w / 1000));

        compress_high = false;
        L.i("上传图片缩放比例："+sampleRate);
        if (sampleRate < 1) {
            sampleRate = 1;
        }
        options.inSampleSize = sampleRate;

        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPreferredConfig = null;
        options.inPurgeable = true;
        options.inInputShareable = true;

        Bitmap bmp;
        long fileLen = new File(srcPath).length();
        if(fileLen > 1024 * 1024 * 1.5){
            // The compound assignment truncates back to int: a 3 MB file adds 1.5, so 3 becomes 4,
            // while a 1.8 MB file adds 0.5, which is lost.
            options.inSampleSize += (int)(fileLen/1024/1024) * 0.5;
        }
        try {
            bmp = BitmapFactory.decodeFile(srcPath, options);
        }
        catch (OutOfMemoryError err) {
            err.printStackTrace();
            if(options.inSampleSize < 1){
                options.inSampleSize = 1;
            }
            // The decode is retried once at double the sample size; a second OutOfMemoryError
            // reaches the caller.
            options.inSampleSize *= 2;
            bmp = BitmapFactory.decodeFile(srcPath, options);
        }
        // 1024 * 100 * 8 is 819,200 bytes; smaller files are returned without re-encoding.
        if(fileLen > 1024 * 100  * 8 ){
            bmp =  CompressUtil.compressBmp(bmp, maxSize, fileLen);
        }
        return bmp;
    }

    public static Bitmap compressBmp(Bitmap bmp, int maxSize, long fileLen){
        // 质量压缩
        Bitmap newBmp = bmp;
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream isBm = null;
        int quality = 100;
        if(fileLen > 1024 * 1024 * 4){
            quality = 85;

        } else if(fileLen > 1024 * 1024 * 2){
            quality = 100;

        } else if(fileLen > 1024 * 100  * 8 ){
            quality = 100;

        }
        try {
            baos = new ByteArrayOutputStream();
            L.i("开始压缩: " + quality);
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            float desBytes = maxSize * 1024;
            baos.flush();
            while(baos.size() > desBytes){
                L.i("压缩大小：" + baos.size()/1024);
                L.i("压缩大小2：" + baos.toByteArray().length/1024);
                // The step grows with the overshoot: with a 1,024,000-byte target and 2,560,000
                // bytes encoded, the ratio 2.5 rounds to 3 and quality drops by 6, while any
                // overshoot under 1.5x drops it by 2.
                float multiple = baos.size() / desBytes;
                multiple = Math.round(multiple);
                multiple = multiple < 1 ? 1 : multiple;
                quality -= 2 * multiple;

                baos.reset();
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                baos.flush();
            }
            L.i("压缩后大小：" + baos.size()/1024);
            isBm = new ByteArrayInputStream(baos.toByteArray());
            baos.flush();
            newBmp = BitmapFactory.decodeStream(isBm);
            // bmp is recycled only after newBmp has been decoded; if an earlier step throws,
            // newBmp is still bmp and is returned.
            bmp.recycle();
            System.gc();
        }
        catch(OutOfMemoryError err) {
            err.printStackTrace();
            // The fallback encodes once at half the reached quality, with no size loop, and it
            // ignores its own failures.
            if(bmp.isRecycled() == false){
                try{
                    baos = new ByteArrayOutputStream();
                    quality = quality/2;
                    bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    isBm = new ByteArrayInputStream(baos.toByteArray());
                    baos.flush();
                    newBmp = BitmapFactory.decodeStream(isBm);
                }
                catch(Exception e){

                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                if (isBm != null)
                    isBm.close();
                if (baos != null)
                    baos.close();
            } catch (Exception e) {
            }
        }
        return newBmp;
    }

    /**
     * 读取照片旋转角度
     *
     * @param path
     * @return
     */
    @SuppressLint("NewApi")
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // Only the three plain rotations map to a degree; mirrored or missing tags and
            // unreadable files give 0, so process skips rotation.
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * @param angle  旋转角度
     * @param bitmap 原图片
     * @return 旋转成功后的bitmap
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap resizedBitmap = bitmap;
        // The source is recycled only when createBitmap succeeds; on OutOfMemoryError the
        // unrotated original is returned.
        try {
            // 创建新的图片
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            System.gc();
        }
        catch(OutOfMemoryError err) {
            err.printStackTrace();
        }

        return resizedBitmap;
    }
}
