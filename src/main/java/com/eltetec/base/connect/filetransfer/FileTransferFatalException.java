/*
 * Subclass of FileTransferException that OutgoingFileTransfer throws when more data is sent than
 * the declared file size allows, after the transfer has completed or not.
 */
package com.eltetec.base.connect.filetransfer;

public class FileTransferFatalException extends FileTransferException {
	
	public FileTransferFatalException() {
		super();
	}

	public FileTransferFatalException(String detailMessage) {
		super(detailMessage);
	}

	public FileTransferFatalException(String detailMessage,
			Throwable throwable) {
		super(detailMessage, throwable);
	}

	public FileTransferFatalException(Throwable throwable) {
		super(throwable);
	}
	
}
