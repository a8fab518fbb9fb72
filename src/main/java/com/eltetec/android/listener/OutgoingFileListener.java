/*
 * Upload events for a GXUploadAttachment: bytes sent against the total, then cancel, failure or
 * completion.
 */
package com.eltetec.android.listener;

import com.eltetec.android.model.GXUploadAttachment;

public interface OutgoingFileListener {
    public void transferDataSending(GXUploadAttachment uploadAttachment, long sendSize,long totalSize);
    public void transferCanceled(GXUploadAttachment uploadAttachment);
    public void transferFailed(GXUploadAttachment uploadAttachment);
    public void transferComplete(GXUploadAttachment uploadAttachment);
}
