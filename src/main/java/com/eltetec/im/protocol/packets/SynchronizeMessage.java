/*
 * Holds a message packet, its client receipt and a packet time, sent as an offline packet of the
 * sync-message type.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.Packet;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class SynchronizeMessage extends OfflinePacket {
    private Packet message;
    private Packet clientReceipt;
    private long packetTime;

    public SynchronizeMessage() {
        super(TYPE_SYNC_MESSAGE);
    }
}
