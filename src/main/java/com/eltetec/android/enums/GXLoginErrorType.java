/*
 * Integer reason codes for failed logins, kept as interface constants: 0 to 6 and 255 cover the
 * specific and catch-all cases, while 1000 separately marks a timeout.
 */
package com.eltetec.android.enums;

public interface GXLoginErrorType {

    /** 时间超时 **/
    int REASON_TIME_OUT = 1000;
    
    /** 密码或用户验证都失败 */
    int REASON_USER_OR_PASSWORD_VALID = 0;

    /** 会话与用户关联的会话冲突[可能是通过多台设备登入](需要提示用户) */
    int REASON_SESSION_CONFLICT = 1;

    /** 设备id重复登入 */
    int REASON_DUPLICATE_LOGIN = 2;

    /** 身份异常/设备类型不符/用户状态非正常状态 */
    int REASON_SECURITY_CONTROL = 3;

    /** 账号未激活(需要提示用户) */
    int REASON_ACCOUNT_NOT_ACTIVATE = 4;

    /** 版本过旧(需要提示用户更新版本) */
    int REASON_OLDER_CLIENT_VERSION = 5;

    /** 进入维护模式 **/
    int REASON_MAINTAIN_MODE = 6;

    /** 其他异常 **/
    int REASON_OTHER = 255;

}
