package com.eltetec.android.enums;

/**
 * Descriptions: 同步请求的状态
 */
public enum SyncRequestStatus {
    /**
     * INIT and SENDING are in progress; the last three are final states.
     */
    INIT,// 创建
    SENDING,// 正在发送
    COMPLETE,// 最终成功
    FAILED,// 最终失败
    CANCELED// 放弃
}
