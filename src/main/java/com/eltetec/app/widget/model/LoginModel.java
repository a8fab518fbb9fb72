package com.eltetec.app.widget.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Login response wrapper. The result is held in the field named messages.
 */
public class LoginModel extends BaseModel implements Serializable {

    private LoginResult messages;

    /**
     * Counts as empty when there is no result or its tokenId is empty, so a token id is required
     * for usable login data.
     */
    @Override
    public boolean isNull() {
        return messages == null || TextUtils.isEmpty(messages.tokenId);
    }

    public LoginResult getLoginResult() {
        return messages;
    }

    public void setLoginResult(LoginResult loginResult) {
        this.messages = loginResult;
    }

    @Override
    public String toString() {
        // The output includes the token id through LoginResult.toString.
        return "LoginModel{" +
                "messages=" + messages +
                ", success=" + success +
                ", errors='" + errors + '\'' +
                '}';
    }

    /**
     * Session data returned by login: token, organisation ids, validity flags and server address.
     */
    public static class LoginResult implements Serializable {
        private String tokenId;
        private String orgUserId;
        private String orgId;
        /**
         * Both validity flags stay true unless they are explicitly set.
         */
        private boolean validMobile = true;
        private boolean validPassword = true;
        /**
         * The port is kept as a String like the host and is never parsed here.
         */
        private String host;
        private String port;

        public String getTokenId() {
            return tokenId;
        }

        public void setTokenId(String tokenId) {
            this.tokenId = tokenId;
        }

        public String getOrgUserId() {
            return orgUserId;
        }

        public void setOrgUserId(String orgUserId) {
            this.orgUserId = orgUserId;
        }

        public boolean isValidMobile() {
            return validMobile;
        }

        public void setValidMobile(boolean validMobile) {
            this.validMobile = validMobile;
        }

        public boolean isValidPassword() {
            return validPassword;
        }

        public void setValidPassword(boolean validPassword) {
            this.validPassword = validPassword;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getPort() {
            return port;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public String getOrgId() {
            return orgId;
        }

        public void setOrgId(String orgId) {
            this.orgId = orgId;
        }

        @Override
        public String toString() {
            return "LoginResult{" +
                    "tokenId='" + tokenId + '\'' +
                    ", orgUserId='" + orgUserId + '\'' +
                    ", orgId='" + orgId + '\'' +
                    ", validMobile=" + validMobile +
                    ", validPassword=" + validPassword +
                    ", host='" + host + '\'' +
                    ", port='" + port + '\'' +
                    '}';
        }
    }
}
