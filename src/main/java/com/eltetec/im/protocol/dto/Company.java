/*
 * Organisation record that writes and reads itself as four strings through the packet buffers.
 * decode restores exactly what encode wrote only while both keep the same field order. Lombok's
 * @Data supplies the accessors, equals and hashCode over all four fields.
 */
package com.eltetec.im.protocol.dto;

import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.Codecable;

import lombok.Data;

/**
 * An organisation the user belongs to, as listed in AuthenticateSuccess. Same wire layout as
 * OrgNoticeInfo.
 */
@Data
public class Company implements Codecable {

    private String orgId;

    private String fullName;

    private String shortName;

    /**
     * 组织实例ID
     */
    private String instance;

    @Override
    public void encode(PacketWriterBuffer packetBuffer) {
        // Four strings in this order; decode reads them in the same order.
        packetBuffer.writeString(this.orgId);
        packetBuffer.writeString(this.fullName);
        packetBuffer.writeString(this.shortName);
        packetBuffer.writeString(this.instance);
    }

    @Override
    public void decode(PacketReaderBuffer packetBuffer) {
        // Reads back in encode's order; changing one order without the other would shift every
        // value into the wrong field without any error.
        this.orgId = packetBuffer.getString();
        this.fullName = packetBuffer.getString();
        this.shortName = packetBuffer.getString();
        this.instance = packetBuffer.getString();
    }
}
