package com.mopub.common;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the MoPub ad SDK's cache: it only makes the cache folder that ad videos would be
 * kept in.
 */
public class CacheService {
    private static final String CACHE_DIRECTORY = "mopub-cache";

    public static boolean initializeDiskCache(Context context) {
        File directory = new File(context.getCacheDir(), CACHE_DIRECTORY);
        return directory.isDirectory() || directory.mkdirs();
    }
}
