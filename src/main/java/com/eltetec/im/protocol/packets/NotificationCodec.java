/*
 * Writes and reads the Notification fields after those PeerPacketCodec handles. They go in this
 * order: short type, byte priority, long time, the device id as a string, a varint target count
 * with a UUID and a string per target, then the attribute block. encodeRest and decodeRest must
 * keep that order in step.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.PeerPacketCodec;
import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.context.ImConnectionContext;
import com.eltetec.im.protocol.dto.NotificationInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@ImPacketCodec
public class NotificationCodec extends PeerPacketCodec<Notification>{

    @Override
    protected void encodeRest(Notification packet, PacketWriterBuffer buffer, ImConnectionContext connectionContext) {
        buffer.writeShort(packet.getType());
        buffer.writeByte(packet.getPriority());
        buffer.writeLong(packet.getTime());
        // A null device id is written as an empty string, and decodeRest turns an empty or null
        // string back into null.
        buffer.writeString(packet.getDeviceId()==null?"":packet.getDeviceId().toString());

        // A null targets array is written as count zero; on decode, a zero count leaves targets
        // null rather than an empty array.
        int targetsCount = packet.getTargets() == null ? 0 : packet.getTargets().length;
        buffer.writeVarint(targetsCount);
        for (int i = 0; i < targetsCount; i++) {
            NotificationInstance target = packet.getTargets()[i];
            buffer.writeUUID(target.getId());
            buffer.writeString(target.getTarget());
        }

        packet.getAttributes().encode(buffer);
    }

    @Override
    protected Notification decodeRest(PacketReaderBuffer buffer, ImConnectionContext connectionContext) {
        Notification packet = new Notification();
        packet.setType(buffer.getShort());
        packet.setPriority(buffer.getByte());
        packet.setTime(buffer.getLong());
        String deviceIdStr = buffer.getString();
        if (deviceIdStr == null || deviceIdStr.length()==0) {
            packet.setDeviceId(null);
        }
        else {
            packet.setDeviceId(UUID.fromString(deviceIdStr));
        }

        int targetsCount = buffer.getVarint();
        if (targetsCount > 0) {
            List<NotificationInstance> targets = new ArrayList<>();
            for (int i = 0; i < targetsCount; i++) {
                NotificationInstance target = new NotificationInstance();
                target.setId(buffer.getUUID());
                target.setTarget(buffer.getString());
                // Binds each decoded target to the new packet, as Notification's string-based
                // target setters do.
                target.setNotification(packet);
                targets.add(target);
            }
            packet.setTargets(targets.toArray(new NotificationInstance[0]));
        }

        // Attributes come last, so they are read only after every target has been consumed.
        packet.getAttributes().decode(buffer);

        return packet;
    }
}
