/*
 * Gives empty bodies to the message and transfer callbacks of GXMessageListener shown here, so a
 * subclass overrides only the events it needs. The class is abstract, so it is used through a
 * subclass or an anonymous class, although it declares no abstract method of its own. The message
 * callbacks cover received, synchronized, receipt, sending, failed and offline events. The
 * transfer callbacks cover completion, failure, cancellation and progress, for both uploads and
 * downloads.
 */
package com.eltetec.app.widget.message;

import com.eltetec.android.listener.GXMessageListener;
import com.eltetec.android.model.GXDownloadAttachment;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.GXUploadAttachment;

import java.util.List;

public abstract class SimpleMessageListener implements GXMessageListener {
    @Override
    public void onReceiveMessage(GXMessage message) {

    }

    @Override
    public void onReceiveSynchronizeMessage(GXMessage syncGxMessage) {

    }

    @Override
    public void onReceiveServerReceipt(GXMessage serverGxMessage) {

    }

    @Override
    public void onSendingMessage(GXMessage sendingGxMessage) {

    }

    @Override
    public void onSendFailed(GXMessage failedMessage) {

    }

    @Override
    public void onReceiveClientReceipt(GXMessage receiptMessage) {

    }

    @Override
    public void onReceivedOfflineMessages(List<GXMessage> offlineMessage) {

    }

    @Override
    public void transferUploadComplete(GXUploadAttachment outgoingFile) {

    }

    @Override
    public void transferUploadFailed(GXUploadAttachment outgoingFile) {

    }

    @Override
    public void transferUploadCanceled(GXUploadAttachment outgoingFile) {

    }

    /**
     * fileSize and sent arrive as raw counts. A subclass can turn them into a percentage, as
     * IncomingImageProgressActivity does in updateProgress.
     */
    @Override
    public void transferUploadDataSending(GXUploadAttachment outgoingFile, long fileSize, long sent) {

    }

    @Override
    public void transferDownloadCompleteInit(String fileMsgId) {

    }

    @Override
    public void transferDownloadComplete(GXDownloadAttachment downloadFile) {

    }

    @Override
    public void transferDownloadFailed(GXDownloadAttachment downloadFile) {

    }

    @Override
    public void transferDownloadCanceled(GXDownloadAttachment downloadFile) {

    }

    @Override
    public void transferDownloadDataSending(GXDownloadAttachment downloadFile, long fileSize, long received) {

    }


}
