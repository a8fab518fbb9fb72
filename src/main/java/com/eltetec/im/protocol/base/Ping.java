package com.eltetec.im.protocol.base;

import com.eltetec.im.protocol.base.anno.ImPacket;

@ImPacket(value = 15, minVer = 5)
public final class Ping extends Packet {
    /**
     * Single shared instance; the private constructor stops other classes from creating more.
     */
    public static final Ping INSTANCE = new Ping();

    private Ping() {

    }
}
