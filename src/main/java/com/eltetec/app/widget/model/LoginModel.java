/*
 * Wraps a login result and counts it as empty when there is no result or its token id is empty.
 * isNull overrides BaseModel's check, and toString adds the success and errors fields inherited
 * from BaseModel.
 */
package com.eltetec.app.widget.model;

import android.text.TextUtils;

import com.eltetec.android.model.LoginResult;

import java.io.Serializable;

public class LoginModel extends BaseModel implements Serializable {

    private LoginResult messages;

    @Override
    public boolean isNull() {
        return messages == null || TextUtils.isEmpty(messages.getTokenId());
    }

    public LoginResult getLoginResult() {
        return messages;
    }

    public void setLoginResult(LoginResult loginResult) {
        this.messages = loginResult;
    }

    @Override
    public String toString() {
        return "LoginModel{" +
                "messages=" + messages +
                ", success=" + success +
                ", errors='" + errors + '\'' +
                '}';
    }
}
