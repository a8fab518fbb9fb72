/*
 * Describes a login failure: a numeric reason, plus the user id and user name that the codec
 * carries only for the account-not-activated reason. ErrorType maps each reason code to a
 * description, and getByCode turns a decoded reason back into its constant.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.anno.ImPacket;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 包含了登录时多种情况的错误信息
 **/
@Data
@EqualsAndHashCode(callSuper = true)
@ImPacket(value = PacketTypes.AUTH_FAILED, minVer = 5)
public class AuthenticateFailed extends Packet {

    /**
     * 原因
     */
    private int reason;
    /**
     * <pre>
     * 帐号未激活时服务器返回此字段
     */
    private String userId;

    /**
     * <pre>
     * 帐号未激活时服务器返回此字段
     */
    private String userName;

    /**
     * Codes are unique, running 1 to 9 and then 100 and 255, so getByCode can match at most one
     * constant.
     */
    public static enum ErrorType {
        REASON_SESSION_CONFLICT(1, "会话冲突，用户已在其他设备登录"),
        REASON_DUPLICATE_LOGIN(2, "重复登录，当前会话已经登录过了，不能再登录"),
        REASON_SECURITY_CONTROL(3, "安全控制，帐户受到限制"),
        REASON_ACCOUNT_NOT_ACTIVATE(4, "帐号未激活"),
        REASON_OLDER_CLIENT_VERSION(5, "客户端版本过低，服务器不再支持了"),
        REASON_MAINTAIN_MODE(6, "服务器正在维护中"),
        REASON_NO_NETWORK(7, "无网络"),
        REASON_CONNECTION_BREAK(8, "连接断开"),
        REASON_TOKEN_EXPIRE(9, "token已过期"),
        REASON_SERVER_BREAK(100, "服务器主动断开"),
        REASON_OTHER(255, "其他原因");
        private int errorCode;
        private String errorMsg;

        private ErrorType(int errorCode, String errorMsg) {
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public static final ErrorType getByCode(int errorCode) {
            for (ErrorType item : values()) {
                if (item.getErrorCode() == errorCode) {
                    return item;
                }
            }
            // Any unlisted code, such as 0 or 10, gives null, so callers must check the result
            // before calling getErrorMsg.
            return null;
        }
    }

}
