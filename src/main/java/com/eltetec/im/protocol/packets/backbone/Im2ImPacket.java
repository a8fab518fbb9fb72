/*
 * Deprecated wrapper that carries a nested packet with source and destination ids as strings,
 * which default to empty rather than null.
 */
package com.eltetec.im.protocol.packets.backbone;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.anno.ImPacket;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @deprecated should not use this class
 */
@Data
@ImPacket(value = PacketTypes.IM2IM_PACKET, minVer = 5)
@EqualsAndHashCode(callSuper = true)
@Deprecated
public class Im2ImPacket<T extends Packet> extends Packet {

    private String toImId = "";
    private String fromImId = "";
    private T packet;
}
