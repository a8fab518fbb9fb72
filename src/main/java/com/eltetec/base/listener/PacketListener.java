/*
 * Declares the callback through which a connection service hands each received packet to a
 * listener.
 */
package com.eltetec.base.listener;

import com.eltetec.base.connect.GXConnectionService;
import com.eltetec.im.protocol.base.Packet;

/**
 * A listener for Packets.
 */
public interface PacketListener {

    void processPacket(GXConnectionService connectionService, Packet p);
	
}
