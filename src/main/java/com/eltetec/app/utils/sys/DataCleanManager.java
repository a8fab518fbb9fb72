/*
 * Recursively deletes files under a path, emptying a folder but keeping the folder itself. The
 * results of File.delete are ignored, so entries that cannot be deleted are silently left in
 * place.
 */
package com.eltetec.app.utils.sys;

import java.io.File;

/**
 * 缓存清理
 */
public class DataCleanManager {

    /**
     * Deletes everything inside the folder; the folder itself is kept. A plain file is deleted.
     */
    public static void deleteFolderFile(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return;
        }
        File file = new File(filePath);
        File[] children = file.listFiles();
        // listFiles returns null for a plain file, a missing path or an unreadable folder, and all
        // three cases fall through to a single delete attempt.
        if (children == null) {
            file.delete();
            return;
        }
        for (File child : children) {
            deleteAll(child);
        }
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
