package com.eltetec.android.enums;

/**
 * 好友申请的状态
 */
public enum GXFriendApplyStatus {

    /** 待处理 **/
    SUSPENDING,

    /** 拒绝添加好友 **/
    REFUSE_APPLY_FRIEND,
    
    /** 被拒绝添加好友 **/
    WAS_REFUSE_APPLY_FRIEND,
    
    /** 已经是好友 **/
    BEEN_FRIENDS;
}
