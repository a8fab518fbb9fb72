/*
 * Stores a contact's avatar as one row of GX_CONTACT_ICON, keyed by user ID. The annotated getters
 * tie each property to a column named by the string constants. toGXAvatar turns a loaded row into
 * the GXAvatar model.
 */
package com.eltetec.base.db.entity;

import com.eltetec.android.enums.GXAvatarStatus;
import com.eltetec.android.model.GXAvatar;
import com.eltetec.base.db.annotations.Column;
import com.eltetec.base.db.annotations.Entity;
import com.eltetec.base.db.annotations.Id;

import java.io.Serializable;

@Entity(table = GXContactAvatar.TABLE_NAME)
public class GXContactAvatar implements Serializable {
	public static final String TABLE_NAME = "GX_CONTACT_ICON";

	public static final String USER_ID = "USER_ID";
	public static final String LOC_CRC = "LOC_CRC";
	public static final String PHOTO_URL = "PHOTO_URL";
	public static final String STATE = "STATE";
	public static final String AVATAR_BYTES = "AVATAR_BYTES";
	/**
	 * 用户ID
	 */
	private String userId;
	/**
	 * CRC返回校验码
	 */
	private String locCrc;
	/**
	 * 照片远程路径
	 */
	private String photoUrl;
	/**
	 * 状态
	 */
	private GXAvatarStatus status;

	/**
	 * Raw image data, mapped to AVAILABLE_BYTES' neighbour column AVATAR_BYTES through its getter.
	 */
	private byte[] avatarBytes;

	@Id(USER_ID)
	public String getUserId() {
		return userId;
	}

	@Column(LOC_CRC)
	public String getLocCrc() {
		return locCrc;
	}

	@Column(PHOTO_URL)
	public String getPhotoUrl() {
		return photoUrl;
	}

	@Column(STATE)
	public GXAvatarStatus getStatus() {
		return status;
	}

	@Column(value = AVATAR_BYTES)
	public byte[] getAvatarBytes() {
		return avatarBytes;
	}

	public void setAvatarBytes(byte[] avatarBytes) {
		this.avatarBytes = avatarBytes;
	}

	public void setStatus(GXAvatarStatus status) {
		this.status = status;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setLocCrc(String locCrc) {
		this.locCrc = locCrc;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	/**
	 * The single photoUrl fills both the thumbnail path and the full avatar path. locCrc is not
	 * carried over.
	 */
	public GXAvatar toGXAvatar() {
		GXAvatar gxAvatar = new GXAvatar();
		gxAvatar.setUserId(userId);
		gxAvatar.setStatus(status);
		gxAvatar.setAvatarBytes(avatarBytes);
		gxAvatar.setThumbPath(photoUrl);
		gxAvatar.setAvatarPath(photoUrl);
		return gxAvatar;
	}
}
