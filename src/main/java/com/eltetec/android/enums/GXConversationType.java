/*
 * Conversation kinds tagged through @IntegerValue: SingleChat carries 0 and every other constant
 * carries 1, which separates single chats from all the rest.
 */
package com.eltetec.android.enums;

import com.eltetec.base.db.annotations.IntegerValue;

import java.io.Serializable;

/**
 * 对话类型
 */
public enum GXConversationType implements Serializable{

    @IntegerValue(0)
    SingleChat,
    
    @IntegerValue(1)
    GroupChat,
    
    @IntegerValue(1)
    WorkflowChat,
    
    @IntegerValue(1)
    WorkflowTopChat,

    @IntegerValue(1)
    TodoNotificationTop,
    
    @IntegerValue(1)
    TodoNotification
}
