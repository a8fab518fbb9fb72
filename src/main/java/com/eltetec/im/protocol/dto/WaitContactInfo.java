/*
 * Converts a pending contact request (the requesting user's and the target user's details) to and
 * from a PacketBuffer. encode and decode must walk the fields in the same fixed order, which is
 * not the declaration order: for each side the strings come first, then the length-prefixed photo.
 * Optional text is sent as an empty string and a missing photo as a zero-length block, so after a
 * round trip a null photo comes back null but a null nickname, phone or remark comes back as "".
 */
package com.eltetec.im.protocol.dto;

import com.eltetec.im.protocol.base.buffer.PacketBuffer;

import lombok.Data;

/**
 * 待添加用户信息
 */
@Data
public class WaitContactInfo {
    /**
     * 请求用户
     */
    private String requestUser;
    /**
     * 请求用户昵称
     */
    private String requestNickName;
    /**
     * 请求用户头像
     */
    private byte[] requestPhoto;
    /**
     * 请求用户手机号码
     */
    private String requestMobilePhone;
    /**
     * 请求备注
     */
    private String requestRemark;
    /**
     * 被请求用户
     */
    private String toUser;
    /**
     * 被请求用户昵称
     */
    private String toNickName;
    /**
     * 被请求用户头像
     */
    private byte[] toPhoto;
    /**
     * 被请求用户手机号码
     */
    private String toMobilePhone;

    public void encode(PacketBuffer buffer) {
        buffer.writeString(requestUser);
        // Null optional text is written as "", so every slot in the sequence is always present on
        // the wire.
        buffer.writeString(requestNickName == null ? "" : requestNickName);
        buffer.writeString(requestMobilePhone == null ? "" : requestMobilePhone);
        buffer.writeString(requestRemark == null ? "" : requestRemark);
        // A missing photo still takes its slot as a zero-length prefixed block, keeping the later
        // fields aligned for decode.
        if (requestPhoto == null) {
            buffer.writePrefixedBytes(new byte[0]);
        } else {
            buffer.writePrefixedBytes(requestPhoto);
        }
        buffer.writeString(toUser);
        buffer.writeString(toNickName == null ? "" : toNickName);
        buffer.writeString(toMobilePhone == null ? "" : toMobilePhone);
        if (toPhoto == null) {
            buffer.writePrefixedBytes(new byte[0]);
        } else {
            buffer.writePrefixedBytes(toPhoto);
        }
    }


    public void decode(PacketBuffer buffer) {
        this.requestUser = buffer.getString();
        this.requestNickName = buffer.getString();
        this.requestMobilePhone = buffer.getString();
        this.requestRemark = buffer.getString();
        this.requestPhoto = buffer.getPrefixedBytes();
        this.toUser = buffer.getString();
        this.toNickName = buffer.getString();
        this.toMobilePhone = buffer.getString();
        this.toPhoto = buffer.getPrefixedBytes();
        // Zero-length photos are turned back into null, undoing the substitution made in encode;
        // for example, a 0-byte block read for requestPhoto leaves the field null.
        if (this.requestPhoto.length == 0) {
            this.requestPhoto = null;
        }
        if (this.toPhoto.length == 0) {
            this.toPhoto = null;
        }
    }
}
