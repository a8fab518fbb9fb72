/*
 * Plain Serializable bean of seven strings, all null until set. Being Serializable lets it travel
 * as one object, for example in an Intent extra or a Bundle. Each getter and setter pair maps to
 * one field with no validation. There is no equals or hashCode, so two instances holding the same
 * values are still distinct objects.
 */
package com.eltetec.android.h5.model;

import java.io.Serializable;

/**
 * 打开轨迹地图的参数，页面以 JSON 传入，也作为服务端查询轨迹的参数
 */
public class OpenTrace implements Serializable {

    private String plugInId;

    private String className;

    private String command;

    private String sessionId;

    private String userId;

    private String userName;

    private String orgId;

    public String getPlugInId() {
        return plugInId;
    }

    public void setPlugInId(String plugInId) {
        this.plugInId = plugInId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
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

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
