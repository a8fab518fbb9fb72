/*
 * Bodiless ping packet, available only as the shared INSTANCE because its constructor is private.
 */
package com.eltetec.im.protocol.base;

import com.eltetec.im.protocol.base.anno.ImPacket;

@ImPacket(value = PacketTypes.PING, minVer = 5)
public final class Ping extends Packet {
    public static final Ping INSTANCE = new Ping();

    private Ping() {

    }
}
