/*
 * Wraps a receipt packet and a long packet time for offline delivery, tagged with
 * TYPE_CLIENT_RECEIPT through the OfflinePacket constructor.
 */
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
     * Passes TYPE_CLIENT_RECEIPT to OfflinePacket, where OfflineMessage passes
     * TYPE_OFFLINE_MESSAGE.
     */
    public OfflineClientReceipt() {
        super(TYPE_CLIENT_RECEIPT);
    }

    private Packet messageReceipt;

    private long packetTime;

}
