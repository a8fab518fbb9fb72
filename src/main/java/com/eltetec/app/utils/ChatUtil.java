/*
 * Holds one static helper that takes a source image path.
 */
package com.eltetec.app.utils;

public class ChatUtil {

    public static String compressChatImg(String fromFilePath) {
        return null;
    }
}
