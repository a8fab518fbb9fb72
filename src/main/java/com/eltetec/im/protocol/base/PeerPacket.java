/*
 * Base for packets sent between peers: each instance gets a random UUID, and setReply copies that
 * id onto a reply and swaps from and to so the reply goes back to the sender.
 */
package com.eltetec.im.protocol.base;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.UUID;

@ToString
@EqualsAndHashCode(callSuper = true)
public abstract class PeerPacket extends Packet {

    @Setter
    @Getter
    private UUID id = UUID.randomUUID();

    @Setter
    @Getter
    private PeerId from;

    @Setter
    @Getter
    private PeerId to;

    public void setReply(PeerPacket packet){
        packet.setId(id);
        packet.setFrom(to);
        packet.setTo(from);
    }

}
