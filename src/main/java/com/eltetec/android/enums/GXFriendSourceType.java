package com.eltetec.android.enums;

/**
 * Descriptions: 好友申请的来源
 */

public enum GXFriendSourceType {

    // 扫一扫
    SCAN_CODE,

    // 手机号
    MOBILE,

    // 同事--添加好友(群聊天获取)
    GROUP,

    // 通过用id添加
    USER_ID;
}
