package com.eltetec.android.utils;

import com.eltetec.app.utils.DateUtil;

/**
 * SDK 的日期工具，与 app 的 DateUtil 相同：getTime、dateToString、stringToDate 等都继承自它。
 */
public class GXDateUtil extends DateUtil {
}
