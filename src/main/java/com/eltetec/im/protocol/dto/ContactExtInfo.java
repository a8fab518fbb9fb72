/*
 * Converts contact extension records (an id with an organization id and name) to and from a
 * PacketBuffer, and packs arrays of them into a byte array prefixed by a short count. The static
 * array methods call encode and decode for each element, and those two methods share one field
 * order, so any field change must be made in both.
 */
package com.eltetec.im.protocol.dto;

import com.eltetec.im.protocol.base.buffer.PacketBuffer;

import lombok.Data;

@Data
public class ContactExtInfo {

    private String id;

    private String orgId;

    private String orgName;

    public void encode(PacketBuffer buffer) {
        buffer.writeString(id);
        // Null organization fields go out as empty strings, so they decode as empty strings, not
        // null.
        buffer.writeString(orgId == null ? "" : orgId);
        buffer.writeString(orgName == null ? "" : orgName);
    }

    public void decode(PacketBuffer buffer) {
        id = buffer.getString();
        orgId = buffer.getString();
        orgName = buffer.getString();
    }

    public static byte[] encodeExtGroups(ContactExtInfo[] contactExtInfos) {
        PacketBuffer buffer = new PacketBuffer();
        buffer.writeShort(contactExtInfos.length);
        for (ContactExtInfo contact : contactExtInfos) {
            contact.encode(buffer);
        }
        return buffer.toByteArray();
    }

    public static ContactExtInfo[] decodeExtGroups(byte[] bytes) {
        PacketBuffer buffer = new PacketBuffer(bytes);
        int c = buffer.getShort();
        ContactExtInfo[] contactExtInfos = new ContactExtInfo[c];
        int i = 0;
        while (i < c) {
            ContactExtInfo info = new ContactExtInfo();
            info.decode(buffer);
            contactExtInfos[i] = info;
            i++;
        }
        return contactExtInfos;
    }
}
