/*
 * Reply to ComponentConnect that carries the component id and a result code: 0 for success, 1 for
 * conflict, 2 for not authenticated and 3 for invalid component. Lombok provides the accessors and
 * equality that includes Packet state.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.anno.ImPacket;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@ImPacket(value = PacketTypes.COMPONENT_CONNECT_RESULT, minVer = 5)
public class ComponentConnectResult extends Packet {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CONFLICT = 1;
    public static final int RESULT_NOT_AUTHENTICATED = 2;
    public static final int RESULT_INVALID_COMPONENT = 3;

    private String componentId;
    private int result;
}
