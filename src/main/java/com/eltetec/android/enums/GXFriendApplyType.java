/*
 * Which list a friend request belongs to: received, sent, or recommended.
 */
package com.eltetec.android.enums;

public enum GXFriendApplyType {
    // 待处理的好友邀请列表
    RECEIVE_APPLY,
    
    // 发件箱
    SEND_TYPE,
    
    //系统推荐
    SYSTEM_RECOMMENDATION;
}
