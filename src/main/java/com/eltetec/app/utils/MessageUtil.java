/*
 * Registers and removes chat-message and file-download listeners on a GXClient, doing nothing when
 * the chat manager or file service is null. Also wraps text in an HTML body.
 */
package com.eltetec.app.utils;

import android.text.TextUtils;

import com.eltetec.android.GXClient;
import com.eltetec.android.listener.DownloadFileListener;
import com.eltetec.android.listener.GXMessageListener;

public class MessageUtil {

    public static void addMessageEventHandler(GXClient context, GXMessageListener handler) {
        // With no chat manager, the handler is dropped without any error.
        if (context.getChatManager() != null) {
            context.getChatManager().addMessageListener(handler);
        }
    }

    public static void removeMessageEventHandler(GXClient context, GXMessageListener handler) {
        if (context.getChatManager() != null) {
            context.getChatManager().removeMessageListener(handler);
        }
    }


    public static void addDownloadFileListener(GXClient context, DownloadFileListener downloadFileListener) {
        if (context.getFileService() != null) {
            context.getFileService().addDownloadFileListener(downloadFileListener);
        }
    }


    public static void removeDownloadFileListener(GXClient context, DownloadFileListener downloadFileListener) {
        if (context.getFileService() != null) {
            context.getFileService().removeDownloadFileListener(downloadFileListener);
        }
    }

    public static String toHtml(String attr){
        if(TextUtils.isEmpty(attr)){
            return "";
        }

        // replaceAll treats "<hr>" as a regex, which here matches only that literal tag; for
        // example, "a<hr>b" becomes "<body>a<br>b</body>".
        return "<body>" +attr.replaceAll("<hr>","<br>") + "</body>";
    }
}
