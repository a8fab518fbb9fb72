/*
 * Serializable holder for a user's avatar: its user id, a GXAvatarStatus, raw image bytes, and
 * paths for the thumbnail and full image. It has plain accessors and no logic.
 */
package com.eltetec.android.model;

import com.eltetec.android.enums.GXAvatarStatus;
import java.io.Serializable;

/**
 * 联系人头像
 */
public class GXAvatar implements Serializable {

    private String userId;
    private GXAvatarStatus status;
    /**
     * Stored and returned as the same array reference; changes made through either accessor show
     * in both places. The bytes are also serialized with the object.
     */
    private byte[] avatarBytes;
    private String thumbPath;
    /**
     * Kept apart from thumbPath, so the full image and the thumbnail can each be set or missing on
     * their own.
     */
    private String avatarPath;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public GXAvatarStatus getStatus() {
        return status;
    }

    public void setStatus(GXAvatarStatus status) {
        this.status = status;
    }

    public byte[] getAvatarBytes() {
        return avatarBytes;
    }

    public void setAvatarBytes(byte[] avatarBytes) {
        this.avatarBytes = avatarBytes;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }
}
