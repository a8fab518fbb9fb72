/*
 * Login failure that can carry an AuthenticateFailed.ErrorType; only the ErrorType constructor
 * sets it, so getErrorType returns null after the other two constructors.
 */
package com.eltetec.android.exception;

import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.im.protocol.packets.AuthenticateFailed;

/**
 * Descriptions: 登录异常
 */
public class LoginException extends ImException {

    private AuthenticateFailed.ErrorType errorType;

    public LoginException(){}
    
    /**
     * A null errorType still yields the message "Login Error" and logs with an empty detail
     * instead of failing.
     */
    public LoginException(AuthenticateFailed.ErrorType errorType) {
        super(errorType == null ? "Login Error" : errorType.getErrorMsg());
        this.errorType = errorType;
        LoggerUtil.e("Login Error--" + (errorType == null ? "" : errorType.getErrorMsg()));
    }

    public LoginException(String detailMessage) {
        super(detailMessage);
    }

    public AuthenticateFailed.ErrorType getErrorType() {
        return errorType;
    }
}
