package com.eltetec.android.enums;

import com.eltetec.base.db.annotations.StringValue;

/**
 * 联系人类型
 */
public enum GXContactType {
    
    /** 同事 **/
    @StringValue("同事")
    COLLEAGUE,
    
    /** 平台内联系人 **/
    @StringValue("平台内联系人")
    INNER_FRIEND,
    
    /** 常用联系人 **/
    @StringValue("常用联系人")
    FAVORITE_COLLEAGUE,
    
    /** 平台联系人 **/
    @StringValue("平台联系人")
    PLATFORM_FRIEND
}
