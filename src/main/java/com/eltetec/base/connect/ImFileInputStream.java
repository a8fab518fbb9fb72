/*
 * Streams a downloaded file from a DownloadFileTransfer and checks it as it goes. Each chunk is
 * counted and fed to the given MessageDigest. When the transfer reports end of data, the finished
 * digest is compared with the transfer's expected hash. An IOException is raised on a hash
 * mismatch, when more bytes arrive than the announced file size, or when the transfer fails.
 * Metadata getters pass through to the transfer, and close ends it.
 */
package com.eltetec.base.connect;

import android.support.annotation.NonNull;

import com.eltetec.base.connect.filetransfer.DownloadFileTransfer;
import com.eltetec.base.connect.filetransfer.FileTransferException;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.UUID;

public class ImFileInputStream extends InputStream {

    private UUID fileId;
    private DownloadFileTransfer fileTransfer;
    private MessageDigest digest;
    private long received = 0;
    /**
     * Set only after the hash check passes, so later reads return -1 without reading or hashing
     * again.
     */
    private boolean EOF = false;

    ImFileInputStream(UUID fileId, DownloadFileTransfer fileTransfer, MessageDigest digest) {
        this.fileId = fileId;
        this.fileTransfer = fileTransfer;
        this.digest = digest;
    }

    /**
     * Compares two hashes byte by byte, and returns false on differing lengths before looking at
     * contents.
     */
    private boolean isBytesEquals(byte[] b1, byte[] b2) {
        if (b1.length != b2.length) {
            return false;
        }

        for (int i = 0; i < b1.length; i++) {
            if (b1[i] != b2[i]){
                return false;
            }
        }

        return true;
    }

    @Override
    public synchronized int read() throws IOException {
        byte[] singleByteBuffer = new byte[1];
        int size;
        // 循环是为了防止读不到一个字节
        do {
            size = read(singleByteBuffer, 0, 1);
            if (size < 0) {
                return -1;
            }
        } while (size < 1);

        // The mask makes byte 0xFF return 255, so it cannot be mistaken for the end-of-stream
        // value -1.
        return singleByteBuffer[0] & 0xFF;
    }

    private void validateHash() throws IOException {
        // digest() completes the hash and resets the digest, so this check can only run once per
        // stream.
        byte[] hash = digest.digest();
        if (isBytesEquals(hash, fileTransfer.getHash())) {
            return;
        }

        // 被篡改
        throw new IOException("File content maybe damaged");
    }

    private void validateSize() throws  IOException {
        // Equal is allowed. Example: an announced size of 100 accepts 100 received bytes, but a
        // chunk taking the total to 101 fails.
        if (received <= fileTransfer.getFileSize()) {
            return;
        }

        throw new IOException("File content maybe damaged");
    }

    @Override
    public synchronized int read(@NonNull byte[] buffer, int offset, int length) throws IOException {
        if (EOF) {
            return -1;
        }
        int size;
        // readData fills a temporary array of the requested length. The caller's buffer must hold
        // at least offset plus length bytes for the copy below.
        byte[] bs = new byte[length];
        try {
            size = fileTransfer.readData(bs);
        } catch (FileTransferException ex) {
            throw new IOException(ex.getMessage(), ex);
        }

        // A negative size means the transfer has no more data. The hash is verified before EOF is
        // set, so a failed check leaves EOF false.
        if (size < 0) {
            validateHash();
            EOF = true;
            return size;
        }

        // The size is counted and checked before hashing and copying, so an oversized chunk is
        // neither hashed nor handed to the caller.
        received += size;
        validateSize();
        digest.update(bs, 0, size);
        System.arraycopy(bs, 0, buffer, offset, size);

        return size;

    }

    @Override
    public synchronized void close() {
        if (fileTransfer != null) {
            this.fileTransfer.close();
        }
    }

    /**
     * @Title: getFileName
     * @Description: 获取接收的文件名称
     * @return String 文件名称
     */
    public String getFileName() {
        return fileTransfer.getFileName();
    }

    /**
     * @Title: getFileSize
     * @Description: 获取接收的文件大小
     * @return long 文件大小
     */
    public long getFileSize() {
        return fileTransfer.getFileSize();
    }

    /**
     * @Title: getMimeType
     * @Description: 获取接收的文件类型
     * @return String 文件类型
     */
    public String getMimeType() {
        return fileTransfer.getMimeType();
    }

    /**
     * @return 返回文件Id
     * @Title: getFileId
     * @Description: 获取接收的文件Id
     */
    public UUID getFileId() {
        return fileId;
    }
}
