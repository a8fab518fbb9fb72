/*
 * Builds a path for a named file in a "file" folder under the app cache directory on external
 * storage.
 */
package com.eltetec.app.utils;

import android.os.Environment;

import com.eltetec.app.EltetecOptions;

import java.io.File;

public class FileUtil {

    public static File createApkFile(String fileName) {

        try {
            String fileDirs = Environment.getExternalStorageDirectory() + File.separator + EltetecOptions.APP_CACHE_DIR;
            File mediaStorageDir = new File(fileDirs, "file");
            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                // Only the folder is created; the returned File may not exist yet, and any
                // exception yields null.
                mediaStorageDir.mkdirs();
            }
            return new File(mediaStorageDir.getAbsolutePath() + File.separator + fileName);
        } catch (Exception e) {
        }

        return null;
    }
}
