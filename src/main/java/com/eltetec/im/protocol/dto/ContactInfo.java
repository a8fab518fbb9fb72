/*
 * Converts a contact record to and from a PacketBuffer, either one record at a time or as an
 * int-counted array. decode reads fields in exactly the order encode writes them, with nickName
 * ahead of name, and then turns placeholder values back into nulls.
 */
package com.eltetec.im.protocol.dto;

import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.constant.ContactState;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ContactInfo {

    private String id;

    private String name;

    private String nickName;

    private String remarkName;

    private ContactState state;

    private String photoHash;

    private boolean workmate;

    private String group;

    private String mobilePhone;

    private String email;

    public static void encodeContacts(ContactInfo[] contacts, PacketBuffer buffer) {
        buffer.writeInt(contacts.length);
        for (ContactInfo c : contacts) {
            c.encode(buffer);
        }
    }

    public static ContactInfo[] decodeContacts(PacketBuffer buffer) {
        List<ContactInfo> list = new ArrayList<ContactInfo>();
        int c = buffer.getInt();
        for (int i = 0; i < c; i++) {
            ContactInfo info = new ContactInfo();
            info.decode(buffer);
            list.add(info);
        }
        return list.toArray(new ContactInfo[list.size()]);
    }

    public void encode(PacketBuffer buffer) {
        buffer.writeString(id);
        buffer.writeString(nickName);
        buffer.writeString(name == null ? "" : name);
        buffer.writeString(remarkName == null ? "" : remarkName);
        buffer.writeString(group == null ? "" : group);
        // The state travels as its enum constant name, and it must be set before encoding. decode
        // rebuilds it with valueOf, which throws IllegalArgumentException for a name ContactState
        // does not define.
        buffer.writeString(state.name());
        buffer.writeString(photoHash == null ? "" : photoHash);
        // workmate is one byte, 1 or 0, and decode treats any positive byte as true.
        buffer.writeByte(workmate ? 1 : 0);
        buffer.writeString(mobilePhone == null ? "" : mobilePhone);
        buffer.writeString(email == null ? "" : email);
    }

    public void decode(PacketBuffer buffer) {
        id = buffer.getString();
        nickName = buffer.getString();
        name = buffer.getString();
        remarkName = buffer.getString();
        group = buffer.getString();
        state = ContactState.valueOf(buffer.getString());
        photoHash = buffer.getString();
        workmate = buffer.getByte() > 0;
        mobilePhone = buffer.getString();
        email = buffer.getString();
        // A photo hash that is one character long is treated as no photo and cleared to null.
        if (photoHash.length() == 1) {
            photoHash = null;
        }
        // A blank name, remark, phone or email becomes null again, including the empty strings
        // encode writes for nulls; group is left as read.
        if (name.trim().length() == 0) {
            name = null;
        }
        if (remarkName.trim().length() == 0) {
            remarkName = null;
        }
        if (mobilePhone.trim().length() == 0) {
            mobilePhone = null;
        }
        if (email.trim().length() == 0) {
            email = null;
        }
    }
}
