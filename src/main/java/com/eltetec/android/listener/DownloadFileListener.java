/*
 * Download events for a DownloadFile: an initial md5, byte progress against the total, then
 * cancel, failure or completion.
 */
package com.eltetec.android.listener;

import com.eltetec.base.file.download.DownloadFile;

public interface DownloadFileListener {
    public void transferCompleteInit(String md5);
    public void transferDataSending(DownloadFile file, long sendBytes, long totalSizeBytes);
    public void transferCanceled(DownloadFile file);
    public void transferFailed(DownloadFile file);
    public void transferComplete(DownloadFile file);
}
