/*
 * Serializable contact record with identity, organisation, department, phone, email and avatar
 * fields, plus a check flag for UI selection. Every member is a plain accessor. Because nothing is
 * transient, serializing a contact also writes its avatar bytes and its current check state.
 */
package com.eltetec.android.model;

import java.io.Serializable;

/**
 * 联系人
 */
public class GXContact implements Serializable {

    private String userId;
    private String userName;
    private String headLetter;
    /**
     * Stored next to orgName, so a contact can carry the id and the name separately.
     */
    private String orgID;
    private String orgName;
    private String departmentName;
    private String mobile;
    private String email;
    /**
     * The getter returns and the setter stores the same array reference, so edits made through
     * either are shared.
     */
    private byte[] avatarBytes;
    /**
     * Defaults to false; it is serialized with the rest of the contact, so a copy passed on keeps
     * its selection.
     */
    private boolean check;  // 界面选择标记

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

    public String getHeadLetter() {
        return headLetter;
    }

    public void setHeadLetter(String headLetter) {
        this.headLetter = headLetter;
    }

    public String getOrgID() {
        return orgID;
    }

    public void setOrgID(String orgID) {
        this.orgID = orgID;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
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

    public byte[] getAvatarBytes() {
        return avatarBytes;
    }

    public void setAvatarBytes(byte[] avatarBytes) {
        this.avatarBytes = avatarBytes;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
