/*
 * Serializable bean for one logged-in user's session: login id and token, user id, name, mobile
 * and email, a home org (id, instance id, name, short name), a separate current org pair
 * (curOrgId, curOrgInstance), a platform id and three boolean switches. Each accessor only reads
 * or writes its own field. Nothing keeps the current org pair in step with the home org fields or
 * with each other, so a caller that changes curOrgId must set curOrgInstance itself.
 */
package com.eltetec.android.model;

import java.io.Serializable;

/**
 * 当前登录用户的信息
 */
public class GXUserInfo implements Serializable {

    private String loginId;
    /**
     * Stored exactly as given; this bean neither checks nor expires the token.
     */
    private String token;
    private String userId;
    private String userName;
    private String mobile;
    private String email;
    private String orgId;
    /**
     * The home org uses orgInstanceId, the current org uses curOrgInstance and GXOrganization uses
     * instance, so values must be mapped between them one by one by hand.
     */
    private String orgInstanceId;
    private String orgName;
    private String orgShortName;
    private String curOrgId;
    private String curOrgInstance;
    private String platformId;
    /**
     * The three flags are primitives, so each reads false until it is set and can never be null.
     */
    private boolean enableOrg;
    private boolean openInfo;
    private boolean entCheck;

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgInstanceId() {
        return orgInstanceId;
    }

    public void setOrgInstanceId(String orgInstanceId) {
        this.orgInstanceId = orgInstanceId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getOrgShortName() {
        return orgShortName;
    }

    public void setOrgShortName(String orgShortName) {
        this.orgShortName = orgShortName;
    }

    public String getCurOrgId() {
        return curOrgId;
    }

    public void setCurOrgId(String curOrgId) {
        this.curOrgId = curOrgId;
    }

    public String getCurOrgInstance() {
        return curOrgInstance;
    }

    public void setCurOrgInstance(String curOrgInstance) {
        this.curOrgInstance = curOrgInstance;
    }

    public String getPlatformId() {
        return platformId;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public boolean isEnableOrg() {
        return enableOrg;
    }

    public void setEnableOrg(boolean enableOrg) {
        this.enableOrg = enableOrg;
    }

    public boolean isOpenInfo() {
        return openInfo;
    }

    public void setOpenInfo(boolean openInfo) {
        this.openInfo = openInfo;
    }

    public boolean isEntCheck() {
        return entCheck;
    }
}
