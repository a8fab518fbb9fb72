/*
 * Deprecated reply to ComponentAuthenticate that holds one result code, RESULT_SUCCESS (0) or
 * RESULT_INVALID_SECRET_KEY (1). Lombok supplies the accessors and equality.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.anno.ImPacket;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@ImPacket(value = PacketTypes.COMPONENT_AUTH_RESULT, minVer = 5)
@Deprecated
public class ComponentAuthenticateResult extends Packet {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_INVALID_SECRET_KEY = 1;

    private int result;
}
