/*
 * Callback interface receiving a total length and a count of bytes downloaded.
 */
package com.eltetec.base.connect.filetransfer;

public interface DownloadFileProgressListener {
	
	void onProgressChanged(long length, long downloaded);
	
}
