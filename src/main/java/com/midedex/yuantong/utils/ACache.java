/*
 * Stores strings on disk under string keys. get builds an instance over a named folder in the
 * context's cache dir and creates the folder if missing. put writes a value as UTF-8 into the
 * key's file, replacing any earlier value, and getAsString reads that same file back whole. Both
 * find the file through fileOf, so a key maps to the same file across instances and runs. I/O
 * errors are printed, and getAsString then returns null.
 */
package com.midedex.yuantong.utils;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A small string cache on disk: one folder per cache name in the app's cache dir, one file per
 * key. Values outlive the process until the system clears the cache dir.
 */
public class ACache {
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public static ACache get(Context ctx, String cacheName) {
        return new ACache(new File(ctx.getCacheDir(), cacheName));
    }

    public void put(String key, String value) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(fileOf(key));
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs even when opening or writing fails; a null stream is skipped by close.
            close(out);
        }
    }

    // null when nothing is stored under key
    public String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the file length, and the loop keeps reading because one
            // read may return fewer bytes than asked.
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            int len;
            while (off < bytes.length && (len = in.read(bytes, off, bytes.length - off)) != -1) {
                off += len;
            }
            // Only the off bytes actually read are decoded, so a file that ends early yields a
            // shorter string rather than trailing zero bytes.
            return new String(bytes, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    private File fileOf(String key) {
        // The file name is the key's hash code in decimal, e.g. key "a" (hash 97) is stored in
        // file "97".
        return new File(cacheDir, String.valueOf(key.hashCode()));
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
