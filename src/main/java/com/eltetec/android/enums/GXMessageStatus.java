package com.eltetec.android.enums;

/**
 * 消息状态
 */
public enum GXMessageStatus {
    /** 发送中 **/
    Sending,

    /** 发送失败 **/
    SendFailed,

    /** 发送到服务器成功 **/
    SentToServer,

    /** 发送给接收方 **/
    SentToClient,

    /** 已收 **/
    Received,
}
