/*
 * Contact entity mapped to the GX_CONTACT table through annotations on its getters. Each @Column
 * names its column from the constants below, @Id marks USER_ID as the key, and the setters fill an
 * instance created empty. imContact2GXContact copies part of the stored fields into a GXContact.
 */
package com.eltetec.base.db.entity;

import com.eltetec.android.enums.GXContactType;
import com.eltetec.android.model.GXContact;
import com.eltetec.base.db.annotations.Column;
import com.eltetec.base.db.annotations.Entity;
import com.eltetec.base.db.annotations.Id;

import java.io.Serializable;

/**
 * 联系人实体，按 USER_ID 存储。VALID 为 0 的行是已移除的联系人，重新加入时复用该行。
 */
@Entity(table = GXImContact.TABLE_NAME)
public class GXImContact implements Serializable {

    /**
     * Table and column names are kept as constants so the annotations and any query text refer to
     * the same strings.
     */
    public final static String TABLE_NAME = "GX_CONTACT";

    public final static String USER_ID = "USER_ID";
    public final static String USER_NAME = "USER_NAME";
    public final static String TYPE = "TYPE";
    public final static String DEPARTMENT_ID = "DEPARTMENT_ID";
    public final static String DEPARTMENT_NAME = "DEPARTMENT_NAME";
    public final static String MOBILE = "MOBILE";
    public final static String EMAIL = "EMAIL";
    public final static String ORG_ID = "ORG_ID";
    public final static String ORG_NAME = "ORG_NAME";
    public final static String AVATAR_BYTES = "AVATAR_BYTES";
    /**
     * Column names are used as spelled, including VISIBILI_CONTACT_INFO; renaming a constant
     * changes the column its value maps to.
     */
    public final static String VISIBILI_CONTACT_INFO = "VISIBILI_CONTACT_INFO";
    public final static String VALID = "VALID";
    public final static String HEAD_LETTER = "HEAD_LETTER";

    private String userId;
    private String name;
    private GXContactType type;         //联系人类型，按枚举名存储
    private String departmentID;
    private String departmentName;
    private String mobile;
    private String email;
    private String orgID;
    private String orgName;
    private byte[] avatarBytes;
    private boolean visibiliContactInfo; //是否对该联系人公开个人信息
    private boolean valid;              //false 表示已移除
    private String headLetter;          //姓名拼音首字母（大写），"#" 表示其他

    /**
     * Empty instance, to be filled through the setters.
     */
    public GXImContact() {
    }

    /**
     * USER_ID is the key, so each contact has one row, whether valid or removed.
     */
    @Id(USER_ID)
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Column(USER_NAME)
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Column(TYPE)
    public GXContactType getType() {
        return type;
    }

    public void setType(GXContactType type) {
        this.type = type;
    }

    @Column(DEPARTMENT_ID)
    public String getDepartmentID() {
        return departmentID;
    }

    public void setDepartmentID(String departmentID) {
        this.departmentID = departmentID;
    }

    @Column(DEPARTMENT_NAME)
    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    @Column(MOBILE)
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Column(EMAIL)
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Column(ORG_ID)
    public String getOrgID() {
        return orgID;
    }

    public void setOrgID(String orgID) {
        this.orgID = orgID;
    }

    @Column(ORG_NAME)
    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    /**
     * The avatar image is kept as raw bytes in the row and is included when the object is
     * serialized.
     */
    @Column(AVATAR_BYTES)
    public byte[] getAvatarBytes() {
        return avatarBytes;
    }

    public void setAvatarBytes(byte[] avatarBytes) {
        this.avatarBytes = avatarBytes;
    }

    /**
     * A get prefix, not is: BeanUtils only maps isX getters that return a boxed Boolean.
     */
    @Column(VISIBILI_CONTACT_INFO)
    public boolean getVisibiliContactInfo() {
        return visibiliContactInfo;
    }

    public void setVisibiliContactInfo(boolean visibiliContactInfo) {
        this.visibiliContactInfo = visibiliContactInfo;
    }

    @Column(VALID)
    public boolean getValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Column(HEAD_LETTER)
    public String getHeadLetter() {
        return headLetter;
    }

    public void setHeadLetter(String headLetter) {
        this.headLetter = headLetter;
    }

    /**
     * 转换为 GXContact（check 为 false）
     */
    public GXContact imContact2GXContact() {
        // Copies the name, user and organisation ids, organisation and department names, mobile,
        // email, head letter and avatar; type, departmentID, visibiliContactInfo and valid are not
        // carried over.
        GXContact contact = new GXContact();
        contact.setUserId(userId);
        contact.setUserName(name);
        contact.setHeadLetter(headLetter);
        contact.setOrgID(orgID);
        contact.setOrgName(orgName);
        contact.setDepartmentName(departmentName);
        contact.setMobile(mobile);
        contact.setEmail(email);
        contact.setAvatarBytes(avatarBytes);
        return contact;
    }
}
