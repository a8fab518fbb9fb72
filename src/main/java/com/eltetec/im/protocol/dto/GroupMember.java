/*
 * Codecable form of a group member: id, group remark and nickname are written as strings in that
 * order, with groupRemark before nickName, and read back in the same order.
 */
package com.eltetec.im.protocol.dto;

import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.Codecable;

import lombok.Data;

@Data
public class GroupMember implements Codecable {

    private String id;

    private String nickName;

    private String groupRemark;

    @Override
    public void encode(PacketWriterBuffer writerBuffer) {
        writerBuffer.writeString(id);
        // A null remark or nickname is written as an empty string and decodes as empty, not null.
        writerBuffer.writeString(groupRemark == null ? "" : groupRemark);
        writerBuffer.writeString(nickName == null ? "" : nickName);
    }

    @Override
    public void decode(PacketReaderBuffer readerBuffer) {
        id = readerBuffer.getString();
        groupRemark = readerBuffer.getString();
        nickName = readerBuffer.getString();
    }
}
