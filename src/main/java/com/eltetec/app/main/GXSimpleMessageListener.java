/*
 * Implements every message and attachment-transfer callback of GXMessageListener as an empty
 * method, so a subclass overrides only the events it cares about and silently ignores the rest.
 * The class is abstract although it declares no abstract methods, so it can only be used through a
 * subclass.
 */
package com.eltetec.app.main;

import com.eltetec.android.listener.GXMessageListener;
import com.eltetec.android.model.GXDownloadAttachment;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.GXUploadAttachment;

import java.util.List;

public abstract class GXSimpleMessageListener implements GXMessageListener {

    @Override
    public void onReceiveMessage(GXMessage msg) {

    }

    @Override
    public void onReceiveSynchronizeMessage(GXMessage msg) {

    }

    @Override
    public void onReceiveServerReceipt(GXMessage msg) {

    }

    @Override
    public void onSendingMessage(GXMessage msg) {

    }

    @Override
    public void onSendFailed(GXMessage msg) {

    }

    @Override
    public void onReceiveClientReceipt(GXMessage msg) {

    }

    /**
     * Offline messages arrive as one list; by default the batch is dropped.
     */
    @Override
    public void onReceivedOfflineMessages(List<GXMessage> msgs) {

    }

    @Override
    public void transferUploadComplete(GXUploadAttachment file) {

    }

    @Override
    public void transferUploadFailed(GXUploadAttachment file) {

    }

    @Override
    public void transferUploadCanceled(GXUploadAttachment file) {

    }

    /**
     * Progress callbacks pass the total size and the amount transferred so far; the default does
     * nothing with them.
     */
    @Override
    public void transferUploadDataSending(GXUploadAttachment file, long fileSize, long sent) {

    }

    @Override
    public void transferDownloadCompleteInit(String realFileMsgID) {

    }

    @Override
    public void transferDownloadComplete(GXDownloadAttachment file) {

    }

    @Override
    public void transferDownloadFailed(GXDownloadAttachment file) {

    }

    @Override
    public void transferDownloadCanceled(GXDownloadAttachment file) {

    }

    @Override
    public void transferDownloadDataSending(GXDownloadAttachment file, long fileSize, long received) {

    }
}
