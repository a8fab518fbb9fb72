/*
 * Holds the two strings an access server sends to authenticate on the backbone; the codec reads
 * and writes them in field order.
 */
package com.eltetec.im.protocol.packets.backbone;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.anno.ImPacket;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@ImPacket(value = PacketTypes.ACCESS_SERVER_AUTH, minVer = 5)
@EqualsAndHashCode(callSuper = true)
public class AccessServerAuthenticate extends Packet {
    private String accessKey;
    private String secretkey;
}
