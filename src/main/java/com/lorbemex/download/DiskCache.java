/*
 * Chooses one directory for cached images, a SmartCache folder on external storage when it is
 * mounted and the app's cache directory otherwise, creating it if absent; clear deletes the files
 * directly inside it.
 */
package com.lorbemex.download;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public final class DiskCache {

    private File cacheDir;

    public DiskCache(Context context) {
        // Find the dir to save cached images
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir = new File(Environment.getExternalStorageDirectory(), "SmartCache");
        else
            cacheDir = context.getCacheDir();
        if (!cacheDir.exists()) cacheDir.mkdirs();

        Log.d("mobAd","Cache path " + cacheDir.getAbsolutePath());
    }

    public final void clear() {
        File[] files = cacheDir.listFiles();
        // listFiles gives null when the directory is missing or unreadable, so clearing then does
        // nothing.
        if (files == null)
            return;

        for (File f : files)
            f.delete();
    }
}
