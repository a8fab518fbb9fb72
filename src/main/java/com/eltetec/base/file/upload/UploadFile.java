/*
 * Pairs a negotiated upload packet with the local path of the file it describes; both are fixed at
 * construction and exposed only through getters.
 */
package com.eltetec.base.file.upload;

import com.eltetec.im.protocol.packets.NegotiateUploadFile;

public class UploadFile {

    // 文件信息
    private NegotiateUploadFile negotiateUploadFile;

    //文件路径
    private String filePath;

    public UploadFile(NegotiateUploadFile negotiateUploadFile, String filePath) {
        this.negotiateUploadFile = negotiateUploadFile;
        this.filePath = filePath;
    }

    public NegotiateUploadFile getNegotiateUploadFile() {
        return negotiateUploadFile;
    }

    public String getFilePath() {
        return filePath;
    }

}
