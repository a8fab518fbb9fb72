/*
 * Holds nested extension packets keyed by their embed type and serializes them using a codec
 * looked up for each type in the connection context. Adding a packet whose type is already present
 * replaces the old one. On the wire the extensions are a count byte, then for each one a 16-bit
 * type and the body written by its codec.
 */
package com.eltetec.im.protocol.base;

import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 扩展包聚合(嵌套)
 */
public class PacketExtensions {

    private Map<Integer, EmbedPacket> extensionMap = new HashMap<>();

    public void removeExtension(int type) {
        extensionMap.remove(type);
    }

    public EmbedPacket getExtension(int type) {
        return extensionMap.get(type);
    }

    public void addExtension(EmbedPacket extension) {
        if (extension == null) {
            throw new IllegalArgumentException("extension is null");
        }

        extensionMap.put(extension.getEmbedPacketType(), extension);
    }

    /**
     * 得到扩展包的数量
     * @return 扩展包的数量
     */
    public int getExtensionCount() {
        return extensionMap.size();
    }

    public void clear() {
        extensionMap.clear();
    }

    public Map<Integer, EmbedPacket> getAllExtensions() {
        // Read-only view: it reflects later additions and removals but cannot be changed through
        // it.
        return Collections.unmodifiableMap(extensionMap);
    }

    public void encode(PacketWriterBuffer buffer, ImConnectionContext connectionContext) {
        if (getExtensionCount() == 0) {
            // With no extensions nothing is written at all, not even a zero count.
            return;
        }
        buffer.writeByte(getExtensionCount());
        for (Map.Entry<Integer, EmbedPacket> entry : extensionMap.entrySet()) {
            //编码正文
            int type = entry.getKey();
            EmbedPacket extension = entry.getValue();
            if (extension == null) {
                continue;
            }
            // The type is written before the body so that decode can choose the same codec before
            // reading the body.
            EmbedPacketCodec embedPacketCodec = connectionContext.getEmbedPacketCodec(type);
            buffer.writeShort(type);
            embedPacketCodec.encode(extension, buffer, connectionContext);
        }
    }

    public void decode(PacketReaderBuffer buffer, ImConnectionContext connectionContext) {
        int count = buffer.getByte();

        for (int i = 0; i < count; ++i) {
            int type = buffer.getShort();
            EmbedPacketCodec embedPacketCodec = connectionContext.getEmbedPacketCodec(type);
            EmbedPacket embedPacket = (EmbedPacket) embedPacketCodec.decode(buffer, connectionContext);
            // A type repeated in the stream keeps the last packet decoded for it.
            extensionMap.put(type, embedPacket);
        }
    }
}
