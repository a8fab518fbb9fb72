/*
 * Message and attachment events: offline batches, synced, received and sending messages, client
 * and server receipts, send failures, and the progress of download and upload transfers.
 */
package com.eltetec.android.listener;

import com.eltetec.android.model.GXDownloadAttachment;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.GXUploadAttachment;

import java.util.List;

public interface GXMessageListener {
    public void onReceivedOfflineMessages(List<GXMessage> messageList);
    public void onReceiveSynchronizeMessage(GXMessage message);

    public void onReceiveMessage(GXMessage message);

    public void onReceiveClientReceipt(GXMessage message);

    public void onReceiveServerReceipt(GXMessage message);

    public void onSendingMessage(GXMessage message);

    public void onSendFailed(GXMessage message);

    /**
     * Unlike the other download events, the starting event carries only the file id, not an
     * attachment object.
     */
    public void transferDownloadCompleteInit(String fileId);

    /**
     * Progress pairs give the amount sent so far against the total, both as long.
     */
    public void transferDownloadDataSending(GXDownloadAttachment downloadAttachment,long sendSize, long totalSize);

    public void transferDownloadCanceled(GXDownloadAttachment downloadAttachment);

    public void transferDownloadFailed(GXDownloadAttachment downloadAttachment);

    public void transferDownloadComplete(GXDownloadAttachment downloadAttachment);

    public void transferUploadDataSending(GXUploadAttachment uploadAttachment, long sendSize,long totalSize);

    public void transferUploadCanceled(GXUploadAttachment uploadAttachment);

    public void transferUploadFailed(GXUploadAttachment uploadAttachment);

    public void transferUploadComplete(GXUploadAttachment uploadAttachment);
}
