/*
 * Carries a batch of offline packets, held as OfflinePacket objects or as raw bytes, with a count
 * and a more flag.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.anno.ImPacket;
import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

@ImPacket(value = PacketTypes.OFFLINE_MESSAGES, minVer = 5)
@Getter
@Setter
public class OfflineMessages extends Packet {

    private OfflinePacket[] messages;
    
    private byte[] messageBytes;

    private int messageCount;

    /**
     * Lombok's getter is suppressed so the flag is read through hasMore instead.
     */
    @Getter(AccessLevel.NONE)
    private boolean more;

    public boolean hasMore() {
        return more;
    }
}
