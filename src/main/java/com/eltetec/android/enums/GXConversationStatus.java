package com.eltetec.android.enums;

import java.io.Serializable;

/**
 * 对话状态
 */
public enum GXConversationStatus implements Serializable{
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
