/*
 * Data-only packet registered through @ImPacket under FILE_INFO_RESULT with minVer 5. Lombok
 * generates the accessors, and its equals and hashCode combine these fields with Packet's
 * extensions.
 */
package com.eltetec.im.protocol.packets.backbone.im2im;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.anno.ImPacket;

import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Reply to GetFileInfoPacket. The name, size, MIME type and hash are set only when hasFile is.
 */
@Data
@EqualsAndHashCode(callSuper=true)
@ImPacket(value=PacketTypes.FILE_INFO_RESULT,minVer=5)
public class FileInfoResultPacket extends Packet{

    private UUID fileId;

    private boolean hasFile;

    private String fileName;

    /**
     * Primitive, so it reads 0 rather than null when hasFile is false and nothing set it.
     */
    private long fileSize;

    private String mimeType;

    private byte[] hash;

}
