/*
 * Checked exception for a file transfer that failed in a way worth retrying; the four constructors
 * mirror Exception's, so a message and an underlying cause can both be kept.
 */
package com.eltetec.base.connect.filetransfer;

/**
 * A file upload or download failed: negotiation, the transfer socket, or the data. Unlike
 * FileTransferFatalException, the same transfer may succeed when tried again.
 */
public class FileTransferException extends Exception {

    public FileTransferException() {
        super();
    }

    public FileTransferException(String detailMessage) {
        super(detailMessage);
    }

    public FileTransferException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public FileTransferException(Throwable throwable) {
        super(throwable);
    }
}
