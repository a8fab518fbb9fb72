/*
 * Whether a group join came from an application or an invitation.
 */
package com.eltetec.android.enums;

public enum GXGroupApplyType {
    
    /** 申请加群 **/
    APPLY,
    
    /** 邀请加群 **/
    INVITATION;
}
