/*
 * Packet that holds one flag, fetchOfflineMessageImmediately. Lombok generates the accessors and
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
@ImPacket(value = PacketTypes.GET_OFFLINE_MESSAGE, minVer = 5)
public class GetOfflineMessage extends Packet {

    private boolean fetchOfflineMessageImmediately;
}
