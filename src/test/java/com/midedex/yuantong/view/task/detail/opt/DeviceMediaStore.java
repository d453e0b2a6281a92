package com.midedex.yuantong.view.task.detail.opt;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.midedex.yuantong.utils.files.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The device's media store in the photo tests (authority "media"): the JPEG images on external
 * storage, as its scanner indexes them, with their path (DATA), oldest first.
 */
public class DeviceMediaStore extends ContentProvider {

    /** Puts a one-colour JPEG on external storage, as a gallery app would. */
    public static File photo(String relativePath, int width, int height, int color, long modified) throws Exception {
        // The path resolves under the card root, and mkdirs creates nested folders such as
        // DCIM/Camera before the stream opens.
        File file = new File(FileUtil.SDCARD_PAHT, relativePath);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // This is set after the stream closes, because writing would reset the time. query() sorts
        // on this value, so s1 at 1000 comes before s2 at 2000.
        file.setLastModified(modified);
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> images = new ArrayList<>();
        scan(new File(FileUtil.SDCARD_PAHT), images);
        // Sorting is ascending by lastModified, so any order the picker shows is its own.
        images.sort(Comparator.comparingLong(File::lastModified));
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        for (File image : images) {
            cursor.addRow(new Object[]{image.getAbsolutePath()});
        }
        return cursor;
    }

    private static void scan(File dir, List<File> images) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing folder, which counts as empty. A card with no root
        // therefore yields an empty cursor rather than an exception.
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                scan(file, images);
            } else if (file.getName().endsWith(".jpg")) {
                images.add(file);
            }
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
