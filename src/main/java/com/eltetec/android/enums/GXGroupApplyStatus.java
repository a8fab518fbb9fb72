/*
 * States of a group join request: pending, left or removed, handled.
 */
package com.eltetec.android.enums;

public enum GXGroupApplyStatus {
    
    /** 待处理 **/
    SUSPENDING,
    
    /** 离开群或者被踢出群 **/
    QUITED,
    
    /** 已处理 **/
    HANDLED;
}
