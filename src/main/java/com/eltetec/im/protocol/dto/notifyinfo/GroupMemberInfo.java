/*
 * Carries one group member's id, remark name, role and organization id and name, and writes them
 * to or reads them from a packet buffer. encode and decode must keep the same field order, with
 * the role sent as a single byte between the remark name and the organization id. A change to
 * either method must be made in the other as well.
 */
package com.eltetec.im.protocol.dto.notifyinfo;

import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.Codecable;
import com.eltetec.im.protocol.constant.nenum.GroupMemberRole;
import lombok.Data;

@Data
public class GroupMemberInfo
        implements Codecable, Cloneable
{
    private String memberId;

    private String remarkName;

    private GroupMemberRole role;

    private String orgId;

    private String orgName;

    @Override
    public void encode(PacketWriterBuffer packetBuffer)
    {
        packetBuffer.writeString(this.memberId);
        packetBuffer.writeString(this.remarkName);
        // role must be set before encoding, because its byte id is read here.
        packetBuffer.writeByte(this.role.getId());
        packetBuffer.writeString(this.orgId);
        packetBuffer.writeString(this.orgName);
    }

    @Override
    public void decode(PacketReaderBuffer buffer)
    {
        this.memberId = buffer.getString();
        this.remarkName = buffer.getString();
        this.role = GroupMemberRole.valueOf(buffer.getByte());
        this.orgId = buffer.getString();
        this.orgName = buffer.getString();
    }

    @Override
    public GroupMemberInfo clone()
    {
        GroupMemberInfo clone;
        try
        {
            // Object.clone copies the field references, so the copy shares the same strings and
            // role.
            clone = (GroupMemberInfo) super.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            return null;
        }
        return clone;
    }
}
