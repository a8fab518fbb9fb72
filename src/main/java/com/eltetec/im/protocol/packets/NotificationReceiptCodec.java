/*
 * Serialises NotificationReceipt as a body made of just the notification UUID, so decode reads
 * exactly one UUID and encode writes exactly one.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

@ImPacketCodec
public class NotificationReceiptCodec implements PacketCodec<NotificationReceipt>{

    @Override
    public NotificationReceipt decode(PacketReaderBuffer bodyBuffer, ImConnectionContext connectionContext) {
        NotificationReceipt packet = new NotificationReceipt();
        // Nothing else is read from the body here.
        packet.setNotificationId(bodyBuffer.getUUID());
        return packet;
    }

    @Override
    public void encode(NotificationReceipt packet, PacketWriterBuffer bodyBuffer, ImConnectionContext connectionContext) {
        bodyBuffer.writeUUID(packet.getNotificationId());
    }
}
