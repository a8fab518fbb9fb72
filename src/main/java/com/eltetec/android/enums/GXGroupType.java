/*
 * Group kinds; each single-letter constant carries a Chinese label through @StringValue.
 */
package com.eltetec.android.enums;

import com.eltetec.base.db.annotations.StringValue;

public enum GXGroupType {

    @StringValue("部门群")
    D,

    @StringValue("公司群")
    E,

    @StringValue("个人群")
    P,

    @StringValue("管信群")
    M
}
