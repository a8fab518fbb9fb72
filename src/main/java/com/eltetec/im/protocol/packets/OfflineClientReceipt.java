package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.Packet;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class OfflineClientReceipt extends OfflinePacket {

    /**
     * Passes 2 to OfflinePacket, where OfflineMessage passes 0.
     */
    public OfflineClientReceipt() {
        super(2);
    }

    private Packet messageReceipt;

    private long packetTime;

}
