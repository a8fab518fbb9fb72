package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.Packet;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class OfflineMessage extends OfflinePacket {

    /**
     * Passes 0 to OfflinePacket, where OfflineClientReceipt passes 2.
     */
    public OfflineMessage() {
        super(0);
    }

    private Packet message;

    private long packetTime;

}
