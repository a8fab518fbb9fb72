/*
 * Deprecated packet carrying a secret key and a site string. Lombok generates the accessors, plus
 * equality that also includes the state of the Packet superclass.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.anno.ImPacket;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@ImPacket(value = PacketTypes.COMPONENT_AUTH, minVer = 5)
@Deprecated
public class ComponentAuthenticate extends Packet {

    private String secretKey;
    private String site;
}
