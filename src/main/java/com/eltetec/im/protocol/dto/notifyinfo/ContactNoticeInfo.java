/*
 * Contact notification record serialised field by field: eight strings, the contact type as one
 * byte, then a boolean. decode reads the same sequence and rebuilds the type with
 * ContactType.valueOf from the byte. @Data generates the accessors, equals and hashCode over all
 * ten fields.
 */
package com.eltetec.im.protocol.dto.notifyinfo;

import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.Codecable;
import com.eltetec.im.protocol.constant.nenum.ContactType;
import lombok.Data;

@Data
public class ContactNoticeInfo
        implements Codecable
{
    private String userId;

    private String name;

    private ContactType type;

    private String deptId;

    private String deptName;

    private String email;

    private String mobile;

    private String orgId;

    private String orgName;

    /**
     * Whether this contact may see the user's details.
     */
    private boolean openInfoForThisContact;

    @Override
    public void encode(PacketWriterBuffer packetBuffer)
    {
        // Fields go out in this fixed order and decode reads them back in the same order. Type
        // must be non-null here and travels as its id in a single byte.
        packetBuffer.writeString(this.userId);
        packetBuffer.writeString(this.name);
        // Only the byte from getId goes on the wire, so the type survives a round trip only while
        // ContactType.valueOf maps that id back to the same constant.
        packetBuffer.writeByte(this.type.getId());
        packetBuffer.writeString(this.deptId);
        packetBuffer.writeString(this.deptName);
        packetBuffer.writeString(this.email);
        packetBuffer.writeString(this.mobile);
        packetBuffer.writeString(this.orgId);
        packetBuffer.writeString(this.orgName);
        packetBuffer.writeBool(this.openInfoForThisContact);
    }

    @Override
    public void decode(PacketReaderBuffer readerBuffer)
    {
        this.userId = readerBuffer.getString();
        this.name = readerBuffer.getString();
        // Rebuilds the type from its one-byte id; what happens on an id that has no constant is
        // decided by ContactType.valueOf.
        this.type = ContactType.valueOf(readerBuffer.getByte());
        this.deptId = readerBuffer.getString();
        this.deptName = readerBuffer.getString();
        this.email = readerBuffer.getString();
        this.mobile = readerBuffer.getString();
        this.orgId = readerBuffer.getString();
        this.orgName = readerBuffer.getString();
        // The boolean is the last field on the wire, so it must stay the last read to match
        // encode.
        this.openInfoForThisContact = readerBuffer.getBool();
    }
}
