/*
 * Holds a suggested contact's user id, nickname and mobile phone. The static helpers write a
 * varint count followed by each contact's three strings, and read them back in the same order.
 */
package com.eltetec.im.protocol.dto;

import com.eltetec.im.protocol.base.buffer.PacketBuffer;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
/**
 * 好友推荐联系人信息
 */
public class SuggestContactInfo {
	private String userId;
	private String nickName;
	private String mobilePhone;
	
	/**
	 * contacts must not be null, since its length is read first; each entry must also be non-null.
	 */
	public static void encodeContacts(PacketBuffer buffer, SuggestContactInfo[] contacts) {
		buffer.writeVarint(contacts.length);
		for(SuggestContactInfo info : contacts) {
			info.encode(buffer);
		}
	}
	
	/**
	 * Reads the count, then decodes that many contacts one after another from the same buffer; a
	 * count of 0 yields an empty array.
	 */
	public static SuggestContactInfo[] decodeContacts(PacketBuffer buffer) {
		int len = buffer.getVarint();
		List<SuggestContactInfo> list = new ArrayList<>();
		for(int i = 0; i < len; ++i) {
			SuggestContactInfo info = new SuggestContactInfo();
			info.decode(buffer);
			list.add(info);
		}
		return list.toArray(new SuggestContactInfo[list.size()]);
	}
	public void encode(PacketBuffer buffer) {
		buffer.writeString(userId);
		// A null nickname or phone is written as an empty string, so after decode these fields are
		// empty rather than null; userId gets no such substitute.
		buffer.writeString(nickName == null ? "" : nickName);
		buffer.writeString(mobilePhone == null ?"" : mobilePhone);
	}
	public void decode(PacketBuffer buffer) {
		userId = buffer.getString();
		nickName = buffer.getString();
		mobilePhone = buffer.getString();
	}

}
