/*
 * File upload states: sending, sent, failed, paused, finished.
 */
package com.eltetec.android.enums;

public enum GXUploadFileStatus {
    SENDING,SENT,FAIL, PAUSE,FINISH;
}
