package com.renriza.mobilesdk;

import android.os.Environment;

import java.io.File;

/**
 * Helpers for saving files to the shared external storage.
 */
public class FileUtils {

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns the file dirName/fileName under the external storage root, creating the directory
     * when needed; null when the directory cannot be created.
     */
    public static File getFileInExternalStorageDir(String dirName, String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory(), dirName);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            LogUtils.println("Cannot create directory " + dir.getAbsolutePath());
            return null;
        }
        return new File(dir, fileName);
    }
}
