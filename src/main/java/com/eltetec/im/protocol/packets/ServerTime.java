/*
 * Carries a millisecond timestamp that defaults to the wall-clock time when the object is created.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.anno.ImPacket;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@ImPacket(value = PacketTypes.SERVER_TIME, minVer = 5)
public class ServerTime extends Packet {
    private long time = System.currentTimeMillis();
}
