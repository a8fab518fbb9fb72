/*
 * Pairs a negotiate-download packet with the local path chosen for it; both are set once at
 * construction and only read afterwards.
 */
package com.eltetec.base.file.download;

import com.eltetec.im.protocol.packets.NegotiateDownloadFile;

public class IncomingFile {

	private NegotiateDownloadFile negotiateDownloadFile;
	private String filePath;


	public IncomingFile(NegotiateDownloadFile negotiateDownloadFile,
			String filePath) {
		this.negotiateDownloadFile = negotiateDownloadFile;
		this.filePath = filePath;
	}

	public NegotiateDownloadFile getNegotiateDownloadFile() {
		return negotiateDownloadFile;
	}


	public String getFilePath() {
		return filePath;
	}

}
