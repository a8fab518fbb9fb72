/*
 * Packet filter matching the reply to one sent Command: only a Command that is not itself a call
 * and shares the sent command's id passes.
 */
package com.eltetec.android.h5;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketFilter;
import com.eltetec.im.protocol.packets.Command;

class JsBridgePacketFilter implements PacketFilter {
    final JsBridge jsBridge;
    final Command command;

    JsBridgePacketFilter(JsBridge jsBridge, Command command) {
        this.jsBridge = jsBridge;
        this.command = command;
    }

    @Override
    public boolean accept(Packet packet) {
        if (packet instanceof Command) {
            Command c = (Command) packet;
            // accept replies (non-zero command type) to the same command id
            return c.getCommandType() != Command.TYPE_CALL
                    && c.getId().equals(command.getId());
        }
        // Any packet that is not a Command is rejected.
        return false;
    }
}
