/*
 * Carries the outcome of an access server authentication: a result code compared with LoginResult
 * values, and an id that is filled only on success.
 */
package com.eltetec.im.protocol.packets.backbone;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.anno.ImPacket;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@ImPacket(value = PacketTypes.ACCESS_SERVER_AUTH_RESULT, minVer = 5)
@EqualsAndHashCode(callSuper = true)
public class AccessServerAuthenticateResult extends Packet {
    private String imId;
    private int result;
}
