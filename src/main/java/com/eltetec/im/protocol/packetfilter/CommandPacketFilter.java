/*
 * Accepts a Command only when its type is not TYPE_CALL and its id equals the UUID fixed at
 * construction.
 */
package com.eltetec.im.protocol.packetfilter;

import com.eltetec.im.protocol.base.PacketFilter;
import com.eltetec.im.protocol.packets.Command;

import java.util.UUID;

public final class CommandPacketFilter implements PacketFilter<Command> {

    private UUID waitCommandId;

    public CommandPacketFilter(UUID waitCommandId) {
        this.waitCommandId = waitCommandId;
    }

    public UUID getWaitCommandId() {
        return waitCommandId;
    }

    @Override
    public boolean accept(Command retPacket) {
        // command type 0 is never a reply
        if (retPacket.getCommandType() == Command.TYPE_CALL) {
            return false;
        }
        // equals is called on the packet's id, so a null waitCommandId never matches.
        return retPacket.getId().equals(waitCommandId);
    }

}
