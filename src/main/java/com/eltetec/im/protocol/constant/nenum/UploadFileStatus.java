package com.eltetec.im.protocol.constant.nenum;

import com.eltetec.im.protocol.constant.NumericEnum;

/**
 * Upload result codes on NumericEnum: 1 and 2 for success and reuse of an existing file, and 100
 * to 102 for duplicate upload, internal server error and traffic control. valueOf(int) passes
 * UploadFileStatus.class and the code to NumericEnum.valueOf.
 */
public final class UploadFileStatus extends NumericEnum {

    public final static UploadFileStatus SUCCESS = new UploadFileStatus(1);

    public final static UploadFileStatus REUSE_FILE = new UploadFileStatus(2);
    
    public final static UploadFileStatus DUPLICATION_UPLOAD = new UploadFileStatus(100);
    
    public final static UploadFileStatus INTERNAL_SERVER_ERROR = new UploadFileStatus(101);
    
    public final static UploadFileStatus TRAFFIC_CONTROL = new UploadFileStatus(102);

    private UploadFileStatus(int value) {
        super(value);
    }

    public static UploadFileStatus valueOf(int value) {
        return NumericEnum.valueOf(UploadFileStatus.class, value);
    }
}
