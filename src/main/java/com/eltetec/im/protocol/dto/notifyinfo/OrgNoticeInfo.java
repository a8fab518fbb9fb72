/*
 * Holds an organization's id, full name, short name and instance id for a notice, and serializes
 * them as four strings in that order. decode reads them back in the order encode writes them, so
 * adding or reordering a field means changing both methods together.
 */
package com.eltetec.im.protocol.dto.notifyinfo;

import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.Codecable;
import lombok.Data;

@Data
public class OrgNoticeInfo
        implements Codecable
{
    private String orgId;

    private String orgFullName;

    private String orgShortName;

    private String orgInstanceId;

    @Override
    public void encode(PacketWriterBuffer packetBuffer)
    {
        packetBuffer.writeString(this.orgId);
        packetBuffer.writeString(this.orgFullName);
        packetBuffer.writeString(this.orgShortName);
        packetBuffer.writeString(this.orgInstanceId);
    }

    @Override
    public void decode(PacketReaderBuffer readerBuffer)
    {
        this.orgId = readerBuffer.getString();
        this.orgFullName = readerBuffer.getString();
        this.orgShortName = readerBuffer.getString();
        this.orgInstanceId = readerBuffer.getString();
    }
}
