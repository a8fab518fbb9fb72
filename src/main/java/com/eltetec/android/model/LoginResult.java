/*
 * Plain serializable holder for the login reply, with its only logic in the setters. The Boolean
 * flag setters ignore null. The port has a String setter and an int setter that both end in the
 * same String field, so readers always get a String or null. toString prints every field on one
 * line.
 */
package com.eltetec.android.model;

import java.io.Serializable;

/**
 * Session data returned by login: token, organisation ids, validity flags and server address.
 * Shared by the SDK's HttpClient and the app's LoginModel (parsed there by Gson).
 */
public class LoginResult implements Serializable {
    private String tokenId;
    private String orgUserId;
    private String orgId;
    /**
     * Both validity flags stay true unless they are explicitly set.
     */
    private boolean validMobile = true;
    private boolean validPassword = true;
    /**
     * The port is kept as a String like the host; the reply may carry it as a string or a number.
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

    /**
     * A null flag (absent from the reply) leaves the default.
     */
    public void setValidMobile(Boolean validMobile) {
        if (validMobile != null) {
            this.validMobile = validMobile;
        }
    }

    public boolean isValidPassword() {
        return validPassword;
    }

    /**
     * Same rule as setValidMobile: null keeps the current value, which is true unless an earlier
     * call stored false.
     */
    public void setValidPassword(Boolean validPassword) {
        if (validPassword != null) {
            this.validPassword = validPassword;
        }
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

    /**
     * Takes the string as given, with no trimming and no check that it is numeric.
     */
    public void setPort(String port) {
        this.port = port;
    }

    /**
     * Stores the decimal text, so setPort(8080) and setPort("8080") leave the same value; a
     * negative number keeps its minus sign.
     */
    public void setPort(int port) {
        this.port = String.valueOf(port);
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
