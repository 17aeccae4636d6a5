/*
 * Empties both cache directories but keeps the directories themselves, then clears the image
 * loader's caches if the loader has been set up.
 */
package com.calbedor.tvautohome.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Clears what the app caches: its cache folders and the image loader's caches.
 */
public class DataCleanManager {

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
        }
    }

    private static void deleteContents(File dir) {
        // A null dir, such as an absent external cache, or a plain file gives no listing and stops
        // the recursion. Each child is emptied before its own delete, since File.delete fails on a
        // non-empty directory.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteContents(file);
                file.delete();
            }
        }
    }
}
