/*
 * Notice that a group was added, serialised as three strings, the size as an int, the type as one
 * byte, the admin-approval flag and finally the member list through CodecableDtoUtils. decode
 * mirrors that order exactly. members starts as an empty list, so an instance built without
 * members still encodes a list.
 */
package com.eltetec.im.protocol.dto.notifyinfo;

import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.Codecable;
import com.eltetec.im.protocol.base.codec.CodecableDtoUtils;
import com.eltetec.im.protocol.constant.GroupType;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class GroupAddInfo
        implements Codecable
{
    private String groupId;

    private String groupName;

    private String groupRemark;

    private Integer groupSize;

    private GroupType groupType;

    private boolean joinNeedAdminAllow;

    /**
     * Starts empty, so encode has a list to pass to CodecableDtoUtils even when no member was
     * added.
     */
    private List<GroupMemberInfo> members = new ArrayList<>();

    @Override
    public void encode(PacketWriterBuffer packetBuffer)
    {
        // Fields go out in this fixed order and decode reads them back in the same order. Group
        // type must be non-null and travels as its id in a single byte; the members close the
        // record as a counted list.
        packetBuffer.writeString(this.groupId);
        packetBuffer.writeString(this.groupName);
        packetBuffer.writeString(this.groupRemark);
        // A null size goes out as 0, and decode always stores the int it reads, so after a round
        // trip groupSize is never null and an unset size cannot be told apart from 0.
        packetBuffer.writeInt(this.groupSize == null ? 0 : this.groupSize);
        packetBuffer.writeByte(this.groupType.getId());
        packetBuffer.writeBool(this.joinNeedAdminAllow);
        CodecableDtoUtils.encode(packetBuffer, this.members);
    }

    @Override
    public void decode(PacketReaderBuffer readerBuffer)
    {
        this.groupId = readerBuffer.getString();
        this.groupName = readerBuffer.getString();
        this.groupRemark = readerBuffer.getString();
        this.groupSize = readerBuffer.getInt();
        this.groupType = GroupType.valueOf(readerBuffer.getByte());
        this.joinNeedAdminAllow = readerBuffer.getBool();
        // Replaces the initial list with whatever decodeList builds from the count and entries on
        // the wire.
        this.members = CodecableDtoUtils.decodeList(readerBuffer, GroupMemberInfo.class);
    }
}
