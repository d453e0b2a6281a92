package com.midedex.yuantong.utils.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Base64 copies of photos. The copy is kept in the database so that a photo file that got lost
 * can be written again (decode, then EncodeFileUtil.writeImage).
 */
public class EncodePhotoUtil {

    // 图片转Base64字符串 (as a JPEG of full quality)
    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
    }

    // Base64字符串转字节
    public static byte[] decode(String code) {
        return Base64.decode(code, Base64.DEFAULT);
    }

    // 字节转图片; null when the bytes are no image
    public static Bitmap byteToBitmap(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
