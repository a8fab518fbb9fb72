/*
 * Bodiless ping reply, available only as the shared INSTANCE because its constructor is private.
 */
package com.eltetec.im.protocol.base;

import com.eltetec.im.protocol.base.anno.ImPacket;

@ImPacket(value = PacketTypes.PING_RESPONSE, minVer = 5)
public final class PingResponse extends Packet {
    public static final PingResponse INSTANCE = new PingResponse();

    private PingResponse() {

    }
}
