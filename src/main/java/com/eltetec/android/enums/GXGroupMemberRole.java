package com.eltetec.android.enums;

/**
 * Declared from creator down to normal member; ordinal() follows that order.
 */
public enum GXGroupMemberRole {

    /** 创建者 */
    CREATOR,
    
    /** 管理员 */
    ADMIN,
    
    /** 普通成员 */
    NORMAL;
}
