/*
 * Packet that carries one componentId string. Lombok generates the accessors and superclass-aware
 * equality.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.anno.ImPacket;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@ImPacket(value = PacketTypes.COMPONENT_CONNECT, minVer = 5)
public class ComponentConnect extends Packet {

    private String componentId;
}
