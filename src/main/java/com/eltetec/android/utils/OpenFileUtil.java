/*
 * Opens a file by sending a view intent with the file's MIME type to the system, and shows a short
 * toast when no app can handle it.
 */
package com.eltetec.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.eltetec.base.utils.FileUtils;

import java.io.File;

/**
 * 用系统中能处理该类型的应用打开文件
 */
public class OpenFileUtil {

    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a context that is not an activity start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Uri.fromFile(file), FileUtils.getMimeType(file));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LoggerUtil.e(e.getMessage(), e);
            Toast.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
