/*
 * Gives the path of the app's log folder on external storage, and creates a folder, with any
 * missing parents, when it does not exist.
 */
package com.bradavan.jingshuiqipz.utils;

import android.os.Environment;

import java.io.File;

public class FileUtil {
    public static final String LOG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "jingshuiqipz" + File.separator + "log";

    public static File createFileDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // The result of mkdirs is not checked, so the returned File may name a folder that
            // could not be made.
            dir.mkdirs();
        }
        return dir;
    }
}
