/*
 * Wraps a message packet and a long packet time for offline delivery, tagged with
 * TYPE_OFFLINE_MESSAGE through the OfflinePacket constructor.
 */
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
     * Passes TYPE_OFFLINE_MESSAGE to OfflinePacket, where OfflineClientReceipt passes
     * TYPE_CLIENT_RECEIPT.
     */
    public OfflineMessage() {
        super(TYPE_OFFLINE_MESSAGE);
    }

    private Packet message;

    private long packetTime;

}
